package com.zenrevo.welcome.wifipanelBean;

/**
 * A reply from the Wi-Fi panel: the method it answers, its status (0 means
 * success) and the data, typed by the caller.
 */
public class PanelBaseResponse<T> {
    private String method;
    private int status;
    private T data;

    public String getMethod() {
        return method;
    }

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
