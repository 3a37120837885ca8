/*
 * Sends the keepDeviceSettingAlive request through the inherited requestSender and relays every
 * outcome to the PanelErrorListener. The listener gets the exception itself, the success response,
 * or a text callback on a status error.
 */
package com.zenrevo.welcome.devicecommand;

import com.zenrevo.welcome.panel.request.PanelRequestCallback;
import com.zenrevo.welcome.panel.request.WeakReferenceHolder;
import com.zenrevo.welcome.pairing.listener.ConnectionMessageListener;
import com.zenrevo.welcome.pairing.listener.PanelErrorListener;
import com.zenrevo.welcome.wifipanelBean.PanelBaseResponse;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

public class DeviceSettingKeepAliveCommand extends WeakReferenceHolder implements ConnectionMessageListener {

    private PanelErrorListener callback;

    public DeviceSettingKeepAliveCommand(PanelErrorListener listener) {
        this.callback = listener;
    }

    @Override
    public void keepDeviceSettingAlive(RoosterConnectionService.RoosterServiceApi intefaces, String s) {
        String[] args = new String[]{"keepDeviceSettingAlive", s};
        // Typed to PanelBaseResponse, so the success branch forwards the response to
        // onPanelResponse without a cast.
        requestSender.sendRequest(intefaces, args, new PanelRequestCallback<PanelBaseResponse>() {
            @Override
            public void onFailure(Exception exception) {
                callback.onException(exception);
            }

            @Override
            public void onSuccess(PanelBaseResponse message) {
                callback.onPanelResponse(message);
            }

            @Override
            public void onStatusError(PanelBaseResponse statusCode) {
                // The status-error response is not forwarded; only onPanelText is called, with an
                // empty string rather than a command name.
                callback.onPanelText("");
            }
        });
    }

}
