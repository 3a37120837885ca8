/*
 * Turns an incoming jabber:iq:rpc query element into an RpcResponse by reading the text of its
 * string child elements.
 */
package com.zenrevo.welcome.xmpp;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class RpcResponseProvider extends IQProvider<RpcResponse> {
    @Override
    public RpcResponse parse(XmlPullParser parser, int initialDepth) throws Exception {
        String result = null;
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                    case "string":
                        // If several string elements appear, the last one wins, and with none the
                        // result stays null.
                        result = parser.nextText();
                        break;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Stops only at the end tag at the query's own depth, so closing tags of nested
                // elements don't end the loop.
                if (parser.getDepth() == initialDepth) {
                    break;
                }
            }
        }
        return new RpcResponse(result);
    }
}
