package com.zenrevo.welcome.ac.bean;

/**
 * What the server returns for a scanned sharing QR code: the session, its token and time stamp,
 * the access point and its public key certificate.
 */
public class ScanQrcondeBean {
    private String session_id;
    private long timestamp;
    private String token;
    private String access_point_id;
    private String public_key;

    public String getSession_id() {
        return session_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public String getAccess_point_id() {
        return access_point_id;
    }

    public String getPublic_key() {
        return public_key;
    }
}
