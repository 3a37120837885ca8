/*
 * IQ in the jabber:iq:rpc namespace that carries the single string result of an XML-RPC reply. On
 * serialization it writes the result back as a methodResponse with one escaped string param.
 */
package com.zenrevo.welcome.xmpp;

import org.jivesoftware.smack.packet.IQ;

public class RpcResponse extends IQ {
    private String result;

    /**
     * Protected, so instances come from same-package code such as the response provider.
     */
    protected RpcResponse(String result) {
        super("query", "jabber:iq:rpc");
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.openElement("methodResponse");
        xml.openElement("params");
        xml.openElement("param");
        xml.openElement("value");
        xml.escapedElement("string", result);
        xml.closeElement("value");
        xml.closeElement("param");
        xml.closeElement("params");
        xml.closeElement("methodResponse");
        return xml;
    }
}
