/*
 * Receives the asynchronous outcome of a request: the body text on success, or the error.
 */
package com.zenrevo.welcome.ssl;

public interface ResponseCallback {
    void onResponse(String content);

    void onException(Throwable t);
}
