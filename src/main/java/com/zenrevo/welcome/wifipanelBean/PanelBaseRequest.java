package com.zenrevo.welcome.wifipanelBean;

/**
 * A request to the Wi-Fi panel, serialized by Gson: the request id, the method and its data.
 */
public class PanelBaseRequest {
    private String id;
    private String method;
    private Object data;

    public void setId(String id) {
        this.id = id;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
