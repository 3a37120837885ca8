// Stand-in (not app code): a small element tree read from an XML pull parser, used by the XMPP
// server stand-in (XmppStandinServer) to read one stanza at a time.
package standin.xmpp;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds an element tree from an XmlPullParser: read recurses on each child START_TAG, appends
 * TEXT, and returns at the matching END_TAG or at END_DOCUMENT; child gives the first child by
 * name, and esc escapes five XML characters, turning null into "".
 */
public class XmlNode {
    public final String name;
    public final String ns;
    public final Map<String, String> attrs = new LinkedHashMap<>();
    public final List<XmlNode> children = new ArrayList<>();
    public final StringBuilder text = new StringBuilder();

    XmlNode(String name, String ns) {
        this.name = name;
        this.ns = ns;
    }

    /** Reads the element the parser stands on (START_TAG) up to and including its END_TAG. */
    public static XmlNode read(XmlPullParser parser) throws Exception {
        XmlNode node = new XmlNode(parser.getName(), parser.getNamespace());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            node.attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                node.children.add(read(parser));
            } else if (event == XmlPullParser.TEXT) {
                node.text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                return node;
            }
        }
    }

    public String attr(String key) {
        return attrs.get(key);
    }

    public XmlNode child(String childName) {
        for (XmlNode c : children) {
            if (c.name.equals(childName)) {
                return c;
            }
        }
        return null;
    }

    public XmlNode first() {
        return children.isEmpty() ? null : children.get(0);
    }

    public String text() {
        return text.toString();
    }

    public static String esc(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
