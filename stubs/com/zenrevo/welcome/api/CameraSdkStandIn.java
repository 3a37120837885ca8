/*
 * Stand-in for the native camera SDK behind CCTVSDKJni (not available here; a device library, not
 * rebuilt). Under Robolectric a shadow forwards CCTVSDKJni's native methods here. It keeps the
 * cameras a run or test declares on the LAN and the connections opened to them: a login with the
 * camera's credentials gives a handle of 1000 or more, a wrong one error code 2, an unknown address
 * error code 1. Media, PTZ, recording and playback are not rebuilt: they answer -1 (failed).
 */
package com.zenrevo.welcome.api;

import java.util.HashMap;
import java.util.Map;

public class CameraSdkStandIn {
    private static CameraSdkStandIn instance;

    public static synchronized CameraSdkStandIn getInstance() {
        if (instance == null) instance = new CameraSdkStandIn();
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    private static final class Camera {
        String name;
        String username;
        String password;
    }

    private final Map<String, Camera> cameras = new HashMap<>();
    private final Map<Integer, Camera> connections = new HashMap<>();
    private int nextHandle = 1000;
    private boolean initialized;
    private CCTVLogCallbackImpl logCallback;
    private IDiscoveryCallback discoveryCallback;
    private ISDKDisconnectCallback disconnectCallback;
    private IPlayTimeCallback playTimeCallback;

    public synchronized void addCamera(String addr, String name, String username, String password) {
        Camera c = new Camera();
        c.name = name;
        c.username = username;
        c.password = password;
        cameras.put(addr, c);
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

    /** Ends the search at once (code 0): this stand-in answers no LAN search. */
    public int devList(int timeout, String if1, String if2, String if3) {
        IDiscoveryCallback cb;
        synchronized (this) {
            if (!initialized) return -1;
            cb = discoveryCallback;
        }
        if (cb != null) cb.onDiscovery(0, "");
        return 0;
    }

    public synchronized int connectSSL(String addr, int port, String username, String password, String desc, String ca) {
        if (!initialized) return -1;
        Camera c = cameras.get(addr);
        if (c == null) return 1;
        if (!c.username.equals(username) || !c.password.equals(password)) return 2;
        int handle = nextHandle++;
        connections.put(handle, c);
        if (logCallback != null) logCallback.onLog("connected " + addr + " handle " + handle);
        return handle;
    }

    public synchronized int stop(int handle) {
        return connections.remove(handle) == null ? -1 : 0;
    }

    public synchronized String getDeviceName(int handle) {
        Camera c = connections.get(handle);
        return c == null ? null : c.name;
    }
}
