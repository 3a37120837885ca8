/*
 * Lists and removes paired clients on the panel via the inherited requestSender; each request is
 * the command name plus the caller's string. Both methods report to the BindAppListener in the
 * same way. Success delivers a result, a BindAppBean for the list or a PanelBaseResponse for
 * unpairing. An exception calls onBindTextD and a status error calls onBindTextC, each with the
 * command name so the listener knows which request failed.
 */
package com.zenrevo.welcome.devicecommand;

import android.util.Log;

import com.zenrevo.welcome.panel.request.PanelRequestCallback;
import com.zenrevo.welcome.panel.request.WeakReferenceHolder;
import com.zenrevo.welcome.pairing.listener.BindAppListener;
import com.zenrevo.welcome.pairing.listener.ConnectionStateListener;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.wifipanelBean.BindAppBean;
import com.zenrevo.welcome.wifipanelBean.PanelBaseResponse;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

public class PairingCommand extends WeakReferenceHolder implements ConnectionStateListener {
    private BindAppListener callback;

    public PairingCommand(BindAppListener listener) {
        this.callback = listener;
    }

    @Override
    public void getPairedClients(RoosterConnectionService.RoosterServiceApi intefaces, String s) {
        String[] args = new String[]{"getPairedClients", s};
        // Typed to BindAppBean, so onBindApp gets the parsed list without a cast; false is passed
        // to the callback constructor, as in unpairClient.
        requestSender.sendRequest(intefaces, args, new PanelRequestCallback<BindAppBean>(false) {
            @Override
            public void onFailure(Exception exception) {
                Log.e("PanelCommand", "获取配对列表回调====");
                callback.onBindTextD("getPairedClients");
            }

            @Override
            public void onSuccess(BindAppBean message) {
                Logger.l("PanelCommand", "获取配对列表成功");
                callback.onBindApp(message);
            }

            @Override
            public void onStatusError(PanelBaseResponse statusCode) {
                Log.e("PanelCommand", "获取配对列表失败");
                callback.onBindTextC("getPairedClients");
            }
        });
    }

    @Override
    public void unpairClient(RoosterConnectionService.RoosterServiceApi intefaces, String s) {
        String[] args = new String[]{"unpairClient", s};
        requestSender.sendRequest(intefaces, args, new PanelRequestCallback(false) {
            @Override
            public void onFailure(Exception exception) {
                Log.e("PanelCommand","解除配对异常");
                callback.onBindTextD("unpairClient");
            }

            @Override
            public void onSuccess(Object message) {
                Logger.l("PanelCommand", "解除配对成功");
                // Raw callback, so the Object result is cast to PanelBaseResponse before
                // onBindResponse.
                callback.onBindResponse((PanelBaseResponse) message);
            }

            @Override
            public void onStatusError(PanelBaseResponse statusCode) {
                Log.e("PanelCommand","解除配对失败");
                callback.onBindTextC("unpairClient");
            }
        });
    }
}
