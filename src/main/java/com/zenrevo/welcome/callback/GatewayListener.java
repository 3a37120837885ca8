/*
 * Gateway event callback with a validity check, start and stop hooks, add, remove and update
 * notices, load and refresh triggers, raw ABB responses and error text.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.config.GatewayItem;

import org.linphone.abb.AbbResponse;

public interface GatewayListener  extends Validatable {
    @Override
    boolean isValid();
    void onStart2();
    void onStop2();

    void onGatewayAdded(GatewayItem item);

    void onGatewayRemoved(GatewayItem item);

    void onLoad();
    void onRefresh();
    void onResponse(AbbResponse data);
    void onGatewayUpdated(GatewayItem item);
    void onGatewayError(String err);
}
