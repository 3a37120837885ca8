/*
 * Sends a string-array request to one fixed device resource as an XMPP IQ call through the
 * connection service API, addressed by the device host stored in login preferences. sendRequest
 * first asks the API whether that host is connected and, if not, starts RoosterConnectionService
 * with a reconnect action before sending anyway; sendRequestWithTimeout skips that check and
 * passes the caller's timeout.
 */
package com.zenrevo.welcome.panel.command;

import android.content.Intent;

import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.panel.request.PanelRequestCallback;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

public class PanelCommandSender {

	// 未连接时先重连,否则发送请求
	public void sendRequest(RoosterConnectionService.RoosterServiceApi api, String[] mssage, PanelRequestCallback callback) {
		LoginPrefs.getString3("wifi_jid", "");
		// A stored deviceIp wins, and the literal default applies only when none is saved.
		String host = LoginPrefs.getString3("deviceIp", "192.168.2.116");
		if (host != null) {
			boolean isConnected = api.isConnected(host);
			// When disconnected, the service is asked to reconnect and the request is still sent,
			// so the callback is reached through the normal send and timeout path.
			if (!isConnected) {
				Intent intent = new Intent(MyApp.appContext, RoosterConnectionService.class);
				intent.setAction("reconnect_host");
				intent.putExtra("host", host);
				MyApp.appContext.startService(intent);
				api.sendIQMessageDefaultTimeout("qxmpp@device.example/desaprpc", "CommonInterface.sendStringRequest", mssage, callback, host);
			} else {
				api.sendIQMessageDefaultTimeout("qxmpp@device.example/desaprpc", "CommonInterface.sendStringRequest", mssage, callback, host);

			}
		} else {
			api.sendIQMessageDefaultTimeout("qxmpp@device.example/desaprpc", "CommonInterface.sendStringRequest", mssage, callback, host);
		}

	}

	// 使用指定的超时时间发送请求
	public void sendRequestWithTimeout(RoosterConnectionService.RoosterServiceApi api, String[] mssage, PanelRequestCallback callback, long timeOut) {
		LoginPrefs.getString3("wifi_jid", "");

		// The host is read at call time and no reconnect is requested here, so a dropped link is
		// left to the service and the given timeout.
		api.sendIQMessageWithTimeout(
				"qxmpp@device.example/desaprpc",
				"CommonInterface.sendStringRequest",
				mssage,
				callback,
				LoginPrefs.getString3("deviceIp", "192.168.2.116"),
				timeOut
		);
	}
}
