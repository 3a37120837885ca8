package com.zenrevo.welcome.api;

/**
 * Result of the camera SDK's alarm list call, filled by the native side: the status code and the
 * JSON body.
 */
public class NativeAlarmListBean {
    public int status;
    public String json;
    public int count;
}
