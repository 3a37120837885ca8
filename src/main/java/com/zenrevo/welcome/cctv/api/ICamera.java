package com.zenrevo.welcome.cctv.api;

/**
 * A camera that can be logged into: its online state and its credentials.
 */
public interface ICamera {
    boolean isOnline();

    void setOnline(boolean online);

    String getUserName();

    void setUserName(String userName);

    String getUserPassword();

    void setUserPassword(String userPassword);
}
