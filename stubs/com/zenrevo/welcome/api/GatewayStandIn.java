/*
 * Stand-in for the gateway command library behind api.WelcomeJni (native, not available here) and
 * for the door gateway it talks to (a device, not rebuilt). Under Robolectric a shadow forwards
 * WelcomeJni's native methods here. The library gets a pointer of the SIP stand-in: a ChatRoom's
 * (commands during a call) or the Core's (mute, GlobalIP and SOS commands). The stand-in resolves it
 * in the cores attached to it, sends each command as a SIP MESSAGE in the room of the call's peer or
 * of the gateway, records it (commands()), keeps the gateway's side (doors opened, light and relays,
 * mute, snapshots, camera and station shown) and answers as a gateway does, through
 * Core.receiveMessage from the peer's address:
 *  - count-down request: "01:<talk seconds>"; camera switch: "6:<index>"; station switch:
 *    "c:<cameras of that station>" when the station has more than one camera; snapshot: "31:<count>";
 *  - GlobalIP unlock / light: {"cmd":"unlock"|"openlight","seq","type":1,"dst":<sender>,"result"}
 *    (result 0 unless setDoorResult changed it); GlobalIP SOS {"cmd":"sos","seq","dst","result":0};
 *    mrange SOS "91"; GlobalIP list refresh {"cmd":"ListChanged"};
 *  - custom (upgrade) commands get the request's "seq" added, are recorded and are answered only by
 *    a CustomAnswerer if one is set (e.g. standin.device.GlobalIpGatewayStandin).
 * Return codes: commands on a room or core 0 when sent, -1 when the pointer is unknown; GlobalIP
 * unlock, light, snapshot and custom commands return the request's seq (1, 2, ...), -1 when not sent.
 * Broadcasts (multicast 239.0.0.1:3333): a packet is "YRGW;<bcdid>;<domain>" (broadcastPacket), parsed
 * to {"bcdid","domain"}; anything else gives null.
 */
package com.zenrevo.welcome.api;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;
import org.linphone.core.ProxyConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GatewayStandIn {
    /** Answers a custom (JSON) command sent to a gateway; returns the reply text or null. */
    public interface CustomAnswerer {
        String answer(String gatewayUri, JSONObject command);
    }

    private static final String BROADCAST_PREFIX = "YRGW;";
    private static GatewayStandIn instance;

    public static synchronized GatewayStandIn getInstance() {
        if (instance == null) instance = new GatewayStandIn();
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    private final List<Core> cores = new CopyOnWriteArrayList<>();
    private final List<String> commands = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> stationCameras = new HashMap<>();
    private final Map<String, Boolean> relays = new HashMap<>();
    private final Map<String, Integer> doorsOpened = new HashMap<>();
    private int seq;
    private int snapshots;
    private int talkSeconds = 120;
    private int doorResult;
    private boolean lightOn;
    private boolean muted;
    private CustomAnswerer customAnswerer;

    public void attach(Core core) {
        if (core != null && !cores.contains(core)) cores.add(core);
    }

    /** The commands received so far, each "<name> <peer> [args]". */
    public List<String> commands() {
        return new ArrayList<>(commands);
    }

    public synchronized void setStationCameras(String stationUser, int count) {
        stationCameras.put(stationUser, count);
    }

    public synchronized void setTalkSeconds(int seconds) {
        talkSeconds = seconds;
    }

    /** What the gateway answers to an unlock or light request: 0 done, 1 failed, other: not authorised. */
    public synchronized void setDoorResult(int result) {
        doorResult = result;
    }

    public synchronized void setCustomAnswerer(CustomAnswerer answerer) {
        customAnswerer = answerer;
    }

    public synchronized int doorsOpened(String peerUri, int door) {
        Integer n = doorsOpened.get(peerUri + "#" + door);
        return n == null ? 0 : n;
    }

    public synchronized boolean isLightOn() {
        return lightOn;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    public synchronized boolean isRelayOn(String relayId) {
        return Boolean.TRUE.equals(relays.get(relayId));
    }

    // ---- pointers

    private Core coreOf(long ptr) {
        for (Core c : cores) {
            if (c.getNativePtr() == ptr) return c;
            for (ChatRoom r : c.getChatRooms()) {
                if (r.getNativePtr() == ptr) return c;
            }
        }
        return null;
    }

    /** The room the pointer names, or for a core pointer the room of its current (or first) call's peer. */
    private ChatRoom roomOf(long ptr) {
        for (Core c : cores) {
            for (ChatRoom r : c.getChatRooms()) {
                if (r.getNativePtr() == ptr) return r;
            }
            if (c.getNativePtr() == ptr) {
                Call call = c.getCurrentCall();
                if (call == null && c.getCallsNb() > 0) call = c.getCalls()[0];
                return call == null ? null : c.getChatRoomFromUri(call.getRemoteAddress().asString());
            }
        }
        return null;
    }

    private static String gatewayUri(String localid, String domain) {
        return "sip:" + localid + "@" + domain;
    }

    /** The user the core sends as towards a domain: its account there, else its default or first one. */
    private static String senderOf(Core core, String domain) {
        ProxyConfig chosen = core.getDefaultProxyConfig();
        for (ProxyConfig cfg : core.getProxyConfigList()) {
            if (domain != null && domain.equals(cfg.getDomain())) {
                chosen = cfg;
                break;
            }
        }
        if (chosen == null && core.getProxyConfigList().length > 0) chosen = core.getProxyConfigList()[0];
        Address identity = chosen == null ? null : chosen.getIdentityAddress();
        return identity == null ? "" : identity.getUsername();
    }

    private void send(ChatRoom room, String name, String text) {
        room.sendChatMessage(room.createMessage(text));
        commands.add(name + " " + room.getPeerAddress().asStringUriOnly() + (text.isEmpty() ? "" : " " + text));
    }

    private static void answer(ChatRoom room, String text) {
        room.getCore().receiveMessage(room.getPeerAddress().asString(), text);
    }

    private synchronized int roomCommand(long ptr, String name, String text, String reply) {
        ChatRoom room = roomOf(ptr);
        if (room == null) return -1;
        send(room, name, text);
        if (reply != null) answer(room, reply);
        return 0;
    }

    private synchronized void opened(ChatRoom room, int door) {
        String key = room.getPeerAddress().asStringUriOnly() + "#" + door;
        doorsOpened.put(key, doorsOpened(room.getPeerAddress().asStringUriOnly(), door) + 1);
    }

    // ---- commands during a call (room pointer, or core pointer for mute)

    public synchronized int gwamSendRequestCountDown(long lc) {
        return roomCommand(lc, "requestCountDown", "countdown", "01:" + talkSeconds);
    }

    public synchronized int gwamSendMute(long lc, boolean ismute) {
        Core core = coreOf(lc);
        if (core == null) return -1;
        core.enableMic(!ismute);
        muted = ismute;
        ChatRoom room = roomOf(lc);
        if (room != null) send(room, "mute", ismute ? "1" : "0");
        else commands.add("mute - " + (ismute ? "1" : "0"));
        return 0;
    }

    public synchronized int gwamSendRelay(long lc, String relayId) {
        ChatRoom room = roomOf(lc);
        if (room == null) return -1;
        relays.put(relayId, !isRelayOn(relayId));
        send(room, "relay", relayId);
        return 0;
    }

    public synchronized int gwamSendSnapshot(long lc) {
        ChatRoom room = roomOf(lc);
        if (room == null) return -1;
        snapshots++;
        send(room, "snapshot", "");
        answer(room, "31:" + snapshots);
        return 0;
    }

    public synchronized int gwamSendUnlockFirstDoor(long lc) {
        ChatRoom room = roomOf(lc);
        if (room == null) return -1;
        opened(room, 1);
        send(room, "unlockFirstDoor", "");
        return 0;
    }

    public synchronized int gwamSendUnlockSecondDoor(long lc) {
        ChatRoom room = roomOf(lc);
        if (room == null) return -1;
        opened(room, 2);
        send(room, "unlockSecondDoor", "");
        return 0;
    }

    public synchronized int gwamSendSwithCamera(long lc, int cameraIndex) {
        return roomCommand(lc, "switchCamera", String.valueOf(cameraIndex), "6:" + cameraIndex);
    }

    public synchronized int gwamSendSwithNextOs(long lc, String id) {
        return roomCommand(lc, "nextStation", id, stationReply(id));
    }

    public synchronized int gwamSendSwithPrevOs(long lc, String id) {
        return roomCommand(lc, "prevStation", id, stationReply(id));
    }

    private String stationReply(String id) {
        Integer n = stationCameras.get(id);
        return n != null && n > 1 ? "c:" + n : null;
    }

    public synchronized int gwAllegroSendOpenLight(long lc) {
        ChatRoom room = roomOf(lc);
        if (room == null) return -1;
        lightOn = !lightOn;
        send(room, "openLight", "");
        return 0;
    }

    // ---- commands to a gateway (core pointer)

    private ChatRoom gatewayRoom(Core core, String localid, String domain) {
        return core.getChatRoomFromUri(gatewayUri(localid, domain));
    }

    private JSONObject reply(String cmd, int seq, Core core, String domain, int result) {
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", cmd);
            o.put("seq", seq);
            o.put("type", 1);
            o.put("dst", senderOf(core, domain));
            o.put("result", result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    public synchronized int gwGlobalipSendUnlock(long lc, String sipAddr, String jid, String doorId, int cmd) {
        Core core = coreOf(lc);
        if (core == null) return -1;
        ChatRoom room = gatewayRoom(core, sipAddr, jid);
        int s = ++seq;
        send(room, "globalIpUnlock", "{\"cmd\":\"unlock\",\"seq\":" + s + ",\"door\":\"" + doorId + "\",\"lock\":" + cmd + "}");
        if (doorResult == 0) doorsOpened.put(doorId + "#" + (cmd + 1), doorsOpened(doorId, cmd + 1) + 1);
        answer(room, reply("unlock", s, core, jid, doorResult).toString());
        return s;
    }

    public synchronized int gwGlobalipSendOpenLight(long lc, String sipAddr, String jid) {
        Core core = coreOf(lc);
        if (core == null) return -1;
        ChatRoom room = gatewayRoom(core, sipAddr, jid);
        int s = ++seq;
        send(room, "globalIpOpenLight", "{\"cmd\":\"openlight\",\"seq\":" + s + "}");
        if (doorResult == 0) lightOn = !lightOn;
        answer(room, reply("openlight", s, core, jid, doorResult).toString());
        return s;
    }

    public synchronized int gwGlobalipSendMute(long lc, String sipAddr, String jid, boolean isMute) {
        Core core = coreOf(lc);
        if (core == null) return -1;
        core.enableMic(!isMute);
        muted = isMute;
        send(gatewayRoom(core, jid, sipAddr), "globalIpMute", isMute ? "1" : "0");
        return 0;
    }

    public synchronized int gwGlobalipSendSnapshot(long lc, String sipAddr, String jid) {
        Core core = coreOf(lc);
        if (core == null) return -1;
        int s = ++seq;
        snapshots++;
        send(gatewayRoom(core, sipAddr, jid), "globalIpSnapshot", "{\"cmd\":\"snapshot\",\"seq\":" + s + "}");
        return s;
    }

    public synchronized int gwGlobalipSendSos(long lc, String sipAddr, String jid) {
        Core core = coreOf(lc);
        if (core == null) return -1;
        ChatRoom room = gatewayRoom(core, sipAddr, jid);
        int s = ++seq;
        send(room, "globalIpSos", "{\"cmd\":\"sos\",\"seq\":" + s + "}");
        JSONObject o = new JSONObject();
        try {
            o.put("cmd", "sos");
            o.put("seq", s);
            o.put("dst", senderOf(core, jid));
            o.put("result", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(room, o.toString());
        return 0;
    }

    public synchronized int gwMrangeSendSos(long lc, String jid) {
        Core core = coreOf(lc);
        if (core == null) return -1;
        ChatRoom room = core.getChatRoomFromUri("sip:" + jid);
        send(room, "mrangeSos", "sos");
        answer(room, "91");
        return 0;
    }

    public synchronized int gwMrangeNotTnCallSendRelay(long lc, String jid, int cmd) {
        Core core = coreOf(lc);
        if (core == null) return -1;
        relays.put(jid + "#" + cmd, !isRelayOn(jid + "#" + cmd));
        send(core.getChatRoomFromUri("sip:" + jid), "mrangeRelay", String.valueOf(cmd));
        return 0;
    }

    public synchronized int gwGlobalipSendRefreshlist(long lc, String sipAddr, String jid) {
        Core core = coreOf(lc);
        if (core == null) return -1;
        ChatRoom room = gatewayRoom(core, sipAddr, jid);
        send(room, "globalIpRefreshList", "{\"cmd\":\"refreshlist\"}");
        answer(room, "{\"cmd\":\"ListChanged\"}");
        return 0;
    }

    public synchronized int gwGlobalipSendCustomerCmd(long lc, String sipAddr, String jid, String cmd) {
        Core core = coreOf(lc);
        if (core == null) return -1;
        ChatRoom room = gatewayRoom(core, sipAddr, jid);
        JSONObject command;
        int s = ++seq;
        try {
            command = new JSONObject(cmd);
            command.put("seq", s);
        } catch (JSONException e) {
            return -1;
        }
        send(room, "globalIpCustomerCmd", command.toString());
        if (customAnswerer != null) {
            String text = customAnswerer.answer(room.getPeerAddress().asStringUriOnly(), command);
            if (text != null) answer(room, text);
        }
        return s;
    }

    /** A message the gateway at gatewayUri sends by itself (not as a reply), to every attached core. */
    public void push(String gatewayUri, String text) {
        for (Core c : cores) c.receiveMessage(gatewayUri, text);
    }

    // ---- parsing

    /** 1 for a gateway JSON message (an object with "cmd"), 0 for a plain text one. */
    public int gwIsSipMsgParse(String content) {
        if (content == null || !content.trim().startsWith("{")) return 0;
        try {
            return new JSONObject(content).has("cmd") ? 1 : 0;
        } catch (JSONException e) {
            return 0;
        }
    }

    // ---- LAN broadcasts of the gateways

    public String gwYrGetBindBroadcastAddr() {
        return "239.0.0.1";
    }

    public int gwYrGetBindBroadcastPort() {
        return 3333;
    }

    /** A gateway's broadcast announcing its id and SIP domain (address). */
    public static byte[] broadcastPacket(String bcdid, String domain) {
        return (BROADCAST_PREFIX + bcdid + ";" + domain).getBytes(StandardCharsets.UTF_8);
    }

    public String gwYrParseBroadcastData(byte[] broadcastBytes) {
        if (broadcastBytes == null) return null;
        String s = new String(broadcastBytes, StandardCharsets.UTF_8);
        if (!s.startsWith(BROADCAST_PREFIX)) return null;
        String[] parts = s.substring(BROADCAST_PREFIX.length()).split(";", -1);
        if (parts.length != 2) return null;
        JSONObject o = new JSONObject();
        try {
            o.put("bcdid", parts[0]);
            o.put("domain", parts[1]);
        } catch (JSONException e) {
            return null;
        }
        return o.toString();
    }
}
