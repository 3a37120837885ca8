// Stand-in for the non-served library kxml2 (org.kxml2.kdom): a node holding an ordered
// list of typed children (text or elements), written out through an XmlSerializer.
package org.kxml2.kdom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class Node {
    /** Child type of an element child. */
    public static final int ELEMENT = 2;
    /** Child type of a text child. */
    public static final int TEXT = 4;

    protected final List<Object> children = new ArrayList<>();
    protected final List<Integer> types = new ArrayList<>();

    /** Appends a child: type TEXT with a String, type ELEMENT with an element. */
    public void addChild(int type, Object child) {
        if (child == null) {
            throw new NullPointerException("child");
        }
        types.add(type);
        children.add(child);
    }

    protected void writeChildren(XmlSerializer serializer) throws IOException {
        for (int i = 0; i < children.size(); i++) {
            Object child = children.get(i);
            if (types.get(i) == ELEMENT && child instanceof Element) {
                ((Element) child).write(serializer);
            } else {
                serializer.text(child.toString());
            }
        }
    }
}
