package com.zenrevo.welcome.cctv.bean;

/**
 * A stream of an SDK camera to choose from: its stream type (1 HD, 2 SD) and the name shown.
 */
public class CCTVSDKStreamTypeBean implements IResolution {
    private int streamType;
    private String name;

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }
}
