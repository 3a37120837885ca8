/*
 * Declares four callbacks: two receive text values and two receive panel responses, told apart
 * only by method name.
 */
package com.zenrevo.welcome.pairing.listener;

import com.zenrevo.welcome.wifipanelBean.PanelBaseResponse;

public interface PanelResponseListener {
	void onTextC(String text);
	void onResponseV(PanelBaseResponse response);
	void onResponseW(PanelBaseResponse response);
	void onTextD(String text);
}
