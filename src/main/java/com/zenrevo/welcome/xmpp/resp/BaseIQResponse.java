package com.zenrevo.welcome.xmpp.resp;

import java.io.Serializable;

/**
 * Reply envelope of the SmartAP / PC manager RPC methods; data carries the method-specific
 * payload of type T.
 */
public class BaseIQResponse<T> implements IBaseResponse, Serializable {

    private static final long serialVersionUID = 1L;

    private int result;
    private int ver;
    private String id;
    private String method;
    private String serialnumber;
    private String sessionjwt;
    private int status;
    private String session;
    private String errorinfo;
    private T data;

    @Override
    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    public String getSessionjwt() {
        return sessionjwt;
    }

    public void setSessionjwt(String sessionjwt) {
        this.sessionjwt = sessionjwt;
    }

    /** Status of a loginUser reply: 0 logged in, 0x201 wrong password, 0x207 too many tries. */
    public int getStatus() {
        return status;
    }

    /** Session handed out by loginUser. */
    public String getSession() {
        return session;
    }

    public String getErrorinfo() {
        return errorinfo;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BaseIQResponse{" +
                "result=" + result +
                ", method='" + method + '\'' +
                ", serialnumber='" + serialnumber + '\'' +
                ", data=" + data +
                '}';
    }
}
