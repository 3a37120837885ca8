package com.zenrevo.welcome.api;

/**
 * Told by the camera SDK during a LAN search: a non-zero code with a JSON batch of devices, and
 * code 0 when the search ends.
 */
public interface IDiscoveryCallback {
    void onDiscovery(int errCode, String content);
}
