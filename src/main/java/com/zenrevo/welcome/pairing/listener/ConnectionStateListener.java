package com.zenrevo.welcome.pairing.listener;

import com.zenrevo.welcome.xmpp.RoosterConnectionService;

/**
 * Two callbacks, each given the RoosterServiceApi together with a text string.
 */
public interface ConnectionStateListener {
	void onStateC(RoosterConnectionService.RoosterServiceApi service, String text);

	void onStateD(RoosterConnectionService.RoosterServiceApi service, String text);
}
