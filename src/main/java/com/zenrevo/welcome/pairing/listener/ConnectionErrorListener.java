/*
 * Declares two callbacks, getProgrammableButton and setProgrammableButton, each given the
 * connection service handle and a text value.
 */
package com.zenrevo.welcome.pairing.listener;

import com.zenrevo.welcome.xmpp.RoosterConnectionService;

public interface ConnectionErrorListener {
	void getProgrammableButton(RoosterConnectionService.RoosterServiceApi service, String text);

	void setProgrammableButton(RoosterConnectionService.RoosterServiceApi service, String text);
}
