// Stand-in (not app code) for a SmartAP access point (jid <serial>@<domain>/wipap on the cloud XMPP
// server, or the device itself on its local XMPP server). It answers the RPC methods the app sends to
// it from its own state:
// - pairing: requestRemotePairing act "code" with the code the device shows (pairingCode) pairs the
//   client (reply act "code", then an "ackcode" push with access token and local account); act
//   "unpair" removes it. discovery hands a paired client its access token.
// - sessions: getAll (remote: with a paired client's access token; local: any logged-in account)
//   hands out a session JWT; calls carrying an unknown session answer 305 (session expired), a
//   remote getAll with an unknown token 300.
// - locks (and their device pairings in getAll): setDeviceAttribute unlocks (logged as a door message) or sets the lock mode, which getAll /
//   getDevices read back (channel 4, cid 10000023); getMessages / getRecordDateRange list the log. Once the
//   lock has acted (a moment after the reply) its report goes to the clients as a chat message: method
//   "lock" (data.result 0 = opened) or "lockmode" (data.mode), unless the lock's reports are lost (reports false).
// - users: createUser / setUser / removeUser / getUserInfo / getDedicateUser / getUserPasswd keep a user
//   list; deviceSharingInvitation answers a second factor; getLicense lists the licences it holds
//   (none unless a run adds one); getTimerProgram lists timerPrograms.
// - remote licence: while the remote licence it holds (sub urn:X-COM-ABB-ISPF-LICENSE:remote) has expired,
//   calls over the cloud other than discovery, requestRemotePairing and getLicense are refused with
//   result 260, data.state 1 (holding no such licence, it lets them through).
// - firmware: queryFirmwareVersion, queryReleaseNotes, requestUpdateFirmware, queryUpdateProgress walk
//   an update from download to done, one step per progress query; the devices report softver as
//   their softwareVersion.
// - building upload (SmartAP pro / PC manager): loginUser, requestUploadBuildingStructure,
//   uploadBuildings, uploadDevices, finishUploadBuildingStructure keep what was uploaded (calls naming
//   another project id than the one handed out, or more devices than maxdevicenum, are refused).
// - local side: startHttps() serves POST /queryapi/desap (getDedicateUser: the XMPP user of a local
//   account), startLocal() its own XMPP server, where the local accounts log in (SASL PLAIN).
// - as a PC manager (loginType "PCMGR"): the query API hands out the password of its "frontend" XMPP
//   account (frontendPassword), its XMPP server holds that account, a user then logs in with loginUser;
//   it has no getAll (answered as an unknown method).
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
import java.util.Random;
import java.util.UUID;

import standin.http.StandinHttpsServer;
import standin.xmpp.StandinDevice;
import standin.xmpp.XmppStandinServer;

public class SmartApStandin extends StandinDevice {
    public static final int MAX_DEVICES_PER_UPLOAD = 20;
    public final String serialNumber;
    public String name;
    public String softver = "V1.2.0";
    public String newVersion = "V1.3.0";
    /** The pairing code the device shows. */
    public String pairingCode = "123456";
    /** Local account handed to a paired client (also the local XMPP login of the device). */
    public String localAccount = "installer";
    public String localPassword = "installer-pw";
    /** IP the device reports for local access. */
    public String localIp = "127.0.0.1";

    /** Paired clients by portal uuid. */
    public final Map<String, JSONObject> clients = new LinkedHashMap<>();
    /** Session JWT -> bare jid of the client it was handed to. */
    public final Map<String, String> sessions = new LinkedHashMap<>();
    /** Locks behind the SmartAP. */
    public final List<Lock> locks = new ArrayList<>();
    /** Users by name (UserInfo fields). */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** Door log, newest last (DesApHistoryEntity fields). */
    public final List<JSONObject> messages = new ArrayList<>();
    /** Licences held: {sub, exp}. */
    public final JSONArray licenses = new JSONArray();
    /** Device pairings behind the SmartAP, {sensor, actuator} as "serial/channel" (e.g. a lock bound to a camera). */
    public final List<String[]> pairings = new ArrayList<>();
    /** Timer programs (TimerProgramBean.timerPrograms). */
    public final JSONArray timerPrograms = new JSONArray();
    /** What a building upload sent: method -> payloads. */
    public final Map<String, List<JSONObject>> uploads = new LinkedHashMap<>();
    /** Project id handed out by the last requestUploadBuildingStructure (0: none). */
    private int uploadProjectId;

    private int nextUid = 1;
    private int updateStep = -1;
    private final Random random = new Random();

    public static class Lock {
        public final String serialNumber;
        public String displayName;
        public int deviceTypeId = 2;
        public int mode;
        public boolean online = true;
        /** False: the lock's reports (opened, new mode) never reach the SmartAP. */
        public boolean reports = true;

        public Lock(String serialNumber, String displayName) {
            this.serialNumber = serialNumber;
            this.displayName = displayName;
        }
    }

    public SmartApStandin(String serialNumber, String name) {
        this.serialNumber = serialNumber;
        this.name = name;
    }

    public Lock addLock(String serial, String displayName) {
        Lock lock = new Lock(serial, displayName);
        locks.add(lock);
        return lock;
    }

    /** Pairs a client directly (as if it had paired before); returns its access token. */
    public String pair(String uuid, String clientBareJid) throws JSONException {
        JSONObject client = new JSONObject();
        client.put("uuid", uuid);
        client.put("uid", String.valueOf(nextUid++));
        client.put("jid", clientBareJid);
        client.put("localaccount", localAccount);
        client.put("cloudaccount", "");
        client.put("displayName", "");
        client.put("accesstoken", UUID.randomUUID().toString());
        clients.put(uuid, client);
        return client.getString("accesstoken");
    }

    @Override
    public String call(String fromJid, String[] params) throws JSONException {
        String method = param(params, 0);
        JSONObject req = json(param(params, 1));
        String from = bare(fromJid);
        JSONObject resp = envelope(method, req);
        if (!isLocal() && remoteLicenseExpired() && !"discovery".equals(method)
                && !"requestRemotePairing".equals(method) && !"getLicense".equals(method)) {
            resp.put("result", 260);
            resp.put("data", new JSONObject().put("state", 1));
            return resp.toString();
        }
        switch (method) {
            case "discovery":
                return discovery(req, resp);
            case "requestRemotePairing":
                return remotePairing(fromJid, req, resp);
            case "getAll":
                return getAll(from, params, resp);
            case "loginUser":
                return loginUser(from, req, resp);
            default:
                break;
        }
        if ("getLicense".equals(method)) {
            // carries the access token of a paired client
            if (client(param(params, 2)) == null) {
                resp.put("result", 300);
                return resp.toString();
            }
            resp.put("data", licenses);
            resp.put("serialnumber", req.optString("serialnumber", serialNumber));
            return resp.toString();
        }
        // every other call carries the session JWT: in the methodCall's session element, else last
        String session = callSession != null && !callSession.isEmpty() ? callSession
                : params.length > 2 ? params[params.length - 1] : null;
        if (session == null || !sessions.containsKey(session)) {
            resp.put("result", 305);
            return resp.toString();
        }
        JSONObject data = new JSONObject();
        switch (method) {
            case "ping":
                break;
            case "getDevices":
                data.put("devices", devices());
                break;
            case "setDeviceAttribute":
                return setDeviceAttribute(from, req, resp);
            case "getMessages":
                data.put("messages", messages(req));
                break;
            case "getRecordDateRange":
                data.put("serialno", req.optString("serialno"));
                data.put("records", recordDates(req));
                break;
            case "getTimerProgram":
                data.put("timerPrograms", timerPrograms);
                break;
            case "createUser":
                return createUser(req, resp);
            case "setUser":
                return setUser(req, resp);
            case "removeUser":
                data.put("username", req.optString("username"));
                data.put("err_no", users.remove(req.optString("username")) != null ? 0 : 1);
                break;
            case "getUserInfo":
                data.put("userinfos", new JSONArray(users.values()));
                break;
            case "getDedicateUser": {
                JSONArray infos = new JSONArray();
                JSONObject user = users.get(req.optString("username"));
                if (user != null) {
                    infos.put(user);
                }
                data.put("userinfos", infos);
                break;
            }
            case "getUserPasswd": {
                String account = req.optString("localaccount");
                JSONObject user = users.get(account);
                String password = user != null ? user.optString("password")
                        : account.equals(localAccount) ? localPassword : null;
                data.put("result", password != null ? 0 : 1);
                data.put("username", account);
                data.put("password", password != null ? password : "");
                break;
            }
            case "deviceSharingInvitation": {
                JSONObject inner = new JSONObject();
                inner.put("second_factor", String.format(Locale.US, "%06d", random.nextInt(1000000)));
                data.put("result", users.containsKey(req.optString("localaccount")) ? 0 : 516);
                data.put("data", inner);
                break;
            }
            case "queryFirmwareVersion":
                return firmwareVersion(req, resp);
            case "queryReleaseNotes":
                data.put("description", "Release " + req.optString("version") + " build " + req.optInt("build"));
                break;
            case "requestUpdateFirmware":
                return requestUpdate(req, resp);
            case "queryUpdateProgress":
                return updateProgress(req, resp);
            case "requestUploadBuildingStructure":
                uploads.clear();
                keep(method, req);
                data.put("uid", String.valueOf(nextUid++));
                data.put("projectuid", req.optString("projectuid", req.optString("uid", UUID.randomUUID().toString())));
                data.put("auth", 0);
                uploadProjectId = nextUid++;
                data.put("projectid", uploadProjectId);
                data.put("maxdevicenum", MAX_DEVICES_PER_UPLOAD);
                break;
            case "uploadBuildings":
            case "uploadDevices":
            case "finishUploadBuildingStructure":
                return upload(method, req, resp);
            default:
                resp.put("result", 1);
                resp.put("errorinfo", "unknown method " + method);
                return resp.toString();
        }
        resp.put("data", data);
        return resp.toString();
    }

    /** The paired client holding this access token, or null. */
    private JSONObject client(String accessToken) {
        for (JSONObject c : clients.values()) {
            if (c.optString("accesstoken").equals(accessToken)) {
                return c;
            }
        }
        return null;
    }

    private boolean isLocal() {
        return server != null && server.isLocal();
    }

    /** True while the remote licence held has an expiry (exp, seconds; 0 = none) in the past. */
    private boolean remoteLicenseExpired() {
        for (int i = 0; i < licenses.length(); i++) {
            JSONObject license = licenses.optJSONObject(i);
            long exp = license != null ? license.optLong("exp") : 0;
            if (license != null && license.optString("sub").contains("urn:X-COM-ABB-ISPF-LICENSE:remote")
                    && exp != 0 && exp < System.currentTimeMillis() / 1000) {
                return true;
            }
        }
        return false;
    }

    private JSONObject envelope(String method, JSONObject req) throws JSONException {
        JSONObject resp = new JSONObject();
        resp.put("method", method);
        resp.put("result", 0);
        resp.put("status", 0);
        resp.put("ver", 1);
        resp.put("id", req.optString("id", UUID.randomUUID().toString()));
        resp.put("serialnumber", serialNumber);
        return resp;
    }

    private String discovery(JSONObject req, JSONObject resp) throws JSONException {
        String client = req.optJSONObject("data") != null ? req.getJSONObject("data").optString("client") : "";
        JSONObject paired = clients.get(client);
        JSONObject data = new JSONObject();
        data.put("uuid", serialNumber);
        data.put("name", name);
        data.put("serialno", serialNumber);
        data.put("softver", softver);
        data.put("deviceTypeId", 1);
        data.put("localAccount", paired != null ? paired.optString("localaccount") : "");
        data.put("accessToken", paired != null ? paired.optString("accesstoken") : "");
        resp.put("data", data);
        return resp.toString();
    }

    private String remotePairing(String fromJid, JSONObject req, JSONObject resp) throws JSONException {
        String act = req.optString("act");
        String uuid = req.optString("uuid");
        JSONObject data = new JSONObject();
        data.put("act", act);
        data.put("mode", req.optInt("mode", 4));
        data.put("uid", req.optString("uid"));
        data.put("uuid", uuid);
        data.put("jid", jid);
        data.put("wipapsn", serialNumber);
        if ("unpair".equals(act)) {
            data.put("result", clients.remove(uuid) != null ? 0 : 1);
            resp.put("data", data);
            return resp.toString();
        }
        boolean accepted = pairingCode.equals(req.optString("verifycode"));
        data.put("result", accepted ? 0 : 1);
        resp.put("data", data);
        if (accepted) {
            String token = pair(uuid, bare(fromJid));
            JSONObject client = clients.get(uuid);
            client.put("uid", req.optString("uid"));
            client.put("cloudaccount", req.optString("cloudaccount"));
            client.put("displayName", req.optString("displayName"));
            // the owner's confirmation follows as an "ackcode" push
            JSONObject ack = envelope("requestRemotePairing", new JSONObject());
            JSONObject ackData = new JSONObject(data.toString());
            ackData.put("act", "ackcode");
            ackData.put("result", 0);
            ackData.put("accesstoken", token);
            ackData.put("localaccount", localAccount);
            ackData.put("cloudaccount", req.optString("cloudaccount"));
            ackData.put("localip", localIp);
            ackData.put("username", localAccount);
            ackData.put("password", localPassword);
            ack.put("data", ackData);
            server.pushReply(jid, fromJid, ack.toString());
        }
        return resp.toString();
    }

    private String getAll(String from, String[] params, JSONObject resp) throws JSONException {
        if ("PCMGR".equalsIgnoreCase(loginType)) {
            resp.put("result", 1);
            resp.put("errorinfo", "unknown method getAll");
            return resp.toString();
        }
        JSONObject client = client(param(params, 2));
        if (client == null && !isLocal()) {
            resp.put("result", 300);
            return resp.toString();
        }
        String jwt = UUID.randomUUID().toString();
        sessions.put(jwt, from);
        JSONObject project = new JSONObject();
        project.put("accesstoken", client != null ? client.optString("accesstoken") : "");
        project.put("wipapSerialNumber", serialNumber);
        JSONArray pairings = new JSONArray();
        for (String[] pairing : this.pairings) {
            JSONObject p = new JSONObject();
            p.put("uid", String.valueOf(pairings.length() + 1));
            p.put("sensor", pairing[0]);
            p.put("actuator", pairing[1]);
            pairings.put(p);
        }
        JSONObject data = new JSONObject();
        data.put("project", project);
        data.put("mode", 4);
        data.put("devices", devices());
        data.put("pairings", pairings);
        data.put("publiclan", new JSONObject().put("nip", localIp));
        resp.put("sessionjwt", jwt);
        resp.put("data", data);
        return resp.toString();
    }

    private String loginUser(String from, JSONObject req, JSONObject resp) throws JSONException {
        // the app sends the password as hex MD5 of its hex MD5
        boolean ok = localAccount.equals(req.optString("username")) && md5Hex(md5Hex(localPassword)).equals(req.optString("password"));
        resp.put("status", ok ? 0 : 0x201);
        if (ok) {
            String jwt = UUID.randomUUID().toString();
            sessions.put(jwt, from);
            resp.put("session", jwt);
        } else {
            resp.put("errorinfo", "wrong password");
        }
        return resp.toString();
    }

    private JSONArray devices() throws JSONException {
        JSONArray out = new JSONArray();
        for (Lock lock : locks) {
            JSONObject dev = new JSONObject();
            dev.put("serialNumber", lock.serialNumber);
            dev.put("displayName", lock.displayName);
            dev.put("deviceTypeId", lock.deviceTypeId);
            dev.put("wipapSerialNumber", serialNumber);
            dev.put("softwareVersion", softver);
            JSONArray channels = new JSONArray();
            channels.put(channel(1, "10000022", "inputs", 0));
            channels.put(channel(4, "10000023", "outputs", lock.mode));
            channels.put(channel(6, "10000026", "outputs", lock.online ? 1 : 0));
            dev.put("channels", channels);
            out.put(dev);
        }
        return out;
    }

    private static JSONObject channel(int i, String cid, String kind, int value) throws JSONException {
        JSONObject ch = new JSONObject();
        ch.put("i", i);
        ch.put("cid", cid);
        ch.put("displayName", "");
        ch.put(kind, new JSONArray().put(new JSONObject().put("i", 0).put("value", value)));
        return ch;
    }

    private Lock lock(String serial) {
        for (Lock lock : locks) {
            if (lock.serialNumber.equals(serial)) {
                return lock;
            }
        }
        return null;
    }

    /** path "<serial>/ch<nnnn>/idp0000": channel 4 sets the lock mode to value, another channel unlocks. */
    private String setDeviceAttribute(String from, JSONObject req, JSONObject resp) throws JSONException {
        JSONObject data = new JSONObject();
        JSONArray values = req.optJSONArray("values");
        JSONObject value = values != null && values.length() > 0 ? values.getJSONObject(0) : new JSONObject();
        String[] path = value.optString("path").split("/");
        Lock lock = lock(path[0]);
        if (lock == null) {
            data.put("result", 1);
            resp.put("data", data);
            return resp.toString();
        }
        int channel = path.length > 1 ? Integer.parseInt(path[1].replace("ch", "")) : 0;
        JSONObject attributes = value.optJSONObject("attributes");
        if (lock.online) {
            JSONObject report = new JSONObject().put("serialNumber", lock.serialNumber);
            if (channel == 4 && attributes != null && attributes.has("value")) {
                lock.mode = attributes.getInt("value");
                log(lock, "lockmode", "Lock mode " + lock.mode);
                report(lock, "lockmode", report.put("mode", lock.mode).put("content", "Lock mode " + lock.mode));
            } else {
                log(lock, "unlock", "Unlocked by " + from);
                report(lock, "lock", report.put("result", 0).put("content", "Unlocked by " + from));
            }
        }
        JSONObject ch = new JSONObject().put("i", 1)
                .put("outputs", new JSONArray().put(new JSONObject().put("i", 0).put("value", lock.online ? 0 : 1)));
        JSONObject dev = new JSONObject().put("serialNumber", lock.serialNumber).put("channels", new JSONArray().put(ch));
        data.put("result", 0);
        data.put("devices", new JSONArray().put(dev));
        resp.put("data", data);
        return resp.toString();
    }

    /** The lock's report, passed on to the clients as a chat message a moment after the reply (the lock acts first). */
    private void report(Lock lock, String method, JSONObject data) throws JSONException {
        if (!lock.reports || server == null) {
            return;
        }
        String body = new JSONObject().put("method", method).put("message", lock.displayName)
                .put("wipapsn", serialNumber).put("data", data).toString();
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            server.pushMessage(jid, body);
        }, "smartap-standin-report");
        t.setDaemon(true);
        t.start();
    }

    private void log(Lock lock, String type, String text) throws JSONException {
        JSONObject msg = new JSONObject();
        int now = (int) (System.currentTimeMillis() / 1000);
        msg.put("uid", messages.size() + 1);
        msg.put("msgid", UUID.randomUUID().toString());
        msg.put("createtime", now);
        msg.put("updatetime", now);
        msg.put("subject", type);
        msg.put("content", text);
        msg.put("contenttype", "text");
        msg.put("msgtype", 1);
        msg.put("sender", lock.serialNumber);
        msg.put("senderdescription", new JSONObject().put("serialNumber", lock.serialNumber).put("type", type));
        msg.put("attachment", new JSONArray());
        msg.put("wipapSerialNumber", serialNumber);
        msg.put("sn", lock.serialNumber);
        messages.add(msg);
    }

    /** Filters: column sn (=) and createtime (&gt;= / &lt;), newest first, paged by page / pagesize. */
    private JSONObject messages(JSONObject req) throws JSONException {
        List<JSONObject> hits = new ArrayList<>();
        JSONArray filters = req.optJSONArray("filters");
        for (int m = messages.size() - 1; m >= 0; m--) {
            JSONObject msg = messages.get(m);
            boolean keep = true;
            for (int f = 0; filters != null && f < filters.length(); f++) {
                JSONObject filter = filters.getJSONObject(f);
                String column = filter.optString("column");
                String compare = filter.optString("compare");
                if ("sn".equals(column)) {
                    keep &= msg.optString("sn").equals(filter.optString("value"));
                } else if ("createtime".equals(column)) {
                    long bound = Long.parseLong(filter.optString("value", "0"));
                    long t = msg.optLong("createtime");
                    keep &= compare.contains("gt") || compare.contains(">") ? t >= bound : t < bound;
                }
            }
            if (keep) {
                hits.add(msg);
            }
        }
        int page = Math.max(1, req.optInt("page", 1));
        int size = req.optInt("pagesize", 10);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
            list.put(hits.get(i));
        }
        JSONObject out = new JSONObject();
        out.put("page", page);
        out.put("pagesize", size);
        out.put("total", hits.size());
        out.put("current_ip", localIp);
        out.put("lists", list);
        return out;
    }

    /** Days (yyyy-MM-dd) between startdate and enddate on which the lock req.serialno logged something. */
    private JSONArray recordDates(JSONObject req) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String start = req.optString("startdate");
        String end = req.optString("enddate");
        List<String> days = new ArrayList<>();
        for (JSONObject msg : messages) {
            if (!msg.optString("sn").equals(req.optString("serialno"))) {
                continue;
            }
            String d = day.format(new Date(msg.optLong("createtime") * 1000));
            if (d.compareTo(start.length() >= 10 ? start.substring(0, 10) : start) >= 0
                    && (end.isEmpty() || d.compareTo(end.length() >= 10 ? end.substring(0, 10) : end) <= 0) && !days.contains(d)) {
                days.add(d);
            }
        }
        return new JSONArray(days);
    }

    private String createUser(JSONObject req, JSONObject resp) throws JSONException {
        JSONObject attributes = req.optJSONObject("attributes");
        JSONObject data = new JSONObject();
        if (attributes == null || attributes.optString("username").isEmpty()) {
            data.put("err_no", 1);
        } else if (users.containsKey(attributes.getString("username"))) {
            data.put("err_no", 2);
        } else {
            JSONObject user = userInfo(attributes, attributes.getString("username"));
            users.put(user.getString("username"), user);
            data.put("uid", user.getInt("uid"));
            data.put("err_no", 0);
        }
        resp.put("data", data);
        return resp.toString();
    }

    private String setUser(JSONObject req, JSONObject resp) throws JSONException {
        String username = req.optString("username");
        JSONObject data = new JSONObject();
        data.put("username", username);
        JSONObject old = users.get(username);
        if (old == null || req.optJSONObject("attributes") == null) {
            data.put("err_no", 1);
        } else {
            JSONObject user = userInfo(req.getJSONObject("attributes"), username);
            user.put("uid", old.getInt("uid"));
            user.put("createtime", old.getLong("createtime"));
            users.put(username, user);
            data.put("err_no", 0);
        }
        resp.put("data", data);
        return resp.toString();
    }

    /** A UserInfo from the request's attributes (timers[].type[] become timers[].dates[]). */
    private JSONObject userInfo(JSONObject attributes, String username) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("uid", nextUid++);
        user.put("username", username);
        user.put("password", attributes.optString("password"));
        user.put("firstName", attributes.optString("firstName"));
        user.put("lastName", attributes.optString("lastName"));
        user.put("roleId", attributes.optInt("roleId"));
        user.put("createtime", System.currentTimeMillis() / 1000);
        JSONArray timers = new JSONArray();
        JSONArray sent = attributes.optJSONArray("timers");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONArray types = sent.getJSONObject(i).optJSONArray("type");
            timers.put(new JSONObject().put("dates", types != null ? types : new JSONArray()));
        }
        user.put("timers", timers);
        return user;
    }

    /** One entry for each deviceTypeId asked that the SmartAP has (1 itself, and its locks' types), offering newVersion. */
    private String firmwareVersion(JSONObject req, JSONObject resp) throws JSONException {
        List<Integer> held = new ArrayList<>();
        held.add(1);
        for (Lock lock : locks) {
            held.add(lock.deviceTypeId);
        }
        JSONArray devices = new JSONArray();
        JSONArray asked = req.optJSONArray("deviceType");
        for (int i = 0; asked != null && i < asked.length(); i++) {
            int typeId = asked.getJSONObject(i).optInt("deviceTypeId");
            if (!held.contains(typeId)) continue;
            JSONObject entry = new JSONObject();
            entry.put("deviceTypeId", typeId);
            entry.put("type", 0);
            entry.put("versions", new JSONArray().put(new JSONObject().put("version", newVersion).put("build", 1).put("softwareId", 1).put("i", 0)));
            devices.put(entry);
        }
        resp.put("data", new JSONObject().put("devices", devices));
        return resp.toString();
    }

    /** Starts the update unless one is running, or an item names a version other than newVersion (result 1). */
    private String requestUpdate(JSONObject req, JSONObject resp) throws JSONException {
        if (updateStep >= 0 && updateStep < 4) {
            resp.put("result", 1);
            resp.put("data", new JSONObject().put("status", -1));
            return resp.toString();
        }
        JSONArray out = new JSONArray();
        JSONArray items = req.optJSONArray("data");
        for (int i = 0; items != null && i < items.length(); i++) {
            if (!newVersion.equals(items.getJSONObject(i).optString("version"))) {
                resp.put("result", 1);
                resp.put("data", new JSONArray());
                return resp.toString();
            }
            out.put(new JSONObject().put("serialNumber", items.getJSONObject(i).optString("serialNumber")).put("status", 0));
        }
        updateStep = 0;
        resp.put("data", out);
        return resp.toString();
    }

    /** Each query moves the update one step: downloading 0/50/100 %, then done (status 4, new version). */
    private String updateProgress(JSONObject req, JSONObject resp) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray items = req.optJSONArray("data");
        int status = updateStep < 0 ? -2 : Math.min(updateStep, 4) == 4 ? 4 : 1;
        int percentage = updateStep < 0 ? 0 : Math.min(100, updateStep * 50);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            out.put(new JSONObject().put("serialNumber", item.optString("serialNumber")).put("softwareId", item.optInt("softwareId"))
                    .put("status", status).put("percentage", percentage).put("sessionId", 1));
        }
        if (updateStep >= 0 && updateStep < 4) {
            updateStep++;
            if (updateStep == 4) {
                softver = newVersion;
            }
        }
        resp.put("data", out);
        return resp.toString();
    }

    /**
     * uploadBuildings / uploadDevices / finishUploadBuildingStructure of the upload in progress: kept
     * when they name the project id handed out (devices: at most MAX_DEVICES_PER_UPLOAD a call), else
     * refused (result 1).
     */
    private String upload(String method, JSONObject req, JSONObject resp) throws JSONException {
        JSONArray devices = req.optJSONArray("devices");
        if (uploadProjectId == 0 || req.optInt("projectid") != uploadProjectId
                || devices != null && devices.length() > MAX_DEVICES_PER_UPLOAD) {
            resp.put("result", 1);
            resp.put("errorinfo", "no such upload or too many devices");
            return resp.toString();
        }
        keep(method, req);
        JSONObject data = new JSONObject();
        if ("finishUploadBuildingStructure".equals(method)) {
            data.put("projectid", uploadProjectId);
            uploadProjectId = 0;
        } else {
            data.put("uid", req.optString("uid"));
            data.put("count", uploads.get(method).size());
        }
        resp.put("data", data);
        return resp.toString();
    }

    private static String md5Hex(String text) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                out.append(String.format(Locale.US, "%02x", b));
            }
            return out.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void keep(String method, JSONObject req) {
        List<JSONObject> list = uploads.get(method);
        if (list == null) {
            list = new ArrayList<>();
            uploads.put(method, list);
        }
        list.add(req);
    }

    /** Login type the dedicated-user query reports ("PCMGR" for a PC manager, which also hands out the XMPP password). */
    public String loginType = "SMARTAP";
    /** Password of a PC manager's "frontend" XMPP account. */
    public String frontendPassword = UUID.randomUUID().toString();

    /** Starts the device's HTTPS side on 127.0.0.1 at a free port (a run points key_desap_query_url at its url()). */
    public StandinHttpsServer startHttps() throws Exception {
        return new StandinHttpsServer() {
            @Override
            protected String[] answer(String method, String path, Map<String, String> query) {
                return new String[]{"404", "{\"error\":\"not found\"}"};
            }

            @Override
            protected String[] answer(String method, String path, Map<String, String> query, String body) {
                if (!"POST".equals(method) || !"/queryapi/desap".equals(path)) {
                    return answer(method, path, query);
                }
                try {
                    return new String[]{"200", queryApi(json(body))};
                } catch (JSONException e) {
                    return new String[]{"400", "{\"error\":\"bad request\"}"};
                }
            }
        };
    }

    /** Starts the device's own XMPP server on 127.0.0.1 (a free port) with its local accounts; the device answers every call there. */
    public XmppStandinServer startLocal() throws Exception {
        XmppStandinServer local = XmppStandinServer.start("127.0.0.1");
        local.addAccount(localAccount, localPassword);
        if ("PCMGR".equalsIgnoreCase(loginType)) {
            local.addAccount("frontend", frontendPassword);
        }
        for (JSONObject user : users.values()) {
            local.addAccount(user.optString("username"), user.optString("password"));
        }
        local.attachDefault("qxmpp@127.0.0.1/desaprpc", this);
        return local;
    }

    /** getDedicateUser: the XMPP user of the named local account (none for an unknown name). */
    private synchronized String queryApi(JSONObject req) throws JSONException {
        String method = req.optString("method");
        JSONObject resp = envelope(method, req);
        if (!"getDedicateUser".equals(method)) {
            resp.put("result", 1);
            resp.put("errorinfo", "unknown method " + method);
            return resp.toString();
        }
        String username = req.optJSONObject("data") != null ? req.getJSONObject("data").optString("username") : "";
        JSONObject user = users.get(username);
        String password = user != null ? user.optString("password") : username.equals(localAccount) ? localPassword : null;
        JSONArray infos = new JSONArray();
        if (password != null) {
            JSONObject info = new JSONObject();
            info.put("jid", username);
            info.put("logintype", loginType);
            if ("PCMGR".equalsIgnoreCase(loginType)) {
                info.put("xmpppass", frontendPassword);
            }
            infos.put(info);
        }
        resp.put("data", new JSONObject().put("userinfos", infos));
        return resp.toString();
    }
}
