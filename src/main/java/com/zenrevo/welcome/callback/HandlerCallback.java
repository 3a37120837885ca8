package com.zenrevo.welcome.callback;

import android.os.Message;

/**
 * Receives Android Message objects, including sent ones, and reports errors as a String.
 */
public interface HandlerCallback {

    void onMessage(Message msg);

    void onMessageError(String err);

    void onMessageSent(Message msg);
}
