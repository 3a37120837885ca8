package com.zenrevo.welcome.xmpp.result;

/**
 * State change of one XMPP connection: server is the host, type the broadcast action
 * (com.zenrevo.welcome.uiauthenticated, ...uiconnectclosed, ...uiconnectexception, ...not-authorized).
 */
public class XmppConnectionEvent {
    public String server;
    public String type;

    public XmppConnectionEvent(String server, String type) {
        this.server = server;
        this.type = type;
    }
}
