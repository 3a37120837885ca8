// Stand-in for the non-served library ksoap2-android (org.ksoap2.serialization): the envelope that
// writes a SoapObject request into the body and reads the reply body back into SoapObjects
// (elements with child elements, with their attributes) and SoapPrimitives (text-only elements).
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: properties added without a namespace take their parent's namespace. */
    public boolean dotNet;
    /** Implicit types: no xsi:type attributes are written. */
    public boolean implicitTypes;

    private boolean fault;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** Sets the request written into the body. */
    public void setOutputSoapObject(Object request) {
        bodyOut = request;
    }

    /**
     * The reply: null when the reply element is empty, its only child when it has one, else a
     * Vector of its children. A SOAP fault is thrown as an IOException.
     */
    public Object getResponse() throws IOException {
        if (fault) {
            throw new IOException("SOAP fault: " + bodyIn);
        }
        if (!(bodyIn instanceof SoapObject)) {
            return bodyIn;
        }
        SoapObject response = (SoapObject) bodyIn;
        int count = response.getPropertyCount();
        if (count == 0) {
            return null;
        }
        if (count == 1) {
            return response.getProperty(0);
        }
        Vector<Object> all = new Vector<>();
        for (int i = 0; i < count; i++) {
            all.add(response.getProperty(i));
        }
        return all;
    }

    @Override
    protected void writeBody(XmlSerializer serializer) throws IOException {
        if (bodyOut instanceof SoapObject) {
            SoapObject request = (SoapObject) bodyOut;
            writeElement(serializer, request.getNamespace(), request.getName(), request);
        } else if (bodyOut != null) {
            serializer.text(bodyOut.toString());
        }
    }

    private void writeElement(XmlSerializer serializer, String namespace, String name, Object value) throws IOException {
        String ns = namespace == null ? "" : namespace;
        serializer.startTag(ns, name);
        if (value instanceof SoapObject) {
            SoapObject object = (SoapObject) value;
            for (int i = 0; i < object.getPropertyCount(); i++) {
                String childNs = object.getPropertyNamespace(i);
                if (childNs == null && dotNet) {
                    childNs = ns;
                }
                writeElement(serializer, childNs, object.getPropertyName(i), object.getProperty(i));
            }
        } else if (value != null) {
            if (!implicitTypes) {
                serializer.attribute(XSI, "type", "d:string");
            }
            serializer.text(value.toString());
        } else {
            serializer.attribute(XSI, "nil", "true");
        }
        serializer.endTag(ns, name);
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        fault = false;
        int event = parser.nextTag();
        while (event == XmlPullParser.START_TAG) {
            boolean isFault = "Fault".equals(parser.getName());
            Object element = readElement(parser, true);
            if (bodyIn == null) {
                bodyIn = element;
                fault = isFault;
            }
            event = parser.nextTag();
        }
    }

    private Object readElement(XmlPullParser parser, boolean asObject) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        SoapObject object = new SoapObject(namespace, name);
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            object.addAttribute(parser.getAttributeNamespace(i), parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                hasChildren = true;
                String childNs = parser.getNamespace();
                String childName = parser.getName();
                object.addProperty(childNs, childName, readElement(parser, false));
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT
                    || event == XmlPullParser.ENTITY_REF) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                break;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        if (hasChildren || asObject) {
            return object;
        }
        return new SoapPrimitive(namespace, name, text.toString());
    }
}
