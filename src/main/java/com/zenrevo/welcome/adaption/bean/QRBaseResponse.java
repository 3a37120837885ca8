package com.zenrevo.welcome.adaption.bean;

/**
 * Reply of the interim-authorization (QR password) RPC methods: the method, its result (0 means
 * success), the number of records and the method's data of type T.
 */
public class QRBaseResponse<T> {
    private String method;
    private int result;
    private int recordcount;
    private T data;

    public String getMethod() {
        return method;
    }

    public int getResult() {
        return result;
    }

    public int getRecordcount() {
        return recordcount;
    }

    public T getData() {
        return data;
    }
}
