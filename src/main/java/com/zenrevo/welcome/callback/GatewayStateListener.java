/*
 * Same gateway events as GatewayListener, except the start and stop hooks are onStart3 and
 * onStop3. A class implementing both shares one body for the other methods but keeps separate
 * start and stop hooks.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.config.GatewayItem;

import org.linphone.abb.AbbResponse;

public interface GatewayStateListener extends Validatable {
    @Override
    boolean isValid();
    void onStart3();
    void onStop3();

    void onGatewayAdded(GatewayItem item);

    void onGatewayRemoved(GatewayItem item);

    void onLoad();
    void onRefresh();
    void onResponse(AbbResponse data);
    void onGatewayUpdated(GatewayItem item);
    void onGatewayError(String err);
}
