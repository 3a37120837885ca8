/*
 * Declares four callbacks: one delivers a device info bean, one a login bean, and two deliver
 * separate panel responses told apart only by method name.
 */
package com.zenrevo.welcome.pairing.listener;

import com.zenrevo.welcome.wifipanelBean.DeviceInfoBean;
import com.zenrevo.welcome.wifipanelBean.MyBuildLoginBean;
import com.zenrevo.welcome.wifipanelBean.PanelBaseResponse;

public interface DeviceInfoListener {
	void onDeviceInfo(DeviceInfoBean deviceInfo);

	void onInfoResponseG(PanelBaseResponse response);

	void onInfoResponseT(PanelBaseResponse response);

	void onLoginInfo(MyBuildLoginBean login);
}
