package com.zenrevo.welcome.xmpp.result;

/**
 * State change of one XMPP connection: server is the host, type the broadcast action
 * (com.zenrevo.welcome.uiauthenticated, ...uiconnectclosed, ...uiconnectexception, ...not-authorized).
 * It is also the StringPair (host, action) that the panel screens and GWPairACModel subscribe to.
 */
public class XmppConnectionEvent extends StringPair {
    public String server;
    public String type;

    public XmppConnectionEvent(String server, String type) {
        super(server, type);
        this.server = server;
        this.type = type;
    }
}
