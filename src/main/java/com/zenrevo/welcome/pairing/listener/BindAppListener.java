/*
 * Declares four callbacks that hand an implementer a panel response, two separate text values, or
 * a bind bean.
 */
package com.zenrevo.welcome.pairing.listener;

import com.zenrevo.welcome.wifipanelBean.BindAppBean;
import com.zenrevo.welcome.wifipanelBean.PanelBaseResponse;

public interface BindAppListener {
	void onBindResponse(PanelBaseResponse response);
	void onBindTextC(String text);
	void onBindTextD(String text);
	void onBindApp(BindAppBean bindBean);
}
