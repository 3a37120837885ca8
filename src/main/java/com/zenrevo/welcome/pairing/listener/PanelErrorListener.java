/*
 * Declares callbacks for an exception, a panel response and a plain text value.
 */
package com.zenrevo.welcome.pairing.listener;

import com.zenrevo.welcome.wifipanelBean.PanelBaseResponse;

public interface PanelErrorListener {
	void onException(Exception e);

	void onPanelResponse(PanelBaseResponse response);

	void onPanelText(String text);

}
