/*
 * Declares one callback that receives the connection service handle and a text value.
 */
package com.zenrevo.welcome.pairing.listener;

import com.zenrevo.welcome.xmpp.RoosterConnectionService;

public interface ConnectionMessageListener {
	void keepDeviceSettingAlive(RoosterConnectionService.RoosterServiceApi service, String text);
}
