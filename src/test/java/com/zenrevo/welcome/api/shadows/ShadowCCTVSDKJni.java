/*
 * A Robolectric shadow that replaces CCTVSDKJni's native methods with calls into the
 * CameraSdkStandIn singleton, so camera code runs on the JVM. Every method passes its arguments on
 * unchanged and returns the singleton's result as is. The shadow keeps no state of its own; all
 * state lives in the singleton, which HistoryTabsTest resets after each test.
 */
package com.zenrevo.welcome.api.shadows;

import android.view.Surface;

import com.zenrevo.welcome.api.CCTVLogCallbackImpl;
import com.zenrevo.welcome.api.CCTVSDKJni;
import com.zenrevo.welcome.api.CameraSdkStandIn;
import com.zenrevo.welcome.api.IDiscoveryCallback;
import com.zenrevo.welcome.api.IPlayTimeCallback;
import com.zenrevo.welcome.api.ISDKDisconnectCallback;
import com.zenrevo.welcome.api.NativeAlarmListBean;
import com.zenrevo.welcome.api.NativeChannelListBean;
import com.zenrevo.welcome.api.NativeDeviceBean;
import com.zenrevo.welcome.api.NativeRecordListBean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Forwards CCTVSDKJni's native methods to the camera SDK stand-in
 * (stubs/com/zenrevo/welcome/api/CameraSdkStandIn); the library load in its static block is skipped.
 */
@Implements(CCTVSDKJni.class)
public class ShadowCCTVSDKJni {
    /**
     * Looked up on every call instead of held in a field, so each call reaches whatever
     * getInstance returns at that moment.
     */
    private static CameraSdkStandIn sdk() {
        return CameraSdkStandIn.getInstance();
    }

    /**
     * Robolectric runs this method in place of the class's static initializer, so none of that
     * block's statements run under test.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * These are instance shadow methods, yet none uses the instance: calls on any number of
     * CCTVSDKJni objects all reach the one singleton and share its state.
     */
    @Implementation
    protected int sdkInit() {
        return sdk().sdkInit();
    }

    /**
     * The callback is handed to the singleton rather than stored here, so only the singleton holds
     * it.
     */
    @Implementation
    protected void setLogCallback(CCTVLogCallbackImpl callback) {
        sdk().setLogCallback(callback);
    }

    @Implementation
    protected void setDiscoveryCallback(IDiscoveryCallback callback) {
        sdk().setDiscoveryCallback(callback);
    }

    @Implementation
    protected void setDisconnectCallback(ISDKDisconnectCallback callback) {
        sdk().setDisconnectCallback(callback);
    }

    @Implementation
    protected void setPlayTimeCallback(IPlayTimeCallback callback) {
        sdk().setPlayTimeCallback(callback);
    }

    /**
     * The timeout and the three string arguments go to the singleton untouched; the result is the
     * singleton's own count or code.
     */
    @Implementation
    protected int devList(int timeout, String if1, String if2, String if3) {
        return sdk().devList(timeout, if1, if2, if3);
    }

    /**
     * Credentials and the CA string are passed through as given. The int returned is the
     * singleton's value, as with every int-returning method here.
     */
    @Implementation
    protected int connectSSL(String addr, int port, String username, String password, String desc, String ca) {
        return sdk().connectSSL(addr, port, username, password, desc, ca);
    }

    /**
     * The handle taken by this and the methods below is passed on untouched, so what it refers to
     * is decided wholly by the singleton.
     */
    @Implementation
    protected int stop(int handle) {
        return sdk().stop(handle);
    }

    @Implementation
    protected String getDeviceName(int handle) {
        return sdk().getDeviceName(handle);
    }

    /**
     * The one-line forwards below follow the same pattern. Bean results are returned as the
     * singleton builds them, and null passes through if it gives none.
     */
    @Implementation protected NativeDeviceBean getDeviceGeneralInfo(int handle) { return sdk().getDeviceGeneralInfo(handle); }
    @Implementation protected NativeChannelListBean getDeviceChnInfo(int handle) { return sdk().getDeviceChnInfo(handle); }
    @Implementation protected int upgradeDevice(int handle, String url) { return sdk().upgradeDevice(handle, url); }
    /**
     * The Surface is handed over as given, so a test may pass whatever surface it holds, or null.
     */
    @Implementation protected int mdLiveStart(int handle, int channel, int stream, Surface surface) { return sdk().mdLiveStart(handle, channel, stream, surface); }
    @Implementation protected int setMdLiveStop(int handle) { return sdk().setMdLiveStop(handle); }
    @Implementation protected int stopLive(int handle) { return sdk().stopLive(handle); }
    @Implementation protected int setMdChgStream(int handle, int stream) { return sdk().setMdChgStream(handle, stream); }
    @Implementation protected int setMdCapture(int handle, String path) { return sdk().setMdCapture(handle, path); }
    @Implementation protected int devRecord(int handle, String path) { return sdk().devRecord(handle, path); }
    @Implementation protected int stopRec(int handle) { return sdk().stopRec(handle); }
    @Implementation protected int openPTZ(int handle) { return sdk().openPTZ(handle); }
    @Implementation protected int closePTZ(int handle) { return sdk().closePTZ(handle); }
    @Implementation protected int stopPTZ(int handle, int channel) { return sdk().stopPTZ(handle, channel); }
    @Implementation protected int zoomPTZ(int handle, int channel, int command, int speed) { return sdk().zoomPTZ(handle, channel, command, speed); }
    @Implementation protected int focusPTZ(int handle, int channel, int command) { return sdk().focusPTZ(handle, channel, command); }
    /**
     * The start and end strings are passed through unparsed; any time format is the singleton's to
     * read.
     */
    @Implementation protected NativeAlarmListBean getAlarmList(int handle, int channel, String start, String end) { return sdk().getAlarmList(handle, channel, start, end); }
    @Implementation protected NativeRecordListBean getDevPbRecList(int handle, int channel, String date) { return sdk().getDevPbRecList(handle, channel, date); }
    @Implementation protected String getPbDateList(int handle, int channel, String start, String end) { return sdk().getPbDateList(handle, channel, start, end); }
    /**
     * The playback start, seek, pause, resume and stop calls all forward the handle only, plus
     * time or surface where given.
     */
    @Implementation protected int getMdpbStart(int handle, int channel, int stream, String start, Surface surface) { return sdk().getMdpbStart(handle, channel, stream, start, surface); }
    @Implementation protected int setMdpbSeek(int handle, String time) { return sdk().setMdpbSeek(handle, time); }
    @Implementation protected int setMdpbPause(int handle) { return sdk().setMdpbPause(handle); }
    @Implementation protected int setMdpbResume(int handle) { return sdk().setMdpbResume(handle); }
    @Implementation protected int setMdpbStop(int handle) { return sdk().setMdpbStop(handle); }
}
