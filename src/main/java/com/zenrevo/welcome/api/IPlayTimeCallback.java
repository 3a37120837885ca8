package com.zenrevo.welcome.api;

/**
 * Told by the camera SDK the time of the frame being played back.
 */
public interface IPlayTimeCallback {
    void onTime(String time);
}
