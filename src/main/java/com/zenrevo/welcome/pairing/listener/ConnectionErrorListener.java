package com.zenrevo.welcome.pairing.listener;

import com.zenrevo.welcome.xmpp.RoosterConnectionService;

/**
 * Two callbacks, each given the RoosterServiceApi together with a text string.
 */
public interface ConnectionErrorListener {
	void onErrorE(RoosterConnectionService.RoosterServiceApi service, String text);

	void onErrorF(RoosterConnectionService.RoosterServiceApi service, String text);
}
