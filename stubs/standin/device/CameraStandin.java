// Stand-in (not app code) for a remote CCTV camera / NVR reached over the cloud XMPP server (jid
// <uuid>@<domain>/sunell). It answers the RPC methods the app sends it (RpcRequestBuilder) from its
// state, in the CCTVBaseIQResponse envelope (status 0 = done, 0x101 = not allowed):
// - access: aclRequest grants the asking client (when acceptRequests) and lists the devices,
//   getDeviceList lists them for granted clients, aclRevoke removes the client; revoke(client) is the
//   owner revoking a client, pushed to it as an aclRevoke reply.
// - live view: reqLiveStream opens a stream on the media relay (relayHost:relayPort) for an existing
//   channel, stopLiveStream closes it, reqStreamCtrl moves the PTZ position of an open stream.
// - recordings and alarms: getRecordList / getRecordTimeline / reqViewRecord / stopViewRecord and
//   getAlarmCount / getAlarmList answer from the recordings and alarms the camera holds (addRecording,
//   addAlarm), filtered by the requested time range.
// - firmware: getFirmwareUpdateList offers newFirmware, setFirmwareUpdateList starts the update and
//   each getFirmwareUpdateProgressInfo moves it on (status 1 downloading, 2 flashing, -1 done).
// - licence: the device lists carry the licence a test sets (setLicense); unpaid until then.
package standin.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import standin.xmpp.StandinDevice;

public class CameraStandin extends StandinDevice {
    public final String uuid;
    public final String serialno;
    public String name;
    public String softver = "V2.1.0";
    public String newFirmware = "V2.2.0";
    public boolean acceptRequests = true;
    public String relayHost = "127.0.0.1";
    public int relayPort = 1935;
    /** Channel ids; each has streams "0" (main) and "1" (sub). */
    public final List<String> channels = new ArrayList<>();
    /** Granted clients: portal uuid -> {name, jid}. */
    public final Map<String, JSONObject> acl = new LinkedHashMap<>();
    /** Open live streams by streamid token. */
    public final Map<String, JSONObject> liveStreams = new LinkedHashMap<>();
    /** Recordings {recordingId, channelid, start, end (seconds), type}. */
    public final List<JSONObject> recordings = new ArrayList<>();
    /** Alarms {channelId, time (seconds), mainType, subType, recordingId}. */
    public final List<JSONObject> alarms = new ArrayList<>();
    private int updateStep = -1;
    /** The licence devices() reports for both traffic (avss) and storage: unpaid (no quota, no expiry) until a test sets it. */
    private double licenseQuota;
    private double licenseUsage;
    private long licenseExpiry;

    public CameraStandin(String uuid, String serialno, String name) {
        this.uuid = uuid;
        this.serialno = serialno;
        this.name = name;
        channels.add("1");
    }

    /** Sets the licence: quota and usage in MB (quota -1: unlimited), expiry in seconds since the epoch. */
    public void setLicense(double quota, double usage, long expiry) {
        licenseQuota = quota;
        licenseUsage = usage;
        licenseExpiry = expiry;
    }

    public JSONObject addRecording(String channelid, long start, long end) throws JSONException {
        JSONObject r = new JSONObject().put("recordingId", String.valueOf(recordings.size() + 1)).put("channelid", channelid)
                .put("start", start).put("end", end).put("type", "normal");
        recordings.add(r);
        return r;
    }

    public JSONObject addAlarm(String channelid, long time, String mainType) throws JSONException {
        JSONObject a = new JSONObject().put("channelId", channelid).put("time", time).put("mainType", mainType)
                .put("subType", "").put("recordingId", recordings.isEmpty() ? "" : recordings.get(recordings.size() - 1).getString("recordingId"));
        alarms.add(a);
        return a;
    }

    /** The owner revokes a client: it loses access and is told with an aclRevoke reply. */
    public void revoke(String client) throws JSONException {
        JSONObject gone = acl.remove(client);
        if (gone != null && server != null) {
            JSONObject push = envelope("aclRevoke", new JSONObject());
            push.put("data", new JSONObject().put("uuid", uuid));
            for (String full : server.getClients()) {
                if (bare(full).equals(gone.optString("jid"))) {
                    server.pushReply(jid, full, push.toString());
                }
            }
        }
    }

    @Override
    public String call(String fromJid, String[] params) throws JSONException {
        String method = param(params, 0);
        JSONObject req = json(param(params, 1));
        JSONObject in = req.optJSONObject("data") != null ? req.getJSONObject("data") : new JSONObject();
        String client = in.optString("client");
        JSONObject resp = envelope(method, req);
        JSONObject data = new JSONObject().put("uuid", uuid);
        if (!"discovery".equals(method) && !"aclRequest".equals(method) && !acl.containsKey(client)) {
            resp.put("status", 0x101);
            resp.put("data", data);
            return resp.toString();
        }
        switch (method) {
            case "discovery":
                data.put("name", name);
                data.put("serialno", serialno);
                data.put("softver", softver);
                data.put("deviceTypeId", 3);
                data.put("localAccount", "");
                data.put("accessToken", "");
                break;
            case "aclRequest":
                if (!acceptRequests) {
                    resp.put("status", 0x101);
                    break;
                }
                acl.put(client, new JSONObject().put("name", in.optString("name")).put("jid", bare(fromJid)));
                data.put("devices", devices());
                break;
            case "getDeviceList":
                data.put("devices", devices());
                break;
            case "aclRevoke":
                acl.remove(client);
                break;
            case "reqLiveStream": {
                if (!channels.contains(in.optString("channelid"))) {
                    resp.put("status", 0x105);
                    break;
                }
                String token = UUID.randomUUID().toString();
                JSONObject stream = new JSONObject().put("host", relayHost).put("port", relayPort).put("application", "live")
                        .put("name", serialno + "_" + in.optString("channelid") + "_" + in.optString("streamid"));
                liveStreams.put(token, new JSONObject().put("channelid", in.optString("channelid")).put("ptz", 0).put("zoom", 0));
                data.put("streamid", in.optString("streamid"));
                data.put("token", token);
                data.put("stream", stream);
                break;
            }
            case "stopLiveStream":
                liveStreams.values().removeIf(s -> s.optString("channelid").equals(in.optString("channelid")));
                data.put("streamid", in.optString("streamid"));
                break;
            case "reqStreamCtrl":
                for (JSONObject s : liveStreams.values()) {
                    if (s.optString("channelid").equals(in.optString("channelid"))) {
                        String key = "zoom".equalsIgnoreCase(in.optString("type")) ? "zoom" : "ptz";
                        s.put(key, s.optInt(key) + in.optInt("value"));
                    }
                }
                break;
            case "getRecordList":
                data.put("serialno", serialno);
                data.put("channelid", in.optString("channelid"));
                data.put("source", "device");
                data.put("records", records(in));
                break;
            case "getRecordTimeline":
                data.put("records", recordDays(in));
                break;
            case "reqViewRecord":
            case "stopViewRecord":
                return viewRecord(method, in, resp, data);
            case "getAlarmCount":
                data.put("serialno", serialno);
                data.put("count", alarms(in).length());
                break;
            case "getAlarmList":
                data.put("serialno", serialno);
                data.put("channelid", in.optString("channelid"));
                data.put("start", in.optString("start"));
                data.put("is_more", false);
                data.put("alarms", alarms(in));
                break;
            case "getFirmwareUpdateList":
                data.put("client", client);
                data.put("firmwares", new JSONArray().put(firmware(0, 0)));
                break;
            case "setFirmwareUpdateList":
                updateStep = 0;
                data.put("client", client);
                data.put("firmwares", new JSONArray().put(firmware(1, 0)));
                break;
            case "getFirmwareUpdateProgressInfo": {
                int status = updateStep < 0 ? 0 : updateStep < 2 ? 1 : updateStep < 3 ? 2 : -1;
                data.put("client", client);
                data.put("firmwares", new JSONArray().put(firmware(status, updateStep < 0 ? 0 : Math.min(100, updateStep * 50))));
                if (updateStep >= 0 && updateStep < 3 && ++updateStep == 3) {
                    softver = newFirmware;
                }
                break;
            }
            default:
                resp.put("status", 0x203);
                break;
        }
        resp.put("data", data);
        return resp.toString();
    }

    private JSONObject envelope(String method, JSONObject req) throws JSONException {
        return new JSONObject().put("method", method).put("result", 0).put("status", 0).put("ver", 1)
                .put("id", req.optString("id", UUID.randomUUID().toString()));
    }

    private JSONArray devices() throws JSONException {
        JSONArray chans = new JSONArray();
        for (String id : channels) {
            JSONArray streams = new JSONArray()
                    .put(new JSONObject().put("streamid", "0").put("desc", "1920x1080"))
                    .put(new JSONObject().put("streamid", "1").put("desc", "640x360"));
            chans.put(new JSONObject().put("channelid", id).put("channelname", name + " " + id).put("desc", "").put("streams", streams));
        }
        JSONObject held = new JSONObject().put("usqge", licenseUsage).put("quota", licenseQuota).put("exp", licenseExpiry);
        JSONObject license = new JSONObject().put("storage", held).put("avss", held);
        JSONObject dev = new JSONObject().put("Devices_uuid", uuid).put("serialno", serialno).put("name", name)
                .put("softver", softver).put("isOnline", true).put("user", "").put("pass", "").put("ca", "")
                .put("channels", chans).put("license", license);
        return new JSONArray().put(dev);
    }

    private static boolean inRange(long t, JSONObject in) {
        long start = parse(in.optString("start"), Long.MIN_VALUE);
        long end = parse(in.optString("end"), Long.MAX_VALUE);
        return t >= start && t <= end;
    }

    private static long parse(String s, long fallback) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private JSONArray records(JSONObject in) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : recordings) {
            boolean channel = in.optString("channelid").isEmpty() || r.optString("channelid").equals(in.optString("channelid"));
            if (channel && inRange(r.optLong("start"), in)) {
                out.put(new JSONObject().put("channelid", r.optString("channelid")).put("source", "device")
                        .put("streamtype", in.optString("streamtype", "0")).put("recordingId", r.optString("recordingId"))
                        .put("type", r.optString("type")).put("desc", r.optLong("start") + "-" + r.optLong("end")).put("imageUrl", "")
                        .put("start", r.optLong("start")).put("end", r.optLong("end")));
            }
        }
        return out;
    }

    private JSONArray recordDays(JSONObject in) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        List<String> days = new ArrayList<>();
        for (JSONObject r : recordings) {
            String d = day.format(new Date(r.optLong("start") * 1000));
            if (inRange(r.optLong("start"), in) && !days.contains(d)) {
                days.add(d);
            }
        }
        return new JSONArray(days);
    }

    private String viewRecord(String method, JSONObject in, JSONObject resp, JSONObject data) throws JSONException {
        JSONObject rec = null;
        for (JSONObject r : recordings) {
            if (r.optString("recordingId").equals(in.optString("recordingId"))) {
                rec = r;
            }
        }
        if (rec == null) {
            resp.put("status", 0x105);
            resp.put("data", data);
            return resp.toString();
        }
        if ("reqViewRecord".equals(method)) {
            JSONObject stream = new JSONObject().put("id", 1).put("type", 0).put("host", relayHost).put("port", relayPort)
                    .put("application", "vod").put("name", serialno + "_rec_" + rec.optString("recordingId"));
            data.put("serialno", serialno);
            data.put("channelid", rec.optString("channelid"));
            data.put("start", rec.optLong("start"));
            data.put("end", rec.optLong("end"));
            data.put("recordingId", rec.optInt("recordingId"));
            data.put("token", UUID.randomUUID().toString());
            data.put("application", "vod");
            data.put("stream", stream);
        }
        resp.put("data", data);
        return resp.toString();
    }

    private JSONArray alarms(JSONObject in) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : alarms) {
            boolean channel = in.optString("channelid").isEmpty() || a.optString("channelId").equals(in.optString("channelid"));
            if (channel && inRange(a.optLong("time"), in)) {
                out.put(new JSONObject().put("channelId", a.optString("channelId")).put("devId", uuid).put("devType", "camera")
                        .put("displayName", name).put("time", String.valueOf(a.optLong("time"))).put("end", String.valueOf(a.optLong("time")))
                        .put("mainType", a.optString("mainType")).put("subType", a.optString("subType"))
                        .put("recordingId", a.optString("recordingId")).put("serialNo", serialno).put("srcId", a.optString("channelId"))
                        .put("srcType", "channel"));
            }
        }
        return out;
    }

    private JSONObject firmware(int status, int progress) throws JSONException {
        return new JSONObject().put("Devices_uuid", uuid).put("serialno", serialno).put("name", name).put("curfwver", softver)
                .put("newfwver", newFirmware).put("fwsize", 1048576).put("changelog", "Firmware " + newFirmware)
                .put("status", status).put("progress", progress);
    }
}
