// Stand-in for the non-served library kxml2 (org.kxml2.kdom): an XML element with a
// namespace, a name, attributes and children, written out through an XmlSerializer.
package org.kxml2.kdom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class Element extends Node {
    private String namespace;
    private String name;
    private final List<String[]> attributes = new ArrayList<>();

    /** Creates a new element with the given namespace and name. */
    public Element createElement(String namespace, String name) {
        Element element = new Element();
        element.namespace = namespace == null ? "" : namespace;
        element.name = name;
        return element;
    }

    /** Sets an attribute; a null namespace means none. A null value removes it. */
    public void setAttribute(String namespace, String name, String value) {
        String ns = namespace == null ? "" : namespace;
        for (int i = 0; i < attributes.size(); i++) {
            String[] attr = attributes.get(i);
            if (attr[0].equals(ns) && attr[1].equals(name)) {
                if (value == null) {
                    attributes.remove(i);
                } else {
                    attr[2] = value;
                }
                return;
            }
        }
        if (value != null) {
            attributes.add(new String[]{ns, name, value});
        }
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public void write(XmlSerializer serializer) throws IOException {
        serializer.startTag(namespace, name);
        for (String[] attr : attributes) {
            serializer.attribute(attr[0], attr[1], attr[2]);
        }
        writeChildren(serializer);
        serializer.endTag(namespace, name);
    }
}
