/*
 * Runs as a Runnable that turns one ApiResponse into a DataCallback call: failures go to onFail
 * with the event and message, and successes go to the subclass's dispatch.
 */
package com.zenrevo.welcome.callback.api;

import com.zenrevo.welcome.callback2.DataCallback;
import com.zenrevo.welcome.cctv.api.ApiResponse;

/**
 * 根据 ApiResponse 的结果分发给 DataCallback
 */
public abstract class ApiCallbackTask<T> implements Runnable {

    protected DataCallback<T> callback;
    protected ApiResponse<T> response;

    public ApiCallbackTask(DataCallback<T> callback, ApiResponse<T> response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        // A null response produces no callback at all, so the caller never hears of it.
        if (response == null) {
            return;
        }

        if (response.isSuccess()) {
            // Both the single object and the list are passed, and each subclass picks which one
            // reaches the callback.
            dispatch(callback, response.getObj(), response.getObjList());
        } else {
            callback.onFail(response.getEvent(), response.getMsg());
        }
    }

    public abstract void dispatch(DataCallback<T> callback, T obj, T list);
}
