/*
 * Two-way callback signalling either readiness or cancellation.
 */
package com.zenrevo.welcome.callback2;

/**
 * 自定义回调监听
 */
public interface SimpleCallback {

    void onReady();
    void onCancel();

}
