/*
 * Adapts AbbResponseListenerEx events to an AbbResponseHandler. onOK forwards on the thread that
 * delivered it, while onError and onTimeout are posted to ThreadPoolManager's background runner,
 * so handler code for the two failure paths cannot assume the caller's thread.
 */
package com.zenrevo.welcome.callback2;

import com.zenrevo.welcome.util.ThreadPoolManager;

import org.linphone.abb.AbbRequest;
import org.linphone.abb.AbbResponse;
import org.linphone.abb.AbbResponseListenerEx;

/**
 * 将 AbbResponseListenerEx 的结果转发给 AbbResponseHandler，
 * 每次回调后调用 common()；失败和超时通过 ThreadPoolManager 执行
 */
public class AbbResponseForwarder  extends AbbResponseListenerEx{
    private AbbResponseHandler callback;

    public AbbResponseForwarder(AbbResponseHandler callback2) {
        this.callback = callback2;
    }

    @Override
    public void onError(final AbbRequest request) {
        ThreadPoolManager.runOnBackground(new Runnable() {
            @Override
            public void run() {
                callback.onErroronResponse(request);
                common();
            }
        });
    }

    @Override
    public void onOK(final AbbResponse response) {
        // Runs synchronously on the listener's calling thread, unlike the error and timeout paths.
        callback.onResponse(response);
        common();
    }

    @Override
    public void onTimeout(final AbbRequest request) {
        ThreadPoolManager.runOnBackground(new Runnable() {
            @Override
            public void run() {
                callback.onTimeoutonResponse(request);
                common();
            }
        });
    }

    private void common() {
    }
}
