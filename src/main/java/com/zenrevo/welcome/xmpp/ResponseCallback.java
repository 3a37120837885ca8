/*
 * Callback that receives either a text response or the exception raised instead of one.
 */
package com.zenrevo.welcome.xmpp;

public interface ResponseCallback {
    void onResponse(String response);
    void onException(Exception e);
}
