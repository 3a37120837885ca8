// Stand-in for the non-served library ksoap2-android (org.ksoap2): a SOAP envelope with
// header elements and a body, written out as XML and read back from a reply.
package org.ksoap2;

import org.kxml2.kdom.Element;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final int VER12 = 120;
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;
    /** Namespace of the envelope, by SOAP version. */
    public String env;
    /** Namespace of the SOAP encoding, by SOAP version. */
    public String enc;
    /** Header elements written into the request. */
    public Element[] headerOut;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
        if (version >= VER12) {
            env = "http://www.w3.org/2003/05/soap-envelope";
            enc = "http://www.w3.org/2003/05/soap-encoding";
        } else {
            env = "http://schemas.xmlsoap.org/soap/envelope/";
            enc = "http://schemas.xmlsoap.org/soap/encoding/";
        }
    }

    public void write(XmlSerializer serializer) throws IOException {
        serializer.setPrefix("i", XSI);
        serializer.setPrefix("d", XSD);
        serializer.setPrefix("c", enc);
        serializer.setPrefix("v", env);
        serializer.startTag(env, "Envelope");
        serializer.startTag(env, "Header");
        if (headerOut != null) {
            for (Element element : headerOut) {
                element.write(serializer);
            }
        }
        serializer.endTag(env, "Header");
        serializer.startTag(env, "Body");
        writeBody(serializer);
        serializer.endTag(env, "Body");
        serializer.endTag(env, "Envelope");
    }

    protected void writeBody(XmlSerializer serializer) throws IOException {
    }

    /** Reads a reply envelope; the parser must be namespace aware and before the root element. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "Envelope");
        int event = parser.nextTag();
        while (event == XmlPullParser.START_TAG) {
            if ("Body".equals(parser.getName())) {
                parseBody(parser);
            } else {
                skip(parser);
            }
            event = parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, null, "Envelope");
    }

    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        skip(parser);
    }

    protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
    }
}
