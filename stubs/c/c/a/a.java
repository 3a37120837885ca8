// Stand-in for a non-served UPnP discovery library (minified as c.c.a.a): one device that answered an
// SSDP search. e() is its address; a() downloads its description from the LOCATION the answer gave
// and reads deviceType (c()), friendlyName (d()) and serialNumber (g()) from it; a() throws when the
// description can't be had.
package c.c.a;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class a {
    private final String location;
    private final String host;
    private final Map<String, String> headers;
    private String deviceType;
    private String friendlyName;
    private String serialNumber;

    a(String host, Map<String, String> headers) {
        this.host = host;
        this.headers = headers;
        this.location = headers.get("LOCATION");
        this.deviceType = headers.get("ST");
    }

    public void a() throws Exception {
        if (location == null) {
            throw new IllegalStateException("no LOCATION in the answer of " + host);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(location).openConnection();
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(3000);
        try (InputStream in = conn.getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            String tag = null;
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (ev == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (ev == XmlPullParser.TEXT && tag != null) {
                    String text = parser.getText().trim();
                    // The root device's values come first; embedded devices don't override them.
                    if ("deviceType".equals(tag) && (deviceType == null || deviceType.equals(headers.get("ST")))) {
                        deviceType = text;
                    } else if ("friendlyName".equals(tag) && friendlyName == null) {
                        friendlyName = text;
                    } else if ("serialNumber".equals(tag) && serialNumber == null) {
                        serialNumber = text;
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    public String c() {
        return deviceType;
    }

    public String d() {
        return friendlyName;
    }

    public String e() {
        return host;
    }

    public String g() {
        return serialNumber;
    }

    String location() {
        return location;
    }

    @Override
    public String toString() {
        return "UPnPDevice{" + host + ", " + location + ", " + friendlyName + "}";
    }
}
