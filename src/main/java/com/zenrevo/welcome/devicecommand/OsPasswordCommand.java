/*
 * Sends one setOSPassword request with the caller's string and reports the outcome to the
 * PanelResultListener. Success delivers the response, an exception calls onResultTextD and a
 * status error calls onResultTextC, each with the command name.
 */
package com.zenrevo.welcome.devicecommand;

import android.util.Log;

import com.zenrevo.welcome.panel.request.PanelRequestCallback;
import com.zenrevo.welcome.panel.request.WeakReferenceHolder;
import com.zenrevo.welcome.pairing.listener.ConnectionTextListener;
import com.zenrevo.welcome.pairing.listener.PanelResultListener;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.wifipanelBean.PanelBaseResponse;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

public class OsPasswordCommand extends WeakReferenceHolder implements ConnectionTextListener {

    /**
     * Listener supplied at construction; all three callback branches of setOsPassword report to
     * it.
     */
    private PanelResultListener callback;

    public OsPasswordCommand(PanelResultListener listener) {
        this.callback = listener;
    }

    @Override
    public void setOsPassword(RoosterConnectionService.RoosterServiceApi intefaces, String s) {
        String[] args = new String[]{"setOSPassword", s};
        requestSender.sendRequest(intefaces, args, new PanelRequestCallback(true) {
            @Override
            public void onFailure(Exception exception) {
                Log.e("PanelCommand", "设置门口机密码异常");
                callback.onResultTextD("setOSPassword");
            }

            @Override
            public void onSuccess(Object message) {
                Logger.l("PanelCommand", "设置门口机密码成功");
                // Raw-typed callback, so the Object message is cast to PanelBaseResponse before
                // being passed on.
                callback.onResultResponse((PanelBaseResponse) message);
            }

            @Override
            public void onStatusError(PanelBaseResponse statusCode) {
                Log.e("PanelCommand", "设置门口机密码失败");
                callback.onResultTextC("setOSPassword");
            }
        });
    }
}
