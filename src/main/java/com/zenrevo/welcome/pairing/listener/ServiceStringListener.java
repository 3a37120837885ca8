/*
 * Declares three callbacks for searching, getting and setting a camera interface device, each
 * receiving the connection service handle and a text value.
 */
package com.zenrevo.welcome.pairing.listener;

import com.zenrevo.welcome.xmpp.RoosterConnectionService;

public interface ServiceStringListener {
	void searchCameraInterfaceDevice(RoosterConnectionService.RoosterServiceApi service, String text);

	void getCameraInterfaceDevice(RoosterConnectionService.RoosterServiceApi service, String text);

	void setCameraInterfaceDevice(RoosterConnectionService.RoosterServiceApi service, String text);
}
