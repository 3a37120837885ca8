package com.zenrevo.welcome.pairing.listener;

import com.zenrevo.welcome.xmpp.RoosterConnectionService;

/**
 * Four callbacks, each given the RoosterServiceApi together with a text string, with no other
 * arguments.
 */
public interface RoosterEventListener {
	void onEventA(RoosterConnectionService.RoosterServiceApi service, String text);

	void onEventI(RoosterConnectionService.RoosterServiceApi service, String text);

	void onEventM(RoosterConnectionService.RoosterServiceApi service, String text);

	void onEventH(RoosterConnectionService.RoosterServiceApi service, String text);
}
