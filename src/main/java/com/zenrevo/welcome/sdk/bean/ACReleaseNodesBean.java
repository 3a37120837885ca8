package com.zenrevo.welcome.sdk.bean;

/**
 * The release notes of a firmware for a SmartAP device, shown before upgrading.
 */
public class ACReleaseNodesBean {
    private String description;

    public String getDescription() {
        return description;
    }
}
