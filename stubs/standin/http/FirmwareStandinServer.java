// Stand-in (not app code) for the firmware server the app and the cameras read the camera firmware
// from (setting "key_firmware_upgrade_url", a base URL ending in "/"): GET <base><model>.json (e.g.
// IPC01.json) answers the manifest of the firmware a run publishes for that model, newest first:
// {"updates":[{"softWareVer","fileSize","releaseNotes":{"en"}}]}; 404 for a model with none.
package standin.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirmwareStandinServer extends StandinHttpsServer {
    private static final String PREFIX = "/firmware/";
    private static final String SUFFIX = ".json";

    private final Map<String, List<String[]>> firmware = new LinkedHashMap<>();

    public static FirmwareStandinServer start() throws Exception {
        return new FirmwareStandinServer();
    }

    private FirmwareStandinServer() throws Exception {
        super();
    }

    /** The base URL to put in key_firmware_upgrade_url. */
    public String baseUrl() {
        return url() + PREFIX;
    }

    /** Publishes a firmware version of a model; the newest publication comes first. */
    public synchronized FirmwareStandinServer publish(String model, String version, int fileSize, String releaseNotes) {
        List<String[]> list = firmware.get(model);
        if (list == null) {
            list = new ArrayList<>();
            firmware.put(model, list);
        }
        list.add(0, new String[]{version, String.valueOf(fileSize), releaseNotes});
        return this;
    }

    @Override
    protected synchronized String[] answer(String method, String path, Map<String, String> query) {
        if (!"GET".equals(method) || !path.startsWith(PREFIX) || !path.endsWith(SUFFIX)) {
            return new String[]{"404", "{\"error\":\"not found\"}"};
        }
        List<String[]> list = firmware.get(path.substring(PREFIX.length(), path.length() - SUFFIX.length()));
        if (list == null) {
            return new String[]{"404", "{\"error\":\"no firmware\"}"};
        }
        StringBuilder json = new StringBuilder("{\"updates\":[");
        for (int i = 0; i < list.size(); i++) {
            String[] f = list.get(i);
            if (i > 0) json.append(',');
            json.append("{\"softWareVer\":").append(q(f[0])).append(",\"fileSize\":").append(f[1])
                    .append(",\"releaseNotes\":{\"en\":").append(q(f[2])).append("}}");
        }
        return new String[]{"200", json.append("]}").toString()};
    }

    private static String q(String s) {
        if (s == null) return "null";
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
