package com.zenrevo.welcome.pairing.listener;

import com.zenrevo.welcome.xmpp.RoosterConnectionService;

/**
 * Three callbacks, each given the RoosterServiceApi together with a text string.
 */
public interface ServiceStringListener {
	void onMessageG(RoosterConnectionService.RoosterServiceApi service, String text);

	void onMessageJ(RoosterConnectionService.RoosterServiceApi service, String text);

	void onMessageK(RoosterConnectionService.RoosterServiceApi service, String text);
}
