// Stand-in for the non-served library ksoap2-android (obfuscated as h.b.e.j): a SOAP structure
// with a namespace, a name and ordered named properties. org.ksoap2.serialization.SoapObject is
// the same class under its readable name and extends this one.
package h.b.e;

import java.util.ArrayList;
import java.util.List;

public class j {
    protected final String namespace;
    protected final String name;
    protected final List<String> propertyNamespaces = new ArrayList<>();
    protected final List<String> propertyNames = new ArrayList<>();
    protected final List<Object> propertyValues = new ArrayList<>();

    public j(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** The namespace. */
    public String x() {
        return namespace;
    }

    /** The name. */
    public String w() {
        return name;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyNames.size(); i++) {
            sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
