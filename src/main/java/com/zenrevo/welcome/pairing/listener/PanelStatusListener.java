/*
 * Declares one callback for a panel response and two callbacks for separate text values.
 */
package com.zenrevo.welcome.pairing.listener;

import com.zenrevo.welcome.wifipanelBean.PanelBaseResponse;

public interface PanelStatusListener {
	void onStatusResponse(PanelBaseResponse response);
	void onStatusTextC(String text);
	void onStatusTextD(String text);

}
