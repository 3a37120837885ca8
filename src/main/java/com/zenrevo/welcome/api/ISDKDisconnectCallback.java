package com.zenrevo.welcome.api;

/**
 * Told by the camera SDK when a connection drops: the handle and a text giving the reason.
 */
public interface ISDKDisconnectCallback {
    void onDisconnect(int handle, String reason);
}
