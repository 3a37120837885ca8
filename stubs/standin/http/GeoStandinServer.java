// Stand-in (not app code) for the geo/config server the app asks where its services are (setting
// "GEO", default https://geo.intercom.example): GET <GEO>/api/config/services[?by_username_sha256=<hex>]
// answers the service lists of the region the user belongs to (api, xmpp, sip, portal_abb,
// portal_buschjaeger, tunnelgateway, license), computed from the regions and users a run gives it;
// a user not known, or no user, gets the default region.
package standin.http;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GeoStandinServer extends StandinHttpsServer {
    public static final String DEFAULT_REGION = "default";

    private final Map<String, Map<String, List<String>>> regions = new ConcurrentHashMap<>();
    private final Map<String, String> userRegions = new ConcurrentHashMap<>();

    public static GeoStandinServer start() throws Exception {
        return new GeoStandinServer();
    }

    private GeoStandinServer() throws Exception {
        super();
    }

    /** Sets one service list of a region, e.g. service("default", "api", "127.0.0.1:8443"). */
    public synchronized GeoStandinServer service(String region, String service, String... hosts) {
        Map<String, List<String>> r = regions.get(region);
        if (r == null) {
            r = new LinkedHashMap<>();
            regions.put(region, r);
        }
        r.put(service, new ArrayList<>(Arrays.asList(hosts)));
        return this;
    }

    /** The user belongs to the region (the server only ever sees the SHA-256 of the name). */
    public GeoStandinServer addUser(String username, String region) {
        userRegions.put(sha256(username), region);
        return this;
    }

    @Override
    protected synchronized String[] answer(String method, String path, Map<String, String> query) {
        if (!"GET".equals(method) || !"/api/config/services".equals(path)) {
            return new String[]{"404", "{\"error\":\"not found\"}"};
        }
        String region = DEFAULT_REGION;
        String hash = query.get("by_username_sha256");
        if (hash != null) {
            if (!hash.matches("[0-9a-fA-F]{64}")) {
                return new String[]{"400", "{\"error\":\"by_username_sha256 must be a SHA-256 hex digest\"}"};
            }
            String r = userRegions.get(hash.toLowerCase());
            if (r != null) region = r;
        }
        Map<String, List<String>> services = regions.get(region);
        if (services == null) {
            return new String[]{"404", "{\"error\":\"no services for region " + region + "\"}"};
        }
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, List<String>> e : services.entrySet()) {
            if (json.length() > 1) json.append(',');
            json.append('"').append(e.getKey()).append("\":[");
            for (int i = 0; i < e.getValue().size(); i++) {
                if (i > 0) json.append(',');
                json.append('"').append(e.getValue().get(i).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
            json.append(']');
        }
        return new String[]{"200", json.append('}').toString()};
    }

    static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
