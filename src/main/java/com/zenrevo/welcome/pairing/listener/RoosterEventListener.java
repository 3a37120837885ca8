/*
 * Declares four callbacks, getDeviceInfo, loginPortal, connectWifi and pairClient, each handed the
 * connection service handle and a text value, with no return value.
 */
package com.zenrevo.welcome.pairing.listener;

import com.zenrevo.welcome.xmpp.RoosterConnectionService;

public interface RoosterEventListener {
	void getDeviceInfo(RoosterConnectionService.RoosterServiceApi service, String text);

	void loginPortal(RoosterConnectionService.RoosterServiceApi service, String text);

	void connectWifi(RoosterConnectionService.RoosterServiceApi service, String text);

	void pairClient(RoosterConnectionService.RoosterServiceApi service, String text);
}
