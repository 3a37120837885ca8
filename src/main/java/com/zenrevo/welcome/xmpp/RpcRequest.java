/*
 * Serializes a jabber:iq:rpc query IQ that wraps an XML-RPC style methodCall built from the stored
 * method name, session and string parameters.
 */
package com.zenrevo.welcome.xmpp;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;

public class RpcRequest extends IQ {
    private String methodName;
    private String session;
    private String[] params;

    public RpcRequest(String methodName, String session, String[] params) {
        super("query", "jabber:iq:rpc");
        this.methodName = methodName;
        this.session = session;
        this.params = params;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the query start tag so the methodCall elements become its content.
        xml.rightAngleBracket();
        xml.openElement("methodCall");
        if (!TextUtils.isEmpty(methodName)) {
            xml.element("methodName", methodName);
        }
        if (!TextUtils.isEmpty(session)) {
            xml.element("session", session);
        }
        xml.openElement("params");
        if (params != null) {
            // Each entry yields one param/value pair; a null or empty entry leaves value without a
            // string child, so parameter positions are kept.
            for (String value : params) {
                xml.openElement("param");
                xml.openElement("value");
                if (!TextUtils.isEmpty(value)) {
                    xml.element("string", value);
                }
                xml.closeElement("value");
                xml.closeElement("param");
            }
        }
        // The params element is written even when the array is null, leaving it empty.
        xml.closeElement("params");
        xml.closeElement("methodCall");
        return xml;
    }
}
