// Stand-in for the non-served library ksoap2-android: a SOAP element holding only text.
package org.ksoap2.serialization;

/**
 * equals is identity here, while ksoap2's SoapPrimitive compares name, namespace and value.
 */
public class SoapPrimitive {
    private final String namespace;
    private final String name;
    private final Object value;

    public SoapPrimitive(String namespace, String name, Object value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return value == null ? null : value.toString();
    }
}
