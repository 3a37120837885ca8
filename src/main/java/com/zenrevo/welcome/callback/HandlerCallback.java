package com.zenrevo.welcome.callback;

import android.os.Message;

/**
 * Receives Android Message objects, including sent ones.
 */
public interface HandlerCallback {

    void onMessage(Message msg);

    void onMessageSent(Message msg);
}
