package com.zenrevo.welcome.api;

/**
 * Result of the camera SDK's playback record list call, filled by the native side: the status code and the
 * JSON body.
 */
public class NativeRecordListBean {
    public int status;
    public String json;
}
