/*
 * On a successful response, passes only the single object to onSuccess and never uses the list.
 */
package com.zenrevo.welcome.callback.api;

import com.zenrevo.welcome.callback2.DataCallback;
import com.zenrevo.welcome.cctv.api.ApiResponse;

/**
 * 成功时只回调 onSuccess(obj)
 */
public class SuccessTask<T> extends ApiCallbackTask<T>{

    /**
     * The raw parameter types are accepted unchecked and bound to T through the superclass
     * constructor.
     */
    @SuppressWarnings("unchecked")
    public SuccessTask(DataCallback callback, ApiResponse response) {
        super(callback, response);
    }

    @Override
    public void dispatch(DataCallback<T> callback, T obj, T objList) {
        callback.onSuccess(obj);
    }
}
