/*
 * Notified on each retry attempt and again when retrying ends.
 */
package com.zenrevo.welcome.callback;

public interface RetryListener {
    void onRetry();
    void onRetryEnd();

}
