/*
 * Builds CameraInterface requests for the panel and hands them to the requestSender inherited from
 * WeakReferenceHolder, together with a PanelRequestCallback. Each request is a two-element
 * argument array: the command name followed by the caller's string. The callbacks report to the
 * PanelResponseListener given to the constructor: a successful search goes to onResponseV and a
 * successful update to onResponseW. Exceptions and status errors go to onTextD and onTextC with
 * the command name. The search is the only request sent with an explicit timeout, which it picks
 * from the cached Wi-Fi scan result.
 */
package com.zenrevo.welcome.devicecommand;

import android.util.Log;

import com.zenrevo.welcome.panel.request.PanelRequestCallback;
import com.zenrevo.welcome.panel.request.WeakReferenceHolder;
import com.zenrevo.welcome.pairing.listener.PanelResponseListener;
import com.zenrevo.welcome.pairing.listener.ServiceStringListener;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util2.WifiScanCache;
import com.zenrevo.welcome.wifipanelBean.PanelBaseResponse;
import com.zenrevo.welcome.wifipanelBean.WifiPanelScanBean;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

/**
 * Sends CameraInterface commands to the panel and passes each outcome to the listener. The command
 * name is reported on exceptions (onTextD) and status failures (onTextC), so the
 * listener can tell which request went wrong.
 */
public class CameraInterfaceCommand extends WeakReferenceHolder implements ServiceStringListener {

    /**
     * Listener set once in the constructor; the anonymous callbacks below report through it.
     */
    private PanelResponseListener callback;

    public CameraInterfaceCommand(PanelResponseListener responseListener) {
        this.callback = responseListener;
    }

    @Override
    public void searchCameraInterfaceDevice(RoosterConnectionService.RoosterServiceApi intefaces, String deviceId) {
        String[] args = new String[]{"searchCIDevice", deviceId};
        // Resets the stored configUuid preference at the start of every search, before the request
        // goes out.
        LoginPrefs.putString("configUuid", "");
        // Timeout in milliseconds, 30 000 by default and lowered to 15 000 when the cached scan
        // bean's st is null or 1; for example, an st of 2 keeps 30 000.
        long timeOut = 30 * 1000;
        WifiPanelScanBean scanBean = WifiScanCache.getInstance().getScanBean();
        // The null check must come first: the || short-circuits, so st is only unboxed and
        // compared with 1 when it is non-null.
        if (scanBean.getSt()==null||scanBean.getSt() == 1) {
            timeOut = 15 * 1000;
        }
        Log.d("PCameraList", "set time out = " + timeOut);

        // Unlike the get and set commands, the search passes its computed timeOut to
        // sendRequestWithTimeout instead of using sendRequest.
        requestSender.sendRequestWithTimeout(intefaces, args, new PanelRequestCallback(true) {
            @Override
            public void onFailure(Exception exception) {
                Log.e("PanelCommand","搜索CameraInterface设备异常");
                callback.onTextD("searchCIDevice");
            }

            @Override
            public void onSuccess(Object message) {
                Logger.l("PanelCommand", "搜索CameraInterface设备成功");
                // The raw callback type delivers an Object, so the message is cast to
                // PanelBaseResponse before it reaches onResponseV.
                callback.onResponseV((PanelBaseResponse) message);
            }

            @Override
            public void onStatusError(PanelBaseResponse statusCode) {
                Log.e("PanelCommand","搜索CameraInterface设备失败");
                callback.onTextC("searchCIDevice");
            }
        }, timeOut);
    }

    @Override
    public void getCameraInterfaceDevice(RoosterConnectionService.RoosterServiceApi intefaces, String s) {
        String[] args = new String[]{"getCIDevice", s};
        // Typed callback, so onSuccess receives a PanelBaseResponse directly without a cast.
        requestSender.sendRequest(intefaces, args, new PanelRequestCallback<PanelBaseResponse>(true) {
            @Override
            public void onFailure(Exception exception) {
                Log.e("PanelCommand","获取CameraInterface设备异常");
                callback.onTextD("getCIDevice");
            }

            @Override
            public void onSuccess(PanelBaseResponse message) {
                Logger.l("PanelCommand","获取CameraInterface设备成功");
            }

            @Override
            public void onStatusError(PanelBaseResponse statusCode) {
                Log.e("PanelCommand","获取CameraInterface设备失败");
                callback.onTextC("getCIDevice");
            }
        });
    }

    @Override
    public void setCameraInterfaceDevice(RoosterConnectionService.RoosterServiceApi intefaces, String s) {
        String[] args = new String[]{"setCIDevice", s};
        // Uses the no-argument PanelRequestCallback constructor, unlike the search and get
        // requests, which pass true.
        requestSender.sendRequest(intefaces, args, new PanelRequestCallback() {
            @Override
            public void onFailure(Exception exception) {
                Log.e("PanelCommand","更新CameraInterface设备异常");
                callback.onTextD("setCIDevice");
            }

            @Override
            public void onSuccess(Object message) {
                Logger.l("PanelCommand", "更新CameraInterface设备成功");
                callback.onResponseW((PanelBaseResponse) message);
            }

            @Override
            public void onStatusError(PanelBaseResponse statusCode) {
                Log.e("PanelCommand","更新CameraInterface设备失败");
                callback.onTextC("setCIDevice");
            }
        });
    }
}
