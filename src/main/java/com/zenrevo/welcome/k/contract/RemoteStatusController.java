/*
 * Contract for showing a remote operation's status text and its failure, completion or
 * cancellation.
 */
package com.zenrevo.welcome.k.contract;

public interface RemoteStatusController {
    void setStatus(String text, boolean isLoading);

    void notifyFailure(String method, String msg);

    void notifyComplete();

    void notifyCancel();

    boolean isReady();
}
