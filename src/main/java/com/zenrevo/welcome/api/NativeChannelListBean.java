package com.zenrevo.welcome.api;

/**
 * Result of the camera SDK's channel list call, filled by the native side: the status code and the
 * JSON body.
 */
public class NativeChannelListBean {
    public int status;
    public String json;
}
