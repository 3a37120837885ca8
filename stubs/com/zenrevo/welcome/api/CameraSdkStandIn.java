/*
 * Stand-in for the native camera SDK behind CCTVSDKJni and the cameras/NVRs it talks to (a device
 * library and devices, not rebuilt). Under Robolectric a shadow forwards CCTVSDKJni's native
 * methods here. It keeps the cameras a run or test declares on the LAN and what they are sent:
 * a LAN search reports the declared cameras, a login with the camera's credentials gives a handle
 * of 1000 or more; an unknown address times out (2); wrong credentials answer -531 (two attempts
 * left), then -532 (one left), then -527 (locked, until the stand-in is reset); a connection keeps its
 * live channel and stream, PTZ state and the commands sent to it, a snapshot writes an image file
 * to the path given, a recording started and stopped becomes an entry of the camera's recording
 * list (and a file in the directory given), playback keeps its position, and alarms are the ones
 * declared for the camera; an upgrade order installs the version offered to the camera (offeredFw)
 * after two device-info reads. No video is decoded or rendered.
 */
package com.zenrevo.welcome.api;

import android.graphics.Bitmap;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraSdkStandIn {
    private static CameraSdkStandIn instance;

    public static synchronized CameraSdkStandIn getInstance() {
        if (instance == null) instance = new CameraSdkStandIn();
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    public static final class Recording {
        public final int channel;
        public final String start;
        public final String end;
        public final String file;
        public final boolean alarm;

        Recording(int channel, String start, String end, String file, boolean alarm) {
            this.channel = channel;
            this.start = start;
            this.end = end;
            this.file = file;
            this.alarm = alarm;
        }
    }

    private static final class Alarm {
        int channel;
        String start;
        String end;
        int mainType;
        int subType;
    }

    public static final class Camera {
        public final String addr;
        String name;
        String devId;
        int type;
        String fw = "1.0.0";
        String username;
        String password;
        int failedLogins;
        final List<String> channels = new ArrayList<>();
        final List<Alarm> alarms = new ArrayList<>();
        public final List<Recording> recordings = new ArrayList<>();
        /** The PTZ commands received, as "zoom channel command speed", "focus ...", "stop channel". */
        public final List<String> ptzCommands = new ArrayList<>();
        /** The firmware version the firmware server offers this camera's model (installed when told to upgrade). */
        public String offeredFw;
        /** The upgrade orders received (their JSON). */
        public final List<String> upgradeOrders = new ArrayList<>();
        /** Device-info reads left until a running upgrade is installed; -1 when none runs. */
        public int upgradeStepsLeft = -1;

        Camera(String addr) {
            this.addr = addr;
        }
    }

    /** One login: what the connection is doing. */
    public static final class Connection {
        public final Camera camera;
        public int liveChannel = -1;
        public int liveStream = -1;
        public boolean ptzOpen;
        String recordDir;
        String recordStart;
        public int playbackChannel = -1;
        public String playbackPosition;
        public boolean playbackPaused;

        Connection(Camera camera) {
            this.camera = camera;
        }
    }

    private final Map<String, Camera> cameras = new LinkedHashMap<>();
    private final Map<Integer, Connection> connections = new HashMap<>();
    private int nextHandle = 1000;
    private boolean initialized;
    private CCTVLogCallbackImpl logCallback;
    private IDiscoveryCallback discoveryCallback;
    private ISDKDisconnectCallback disconnectCallback;
    private IPlayTimeCallback playTimeCallback;

    /** A camera with one channel, found by a LAN search as an IPC (type 1) with the given serial. */
    public synchronized Camera addCamera(String addr, String name, String username, String password) {
        return addCamera(addr, name, username, password, addr.replace(".", ""), 1, 1);
    }

    /** A camera or NVR (type 5) with the given number of channels. */
    public synchronized Camera addCamera(String addr, String name, String username, String password,
                                         String devId, int type, int channelCount) {
        Camera c = new Camera(addr);
        c.name = name;
        c.username = username;
        c.password = password;
        c.devId = devId;
        c.type = type;
        for (int i = 1; i <= channelCount; i++) {
            c.channels.add(name + " " + i);
        }
        cameras.put(addr, c);
        return c;
    }

    /** An alarm the camera raised on a channel at the given time (yyyy-MM-dd HH:mm:ss). */
    public synchronized void addAlarm(String addr, int channel, String time, int mainType) {
        Alarm a = new Alarm();
        a.channel = channel;
        a.start = time;
        a.end = time;
        a.mainType = mainType;
        cameras.get(addr).alarms.add(a);
    }

    public synchronized Camera getCamera(String addr) {
        return cameras.get(addr);
    }

    public synchronized Connection getConnection(int handle) {
        return connections.get(handle);
    }

    public synchronized int sdkInit() {
        initialized = true;
        return 0;
    }

    public synchronized void setLogCallback(CCTVLogCallbackImpl callback) {
        logCallback = callback;
    }

    public synchronized void setDiscoveryCallback(IDiscoveryCallback callback) {
        discoveryCallback = callback;
    }

    public synchronized void setDisconnectCallback(ISDKDisconnectCallback callback) {
        disconnectCallback = callback;
    }

    public synchronized void setPlayTimeCallback(IPlayTimeCallback callback) {
        playTimeCallback = callback;
    }

    /** Reports the declared cameras as one batch (code 1), then ends the search (code 0). */
    public int devList(int timeout, String if1, String if2, String if3) {
        IDiscoveryCallback cb;
        JSONObject batch = new JSONObject();
        synchronized (this) {
            if (!initialized) return -1;
            cb = discoveryCallback;
            try {
                JSONArray devices = new JSONArray();
                for (Camera c : cameras.values()) {
                    JSONObject d = new JSONObject();
                    d.put("addr", c.addr);
                    d.put("dev_id", c.devId);
                    d.put("fw", c.fw);
                    d.put("port", 20001);
                    d.put("type", c.type);
                    d.put("is_activ", 1);
                    devices.put(d);
                }
                batch.put("devices", devices);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        if (cb != null) {
            if (!cameras.isEmpty()) cb.onDiscovery(1, batch.toString());
            cb.onDiscovery(0, "");
        }
        return 0;
    }

    public synchronized int connectSSL(String addr, int port, String username, String password, String desc, String ca) {
        if (!initialized) return -1;
        Camera c = cameras.get(addr);
        if (c == null) return 2;
        if (c.failedLogins >= 3) return -527;
        if (!c.username.equals(username) || !c.password.equals(password)) {
            c.failedLogins++;
            return c.failedLogins == 1 ? -531 : c.failedLogins == 2 ? -532 : -527;
        }
        c.failedLogins = 0;
        int handle = nextHandle++;
        connections.put(handle, new Connection(c));
        if (logCallback != null) logCallback.onLog("connected " + addr + " handle " + handle);
        return handle;
    }

    public synchronized int stop(int handle) {
        return connections.remove(handle) == null ? -1 : 0;
    }

    /** The camera drops a connection (as when it goes off the network): the disconnect callback is told. */
    public void dropConnection(int handle) {
        ISDKDisconnectCallback cb;
        synchronized (this) {
            if (connections.remove(handle) == null) return;
            cb = disconnectCallback;
        }
        if (cb != null) cb.onDisconnect(handle, "connection lost");
    }

    public synchronized String getDeviceName(int handle) {
        Connection c = connections.get(handle);
        return c == null ? null : c.camera.name;
    }

    public synchronized NativeDeviceBean getDeviceGeneralInfo(int handle) {
        Connection c = connections.get(handle);
        if (c == null) return null;
        NativeDeviceBean bean = new NativeDeviceBean();
        if (c.camera.upgradeStepsLeft > 0) {
            c.camera.upgradeStepsLeft--;
        } else if (c.camera.upgradeStepsLeft == 0) {
            c.camera.fw = c.camera.offeredFw;
            c.camera.upgradeStepsLeft = -1;
        }
        bean.firmwareVersion = c.camera.fw;
        return bean;
    }

    public synchronized NativeChannelListBean getDeviceChnInfo(int handle) {
        Connection c = connections.get(handle);
        NativeChannelListBean bean = new NativeChannelListBean();
        if (c == null) {
            bean.status = 1;
            return bean;
        }
        JSONArray data = new JSONArray();
        try {
            for (int i = 0; i < c.camera.channels.size(); i++) {
                JSONObject ch = new JSONObject();
                ch.put("chn", i + 1);
                ch.put("name", c.camera.channels.get(i));
                ch.put("state", 4098);
                data.put(ch);
            }
            bean.json = new JSONObject().put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        bean.status = 0;
        return bean;
    }

    /** Firmware upgrades are not rebuilt: the camera refuses them. */
    /**
     * An upgrade order {"type":1,"url":<firmware base>,"serialNumber",...}: accepted (0) on a connected
     * camera when the firmware server offers it a version; the camera then downloads and flashes
     * while its device info is read twice, and reports the new version after that. -1 otherwise.
     */
    public synchronized int upgradeDevice(int handle, String url) {
        Connection c = connections.get(handle);
        if (c == null) return -1;
        try {
            JSONObject order = new JSONObject(url);
            if (order.optInt("type") != 1 || order.optString("url").isEmpty()) return -1;
        } catch (JSONException e) {
            return -1;
        }
        c.camera.upgradeOrders.add(url);
        if (c.camera.offeredFw == null || c.camera.upgradeStepsLeft >= 0) return -1;
        c.camera.upgradeStepsLeft = 2;
        return 0;
    }

    private boolean hasChannel(Connection c, int channel) {
        return c != null && channel >= 1 && channel <= c.camera.channels.size();
    }

    /** Starts the live stream of a channel; answers a stream reference of 1 or more. */
    public synchronized int mdLiveStart(int handle, int channel, int stream, Surface surface) {
        Connection c = connections.get(handle);
        if (!hasChannel(c, channel)) return -1;
        c.liveChannel = channel;
        c.liveStream = stream;
        return channel * 10 + stream + 1;
    }

    public synchronized int setMdLiveStop(int handle) {
        return stopLive(handle);
    }

    public synchronized int stopLive(int handle) {
        Connection c = connections.get(handle);
        if (c == null || c.liveChannel < 0) return -1;
        c.liveChannel = -1;
        c.liveStream = -1;
        return 0;
    }

    /** Switches the live stream (resolution); answers the new stream id (1 or more). */
    public synchronized int setMdChgStream(int handle, int stream) {
        Connection c = connections.get(handle);
        if (c == null || c.liveChannel < 0 || stream < 0) return -1;
        c.liveStream = stream;
        return stream + 1;
    }

    /** Writes a still of the live channel as a JPEG at path. */
    public int setMdCapture(int handle, String path) {
        synchronized (this) {
            Connection c = connections.get(handle);
            if (c == null || c.liveChannel < 0) return -1;
        }
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Starts recording the live channel into the directory dir. */
    public synchronized int devRecord(int handle, String dir) {
        Connection c = connections.get(handle);
        if (c == null || c.liveChannel < 0 || c.recordStart != null) return -1;
        c.recordDir = dir;
        c.recordStart = now();
        return 0;
    }

    /** Ends the recording: it is written to its directory and added to the camera's recording list. */
    public synchronized int stopRec(int handle) {
        Connection c = connections.get(handle);
        if (c == null || c.recordStart == null) return -1;
        String end = now();
        File file = new File(c.recordDir, c.recordStart.replaceAll("[^0-9]", "") + "_ch" + c.liveChannel + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write((c.camera.name + " channel " + c.liveChannel + " " + c.recordStart + " - " + end).getBytes("UTF-8"));
        } catch (IOException e) {
            return -1;
        }
        c.camera.recordings.add(new Recording(c.liveChannel, c.recordStart, end, file.getPath(), false));
        c.recordStart = null;
        c.recordDir = null;
        return 0;
    }

    public synchronized int openPTZ(int handle) {
        Connection c = connections.get(handle);
        if (c == null) return -1;
        c.ptzOpen = true;
        return 0;
    }

    public synchronized int closePTZ(int handle) {
        Connection c = connections.get(handle);
        if (c == null || !c.ptzOpen) return -1;
        c.ptzOpen = false;
        return 0;
    }

    public synchronized int stopPTZ(int handle, int channel) {
        return ptz(handle, "stop " + channel);
    }

    public synchronized int zoomPTZ(int handle, int channel, int command, int speed) {
        return ptz(handle, "zoom " + channel + " " + command + " " + speed);
    }

    public synchronized int focusPTZ(int handle, int channel, int command) {
        return ptz(handle, "focus " + channel + " " + command);
    }

    private int ptz(int handle, String command) {
        Connection c = connections.get(handle);
        if (c == null || !c.ptzOpen) return -1;
        c.camera.ptzCommands.add(command);
        return 0;
    }

    /** The channel's alarms between start and end (inclusive), newest first. */
    public synchronized NativeAlarmListBean getAlarmList(int handle, int channel, String start, String end) {
        Connection c = connections.get(handle);
        NativeAlarmListBean bean = new NativeAlarmListBean();
        if (c == null) {
            bean.status = 1;
            return bean;
        }
        List<Alarm> found = new ArrayList<>();
        for (Alarm a : c.camera.alarms) {
            if (a.channel == channel && a.start.compareTo(start) >= 0 && a.start.compareTo(end) <= 0) {
                found.add(a);
            }
        }
        found.sort((x, y) -> y.start.compareTo(x.start));
        JSONArray data = new JSONArray();
        try {
            for (Alarm a : found) {
                JSONObject o = new JSONObject();
                o.put("start_time", a.start);
                o.put("end_time", a.end);
                o.put("main_type", a.mainType);
                o.put("sub_type", a.subType);
                o.put("src_type", 1);
                o.put("src_id", a.channel);
                o.put("dev_ip", c.camera.addr);
                o.put("dev_type", c.camera.type);
                data.put(o);
            }
            bean.json = new JSONObject().put("data", data).put("is_more", false).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        bean.count = found.size();
        bean.status = 0;
        return bean;
    }

    /** The recordings of a channel that started on the given day (yyyy-MM-dd...). */
    public synchronized NativeRecordListBean getDevPbRecList(int handle, int channel, String date) {
        Connection c = connections.get(handle);
        NativeRecordListBean bean = new NativeRecordListBean();
        if (c == null || date == null || date.length() < 10) {
            bean.status = 1;
            return bean;
        }
        String day = date.substring(0, 10);
        JSONArray data = new JSONArray();
        try {
            for (Recording r : c.camera.recordings) {
                if (r.channel == channel && r.start.startsWith(day)) {
                    data.put(new JSONObject().put("s_time", r.start).put("e_time", r.end).put("is_alarm", r.alarm));
                }
            }
            bean.json = new JSONObject().put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        bean.status = 0;
        return bean;
    }

    /** The days between start and end (yyyy-MM-dd) on which the channel has recordings. */
    public synchronized String getPbDateList(int handle, int channel, String start, String end) {
        Connection c = connections.get(handle);
        if (c == null) return null;
        TreeSet<String> days = new TreeSet<>();
        for (Recording r : c.camera.recordings) {
            String day = r.start.substring(0, 10);
            if (r.channel == channel && day.compareTo(start.substring(0, 10)) >= 0 && day.compareTo(end.substring(0, 10)) <= 0) {
                days.add(day);
            }
        }
        try {
            return new JSONObject().put("data", new JSONArray(days)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts playing back a channel from start; only a time inside a recording plays. */
    public synchronized int getMdpbStart(int handle, int channel, int stream, String start, Surface surface) {
        Connection c = connections.get(handle);
        if (c == null || findRecording(c, channel, start) == null) return -1;
        c.playbackChannel = channel;
        c.playbackPosition = start;
        c.playbackPaused = false;
        return 0;
    }

    public int setMdpbSeek(int handle, String time) {
        IPlayTimeCallback cb;
        synchronized (this) {
            Connection c = connections.get(handle);
            if (c == null || c.playbackChannel < 0 || findRecording(c, c.playbackChannel, time) == null) return -1;
            c.playbackPosition = time;
            cb = playTimeCallback;
        }
        if (cb != null) cb.onTime(time);
        return 0;
    }

    public synchronized int setMdpbPause(int handle) {
        Connection c = connections.get(handle);
        if (c == null || c.playbackChannel < 0 || c.playbackPaused) return -1;
        c.playbackPaused = true;
        return 0;
    }

    public synchronized int setMdpbResume(int handle) {
        Connection c = connections.get(handle);
        if (c == null || c.playbackChannel < 0 || !c.playbackPaused) return -1;
        c.playbackPaused = false;
        return 0;
    }

    public synchronized int setMdpbStop(int handle) {
        Connection c = connections.get(handle);
        if (c == null || c.playbackChannel < 0) return -1;
        c.playbackChannel = -1;
        c.playbackPosition = null;
        c.playbackPaused = false;
        return 0;
    }

    private static Recording findRecording(Connection c, int channel, String time) {
        if (time == null) return null;
        for (Recording r : c.camera.recordings) {
            if (r.channel == channel && r.start.compareTo(time) <= 0 && r.end.compareTo(time) >= 0) {
                return r;
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat(TIME, Locale.US).format(new Date());
    }
}
