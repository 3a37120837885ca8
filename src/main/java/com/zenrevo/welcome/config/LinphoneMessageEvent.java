package com.zenrevo.welcome.config;

/**
 * Text of a SIP message received from the gateway, posted on EventBus.
 */
public class LinphoneMessageEvent {
    public String message;

    public LinphoneMessageEvent(String message) {
        this.message = message;
    }
}
