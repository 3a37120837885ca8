package com.zenrevo.welcome.api;

/**
 * General information of a connected camera, filled by the camera SDK's native side.
 */
public class NativeDeviceBean {
    public String firmwareVersion;

    @Override
    public String toString() {
        return "NativeDeviceBean{firmwareVersion='" + firmwareVersion + "'}";
    }
}
