package com.zenrevo.welcome.config;

/**
 * Access-control state shared between the model, the unlock screen and the message service.
 */
public class AcConfig {
    /**
     * Set while a lock/unlock request sent by this app is pending, so its state change is not
     * reported as someone else's.
     */
    public static volatile boolean lockByMyself = false;
}
