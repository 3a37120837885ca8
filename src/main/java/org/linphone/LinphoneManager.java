package org.linphone;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.zenrevo.welcome.util.LogUtil;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.Reason;

/**
 * Holds the SIP core that LinphoneService created, and the call helpers of the call screens:
 * answer, hang up, speaker, and the call and level-push ringtones.
 */
public class LinphoneManager {
    /**
     * Asked for every incoming call; returns true to refuse it (blacklisted caller).
     */
    public interface SipAuthCallback {
        boolean rejectCall(String inUsername);
    }

    private static LinphoneManager instance;

    private final Context context;
    private final Core core;
    private final AudioManager audioManager;
    public SipAuthCallback sipAuthCallback;
    private MediaPlayer ringer;
    private MediaPlayer levelPushPlayer;
    private boolean headsetPlugged;
    private boolean activityVisible;
    private boolean needRefresh;

    private LinphoneManager(Context context) {
        this.context = context.getApplicationContext();
        this.core = Factory.instance().createCore(LinphoneSettings.getConfigPath(context), null, this.context);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized LinphoneManager createAndStart(Context context) {
        if (instance == null) {
            instance = new LinphoneManager(context);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance == null) {
            return;
        }
        instance.stopRinging();
        instance.stopLevelPushRingtone();
        instance.core.terminateAllCalls();
        instance.core.iterate();
        instance = null;
    }

    public static synchronized LinphoneManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("LinphoneManager not instantiated yet");
        }
        return instance;
    }

    public static synchronized boolean isInstanciated() {
        return instance != null;
    }

    public static synchronized Core getCoreOrNull() {
        return instance == null ? null : instance.core;
    }

    public static Core getCore() {
        return getCoreOrNull();
    }

    public static boolean isCoreReady() {
        return getCoreOrNull() != null;
    }

    /** The core; throws when the service has not created it. */
    public static Core requireCore() {
        Core core = getCoreOrNull();
        if (core == null) {
            throw new IllegalStateException("core not ready");
        }
        return core;
    }

    public static Core getCoreInstance() {
        return requireCore();
    }

    public static LinphoneManager getCallManager() {
        return getInstance();
    }

    // ---- call state

    /** Refuses an incoming call whose caller the SIP auth callback rejects. */
    public boolean interceptCallState(Core lc, Call call, Call.State state) {
        if (state != Call.State.IncomingReceived || sipAuthCallback == null) {
            return false;
        }
        // The blacklist holds "<user>@<domain>" entries, so the caller is given as its address.
        String username = call.getRemoteAddress().asStringUriOnly();
        if (sipAuthCallback.rejectCall(username)) {
            LogUtil.logInfo("reject call from " + username);
            call.decline(Reason.Declined);
            return true;
        }
        return false;
    }

    /**
     * Rings for an incoming call and shows its early media; a second incoming call while another
     * call runs is declined as busy (returns true: nothing more to do for it).
     */
    public boolean handleCallState(String tag, Core lc, Call call, Call.State state) {
        LogUtil.logInfo(tag + " call state " + state);
        if (state == Call.State.IncomingReceived) {
            if (lc.getCallsNb() > 1) {
                call.decline(Reason.Busy);
                return true;
            }
            startRinging();
            lc.acceptEarlyMedia(call);
        } else if (state == Call.State.Connected || state == Call.State.StreamsRunning
                || state == Call.State.End || state == Call.State.Error || state == Call.State.Released) {
            stopRinging();
        }
        return false;
    }

    public void acceptCall(Call call) {
        stopRinging();
        core.acceptCall(call);
    }

    /** Ends the current call, or the first call when none is current. */
    public void terminateCall() {
        stopRinging();
        Call call = core.getCurrentCall();
        if (call == null && core.getCallsNb() > 0) {
            call = core.getCalls()[0];
        }
        if (call != null) {
            core.terminateCall(call);
        }
    }

    /** Ends the calls and the ringtones, e.g. after the application is reset. */
    public void resetState() {
        stopRinging();
        stopLevelPushRingtone();
        core.terminateAllCalls();
        LinphoneService.inSurveillance = false;
    }

    // ---- audio

    public void enableSpeaker(boolean enable) {
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(enable && !headsetPlugged);
        }
    }

    public void onHeadsetPlugged() {
        headsetPlugged = true;
        enableSpeaker(false);
    }

    public void onHeadsetUnplugged() {
        headsetPlugged = false;
    }

    public void setActivityVisible(boolean visible) {
        activityVisible = visible;
    }

    public boolean isActivityVisible() {
        return activityVisible;
    }

    /** Asks the next network change to register the accounts again. */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    void onNetworkChanged() {
        if (needRefresh) {
            needRefresh = false;
            core.refreshRegisters();
        } else {
            core.ensureRegistered();
        }
    }

    /** The audio stream ringtones play on. */
    public int getRingtoneStreamType() {
        return AudioManager.STREAM_RING;
    }

    private MediaPlayer play(String path, boolean looping) {
        if (path == null) {
            return null;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(getRingtoneStreamType());
            player.setDataSource(path);
            player.setLooping(looping);
            player.prepare();
            player.start();
            return player;
        } catch (Exception e) {
            LogUtil.logWarning("cannot play " + path + ": " + e);
            player.release();
            return null;
        }
    }

    /** The call ringtone, repeated while "setting_ring_repeat" is on. */
    public synchronized void startRinging() {
        if (ringer != null) {
            return;
        }
        LinphoneSettings settings = LinphoneSettings.getInstance();
        boolean repeat = settings.getConfig() == null || settings.getConfig().getBool("app", "setting_ring_repeat", true);
        ringer = play(settings.getRingtone(null), repeat);
    }

    public synchronized void stopRinging() {
        if (ringer != null) {
            ringer.stop();
            ringer.release();
            ringer = null;
        }
    }

    public synchronized void startLevelPushRingtone() {
        stopLevelPushRingtone();
        LinphoneSettings settings = LinphoneSettings.getInstance();
        String path = settings.getConfig() == null ? null : settings.getConfig().getString("app", "level_push_button_ringtone", null);
        levelPushPlayer = play(path, false);
    }

    public synchronized void stopLevelPushRingtone() {
        if (levelPushPlayer != null) {
            levelPushPlayer.stop();
            levelPushPlayer.release();
            levelPushPlayer = null;
        }
    }
}
