/*
 * Sends portal requests for a gateway identified by its UUID and maps the asynchronous reply onto
 * ControlView callbacks. forgetGateway sends an ACL revoke request with a plain PortalManager
 * listener. pair sends a gateway pairing request through an AbbResponseForwarder wrapping an
 * AbbResponseHandler. Each of response, error and timeout leads to a ControlView callback, except
 * that forgetGateway reports error and timeout the same way.
 */
package com.zenrevo.welcome.sdk.model;

import com.zenrevo.welcome.config.GatewayItem;
import com.zenrevo.welcome.callback2.AbbResponseForwarder;
import com.zenrevo.welcome.callback2.AbbResponseHandler;
import com.zenrevo.welcome.callback2.ControlView;
import com.zenrevo.welcome.util.CallUtils;

import org.linphone.abb.AbbRequest;
import org.linphone.abb.AbbRequestFactory;
import org.linphone.abb.AbbResponse;
import org.linphone.abb.PortalManager;

public class NetworkSettingModel {

    public void forgetGateway(GatewayItem mkGateway, final ControlView networkSettingListener) {
        final AbbRequest req = AbbRequestFactory.createACLRevokeRequest(mkGateway.uuid);
        CallUtils.sendPortalRequestAsync(req, new PortalManager.AbbResponseListener() {
            @Override
            public void onResponse(AbbResponse response) {
                // Code 201 calls onSettingsLoaded. Any other code calls onStatusLoaded, and both
                // receive the full response.
                if (response.getCode() == 201) {
                    networkSettingListener.onSettingsLoaded(response);
                } else {
                    networkSettingListener.onStatusLoaded(response);
                }
            }

            // Error and timeout both lead to onLoading.
            @Override
            public void onError(AbbRequest req) {
                networkSettingListener.onLoading();
            }

            @Override
            public void onTimeout(AbbRequest req) {
                networkSettingListener.onLoading();
            }
        });
    }
    public void pair(final GatewayItem clicked, final ControlView networkSettingListener) {
        final AbbRequest req = AbbRequestFactory.createGatewayPairing(clicked.uuid);
        CallUtils.sendPortalRequestAsync(req, new AbbResponseForwarder(new AbbResponseHandler() {
            @Override
            public void onResponse(AbbResponse response) {
                // Code 201 calls onAddressFound and any other code calls onAddressFailed, both
                // with the clicked gateway's UUID.
                if (response.getCode() == 201) {
                    networkSettingListener.onAddressFound(clicked.uuid);
                } else {
                    networkSettingListener.onAddressFailed(clicked.uuid);
                }
            }

            @Override
            public void onErroronResponse(AbbRequest req) {
                // Unlike forgetGateway, error and timeout are kept apart here: an error calls
                // onHidden and a timeout calls onShown.
                networkSettingListener.onHidden();
            }

            @Override
            public void onTimeoutonResponse(AbbRequest req) {
                networkSettingListener.onShown();
            }
        }));

    }
}
