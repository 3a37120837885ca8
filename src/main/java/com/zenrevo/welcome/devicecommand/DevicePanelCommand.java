/*
 * Sends device-level requests to the panel: device info, portal login, Wi-Fi connection and client
 * pairing. Each request is an argument array of the command name and the caller's string, passed
 * to the inherited requestSender. Results flow to the DeviceInfoListener from the constructor.
 * getDeviceInfo and loginPortal forward only their typed success beans, while connectWifi also
 * reports its failures.
 */
package com.zenrevo.welcome.devicecommand;

import android.util.Log;

import com.zenrevo.welcome.panel.request.PanelRequestCallback;
import com.zenrevo.welcome.panel.request.WeakReferenceHolder;
import com.zenrevo.welcome.pairing.listener.DeviceInfoListener;
import com.zenrevo.welcome.pairing.listener.RoosterEventListener;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.wifipanelBean.DeviceInfoBean;
import com.zenrevo.welcome.wifipanelBean.MyBuildLoginBean;
import com.zenrevo.welcome.wifipanelBean.PanelBaseResponse;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

public class DevicePanelCommand extends WeakReferenceHolder implements RoosterEventListener {
    /**
     * Listener given at construction; exceptions and status errors from getDeviceInfo and
     * loginPortal are only logged and never reach it.
     */
    private DeviceInfoListener callback;

    public DevicePanelCommand(DeviceInfoListener listener) {
        this.callback = listener;
    }

    @Override
    public void getDeviceInfo(RoosterConnectionService.RoosterServiceApi intefaces, String s) {
        String[] args = new String[]{"getDeviceInfo", s};
        // Typed to DeviceInfoBean, so the parsed bean goes straight to onDeviceInfo.
        requestSender.sendRequest(intefaces, args, new PanelRequestCallback<DeviceInfoBean>() {
            @Override
            public void onFailure(Exception exception) {
                Log.e("PanelCommand", "设备信息异常回调====");
            }

            @Override
            public void onSuccess(DeviceInfoBean message) {
                callback.onDeviceInfo(message);
            }

            @Override
            public void onStatusError(PanelBaseResponse statusCode) {
                Log.e("PanelCommand", "获取设备信息失败");
            }
        });
    }

    @Override
    public void loginPortal(RoosterConnectionService.RoosterServiceApi intefaces, String s) {
        String[] args = new String[]{"loginPortal", s};
        requestSender.sendRequest(intefaces, args, new PanelRequestCallback<MyBuildLoginBean>(false) {
            @Override
            public void onFailure(Exception exception) {
                // The exception message is appended to the log line, so a null message shows as
                // the text null.
                Log.e("PanelCommand", "设备登录mybuilding异常回调====" + exception.getMessage());
            }

            @Override
            public void onSuccess(MyBuildLoginBean message) {
                Logger.l("PanelCommand", "loginPortal成功回调");
                callback.onLoginInfo(message);
            }

            @Override
            public void onStatusError(PanelBaseResponse statusCode) {
                Log.e("PanelCommand", "loginPortal失败");
            }
        });
    }

    @Override
    public void connectWifi(RoosterConnectionService.RoosterServiceApi intefaces, String s) {
        // The command name sent to the panel is connectWiFi with a capital F, which differs from
        // the method name connectWifi.
        String[] args = new String[]{"connectWiFi", s};
        requestSender.sendRequest(intefaces, args, new PanelRequestCallback(false) {
            @Override
            public void onFailure(Exception exception) {
                Log.e("PanelCommand", "设备连接wifi异常回调====");
                // Exceptions pass null to onInfoResponseG, whereas status errors pass the
                // response, so a listener tells the two apart by checking for null.
                callback.onInfoResponseG(null);
            }

            @Override
            public void onSuccess(Object message) {
                // This callback is raw-typed, so the Object message is cast to PanelBaseResponse
                // for onInfoResponseT.
                callback.onInfoResponseT((PanelBaseResponse) message);
            }

            @Override
            public void onStatusError(PanelBaseResponse statusCode) {
                callback.onInfoResponseG(statusCode);
            }
        });
    }

    @Override
    public void pairClient(RoosterConnectionService.RoosterServiceApi intefaces, String s) {
        String[] args = new String[]{"pairClient", s};
        requestSender.sendRequest(intefaces, args, new PanelRequestCallback(false) {
            @Override
            public void onFailure(Exception exception) {

            }

            @Override
            public void onSuccess(Object message) {

            }

            @Override
            public void onStatusError(PanelBaseResponse statusCode) {

            }
        });
    }
}
