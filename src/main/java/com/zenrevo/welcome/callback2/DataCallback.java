package com.zenrevo.welcome.callback2;

/**
 * 数据请求结果回调
 * @param <T> 返回数据类型
 */
public interface DataCallback<T> {

    /**
     * Delivers the data of a successful request. It may be the single object or the list,
     * depending on the task that dispatches it.
     */
    void onSuccess(T data);

    /**
     * Receives the response event as error and its message as msg.
     */
    void onFail(String error, String msg);
}
