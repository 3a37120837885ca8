// Stand-in for the non-served library ksoap2-android: a SOAP structure with a namespace, a name and
// ordered named properties; parsed replies are built as SoapObjects, keeping the attributes of their
// elements.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    protected final String namespace;
    protected final String name;
    protected final List<String> propertyNamespaces = new ArrayList<>();
    protected final List<String> propertyNames = new ArrayList<>();
    protected final List<Object> propertyValues = new ArrayList<>();
    private final List<String> attributeNames = new ArrayList<>();
    private final List<Object> attributeValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String namespace, String name, Object value) {
        propertyNamespaces.add(namespace);
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        return addProperty(null, name, value);
    }

    /** The first property of that name, or null. */
    public Object getProperty(String name) {
        int index = propertyNames.indexOf(name);
        return index < 0 ? null : propertyValues.get(index);
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    /** Namespace of the property at index, null when it was added without one. */
    public String getPropertyNamespace(int index) {
        return propertyNamespaces.get(index);
    }

    public String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    /** Adds an attribute of the element (the namespace is not kept). */
    public void addAttribute(String namespace, String name, Object value) {
        attributeNames.add(name);
        attributeValues.add(value);
    }

    /** The value of the attribute of that name; an unknown name throws. */
    public String getAttributeAsString(String name) {
        int index = attributeNames.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return String.valueOf(attributeValues.get(index));
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyNames.size(); i++) {
            sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
