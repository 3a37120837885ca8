/*
 * Exposes the native camera library through one lazily created instance whose methods go straight
 * to native code. The library is loaded once, when the class initializes. A failed load is logged
 * and not rethrown, so the class still initializes. Callbacks are registered through the
 * set…Callback methods. Most of the other calls take the handle that connectSSL returned.
 */
package com.zenrevo.welcome.api;

import android.util.Log;
import android.view.Surface;

/**
 * JNI binding of the camera SDK (LAN discovery, SSL login, live view, PTZ, recording, playback,
 * alarms, firmware upgrade). Handles returned by connectSSL are 1000 or above; smaller values are
 * error codes.
 */
public class CCTVSDKJni {
    private static final String TAG = "CCTVSDKJni";
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static CCTVSDKJni instance;

    static {
        // Catching Throwable covers UnsatisfiedLinkError, which is an Error rather than an
        // Exception, so a missing library does not abort class initialization.
        try {
            System.loadLibrary("CCTVSDKJni");
        } catch (Throwable e) {
            Log.e(TAG, "loadLibrary CCTVSDKJni failed", e);
        }
    }

    /**
     * synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized CCTVSDKJni getInstance() {
        if (instance == null) {
            instance = new CCTVSDKJni();
        }
        return instance;
    }

    public native int sdkInit();

    public native void setLogCallback(CCTVLogCallbackImpl callback);

    public native void setDiscoveryCallback(IDiscoveryCallback callback);

    public native void setDisconnectCallback(ISDKDisconnectCallback callback);

    public native void setPlayTimeCallback(IPlayTimeCallback callback);

    /** Searches the LAN on the given interfaces; results arrive through the discovery callback. */
    public native int devList(int timeoutSeconds, String if1, String if2, String if3);

    public native int connectSSL(String addr, int port, String username, String password, String desc, String ca);

    public native int stop(int handle);

    public native String getDeviceName(int handle);

    public native NativeDeviceBean getDeviceGeneralInfo(int handle);

    public native NativeChannelListBean getDeviceChnInfo(int handle);

    public native int upgradeDevice(int handle, String firmwareUrl);

    public native int mdLiveStart(int handle, int channel, int stream, Surface surface);

    public native int setMdLiveStop(int handle);

    public native int stopLive(int handle);

    public native int setMdChgStream(int handle, int stream);

    public native int setMdCapture(int handle, String path);

    public native int devRecord(int handle, String path);

    public native int stopRec(int handle);

    public native int openPTZ(int handle);

    public native int closePTZ(int handle);

    public native int stopPTZ(int handle, int command);

    public native int zoomPTZ(int handle, int command, int speed, int step);

    public native int focusPTZ(int handle, int command, int speed);

    /**
     * The alarm, channel and record lists come back as beans carrying a native status code beside
     * the JSON text.
     */
    public native NativeAlarmListBean getAlarmList(int handle, int channel, String startTime, String endTime);

    public native NativeRecordListBean getDevPbRecList(int handle, int channel, String date);

    /**
     * Unlike the list calls that return a bean, this one returns the date list as a plain String.
     */
    public native String getPbDateList(int handle, int channel, String startTime, String endTime);

    public native int getMdpbStart(int handle, int channel, int stream, String startTime, Surface surface);

    public native int setMdpbSeek(int handle, String time);

    public native int setMdpbPause(int handle);

    public native int setMdpbResume(int handle);

    public native int setMdpbStop(int handle);
}
