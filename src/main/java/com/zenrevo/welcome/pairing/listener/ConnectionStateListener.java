/*
 * Declares two callbacks, getPairedClients and unpairClient, each handed the connection service
 * handle and a text value.
 */
package com.zenrevo.welcome.pairing.listener;

import com.zenrevo.welcome.xmpp.RoosterConnectionService;

public interface ConnectionStateListener {
	void getPairedClients(RoosterConnectionService.RoosterServiceApi service, String text);

	void unpairClient(RoosterConnectionService.RoosterServiceApi service, String text);
}
