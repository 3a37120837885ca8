package com.zenrevo.welcome.adaption.bean;

/**
 * EventBus event carrying the reply of an interim-password method, or only a method name such as
 * "QrRefresh" with no reply.
 */
public class QREventBean {
    private String method;
    private QRBaseResponse resp;

    public QREventBean(String method, QRBaseResponse resp) {
        this.method = method;
        this.resp = resp;
    }

    public String getMethod() {
        return method;
    }

    public QRBaseResponse getResp() {
        return resp;
    }
}
