// Stand-in (not app code) for the app update server: GET <base>/updates/GlobalIP/App/<device>_upgrade.json
// answers the release list a run publishes for that device (newest first: version, description in
// cn/de/en, Google Play address), and 404 for a device with no release.
package standin.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateStandinServer extends StandinHttpsServer {
    private static final String PREFIX = "/updates/GlobalIP/App/";
    private static final String SUFFIX = "_upgrade.json";

    private static final class Release {
        String version;
        String date;
        String cn;
        String de;
        String en;
        String googlePlay;
    }

    private final Map<String, List<Release>> releases = new LinkedHashMap<>();

    public static UpdateStandinServer start() throws Exception {
        return new UpdateStandinServer();
    }

    private UpdateStandinServer() throws Exception {
        super();
    }

    /** The URL of a device's release list on this server. */
    public String releaseListUrl(String device) {
        return url() + PREFIX + device + SUFFIX;
    }

    /** Publishes a release; the newest publication comes first in the list. */
    public synchronized UpdateStandinServer publish(String device, String version, String date, String cn, String de, String en, String googlePlay) {
        Release r = new Release();
        r.version = version;
        r.date = date;
        r.cn = cn;
        r.de = de;
        r.en = en;
        r.googlePlay = googlePlay;
        List<Release> list = releases.get(device);
        if (list == null) {
            list = new ArrayList<>();
            releases.put(device, list);
        }
        list.add(0, r);
        return this;
    }

    @Override
    protected synchronized String[] answer(String method, String path, Map<String, String> query) {
        if (!"GET".equals(method) || !path.startsWith(PREFIX) || !path.endsWith(SUFFIX)) {
            return new String[]{"404", "{\"error\":\"not found\"}"};
        }
        String device = path.substring(PREFIX.length(), path.length() - SUFFIX.length());
        List<Release> list = releases.get(device);
        if (list == null) {
            return new String[]{"404", "{\"error\":\"no releases for " + device + "\"}"};
        }
        StringBuilder json = new StringBuilder();
        json.append("{\"device\":").append(q(device))
                .append(",\"updatedate\":").append(q(list.isEmpty() ? "" : list.get(0).date))
                .append(",\"versions\":[");
        for (int i = 0; i < list.size(); i++) {
            Release r = list.get(i);
            if (i > 0) json.append(',');
            json.append("{\"version\":").append(q(r.version))
                    .append(",\"decription\":{\"cn\":").append(q(r.cn)).append(",\"de\":").append(q(r.de)).append(",\"en\":").append(q(r.en)).append('}')
                    .append(",\"downloadurl\":{\"googleplay\":").append(q(r.googlePlay)).append("}}");
        }
        return new String[]{"200", json.append("]}").toString()};
    }

    private static String q(String s) {
        if (s == null) return "null";
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
