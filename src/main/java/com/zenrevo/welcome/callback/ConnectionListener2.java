/*
 * Connection state callback: connected, disconnected, a device error with code and text, and
 * device selection.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;

public interface ConnectionListener2 extends Validatable {
    void onDeviceError(int err, String error);
    void onConnected();
    void onDisconnected();
    void onDeviceSelected(CCTVDevicesEntity device);
}
