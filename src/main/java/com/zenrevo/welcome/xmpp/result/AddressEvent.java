package com.zenrevo.welcome.xmpp.result;

/**
 * Where a SmartAP is reached: key is its serial number, serverHost the connection host, sn the
 * SmartAP's jid on that host and sessionJwt the session it handed out in getAll.
 */
public class AddressEvent {
    public String key;
    public String serverHost;
    public String sn;
    public String sessionJwt;

    public AddressEvent(String key, String serverHost, String sn, String sessionJwt) {
        this.key = key;
        this.serverHost = serverHost;
        this.sn = sn;
        this.sessionJwt = sessionJwt;
    }
}
