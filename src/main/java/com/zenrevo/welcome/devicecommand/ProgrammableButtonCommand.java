/*
 * Reads and updates the panel's programmable buttons through the inherited requestSender, sending
 * the command name and the caller's string. Exceptions and status errors from both requests reach
 * the PanelStatusListener as onStatusTextD and onStatusTextC, with the command name. A successful
 * update goes to onStatusResponse, while a successful read is written to the log as JSON.
 */
package com.zenrevo.welcome.devicecommand;

import android.util.Log;

import com.zenrevo.welcome.panel.request.PanelRequestCallback;
import com.zenrevo.welcome.panel.request.WeakReferenceHolder;
import com.zenrevo.welcome.pairing.listener.ConnectionErrorListener;
import com.zenrevo.welcome.pairing.listener.PanelStatusListener;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.wifipanelBean.PanelBaseResponse;
import com.zenrevo.welcome.wifipanelBean.ProgramButtonBackBean;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.google.gson.Gson;

public class ProgrammableButtonCommand extends WeakReferenceHolder implements ConnectionErrorListener {

    /**
     * Listener from the constructor; both requests report their exceptions and status errors to it
     * under their own command names.
     */
    private PanelStatusListener callback;

    public ProgrammableButtonCommand(PanelStatusListener listener) {
        this.callback = listener;
    }

    @Override
    public void getProgrammableButton(RoosterConnectionService.RoosterServiceApi intefaces, String s) {
        String[] args = new String[]{"getProgrammableButton", s};
        // Typed to ProgramButtonBackBean, so the success branch receives the parsed bean.
        requestSender.sendRequest(intefaces, args, new PanelRequestCallback<ProgramButtonBackBean>(true) {
            @Override
            public void onFailure(Exception exception) {
                Log.e("PanelCommand", "获取可编辑按键异常");
                callback.onStatusTextD("getProgrammableButton");
            }

            @Override
            public void onSuccess(ProgramButtonBackBean message) {
                // A new Gson instance serializes the whole bean into the log line on each
                // successful read.
                Logger.l("PanelCommand", "获取可编辑按键成功==>" + new Gson().toJson(message));
            }

            @Override
            public void onStatusError(PanelBaseResponse statusCode) {
                Log.e("PanelCommand", "获取可编辑按键失败");
                callback.onStatusTextC("getProgrammableButton");
            }
        });
    }

    @Override
    public void setProgrammableButton(RoosterConnectionService.RoosterServiceApi intefaces, String s) {
        String[] args = new String[]{"setProgrammableButton", s};
        requestSender.sendRequest(intefaces, args, new PanelRequestCallback(true) {
            @Override
            public void onFailure(Exception exception) {
                Log.e("PanelCommand","更新可编辑按键异常");
                callback.onStatusTextD("setProgrammableButton");
            }

            @Override
            public void onSuccess(Object message) {
                Logger.l("PanelCommand", "更新可编辑按键成功");
                // Raw callback, so the update result is cast from Object to PanelBaseResponse for
                // onStatusResponse.
                callback.onStatusResponse((PanelBaseResponse) message);
            }

            @Override
            public void onStatusError(PanelBaseResponse statusCode) {
                Log.e("PanelCommand","更新可编辑按键失败");
                callback.onStatusTextC("setProgrammableButton");
            }
        });
    }
}
