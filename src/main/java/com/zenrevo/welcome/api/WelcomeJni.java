/*
 * Loads the native libraries in the static initializer and exposes entry points into them as
 * native methods. Callers reach these through the shared instance that getInstance creates lazily.
 * Most methods take a long handle plus identifying strings and return an int from native code; a
 * few return strings or take a byte array.
 */
package com.zenrevo.welcome.api;

import android.util.Log;

import org.linphone.mediastream.Version;

public class WelcomeJni {
    private static final String TAG = "WelcomeJni";
    private static WelcomeJni instance = null;

    /**
     * Synchronized so that concurrent first calls still create only one instance; the class's
     * static initializer has already run before this body executes.
     */
    public static final synchronized WelcomeJni getInstance() {
        if (instance == null) {
            instance = new WelcomeJni();
        }
        return instance;
    }

    private static boolean loadOptionalLibrary(String s) {
        try {
            System.loadLibrary(s);
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    static {
        Version.getCpuAbis();
        Log.i("LinphoneCoreFactoryImpl", "Trying to load liblinphone ");
        boolean needExit = false;
        // The six libraries load in this order inside one try block, and the flag is set only
        // after the last succeeds. A failure at any step skips it, so the RuntimeException makes
        // class initialization fail and no native method can be reached.
        try {
            System.loadLibrary("bctoolbox");
            System.loadLibrary("c++_shared");
            System.loadLibrary("ffmpeg-linphone");
            System.loadLibrary("mediastreamer");
            System.loadLibrary("linphone");
            System.loadLibrary("ortp");
            needExit = true;
        } catch (Throwable e) {
        }
        if (!needExit) {
            throw new RuntimeException("loadLibrary failed");
        }
        Version.dumpCapabilities();
        // The app's own library loads last, once the others are in the process; an error here is
        // not caught.
        System.loadLibrary("WelcomeJni");
    }


    /**
     * 行话解析
     *
     * @param content 需要解析的行话
     */
    public native int gwIsSipMsgParse(String content);

    public native int gwamSendRequestCountDown(long lc);

    public native int gwamSendMute(long lc, boolean ismute);

    public native int gwamSendRelay(long lc, String relayId);

    public native int gwamSendSnapshot(long lc);

    public native int gwamSendUnlockFirstDoor(long lc);

    public native int gwamSendUnlockSecondDoor(long lc);

    public native int gwamSipMsgParse(String content, int position);

    public native int gwamSendSwithCamera(long lc, int cameraIndex);

    public native int gwamSendSwithNextOs(long lc, String id);

    public native int gwamSendSwithPrevOs(long lc, String id);

    public native int gwGetCoreapiDate();

    public native int gwGetCoreapiVersion();

    public native int gwAllegroSendOpenLight(long lc);

    public native int gwMrangeSendSos(long lc, String jid);

    public native int gwMrangeNotTnCallSendRelay(long lc, String jid, int cmd);

    public native int gwGlobalipSendSos(long lc, String sipAddr, String jid);

    public native int gwGlobalipSendOpenLight(long lc, String sipAddr, String jid);

    public native int gwGlobalipSendUnlock(long lc, String sipAddr, String jid, String doorId, int cmd);

    public native int gwGlobalipSendMute(long lc, String sipAddr, String jid, boolean isMute);

    public native int gwGlobalipSendSnapshot(long lc, String sipAddr, String jid);

    public native int gwGlobalipSendCustomerCmd(long lc, String sipAddr, String jid, String cmd);

    public native int gwIsGlobalipSipMmessage();

    public native int gwGlobalipSendRefreshlist(long lc, String sipAddr, String jid);


    public native String gwYrGetBindBroadcastAddr();

    public native int gwYrGetBindBroadcastPort();

    public native String gwYrParseBroadcastData(byte[] broadcastBytes);
}
