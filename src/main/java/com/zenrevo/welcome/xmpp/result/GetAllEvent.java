package com.zenrevo.welcome.xmpp.result;

/**
 * Posted after a successful getAll: the connection host, the SmartAP jid that answered and the
 * session JWT it handed out, which RoosterConnectionService keeps alive with pings.
 */
public class GetAllEvent {
    public String serverHost;
    public String jid;
    public String pingId;

    public GetAllEvent(String serverHost, String jid, String pingId) {
        this.serverHost = serverHost;
        this.jid = jid;
        this.pingId = pingId;
    }
}
