package com.zenrevo.welcome.cctv.bean;

/**
 * A channel of a camera or recorder as shown in the channel lists.
 */
public interface IChannel {
    String getChnID();

    String getDisplayName();

    int getStatus();
}
