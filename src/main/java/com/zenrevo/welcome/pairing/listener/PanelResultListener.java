/*
 * Declares callbacks for two separate text values and one panel response.
 */
package com.zenrevo.welcome.pairing.listener;

import com.zenrevo.welcome.wifipanelBean.PanelBaseResponse;

public interface PanelResultListener {

	void onResultTextC(String text);
	void onResultResponse(PanelBaseResponse  response);
	void onResultTextD(String text);

}
