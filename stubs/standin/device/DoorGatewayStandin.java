// Stand-in (not app code) for an IP door gateway (door entry station) reached over the cloud XMPP
// server (jid <uuid>@<domain>/DES). It answers what AuthorizationRpc sends, from its state:
// discovery describes the gateway; createInterimAuthorization adds a temporary password / QR code
// (type 1 with the password given, otherwise a code the gateway draws) with its time profile and
// door; queryInterimAuthorizationList pages through them (PAGE_SIZE a page, newest last, filtered by
// type unless 0); deleteInterimAuthorization removes them by index. Replies use the QRBaseResponse
// envelope {method, result, recordcount, data}.
package standin.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.xmpp.StandinDevice;

public class DoorGatewayStandin extends StandinDevice {
    public static final int PAGE_SIZE = 10;
    public final String uuid;
    public String name;
    public String softver = "3.0.1";
    /** Interim authorizations {index, name, password, type, from, to, max, lockno, timeprofile}. */
    public final List<JSONObject> authorizations = new ArrayList<>();
    private int nextIndex = 1;
    private final SecureRandom random = new SecureRandom();

    public DoorGatewayStandin(String uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    @Override
    public String call(String fromJid, String[] params) throws JSONException {
        String method = param(params, 0);
        JSONObject req = json(param(params, 1));
        JSONObject resp = new JSONObject().put("method", method).put("result", 0).put("status", 0).put("ver", 1)
                .put("id", req.optString("id", "")).put("recordcount", authorizations.size());
        switch (method) {
            case "discovery": {
                JSONObject in = req.optJSONObject("data") != null ? req.getJSONObject("data") : new JSONObject();
                resp.put("data", new JSONObject().put("uuid", uuid).put("name", name).put("serialno", uuid)
                        .put("softver", softver).put("deviceTypeId", 5).put("localAccount", in.optString("account")).put("accessToken", ""));
                break;
            }
            case "createInterimAuthorization": {
                JSONObject in = req.optJSONObject("data");
                if (in == null || !in.has("type") || !in.has("lockno")) {
                    resp.put("result", 1);
                    break;
                }
                int type = in.getInt("type");
                String password = type == 1 ? in.optString("password") : String.format(Locale.US, "%08d", random.nextInt(100000000));
                JSONObject auth = new JSONObject().put("index", nextIndex++).put("name", in.optString("name")).put("password", password)
                        .put("type", type).put("from", in.optLong("from")).put("to", in.optLong("to")).put("max", in.optInt("max"))
                        .put("lockno", in.getInt("lockno")).put("timeprofile", in.optInt("timeprofile"));
                authorizations.add(auth);
                resp.put("recordcount", authorizations.size());
                resp.put("data", auth);
                break;
            }
            case "queryInterimAuthorizationList": {
                JSONObject in = req.optJSONObject("data") != null ? req.getJSONObject("data") : new JSONObject();
                int type = in.optInt("type");
                List<JSONObject> hits = new ArrayList<>();
                for (JSONObject a : authorizations) {
                    if (type == 0 || a.getInt("type") == type) {
                        hits.add(a);
                    }
                }
                int page = in.optInt("pagenum");
                JSONArray out = new JSONArray();
                for (int i = page * PAGE_SIZE; i < Math.min(hits.size(), (page + 1) * PAGE_SIZE); i++) {
                    out.put(hits.get(i));
                }
                resp.put("recordcount", hits.size());
                resp.put("data", out);
                break;
            }
            case "deleteInterimAuthorization": {
                JSONArray items = req.optJSONArray("data");
                JSONArray out = new JSONArray();
                for (int i = 0; items != null && i < items.length(); i++) {
                    int index = items.getJSONObject(i).optInt("i");
                    boolean removed = authorizations.removeIf(a -> a.optInt("index") == index);
                    out.put(new JSONObject().put("i", index).put("result", removed ? 0 : 1));
                }
                resp.put("recordcount", authorizations.size());
                resp.put("data", out);
                break;
            }
            default:
                resp.put("result", 1);
                break;
        }
        return resp.toString();
    }
}
