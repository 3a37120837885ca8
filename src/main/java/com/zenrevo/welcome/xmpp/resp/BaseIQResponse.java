package com.zenrevo.welcome.xmpp.resp;

/**
 * Reply envelope of the SmartAP / PC manager RPC methods: the common envelope (result, ver, id,
 * method, status, data of type T) and what these devices add to it. The status of a loginUser
 * reply: 0 logged in, 0x201 wrong password, 0x207 too many tries.
 */
public class BaseIQResponse<T> extends CCTVBaseIQResponse<T> {

    private static final long serialVersionUID = 1L;

    private String serialnumber;
    private String sessionjwt;
    private String session;
    private String errorinfo;

    public String getSerialnumber() {
        return serialnumber;
    }

    public String getSessionjwt() {
        return sessionjwt;
    }

    /** Session handed out by loginUser. */
    public String getSession() {
        return session;
    }

    public String getErrorinfo() {
        return errorinfo;
    }

    @Override
    public String toString() {
        return "BaseIQResponse{" +
                "result=" + getResult() +
                ", method='" + getMethod() + '\'' +
                ", serialnumber='" + serialnumber + '\'' +
                ", data=" + getData() +
                '}';
    }
}
