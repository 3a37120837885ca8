/*
 * Runs the in-call video screen for a door-station or camera call. It binds the call's video to a
 * TextureView and shows answer, hang-up, microphone, door-unlock and light controls according to
 * gateway type, user rights and per-call ACLs, and it lets the user zoom, take snapshots and step
 * through cameras or stations. Call state arrives through a linphone CoreListenerStub added in
 * onResume and removed in onPause, while gateway text arrives through EventBus and is parsed by
 * handleSipMessage. Commands leave through GatewayCommander on a chat room re-derived from the
 * active call's remote address. Requests that expect a reply are tracked in mPendingRequests, with
 * a delayed FragmentHandler message as their timeout. setCallback and setDeviceNameView must be
 * called before onCreateView.
 */
package com.zenrevo.welcome.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.GWDesSurveillantActivity;
import com.zenrevo.welcome.activity.MainActivity;
import com.zenrevo.welcome.api.WelcomeJni;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.callback.LifecycleListener;
import com.zenrevo.welcome.callback2.SimpleCallback;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.config.AdapterDev;
import com.zenrevo.welcome.config.CallInfoModel;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.config.LinphoneMessageEvent;
import com.zenrevo.welcome.customview.CircleRelativeLayout;
import com.zenrevo.welcome.customview.SlideUnlockView;
import com.zenrevo.welcome.customview.Sliders;
import com.zenrevo.welcome.customview.SlidingPanel;
import com.zenrevo.welcome.customview.TimeTextView;
import com.zenrevo.welcome.db.DESDeviceDAO;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.zenrevo.welcome.util2.DensityUtil;
import com.zenrevo.welcome.util2.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.Address;
import org.linphone.core.Buffer;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatMessageListener;
import org.linphone.core.ChatRoom;
import org.linphone.core.Content;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ParticipantImdnState;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.mediastream.Version;

/**
 * @Description:直接观察对方视频
 */
public class DesSurveillantFragment extends Fragment implements View.OnClickListener, ChatMessageListener,
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, Sliders.OnSlideListener,
        CircleRelativeLayout.UnLockListener, SlidingPanel.SlidingPanelListener {
    private static final String TAG = DesSurveillantFragment.class.getSimpleName();
    /** When a surveillance screen last paused; a new call waits for linphone to reconnect after it. */
    public static long lastPauseTimeMillis;
    /**
     * Shared by every instance and guarded by the two static synchronized helpers, it records
     * which TextureView the core currently renders into, so one instance releasing its view does
     * not detach the window another instance has just bound.
     */
    private static TextureView sVideoSurface = null;
    private View mRootView = null;
    //主视频通道
    private TextureView mVideoView;
    private TextView mDeviceNameView;
    private RelativeLayout mEventLayout;
    /**
     * Set when the user slides to unlock or presses hang-up; when the call later ends, an incoming
     * call with this flag set triggers the Incoming_call_completed event.
     */
    private boolean mIsCallEndedByUser = false;
    private ImageButton mPrevButton;
    private ImageButton mNextButton;
    private MediaPlayer mMediaPlayer;
    private ImageView mDoorIcon; // 开锁箭头动画.
    private AnimationDrawable mDoorAnimation;
    private ImageView mUnlockIcon; // 开锁成功动画.
    private AnimationDrawable mUnlockAnimation;
    private ImageView mCallIcon;
    private ImageView mMuteIcon;
    private RelativeLayout mUnlockSuccessLayout; // 开锁成功背景
    private RelativeLayout mCallLayout;  // 呼叫(接听)按钮
    private RelativeLayout mHangupLayout; // 挂断按钮
    private ImageView mMicButton;
    private ImageView mLightButton;
    private ImageView mSecondDoorButton;
    private View mLightLayout;
    private View mLightLayoutSecond;
    private View mFirstDoorLayout;
    private View mSecondDoorLayout;
    /**
     * Chosen in updateDoorButtons as the first gateway device whose isRelayincall is true, or null
     * when there is none; its address is the relay target that the light and second-door buttons
     * send on mrange and allegro systems.
     */
    private AdapterDev mCurrentStation; // 当前开关灯站.
    private SharedPreferences mPreferences;
    /**
     * Acts as the gate for camera scrolling, not only as a visibility mirror: both scroll methods
     * return at once while it is false, setButtonsVisible(false) clears it for five seconds, and
     * updateScrollButtons sets it from mStationCount.
     */
    private boolean mIsButtonsVisible = false;
    /**
     * Created lazily once and then reused, so the same instance can be both posted and removed
     * with removeCallbacks.
     */
    private Runnable mResetRunnable = null;
    private final BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
                return;
            LogUtil.logDebug("screen off");
            // When the screen turns off while an incoming call is in early media, only the ringing
            // stops; the call and its video stay up so it can still be answered.
            if (!CallUtils.isCurrentCallIncomingEarlyMedia()) {
                return;
            }
            LinphoneManager.getInstance().stopRinging();
        }
    };
    private AdapterDev mCurrentDevice;
    private boolean mIsWaitingDevice;
    private AclsParser mAclsParser;
    /**
     * Refreshed by refreshChatRoom and used by the GlobalIP commands, which take its native
     * pointer.
     */
    private Core mCore;
    /**
     * Shown in the name view; a null value or "device_Unknown" makes updateDeviceNameText resolve
     * the caller name instead.
     */
    private String mCurrentDeviceName;
    /**
     * Chat room of the current call's peer and the channel for every non-GlobalIP gateway command;
     * refreshChatRoom keeps it matched to the call.
     */
    private ChatRoom mChatRoom;
    private SlideUnlockView mSlideUnlockView;
    private boolean mIsSecondUnlock;
    /**
     * Written by the core listener, onCreateView and onResume, and read inside runnables posted to
     * mHandler; volatile makes each write visible to those later reads.
     */
    private volatile Call mCurrentCall;
    /**
     * Remembered at OutgoingEarlyMedia so the end-of-call check also closes the screen when this
     * outgoing call ends, not only when the first call in the core list ends.
     */
    private Call mOutgoingCall;
    /**
     * Number of cameras on the current station, taken from the cameraCount argument or a "c:N"
     * message; zero means there is no camera list, and the scroll arrows stay hidden.
     */
    private int mStationCount = 0;
    /**
     * One-based position among mStationCount cameras, or 0 when there are none; with 4 cameras the
     * name reads "Name (2/4)" at index 2, and incoming calls wrap from 4 to 1 and from 1 to 4.
     */
    private int mStationIndex = 0;
    /**
     * Cleared after a non-GlobalIP snapshot request and set again by a "31:" reply or by
     * mEnableScrollRunnable five seconds later, so only one such snapshot is in flight at a time.
     */
    private boolean mCanSnapshot = true;
    /**
     * While true, "01:" and "03:" countdown messages do not restart the timer; a successful unlock
     * sets it so its five-second closing countdown is not replaced, and startCallTimer and the "0"
     * extension clear it.
     */
    private boolean mIsTimerRunning;
    private CallInfoModel mCallInfoModel;
    /**
     * Created in onCreateView and set to null in onDestroy; code that posts to it without a null
     * check must not run after that.
     */
    private FragmentHandler mHandler;
    private CoreListenerStub mCoreListener;
    public TimeTextView mTimeTextView;
    private SlidingPanel mSlidingPanel;
    /**
     * Set once the user presses answer; after that, "0" messages no longer extend the ringing
     * countdown.
     */
    private boolean mIsConnectTimeoutSet = false;
    private boolean IsWaitingCallBack;
    private Boolean logOutFlag = false;
    /**
     * Host callback: onReady when the screen closes or the user hangs up, onCancel when a GlobalIP
     * address is detected while resolving the caller.
     */
    private SimpleCallback mCallback;
    /**
     * Holds the id returned by the last gateway command; after a snapshot request, an id of 0
     * plays the door_open_failed sound.
     */
    private int mLastRequestId = -1;
    /**
     * Last microphone state read from the core; true selects the mic-off icon.
     */
    private Boolean mMicMuted = false;
    /**
     * Seconds handed to Core.setIncTimeout; each "0" message adds 30 before re-applying it, so two
     * extensions go 30, 60, 90.
     */
    private int mIncomingTimeout = 30;
    private GestureDetector mGestureDetector;
    /**
     * Pan offsets in the range 0 to 1 passed to Call.zoom, with 0.5 centred; they only change
     * while mZoomScale is above 1.
     */
    private float mZoomOffsetX;
    private float mZoomOffsetY;
    /**
     * A value of 1 means unzoomed; onDoubleTap toggles between 1 and a scale derived from the view
     * size and a 4:3 ratio.
     */
    private float mZoomScale;
    /**
     * Read once from Version.isVideoCapable; without video the mute icon replaces the video view.
     */
    private boolean mIsVideoCapable;
    /**
     * Last state seen by the core listener, recorded before the listener filters out events for
     * other calls.
     */
    private Call.State mCallState;
    private boolean mIsScrolling = false;
    /**
     * Millisecond timestamp read from the "callinfo" preferences, 0 when unknown; the listener
     * resets the stored value to 0 when a call ends, and startIncomingTimeout subtracts the
     * seconds elapsed since it from the 30-second answer countdown.
     */
    private long mCallStartTime = 0;
    /**
     * True on tablets only; it decides whether the video view gets its own touch listener and
     * whether long presses take snapshots.
     */
    private boolean mIsGestureEnabled;

    private CallUtils.CallInfoListener mDeviceListener = new CallUtils.CallInfoListener() {
        @Override
        public void onDeviceResolved(AdapterDev device) {
            // A resolved device replaces the tracked one and its favourite state is queried again;
            // queryDeviceExists shows "dev null" when the device is null.
            mCurrentDevice = device;
            queryDeviceExists();//判断设备是否存在
            if (mCurrentDevice != null) {
                mCurrentDeviceName = mCurrentDevice.getName();
                mIsSecondUnlock = mCurrentDevice.isSecondunlock();
            }
        }

        @Override
        public void onAddressError(String message) {
            DialogHelper.showMessage(getActivity(), message, R.string.ok, null);
        }

        @Override
        public void onGlobalIpDetected() {
            // mCallback must already be set through setCallback.
            mCallback.onCancel();
        }
    };

    /**
     * Maps each pending kind to the request id expected back in a gateway reply, or to 1 for the
     * light. A delayed message whose what code is the same key fires the timeout, and the reply
     * handler deletes both the entry and that message.
     */
    private SparseIntArray mPendingRequests = new SparseIntArray();
    /**
     * The pending kinds double as FragmentHandler message codes, so they must stay distinct from
     * one another and from the code 0 that is sent on StreamsRunning.
     */
    private static final int PENDING_MAIN_OPEN = 1024;
    private static final int PENDING_SECOND_OPEN = 1280;
    private static final int PENDING_OPEN_LIGHT = 1536;
    private static final int PENDING_CALL_TIMEOUT = 1792;
    private static final int PENDING_ADD_FAVOURITE = 256;
    private static final int PENDING_DEL_FAVOURITE = 512;
    private static final int PENDING_LOAD_FAVOURITE = 768;
    /**
     * Milliseconds a door or light request waits for its gateway reply before its timeout case
     * re-enables the control and shows a failure toast.
     */
    private static final int PENDING_REQUESTS_TIMEOUT = 5000;

    /**
     * Holds the fragment weakly so delayed timeout and favourite messages do not keep it alive;
     * onDestroy also removes all of its messages.
     */
    static class FragmentHandler extends Handler {
        WeakReference<DesSurveillantFragment> fragmentRef;

        FragmentHandler(DesSurveillantFragment monitorFragment) {
            fragmentRef = new WeakReference<>(monitorFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DesSurveillantFragment fragment = fragmentRef.get();
            // Messages delivered after the fragment has been collected are dropped.
            if (fragment == null)
                return;

            switch (msg.what) {
                case PENDING_ADD_FAVOURITE:
                    // The host returned by getActivity() must be a GWDesSurveillantActivity or the cast
                    // throws ClassCastException. Add and delete also set hasMultipleCameras along
                    // with the star icon.
                    GWDesSurveillantActivity activity = (GWDesSurveillantActivity) fragment.getActivity();
                    activity.backButton.setImageResource(R.drawable.ic_star_std);
                    activity.hasMultipleCameras = true;
                    break;
                case PENDING_DEL_FAVOURITE:
                    GWDesSurveillantActivity activity1 = (GWDesSurveillantActivity) fragment.getActivity();
                    activity1.backButton.setImageResource(R.drawable.ic_star);
                    activity1.hasMultipleCameras = false;

                    break;
                // msg.obj is the Boolean posted by queryDeviceExists; true shows the filled star.
                case PENDING_LOAD_FAVOURITE:
                    ((GWDesSurveillantActivity) fragment.getActivity()).hasMultipleCameras = (Boolean) msg.obj;
                    ((GWDesSurveillantActivity) fragment.getActivity()).backButton.setImageResource((Boolean) msg.obj ? R.drawable.ic_star_std
                            : R.drawable.ic_star);
                    break;
                case PENDING_MAIN_OPEN:
                    Logger.log(TAG, "unlock main timeout");
                    // Removing the entry means a reply that arrives after the timeout no longer
                    // finds the stored request id.
                    fragment.mPendingRequests.delete(PENDING_MAIN_OPEN);
                    fragment.mSlideUnlockView.setEnabled(true);
                    ToastUtils.showToast(R.string.open_door_failed);
                    break;
                case PENDING_SECOND_OPEN:
                    Logger.log(TAG, "unlock second timeout");
                    fragment.mSecondDoorButton.setEnabled(true);
                    fragment.mPendingRequests.delete(PENDING_SECOND_OPEN);
                    ToastUtils.showToast(R.string.open_door_failed);
                    break;
                // The light request stores 1 instead of a seq, and this case clears it the same
                // way.
                case PENDING_OPEN_LIGHT:
                    fragment.mLightButton.setEnabled(true);
                    fragment.mPendingRequests.delete(PENDING_OPEN_LIGHT);
                    ToastUtils.showToast(R.string.open_light_failed);
                    break;
                // Armed 5 s after the user presses answer and removed when StreamsRunning arrives.
                // If streams do not start in time, this runs LinphoneManager.getInstance().terminateCall().
                case PENDING_CALL_TIMEOUT:
                    LogUtil.logInfo("terminateCall 341");
                    LinphoneManager.getInstance().terminateCall();
                default:
                    break;
            }
        }
    }

    /**
     * 发送stationIndex的1-gridSize
     *
     * @param stationIndex
     */
    private void sendStationSwitch(int stationIndex) {
        // The chat room is refreshed first so the switch goes to the peer of the current call;
        // stationIndex is the one-based camera number, and after sending, setButtonsVisible(false)
        // blocks further scrolling for five seconds.
        refreshChatRoom();
        if (mChatRoom == null) {
            LogUtil.logInfo("chatRoom is null");
            return;
        }

        GatewayCommander.getInstance().sendSwitchCamera(mChatRoom.getNativePtr(), stationIndex);
        refreshDeviceName();

        setButtonsVisible(false);
    }

    /**
     * 切换设备
     *
     * @param device
     */
    private void switchToStation(AdapterDev device) {
        // Moves to another device rather than to another camera: the camera list is cleared, the
        // gateway receives the device's user name through sendSwitchNextOs, and switchDevice
        // refreshes the name, door controls and the 120-second timer.
        mCurrentDevice = device;

        mStationCount = 0;
        mStationIndex = 0;
        refreshChatRoom();
        if (mChatRoom == null) {
            LogUtil.logInfo("chatRoom is null");
            return;
        }

        GatewayCommander.getInstance().sendSwitchNextOs(mChatRoom.getNativePtr(), device.getUserName());
        LogUtil.logInfo("cam");
        switchDevice();

        setButtonsVisible(false);
    }

    /**
     * 切换到上一个设备
     *
     * @param device
     */
    private void switchToPrevStation(AdapterDev device) {
        // Mirror of switchToStation for the previous device, using sendSwitchPrevOs.
        mCurrentDevice = device;
        mStationCount = 0;
        mStationIndex = 0;

        refreshChatRoom();
        if (mChatRoom == null) {
            LogUtil.logInfo("chatRoom is null");
            return;
        }

        GatewayCommander.getInstance().sendSwitchPrevOs(mChatRoom.getNativePtr(), device.getUserName());

        switchDevice();

        setButtonsVisible(false);
    }

    private void hangUpCall() {
        // Only stops the ringtone; the call itself is ended by terminateCall in the TimeTextView
        // finish listener when the short countdown started alongside this call runs out.
        LinphoneManager.getInstance().stopRinging();
    }

    private void terminateCurrentCall(Core lc) {
        // Only the first call in the core's list is terminated; clearing mCurrentCall means later
        // state events are no longer filtered against it.
        if (lc.getCallsNb() > 0) {
            LogUtil.logInfo("terminateCall 1399");
            lc.terminateCall(lc.getCalls()[0]);
            mCurrentCall = null;
        }
    }

    private void updateDoorButtons() {
        // Without a gateway parser there is nothing to decide from, so every control keeps its
        // current visibility.
        if (null == mCallInfoModel.getCurrentIPGWParser()) {
            Logger.log(TAG, "null == this.mCallInfoModel.getCurrentIPGWParser()");
            return;
        }
        updateSnapshotState();
        updateScrollButtons();
        // The first relay-capable device becomes mCurrentStation, whether or not the call is
        // incoming.
        List<AdapterDev> stations = mCallInfoModel.getCurrentIPGWParser().getDevices(5);
        // 取出需要开灯的设备(不区别是否为呼入)
        AdapterDev relayStation = null;
        for (AdapterDev adapterDev : stations) {
            if (adapterDev.isRelayincall()) {
                relayStation = adapterDev;
                break;
            }
        }
        Core lc = LinphoneManager.getCoreOrNull();
        // Controls are recomputed only while the tracked call is in early media or streaming; in
        // any other state the method just logs.
        if (mCurrentCall != null && (mCurrentCall.getState() == Call.State.IncomingEarlyMedia
                || mCurrentCall.getState() == Call.State.OutgoingEarlyMedia
                || mCurrentCall.getState() == Call.State.StreamsRunning)) {
            // parseAcls reads the IPGW-ACLS header only the first time a call carries it; the
            // three isAllowed checks then look up the operation characters as ACL keys.
            mAclsParser.parseAcls(mCurrentCall);
            Call currentCall = lc.getCurrentCall();
            boolean bEnableOpenDoor = mAclsParser.isAllowed('1');
            boolean bEnableOpenLight = mAclsParser.isAllowed('2');
            boolean bEnableCaptureScreen = mAclsParser.isAllowed('3');
            // canOpenDoor combines device-list membership, the "panel" sub-type and the user's
            // open-door right.
            boolean bCanOpenDoor = canOpenDoor();
            LogUtil.logInfo("mDoorButton bEnableOpenDoor=" + bEnableOpenDoor + " " + mCurrentCall.getState().toString());
            mCurrentStation = relayStation;
            // On mrange the light button becomes a panic button shown only when a relay station
            // exists, and the slide follows canOpenDoor; the second-door controls also need the
            // current device to support a second unlock.
            if ("mrange".equals(CallUtils.getIpgwSystemType(mCallInfoModel))) {
                mLightButton.setImageResource(R.drawable.ic_panic_edit);
                if (null == mCurrentStation) {
                    mLightButton.setVisibility(View.GONE);
                } else {
                    mLightButton.setVisibility(View.VISIBLE);
                }
                if (bCanOpenDoor) {
                    if (mCallInfoModel.getCurrentDev().isSecondunlock()) {
                        mFirstDoorLayout.setVisibility(View.VISIBLE);
                        mSecondDoorLayout.setVisibility(View.VISIBLE);
                        mSecondDoorButton.setVisibility(View.VISIBLE);
                    } else {
                        mFirstDoorLayout.setVisibility(View.GONE);
                        mSecondDoorLayout.setVisibility(View.GONE);
                        mSecondDoorButton.setVisibility(View.GONE);
                    }
                    setDoorButtonVisible(View.VISIBLE);
                    LogUtil.logInfo("mDoorButton 1725 true");
                } else {
                    mFirstDoorLayout.setVisibility(View.GONE);
                    mSecondDoorLayout.setVisibility(View.GONE);
                    mSecondDoorButton.setVisibility(View.GONE);
                    setDoorButtonVisible(View.GONE);
                    LogUtil.logInfo("mDoorButton 1731 false");
                }

            } else if ("allegro".equals(CallUtils.getIpgwSystemType(mCallInfoModel))) {
                if (mCallInfoModel.getCurrentIPGWParser().getUser().isSwitchlightAuthorized()) {
                    mLightButton.setImageResource(R.drawable.ic_light);
                    if (bEnableOpenLight) {
                        mLightLayout.setVisibility(View.VISIBLE);
                        mLightLayoutSecond.setVisibility(View.VISIBLE);
                        mLightButton.setVisibility(View.VISIBLE);
                    } else {
                        mLightLayout.setVisibility(View.GONE);
                        mLightLayoutSecond.setVisibility(View.GONE);
                        mLightButton.setVisibility(View.GONE);
                    }
                    hideLightForDevice();

                    if (mCurrentStation != null) {
                        mSecondDoorButton.setImageResource(R.drawable.ic_panic_edit);
                        mFirstDoorLayout.setVisibility(View.VISIBLE);
                        mFirstDoorLayout.setVisibility(View.VISIBLE);
                        mSecondDoorButton.setVisibility(View.VISIBLE);
                    } else {
                        mFirstDoorLayout.setVisibility(View.GONE);
                        mFirstDoorLayout.setVisibility(View.GONE);
                        mSecondDoorButton.setVisibility(View.GONE);
                    }
                } else {
                    mLightLayout.setVisibility(View.GONE);
                    mLightLayoutSecond.setVisibility(View.GONE);
                    mLightButton.setVisibility(View.GONE);
                    mFirstDoorLayout.setVisibility(View.GONE);
                    mFirstDoorLayout.setVisibility(View.GONE);
                    mSecondDoorButton.setVisibility(View.GONE);
                }
            } else if ("GlobalIP".equals(CallUtils.getIpgwSystemType(mCallInfoModel))) {
                if (null != mCallInfoModel) {
                    if ((mCallInfoModel.getCurrentIPGWParser().getProgramButton()).equals("255")) {
                        mLightLayout.setVisibility(View.GONE);
                        mLightLayoutSecond.setVisibility(View.GONE);
                        mLightButton.setVisibility(View.GONE);
                        mFirstDoorLayout.setVisibility(View.GONE);
                        mSecondDoorLayout.setVisibility(View.GONE);
                        mSecondDoorButton.setVisibility(View.GONE);
                        LogUtil.logInfo("mSecondDoor 1790 false");
                    }
                    if ((mCallInfoModel.getCurrentIPGWParser().getProgramButton()).equals("0")) {
                        mLightLayout.setVisibility(View.GONE);
                        mLightLayoutSecond.setVisibility(View.GONE);
                        mLightButton.setVisibility(View.GONE);
                        if (mCallInfoModel.getCurrentIPGWParser().getUser().isOpenDoorAuthorized()) {
                            mFirstDoorLayout.setVisibility(View.VISIBLE);
                            mSecondDoorLayout.setVisibility(View.VISIBLE);
                            mSecondDoorButton.setVisibility(View.VISIBLE);
                        } else {
                            mFirstDoorLayout.setVisibility(View.GONE);
                            mSecondDoorLayout.setVisibility(View.GONE);
                            mSecondDoorButton.setVisibility(View.GONE);
                            LogUtil.logInfo("mSecondDoor 1812 false");
                        }
                    } else {
                        mFirstDoorLayout.setVisibility(View.GONE);
                        mSecondDoorLayout.setVisibility(View.GONE);
                        mSecondDoorButton.setVisibility(View.GONE);
                        LogUtil.logInfo("mSecondDoor 1818 false");
                    }
                    if ((mCallInfoModel.getCurrentIPGWParser().getProgramButton()).equals("1")) {
                        mFirstDoorLayout.setVisibility(View.GONE);
                        mSecondDoorLayout.setVisibility(View.GONE);
                        mSecondDoorButton.setVisibility(View.GONE);
                        LogUtil.logInfo("mSecondDoor 1824 false");
                        if (mCallInfoModel.getCurrentIPGWParser().getUser().isSwitchlightAuthorized()) {
                            mLightButton.setImageResource(R.drawable.ic_light);
                            mLightLayout.setVisibility(View.VISIBLE);
                            mLightLayoutSecond.setVisibility(View.VISIBLE);
                            mLightButton.setVisibility(View.VISIBLE);
                        } else {
                            mLightLayout.setVisibility(View.GONE);
                            mLightLayoutSecond.setVisibility(View.GONE);
                            mLightButton.setVisibility(View.GONE);
                        }
                    }
                    if (mCallInfoModel.getCurrentIPGWParser().getUser().isOpenDoorAuthorized()) {
                        setDoorButtonVisible(View.VISIBLE);
                        LogUtil.logInfo("mDoorButton 1827 true");
                    } else {
                        setDoorButtonVisible(View.GONE);
                        LogUtil.logInfo("mDoorButton 1833 false");
                    }
                }
            }
            // Only device types 12, 1 and 7 keep the slide; for every other type it is hidden
            // whatever the checks above decided.
            int deviceType = mCallInfoModel.mDeviceType;
            if (deviceType == 12 || deviceType == 1 || deviceType == 7) {
                if ("GlobalIP".equals(CallUtils.getIpgwSystemType(mCallInfoModel))) {
                    // When the core has no current call, the first call in its list is examined
                    // instead.
                    if (null != currentCall) {
                    } else {
                        currentCall = lc.getCalls()[0];
                    }
                    if (null != currentCall) {
                        Address remoteAddress = currentCall.getRemoteAddress();
                        String LoginCodeAndDomainCode = remoteAddress.asStringUriOnly();
                        // Takes the first two characters of the remote user part: "sip:7612345@gw"
                        // splits to "sip:7612345", then "7612345", then "76". Any prefix other
                        // than the three listed hides every door and light control.
                        String DomainCode = LoginCodeAndDomainCode.split("@")[0].split(":")[1].substring(0, 2);
                        if (!DomainCode.equals("76") && !DomainCode.equals("74") && !DomainCode.equals("73")) {
                            mFirstDoorLayout.setVisibility(View.GONE);
                            mSecondDoorLayout.setVisibility(View.GONE);
                            mSecondDoorButton.setVisibility(View.GONE);
                            mLightLayout.setVisibility(View.GONE);
                            mLightLayoutSecond.setVisibility(View.GONE);
                            mLightButton.setVisibility(View.GONE);
                            setDoorButtonVisible(View.GONE);
                            LogUtil.logInfo("mDoorButton 1869 false");
                        }
                    }
                } else {
                    // Outside GlobalIP the slide needs both the ACL entry and canOpenDoor.
                    if (bEnableOpenDoor && bCanOpenDoor) {
                        setDoorButtonVisible(View.VISIBLE);
                        LogUtil.logInfo("mDoorButton 1849 true");
                    } else {
                        setDoorButtonVisible(View.GONE);
                        LogUtil.logInfo("mDoorButton 1852 false");
                    }
                }
            } else {
                setDoorButtonVisible(View.GONE);
                LogUtil.logInfo("mDoorButton 1841 false");
            }
        } else {
            Call trackedCall = mCurrentCall;
            Logger.log(TAG, "Call.State = " + (trackedCall != null ? trackedCall.getState() : null));
        }
    }

    /**
     * Matches by address only; it returns false for a null or empty device list or when no device
     * is tracked.
     */
    private boolean isExistInDevices(ConfigParser parser) {
        Logger.log("isExistInDevices", "START");
        List<AdapterDev> devices = parser.getDevices();
        if (devices != null && !devices.isEmpty()) {
            AdapterDev currentDevice = mCurrentDevice;
            if (currentDevice == null) {
                Logger.log("isExistInDevices", "currentDevice == null");
                return false;
            }
            Logger.log("isExistInDevices", "currentDevice:" + currentDevice.toString());
            for (AdapterDev device : devices) {
                Logger.log("isExistInDevices", "device:" + device.toString());
                if (device.getAddress().equals(currentDevice.getAddress())) {
                    Logger.log("isExistInDevices", "this have same device");
                    return true;
                }
            }
            return false;
        }
        Logger.log("isExistInDevices", "devices == null || devices.isEmpty()");
        return false;
    }

    /**
     * Returns false without a model or parser. A device missing from the gateway's list may be
     * opened only when the sub-type is exactly "panel", and a listed device needs the user's
     * open-door right.
     */
    private boolean canOpenDoor() {
        CallInfoModel callInfoModel = mCallInfoModel;
        if (callInfoModel == null) {
            return false;
        }
        ConfigParser parser = callInfoModel.getCurrentIPGWParser();
        if (parser == null) {
            return false;
        }
        String subType = parser.getSubType();
        boolean isPanel = !TextUtils.isEmpty(subType) && subType.equals("panel");
        // 当前设备不在设备列表中时, 只有面板可以开门
        if (!isExistInDevices(parser)) {
            return isPanel;
        }
        if (parser.getUser() != null) {
            return parser.getUser().isOpenDoorAuthorized();
        }
        return false;
    }

    private void acceptCall(Core lc) {
        // The first call in the core's list is the one answered and becomes the tracked call; the
        // speaker is turned on right after accepting.
        final Call call = lc.getCalls()[0];
        mCurrentCall = call;
        LinphoneManager.getInstance().acceptCall(call);
        LinphoneManager.getInstance().enableSpeaker(true);
    }

    private void updateScrollButtons() {
        // Any positive camera count shows both arrows and opens the scroll gate; zero hides them
        // and closes it.
        boolean scrollable = mStationCount > 0;
        if (scrollable) {
            mPrevButton.setVisibility(View.VISIBLE);
            mNextButton.setVisibility(View.VISIBLE);

            mIsButtonsVisible = true;
        } else {
            mPrevButton.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);

            mIsButtonsVisible = false;
        }
    }

    private void updateLayoutVisibility() {
        // The spacer layouts appear only between two visible buttons: the door spacers need both
        // the microphone and the second door, and the light spacers need the light plus either of
        // those two.
        if (mMicButton.getVisibility() == View.VISIBLE && mSecondDoorButton.getVisibility() == View.VISIBLE) {
            mFirstDoorLayout.setVisibility(View.VISIBLE);
            mSecondDoorLayout.setVisibility(View.VISIBLE);
        } else {
            mFirstDoorLayout.setVisibility(View.GONE);
            mSecondDoorLayout.setVisibility(View.GONE);
        }

        if (mSecondDoorButton.getVisibility() == View.VISIBLE && mLightButton.getVisibility() == View.VISIBLE
                || mMicButton.getVisibility() == View.VISIBLE && mLightButton.getVisibility() == View.VISIBLE) {
            mLightLayout.setVisibility(View.VISIBLE);
            mLightLayoutSecond.setVisibility(View.VISIBLE);
        } else {
            mLightLayout.setVisibility(View.GONE);
            mLightLayoutSecond.setVisibility(View.GONE);
        }

        if (mSlideUnlockView.getVisibility() == View.GONE) {
            // With both the slide and the answer button gone, the hang-up button is centred;
            // removeRule exists only from API 17, so older devices just add the centring rule on
            // top of the existing ones.
            if (mCallLayout.getVisibility() == View.GONE) { // 接听按钮不可见时,将挂机按钮置于水平居中.
                RelativeLayout.LayoutParams hangupLayoutParams = (RelativeLayout.LayoutParams) mHangupLayout
                        .getLayoutParams();
                if (Build.VERSION.SDK_INT >= 17) {
                    hangupLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                hangupLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mHangupLayout.setLayoutParams(hangupLayoutParams);
            }
        }

        // With both the slide and hang-up gone, the answer button is centred instead.
        if (mSlideUnlockView.getVisibility() == View.GONE) {
            if (mHangupLayout.getVisibility() == View.GONE && mCallLayout.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams callLayoutParams = (RelativeLayout.LayoutParams) mCallLayout
                        .getLayoutParams();
                callLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mCallLayout.setLayoutParams(callLayoutParams);
            }
        }
    }

    private void updateOpenDoorState() {
        // Used after switching devices: the slide follows the model's open-door support, and on
        // allegro the light follows its open-light support.
        if (mCallInfoModel.isCurrentStationSupportOpenDoor()) {
            setDoorButtonVisible(View.VISIBLE);
            LogUtil.logInfo("mDoorButton 1952 true");
        } else {
            setDoorButtonVisible(View.GONE);
            LogUtil.logInfo("mDoorButton 1956 false");
        }

        if ("allegro".equals(CallUtils.getIpgwSystemType(mCallInfoModel))) {
            if (mCallInfoModel.isCurrentStationSupportOpenLight()) {
                mLightButton.setVisibility(View.VISIBLE);
            } else {
                mLightButton.setVisibility(View.GONE);
            }
        }
    }

    private void updateMicIcon() {
        // Reads the microphone state from the core when one exists; without a core the last known
        // value is kept.
        Core lc = LinphoneManager.getCoreOrNull();
        if (lc != null) {
            mMicMuted = !lc.micEnabled();
        }
        if (mMicMuted) {
            mMicButton.setImageResource(R.drawable.ic_mic_off_colored);
        } else {
            mMicButton.setImageResource(R.drawable.ic_mic_on_colored);
        }
    }

    private void updateMuteIcon() {
        // A device without an address leaves the icons as they are.
        String da = null;
        if (mCallInfoModel.getCurrentDev() != null) {
            da = mCallInfoModel.getCurrentDev().getAddress();
        }
        if (TextUtils.isEmpty(da)) {
            return;
        }
        Call.State state = CallUtils.getCurrentCallState();
        int deviceType = mCallInfoModel.mDeviceType;
        // For device types other than 11 and 4 with a non-special address, the mute icon only
        // marks the ringing and set-up states. Without video support, and for the other devices,
        // the icon stays and the video view is hidden; nothing in this class makes the video view
        // visible again.
        if (deviceType != 11 && deviceType != 4 && !CallUtils.isSpecialDeviceAddress(da)) {
            if (mIsVideoCapable) {
                if (state == Call.State.OutgoingRinging
                        || state == Call.State.OutgoingInit
                        || state == Call.State.OutgoingProgress
                        || state == Call.State.IncomingReceived) {
                    mMuteIcon.setVisibility(View.VISIBLE);
                } else {
                    mMuteIcon.setVisibility(View.GONE);
                }
            } else {
                mMuteIcon.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.GONE);
            }
        } else {
            mMuteIcon.setVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.GONE);
        }
    }

    private void checkSecondUnlock(AdapterDev currentDevice) {
        if (currentDevice.isSecondunlock()) {

        }
    }

    private void updateSnapshotState() {
        // Long clicks on the video only reach the snapshot path when the current station supports
        // snapshots.
        boolean supportSnapshot = mCallInfoModel.isCurrentStationSupportSnapshot();
        mVideoView.setLongClickable(supportSnapshot);
    }

    private void refreshDeviceName() {
        updateDeviceNameText();
    }

    private void switchDevice() {
        // The camera list belongs to the previous device, so it is cleared before the name and
        // controls are refreshed, and the call timer restarts at 120 seconds.
        mStationCount = 0;
        mStationIndex = 0;

        mCurrentDeviceName = mCurrentDevice.getName();
        updateDeviceNameText();

        checkSecondUnlock(mCurrentDevice);
        updateOpenDoorState();

        startCallTimer();
        updateSnapshotState();
    }

    private void updateDeviceNameText() {
        // With cameras the name gets a position suffix such as "Gate (2/4)"; the name
        // "device_Unknown", or no name at all when a gateway parser exists, falls back to
        // CallUtils.resolveCallerName.
        if (mCurrentDeviceName != null) {
            if (mStationCount > 0) {

                mDeviceNameView.setText(mCurrentDeviceName + " (" + mStationIndex + "/" + mStationCount + ")");
            } else {
                if (mCurrentDeviceName.equals("device_Unknown")) {
                    mDeviceNameView.setText(CallUtils.resolveCallerName(mCallInfoModel, mDeviceListener));
                } else {
                    mDeviceNameView.setText(mCurrentDeviceName);
                }
            }
        } else {
            if (mCallInfoModel.getCurrentIPGWParser() != null) {
                mDeviceNameView.setText(CallUtils.resolveCallerName(mCallInfoModel, mDeviceListener));
            }
        }
    }

    private void setViewVisible(View view, boolean isVisible) {
        // Hidden views use GONE so they take no space in the layout.
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Builds the screen and decides at once whether a call is left: with no calls the activity
        // finishes; otherwise the current call is adopted, its address resolved to a device and
        // the controls computed.
        Logger.log(TAG, "onCreateView");
        LinphoneService.instance().dismissCallNotifications();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Created here on the main thread, so every runnable and timeout posted to it later runs
        // on the UI thread.
        mHandler = new FragmentHandler(this);
        mRootView = inflater.inflate(R.layout.fragment_des_surveillant, container, false);
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Unregistered in onDestroyView.
        getActivity().registerReceiver(mScreenOffReceiver, screenStateFilter);
        mCallInfoModel = new CallInfoModel(getActivity());

        mIsVideoCapable = Version.isVideoCapable();


        Core lc = LinphoneManager.getCoreOrNull();
        if (lc != null) {
            // Sets how many seconds the core lets an incoming call ring unanswered; "0" messages
            // raise it later.
            lc.setIncTimeout(mIncomingTimeout);
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // isAllowed compares the ACL user lists against this device's own SIP user name.
        mAclsParser = new AclsParser(pref.getString("sip_username", "impossible"));

        final int state = getArguments().getInt("state");
        // A positive camera count starts at the first camera.
        mStationCount = getArguments().getInt("cameraCount");
        SharedPreferences cappref = getContext().getSharedPreferences("callinfo", Context.MODE_PRIVATE);
        // Read by startIncomingTimeout to shorten the answer countdown for a call that began
        // before this screen opened.
        mCallStartTime = cappref.getLong("callstarttime", 0);
        LogUtil.logWarning("olaf mCallStartTime = " + mCallStartTime);

        if (mStationCount != 0) {
            mStationIndex = 1;
        }
        mCoreListener = new CoreListenerStub() {
            @Override
            public void onCallStateChanged(final Core lc, final Call call, final Call.State state,
                                           final String message) {
                // Stored before anything else so the "03:" handler sees the latest state, even for
                // events that are filtered out below.
                mCallState = state;
                if (lc == null) {
                    return;
                }

                try {
                    LogUtil.logInfo(String.format(TAG + " video call :Call state changed %s", state.toString()));
                    LogUtil.logInfo(String.format(TAG + " video call :Calls length %s", lc.getCalls().length));
                    LogUtil.logInfo(String.format(TAG + " video call :call id %s", call.getCallLog().getCallId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // When the shared LinphoneManager handler consumes the event, this screen does
                // nothing more with it.
                if (LinphoneManager.getInstance().handleCallState(TAG, lc, call,
                        state)) {
                    return;
                }

                // Events for a call other than the tracked one are ignored: the call ids must
                // match ignoring case and the directions must be equal, and when either id is
                // missing the Call objects are compared instead. With no tracked call, every event
                // passes.
                if (mCurrentCall != null && mCurrentCall.getCallLog() != null && call.getCallLog() != null) {
                    String callID = mCurrentCall.getCallLog().getCallId();
                    String remoteCallId = call.getCallLog().getCallId();
                    Call.Dir dir1 = mCurrentCall.getCallLog().getDir();
                    Call.Dir dir2 = call.getCallLog().getDir();
                    if (callID == null || remoteCallId == null) {
                        LogUtil.logDebug(TAG, "abnormal callid1:" + callID + " callid2:" + remoteCallId);
                    }
                    if ((callID == null || remoteCallId == null) ? !call.equals(mCurrentCall)
                            : (!callID.equalsIgnoreCase(remoteCallId) || dir1.toInt() != dir2.toInt())) {
                        LogUtil.logInfo(TAG + "Not the same call");
                        return;
                    }
                }

                // An incoming call in early media, or a connected call whose device is still
                // unknown, becomes the tracked call; its video is bound and the answer countdown
                // starts.
                if (state == Call.State.IncomingEarlyMedia
                        || (state == Call.State.Connected && mCallInfoModel.getCurrentDev() == null)) {
                    mCurrentCall = call;
                    setVideoSurface(mVideoView);
                    // The address and device lookups run through mHandler, on the thread that
                    // created it in onCreateView.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            IsWaitingCallBack = false;
                            String address = mCurrentCall.getRemoteAddress().asStringUriOnly();
                            LogUtil.logInfo("osname setCurrentAddress482");
                            mCallInfoModel.setCurrentAddress(address, false);
                            refreshCurrentDevice();
                            if (mCurrentDevice != null) {
                                mCurrentDeviceName = mCurrentDevice.getName();
                                mIsSecondUnlock = mCurrentDevice.isSecondunlock();
                            }

                        }
                    });
                    startIncomingTimeout();
                    LogUtil.logInfo("MSG_state == Call.State.IncomingEarlyMedia");
                } else if (state == Call.State.StreamsRunning) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            IsWaitingCallBack = false;
                            String address = mCurrentCall.getRemoteAddress().asStringUriOnly();
                            LogUtil.logInfo("osname setCurrentAddress503");
                            mCallInfoModel.setCurrentAddress(address, false);
                            refreshCurrentDevice();
                            if (mCurrentDevice != null) {
                                mCurrentDeviceName = mCurrentDevice.getName();
                                mIsSecondUnlock = mCurrentDevice.isSecondunlock();
                                if (CallUtils.isExternalAddress(mCurrentDevice.getAddress())) {
                                    Core lc = LinphoneManager.getCoreOrNull();
                                    if (lc != null && !lc.micEnabled()) {
                                        sendMute(lc, false);
                                    }
                                }
                            }

                        }
                    });
                    LogUtil.logWarning("timer start by fragment call 492");
                    startTimer(120);
                    LogUtil.logInfo("MSG_StreamsRunning");
                    mHandler.sendEmptyMessage(0);
                    mHandler.removeMessages(PENDING_CALL_TIMEOUT);
                    LogUtil.logInfo("MSG_CONNECT_TIMEOUT remove msg");
                }

                // For an outgoing call the address is resolved with the flag set to true; only
                // types 11, 4 and 2 and external addresses get the 30-second timer here.
                if (state == Call.State.OutgoingEarlyMedia) {
                    mOutgoingCall = call;
                    if (mCurrentCall != null) {
                        String address = mCurrentCall.getRemoteAddress().asStringUriOnly();
                        LogUtil.logInfo("osname setCurrentAddress531");
                        mCallInfoModel.setCurrentAddress(address, true);
                        mCurrentDevice = mCallInfoModel.getCurrentDev();
                        mCurrentDeviceName = mCurrentDevice.getName();
                        mIsSecondUnlock = mCurrentDevice.isSecondunlock();
                        if (mCallInfoModel.mDeviceType == 11 ||
                                mCallInfoModel.mDeviceType == 4 ||
                                mCallInfoModel.mDeviceType == 2 || CallUtils.isExternalAddress(address)) {
                            LogUtil.logWarning("timer start by fragment call 509");
                            startTimer(30);
                            LogUtil.logInfo("MSG_State.OutgoingEarlyMedia");
                        }
                    }
                }
                // Every state change that passed the filter refreshes the controls through the
                // handler.
                updateAllButtonStatus();

                // Clearing the stored start time makes the next incoming countdown start from the
                // full 30 seconds.
                if (CallUtils.isCallEnded()) {
                    SharedPreferences callinfo = MyApp.appContext.getSharedPreferences("callinfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = callinfo.edit();
                    editor.putLong("callstarttime", 0);
                    editor.commit();
                    LogUtil.logInfo("timer set callstarttime=0");
                }

                // End, Error and an empty call list always reach the closing check; Released only
                // counts for the tracked call.
                if (state == Call.State.End || (state == Call.State.Released && call.equals(mCurrentCall))
                        || state == Call.State.Error || lc.getCallsNb() == 0) {
                    LogUtil.logDebug("FINISHING: " + state.toString() + " (" + lc.getCallsNb() + " calls)");

                    if (logOutFlag) {
                        Intent sendlevel = new Intent(getContext(), MainActivity.class);
                        sendlevel.putExtra("action_hide_level_dialog", logOutFlag);
                        getActivity().setResult(Activity.RESULT_OK, sendlevel);
                    }

                    // The screen closes only when the event is for the first call in the list or
                    // for the tracked outgoing call, or when the list is empty, so the end of a
                    // second call leaves it open. Closing sends the completed event for incoming
                    // calls ended by the user, terminates the call, finishes the activity and
                    // calls mCallback.onReady.
                    if ((lc.getCalls().length > 0 && (call == lc.getCalls()[0] ||
                            (mOutgoingCall != null && mOutgoingCall == call)))
                            || lc.getCalls().length == 0) {
                        LogUtil.logInfo("terminateCall 571");
                        if (mCurrentCall != null && mIsCallEndedByUser && mCurrentCall.getCallLog().getDir().equals(Call.Dir.Incoming)) {
                            Logger.log(TAG, "incoming call send Incoming_call_completed");
                            com.lorrovia.sdk.ubform.UbFormManager.instance.sendEvent(getActivity().getApplicationContext(), getString(R.string.Incoming_call_completed));
                        }
                        LinphoneManager.getInstance().terminateCall();
                        Activity activity = getActivity();
                        if (activity != null) {
                            LogUtil.logInfo(TAG, "finish() 532");
                            activity.finish();
                        }
                        LogUtil.logInfo(TAG, "finishAC 687");
                        mCallback.onReady();
                    }
                }
            }

            @Override
            public void onMessageReceived(Core lc, ChatRoom cr,
                                          ChatMessage message) {
                // A core is never the call, so this always returns: the text reaches handleSipMessage
                // once, through MainActivity's LinphoneMessageEvent.
                if ((Object) lc != mCurrentCall) {
                    return;
                }
                LogUtil.logInfo("Message received (ignoring):" + message.getText());
                String msg = message.getText();
                handleSipMessage(msg);

            }

            @Override
            public void onRegistrationStateChanged(final Core lc, final ProxyConfig cfg, final RegistrationState state, final String smessage) {
                // Registration changes are handed to ConfigParser on the linphone thread, with the
                // core fetched when the runnable runs.
                org.linphone.LinphoneThreads.post(new Runnable() {
                    @Override
                    public void run() {
                        ConfigParser.onRegistrationStateChanged(LinphoneManager.getCore(), cfg, state, smessage);
                    }
                });
                LogUtil.logWarning("DesSurveillantFragment ***onRegistrationStateChanged:" + smessage);
            }

        };

        // initVideoView runs before initViews and hooks the sliding panel given through
        // setSlidingPanel, so that panel must be set before this method.
        mGestureDetector = new GestureDetector(getContext(), this);
        initVideoView();

        initViews();

        // Ends the call when a countdown finishes; the listener clears itself first so it runs
        // only once, and a RuntimeException from terminateCall is ignored.
        mTimeTextView.finishListener = new TimeTextView.OnFinishListener() {
            @Override
            public void onFinish(TimeTextView textView) {
                mTimeTextView.finishListener = null;
                LogUtil.logInfo("terminateCall 632");
                try {
                    LinphoneManager.getInstance().terminateCall();
                } catch (RuntimeException e) {

                }
            }
        };

        // With no call left, the activity finishes at once and mCallback.onReady is called, so
        // setCallback must have run before.
        if (lc != null && lc.getCallsNb() == 0) {
            mCurrentCall = null;
            LogUtil.logDebug("no active call, finishing");
            LogUtil.logInfo(TAG, "finish() 598");
            getActivity().finish();
            LogUtil.logInfo(TAG, "finishAC 749");
            mCallback.onReady();
        }

        if (lc != null) {
            setVideoSurface(mVideoView);
        }

        if (lc != null && lc.getCallsNb() > 0) {
            mCurrentCall = lc.getCurrentCall();
            // Falls back to the first call in the list when the core reports no current call.
            mCurrentCall = getActiveCall(mCurrentCall, lc);
            LogUtil.logWarning("@@@come mCurrentCall " + mCurrentCall + " callid:" + mCurrentCall.getCallLog().getCallId());

            if (mCurrentCall != null) {
                // The remote URI selects the device in the model, and that device then drives the
                // button states.
                String address = mCurrentCall.getRemoteAddress().asStringUriOnly();
                LogUtil.logInfo("osname setCurrentAddress659");
                mCallInfoModel.setCurrentAddress(address, false);
                mCurrentDevice = mCallInfoModel.getCurrentDev();
                updateAllButtonStatus();
                LogUtil.logInfo("===updateAllBtnStatus start===");
                updateDoorButtons();// 设置开门按钮
                LogUtil.logInfo("===updateAllBtnStatus end===");
            }
        }

        // A state argument of -1 skips this; otherwise the current call's state is replayed
        // through the listener after a post, so the controls match a state reached before the
        // listener was added.
        if (state != -1) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Core lc = LinphoneManager.getCoreOrNull();
                    if (lc == null)
                        return;
                    Call c = lc.getCurrentCall();
                    c = getActiveCall(c, lc);
                    if (c != null) {
                        mCoreListener.onCallStateChanged(lc, c, c.getState(), "");
                    }
                }
            });
        }

        LogUtil.logWarning("current state " + CallUtils.getCurrentCallState());
        // During incoming early media, devices other than types 11, 4 and 12 are sent a countdown
        // request over the chat room.
        if (CallUtils.isCurrentCallIncomingEarlyMedia()) {
            int deviceType = mCallInfoModel.mDeviceType;
            if (deviceType != 11 && deviceType != 4 && deviceType != 12) {
                refreshChatRoom();
                if (mChatRoom != null) {
                    GatewayCommander.getInstance().sendRequestCountDown(mChatRoom.getNativePtr());
                }
            }
        }

        if (CallUtils.isCurrentCallIncomingEarlyMedia()) {
            // A call already ringing when the screen opens gets the answer countdown, shortened by
            // the time already elapsed.
            startIncomingTimeout();
            LogUtil.logInfo("MSG_Utils.isIncomingEarlyMedia");
        }
        if (CallUtils.isCurrentCallOutgoing()) {
            // Outgoing calls read the "setting_surveillance_mute" preference, true when unset, and
            // apply it to device types 5, 1 and 7 through the gateway.
            boolean isMute = org.linphone.LinphoneSettings.getInstance().getConfig().getBool("app", "setting_surveillance_mute", true);
            int devType = mCallInfoModel.mDeviceType;
            if (devType == 5 || devType == 1 || devType == 7) {
                sendMute(lc, isMute);
            }
        }

        updateMuteIcon();
        CallUtils.enableMenuKey(getActivity());
        return mRootView;
    }

    private Call getActiveCall(Call c, Core lc) {
        // Returns c unchanged when it is set or when the core has no calls, so the result can
        // still be null.
        if (c == null && lc.getCalls().length > 0) {
            c = lc.getCalls()[0];
        }
        return c;
    }

    private void refreshCurrentDevice() {
        mCurrentDevice = mCallInfoModel.getCurrentDev();
        queryDeviceExists();
    }


    private void hideLightForDevice() {
        if (CallUtils.isExternalAddress(mCallInfoModel.getCurrentDev().getAddress())) {
            mLightLayout.setVisibility(View.GONE);
            mLightLayoutSecond.setVisibility(View.GONE);
            mLightButton.setVisibility(View.GONE);
        }
    }

    private void refreshChatRoom() {
        // Leaves mChatRoom as it was when there is no core or no call. The room is looked up from
        // the full remote address and kept while its peer's URI equals the call's URI, so a call
        // to another peer picks a new room.
        mCore = LinphoneManager.getCoreOrNull();
        if (mCore == null) {
            return;
        }
        Call call = getActiveCall(mCore.getCurrentCall(), mCore);
        if (call == null) {
            return;
        }
        String remoteAddress = call.getRemoteAddress().asStringUriOnly();

        if (mChatRoom == null) {
            mChatRoom = mCore.getChatRoomFromUri(call.getRemoteAddress().asString());
        }

        String currentRemote = mChatRoom.getPeerAddress().asStringUriOnly();
        LogUtil.logInfo("Remote " + remoteAddress + " current " + currentRemote);
        if (!currentRemote.equals(remoteAddress)) {
            mChatRoom = mCore.getChatRoomFromUri(call.getRemoteAddress().asString());
        }
    }

    private void initViews() {
        mEventLayout = (RelativeLayout) mRootView.findViewById(R.id.event);
        // In portrait, onActivityCreated replaces this listener.
        mEventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通知界面索销.
                ((LifecycleListener) getActivity()).onClosed();
            }
        });
        mUnlockSuccessLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_unlock_success); // 开锁成功背景
        mUnlockIcon = (ImageView) mRootView.findViewById(R.id.icon_unlock);
        mUnlockIcon.setImageResource(R.drawable.ic_unlock_success);
        // The success icon's drawable is an AnimationDrawable that onUnlockSuccess starts later.
        mUnlockAnimation = (AnimationDrawable) mUnlockIcon.getDrawable();

        mCallIcon = (ImageView) mRootView.findViewById(R.id.icon_call);
        mSlideUnlockView = (SlideUnlockView) mRootView.findViewById(R.id.slide_unlock_sv);
        mSlideUnlockView.setOnUnLockListener(new SlideUnlockView.OnUnLockListener() {
            @Override
            public void onPress() {
            }

            @Override
            public void onUnlock(boolean isUnlocked) {
                // On GlobalIP the unlock waits for a gateway reply: the slide is disabled, the
                // request id stored and a five-second timeout posted. On the other systems the
                // first-door command is sent and success is shown at once.
                if (isUnlocked) {
                    // The slider springs back at once so it can be used again.
                    mSlideUnlockView.reset();
                    mIsCallEndedByUser = true;
                    refreshChatRoom();

                    if ("GlobalIP".equals(CallUtils.getIpgwSystemType(mCallInfoModel))) {
                        LogUtil.logWarning("***JNIlResult", "core" + mCore.getNativePtr() + "localid :" + mCallInfoModel.getCurrentIPGWParser().getlocalid() + "SipDomain  :" + mCallInfoModel.getCurrentIPGWParser().getSipDomain());
                        mLastRequestId = GatewayCommander.getInstance().sendGlobalipUnlock(
                                mCore.getNativePtr(),
                                mCallInfoModel.getCurrentIPGWParser().getlocalid(),
                                mCallInfoModel.getCurrentIPGWParser().getSipDomain(),
                                mCallInfoModel.getdstAddrString(), 0);
                        // The stored id is compared with the seq of the gateway's unlock reply in
                        // handleSipMessage.
                        mPendingRequests.put(PENDING_MAIN_OPEN, mLastRequestId);
                        mSlideUnlockView.setEnabled(false);
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(PENDING_MAIN_OPEN,
                                    PENDING_REQUESTS_TIMEOUT);

                        }
                    } else {
                        if (mChatRoom == null) {
                            LogUtil.logInfo("chatRoom is null");
                            return;
                        }
                        // The returned id is kept, but no reply is awaited on these systems.
                        mLastRequestId = GatewayCommander.getInstance().sendUnlockFirstDoor(mChatRoom.getNativePtr());

                        onUnlockSuccess();
                    }
                }
            }

            @Override
            public void onRelease() {
            }
        });
        // 上一个和下一个按钮控件初始化
        mPrevButton = (ImageButton) mRootView.findViewById(R.id.prev_button);
        mPrevButton.setOnClickListener(this);
        // The arrows start INVISIBLE so they keep their space; updateScrollButtons later switches
        // them to VISIBLE or GONE.
        mPrevButton.setVisibility(View.INVISIBLE);
        mNextButton = (ImageButton) mRootView.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(this);
        mNextButton.setVisibility(View.INVISIBLE);
        mLightLayout = mRootView.findViewById(R.id.layout_buttons_first_light);
        mLightLayoutSecond = mRootView.findViewById(R.id.layout_buttons_second_light);
        mFirstDoorLayout = mRootView.findViewById(R.id.layout_buttons_first_door);
        mSecondDoorLayout = mRootView.findViewById(R.id.layout_buttons_second_door);
        mLightButton = (ImageView) mRootView.findViewById(R.id.btn_int_light);
        mLightButton.setOnClickListener(this);
        mSecondDoorButton = (ImageView) mRootView.findViewById(R.id.btn_open_second_door);
        mSecondDoorButton.setOnClickListener(this);

        mCallLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_call);
        mCallLayout.setOnClickListener(this);

        mHangupLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_hangup);
        mHangupLayout.setOnClickListener(this);
        mMicButton = (ImageView) mRootView.findViewById(R.id.btn_toggle_mic);
        mMicButton.setOnClickListener(this);

        TextView topBarText = (TextView) mRootView.findViewById(R.id.text_topbar);
        mTimeTextView = (TimeTextView) mRootView.findViewById(R.id.time);
        // setDeviceNameView must be called before onCreateView; mDeviceNameView is only assigned there.
        mDeviceNameView.setText(CallUtils.resolveCallerName(mCallInfoModel, mDeviceListener));
        // Until updateAllButtonStatus runs, only the answer button is shown.
        setViewVisible(mMicButton, false);
        setViewVisible(mHangupLayout, false);
        setViewVisible(mSlideUnlockView, false);
        hideDoorIcon();
        setViewVisible(mLightButton, false);
        LogUtil.logInfo("mDoorButton 1231 false");
        setViewVisible(mSecondDoorButton, false);
        setViewVisible(mCallLayout, true);
        mDoorIcon = (ImageView) mRootView.findViewById(R.id.icon_door);
        mDoorIcon.setImageResource(R.drawable.ic_door_unlocking_animation_reseverd);
        // The door icon's drawable is an AnimationDrawable that showDoorIcon starts and
        // hideDoorIcon stops.
        mDoorAnimation = (AnimationDrawable) mDoorIcon.getDrawable();
        mMuteIcon = (ImageView) mRootView.findViewById(R.id.icon_mute);
    }

    private void initVideoView() {
        mVideoView = (TextureView) mRootView.findViewById(R.id.v_video);
        if (mSlidingPanel != null) {
            mSlidingPanel.setSlidingPanelTouchView(mVideoView);
        }

        mIsGestureEnabled = ActivityUtil.isTablet(getActivity());
        if (mIsGestureEnabled) {
            // tablet
            mVideoView.setClickable(true);
            // On tablets every touch goes straight to the gesture detector and is consumed, so the
            // view's own click and long-click handling does not run.
            mVideoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Logger.log(TAG, "event:" + event.getAction());
                    mGestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        }

        resetZoom();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides the event bar and uses the alternate slide background; portrait shows
        // the bar, though setEventVisible may hide it again for GlobalIP gateway devices.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mSlideUnlockView.setSlideUnlockBackground(R.drawable.bg_slide_unlock_2);
            mEventLayout.setVisibility(View.INVISIBLE);
        } else {
            mSlideUnlockView.setSlideUnlockBackground(R.drawable.bg_slide_unlock);
            mEventLayout.setVisibility(View.VISIBLE);
            if (mCurrentDevice != null)
                setEventVisible();
        }

        Handler handler = new Handler();
        // The native video window is re-bound to the core 100 ms later, and the step is skipped if
        // the core is gone by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LinphoneManager.getCoreOrNull() != null) {
                    LogUtil.logInfo("setNativeVideoWindowId getLc onConfigurationChanged " + String.valueOf(mVideoView));
                    LinphoneManager.getCore().setNativeVideoWindowId(mVideoView);
                }
            }
        }, 100L);
    }

    @Override
    public boolean onVideoTouch(MotionEvent event) {
        // Lifting the finger resets the swipe latch, so the next swipe can switch cameras again.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mIsScrolling = false;
        }

        if (LinphoneManager.getCoreOrNull() != null) {
            Core lc = LinphoneManager.getCore();
            Call call = lc.getCurrentCall();
            // Gestures are handled only while the current call has video enabled or the first call
            // is in incoming early media.
            if (call != null && call.getCurrentParams().copy().videoEnabled()
                    || lc.getCallsNb() > 0 && lc.getCalls()[0].getState() == Call.State.IncomingEarlyMedia) {
                return mGestureDetector.onTouchEvent(event);
            }
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent arg0) {
        // 双击视频画面时的动作.
        if (mZoomScale == 1.0f) {
            // For a 1080 by 1920 view, 1920 / 810 is about 2.37 and 1080 / 1440 is 0.75, so the
            // scale becomes 2.37. A second double tap resets it to 1 and centres the offsets.
            mZoomScale = Math.max(mVideoView.getHeight() / (float) (mVideoView.getWidth() * 3 / 4),
                    (float) mVideoView.getWidth() / (mVideoView.getHeight() * 3 / 4)); // zoom level (2.0 = 2x, 4.0 = 4x, ...)
        } else {
            resetZoom();
        }

        Core lc = LinphoneManager.getCoreOrNull();
        if (lc != null) {
            Call call = null;
            // The zoom applies to the current call, or to the first call when there is none.
            if (lc.getCurrentCall() != null) {
                call = lc.getCurrentCall();
            } else if (lc != null && lc.getCallsNb() > 0) {
                call = lc.getCalls()[0];
            }
            if (call != null) {
                call.zoom(mZoomScale, mZoomOffsetX, mZoomOffsetY);
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
        // 视频长按事件, 进行抓屏.
        if (mIsGestureEnabled)
            onLongPressSnapshot();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveLinphoneMessageEvent(LinphoneMessageEvent event) {
        // EventBus delivers gateway text here on the main thread.
        handleSipMessage(event.message);
    }

    private void handleSipMessage(String message) {
        // "c:N" sets the camera count and jumps to camera 1: "c:4" shows "Name (1/4)" and the
        // scroll arrows.
        if (message.startsWith("c:")) {
            int index = message.indexOf(":");
            if (index > 0) {
                mStationCount = Integer.parseInt(message.substring(index + 1));
                mStationIndex = 1;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateDeviceNameText();
                        updateScrollButtons();
                    }
                });
            }
        } else if (message.startsWith("31:")) {
            // A "31:" message ends the snapshot lock early and cancels its five-second fallback.
            mCanSnapshot = true;
            mHandler.removeCallbacks(mEnableScrollRunnable);
        } else if (message.equals("0")) {
            // "0" extends ringing until the user answers: another 30-second countdown, 30 more
            // seconds of core incoming timeout and a restarted ringtone.
            if (!mIsConnectTimeoutSet) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mIsTimerRunning = false;
                        LogUtil.logWarning("timer start by fragment call 707");
                        startTimer(30);
                        LogUtil.logInfo("MSG_TEXT_NEW_CALL");
                        mIncomingTimeout += 30;
                        Core lc = LinphoneManager.getCoreOrNull();
                        if (lc != null) {
                            LinphoneManager.getInstance().stopRinging();
                            LinphoneManager.getInstance().startRinging();
                            lc.setIncTimeout(mIncomingTimeout);
                        }
                    }
                });
            }
        } else if (message.startsWith("01:")) {
            // "01:N" restarts the countdown at N seconds, or 120 if N does not parse, unless a
            // countdown is marked as running.
            int count = 120;
            try {
                count = Integer.parseInt(message.substring(3));
            } catch (NumberFormatException e) {
                System.out.println("Could not parse " + message);
            }
            if (!mIsTimerRunning) {
                final int seconds = count;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.logWarning("timer start by fragment call 735");
                        startTimer(seconds);
                        LogUtil.logInfo("MSG_TEXT_RESET_COUNT_DOWN_PREFIX");
                    }
                });
            }
        } else if (message.startsWith("03:")) {
            // "03:N" is ignored for an incoming call that is already streaming; otherwise it
            // restarts the countdown at N, or 30 if N does not parse.
            Call.State callState = mCallState;
            if (callState != null && callState.equals(Call.State.StreamsRunning) && !mCallInfoModel.mIsCallOut) {
                return;
            }
            int count = 30;
            LogUtil.logWarning("tz \u83b7\u53d6\u5012\u8ba1\u65f6" + 30);
            try {
                count = Integer.parseInt(message.substring(3));
            } catch (NumberFormatException e) {
                System.out.println("Could not parse " + message);
            }
            if (!mIsTimerRunning) {
                final int seconds = count;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.logWarning("tz \u8fdb\u5165\u5012\u8ba1\u65f6" + seconds);
                        LogUtil.logWarning("timer start by fragment call 758");
                        startTimer(seconds);
                        LogUtil.logInfo("MSG_TEXT_RETURN_COUNT_DOWN_PREFIX");
                    }
                });
            }
        } else if (message.startsWith("6:")) {
            // "6:" reopens the scroll gate and cancels its pending reset; the number after the
            // prefix is only parsed, not used.
            try {
                Integer.parseInt(message.substring(2));
            } catch (NumberFormatException e) {
                System.out.println("Could not parse " + message);
            }
            setButtonsVisible(true);
        } else if (GatewayCommander.getInstance().parseSipMsg(message.toString()) == 1) {
            try {
                JSONObject object = new JSONObject(message);
                String cmd = object.getString("cmd");
                if (cmd.equals("unlock")) {
                    int seq = object.getInt("seq");
                    int type = object.getInt("type");
                    String dst = object.getString("dst");
                    int result = object.getInt("result");
                    // A reply counts only when it is addressed to this device's SIP user name with
                    // type 1 and its seq equals a pending unlock id; result 0 means success, 1
                    // failure, and anything else an authorisation failure.
                    if (dst.equals(mPreferences.getString("sip_username", "")) && type == 1) {
                        if (mPendingRequests.get(PENDING_MAIN_OPEN) == seq) {
                            mSlideUnlockView.setEnabled(true);
                            mHandler.removeMessages(PENDING_MAIN_OPEN);
                            if (result == 0) {
                                Logger.log(TAG, "unlock main success");
                                onUnlockSuccess();
                            } else if (result == 1) {
                                Logger.log(TAG, "unlock main fail");
                                ToastUtils.showToast(R.string.open_door_failed);
                            } else {
                                Logger.log(TAG, "unlock main auth fail");
                                ToastUtils.showToast(R.string.auth_failed);
                                Logger.log("\u9274\u6743\u5931\u8d25", "\u8d70\u7684\u8fd9\u91cc2");
                            }
                            mPendingRequests.delete(PENDING_MAIN_OPEN);
                        } else if (mPendingRequests.get(PENDING_SECOND_OPEN) == seq) {
                            // A confirmed second-door unlock stops the ringing and starts a
                            // five-second countdown marked as running, after which the finish
                            // listener ends the call.
                            mSecondDoorButton.setEnabled(true);
                            mPendingRequests.delete(PENDING_SECOND_OPEN);
                            mHandler.removeMessages(PENDING_SECOND_OPEN);
                            if (result == 0) {
                                Logger.log(TAG, "unlock second success");
                                LogUtil.logWarning("timer start by fragment call 1339");
                                startTimer(5);
                                mIsTimerRunning = true;
                                hangUpCall();
                            } else if (result == 1) {
                                Logger.log(TAG, "unlock second fail");
                                ToastUtils.showToast(R.string.open_door_failed);
                            } else {
                                Logger.log(TAG, "unlock second auth fail");
                                ToastUtils.showToast(R.string.auth_failed);
                                Logger.log("\u9274\u6743\u5931\u8d25", "\u8d70\u7684\u8fd9\u91cc3");
                            }
                        }
                    }
                } else if (cmd.equals("openlight")) {
                    object.getInt("seq");
                    int type = object.getInt("type");
                    String dst = object.getString("dst");
                    int result = object.getInt("result");
                    // The light request stores 1, not a seq, so any reply with the right dst and
                    // type is accepted while a light request is pending; its seq is read but not
                    // compared.
                    if (dst.equals(mPreferences.getString("sip_username", "")) && type == 1
                            && mPendingRequests.get(PENDING_OPEN_LIGHT) == 1) {
                        mLightButton.setEnabled(true);
                        mPendingRequests.delete(PENDING_OPEN_LIGHT);
                        mHandler.removeMessages(PENDING_OPEN_LIGHT);
                        if (result == 0) {
                            ToastUtils.showToast(R.string.open_light_success);
                        } else if (result == 1) {
                            ToastUtils.showToast(R.string.open_light_failed);
                        } else {
                            ToastUtils.showToast(R.string.auth_failed);
                            Logger.log("\u9274\u6743\u5931\u8d25", "\u8d70\u7684\u8fd9\u91cc4");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // 手指滑动视频画面时的动作.
        if (e1 == null || e2 == null) {
            return false;
        }

        // 拖动时放大比例
        if (mZoomScale > 1) {
            // While zoomed, each scroll event pans by a fixed 0.01 whatever its distance, clamped
            // to 0 to 1; ten events with the finger moving left take x from 0.5 to 0.6. The
            // vertical offset grows when distanceY is negative.
            if (distanceX > 0 && mZoomOffsetX < 1.0f) {
                mZoomOffsetX += 0.01;
            } else if (distanceX < 0 && mZoomOffsetX > 0.0f) {
                mZoomOffsetX -= 0.01;
            }

            if (distanceY < 0 && mZoomOffsetY < 1.0f) {
                mZoomOffsetY += 0.01;
            } else if (distanceY > 0 && mZoomOffsetY > 0.0f) {
                mZoomOffsetY -= 0.01;
            }

            if (mZoomOffsetX > 1.0f) {
                mZoomOffsetX = 1.0f;
            }
            if (mZoomOffsetX < 0.0f) {
                mZoomOffsetX = 0.0f;
            }

            if (mZoomOffsetY > 1.0f) {
                mZoomOffsetY = 1.0f;
            }
            if (mZoomOffsetY < 0.0f) {
                mZoomOffsetY = 0.0f;
            }

            Core lc = LinphoneManager.getCoreOrNull();

            if (lc != null) {
                Call call = null;
                if (lc.getCurrentCall() != null) {
                    call = lc.getCurrentCall();
                } else if (lc != null && lc.getCallsNb() > 0) {
                    call = lc.getCalls()[0];
                }
                if (call != null) {
                    call.zoom(mZoomScale, mZoomOffsetX, mZoomOffsetY);
                }
            }
            return true;
        } else if (!mIsScrolling) {
            // Unzoomed, a drag counts as a swipe only if it is more horizontal than vertical and
            // at least 50 pixels wide; a rightward swipe goes to the previous camera, a leftward
            // one to the next, and mIsScrolling lets each gesture switch only once.
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            if (Math.abs(dy) > Math.abs(dx))
                return false;

            dx = e2.getX() - e1.getX();
            if (Math.abs(dx) < 50)
                return false;

            if (dx > 0)
                scrollPrevStation();
            else
                scrollNextStation();

            mIsScrolling = true;
            return true;
        }
        return false;
    }

    /**
     * 上一个图(切换视频画面)
     */
    private void scrollPrevStation() {
        // Ignored while the scroll gate is closed.
        if (!mIsButtonsVisible)
            return;

        if (!mCallInfoModel.mIsCallOut) { // sip呼入或全球ip呼入.
            if (mStationCount <= 1) {
                return;
            }

            // With 4 cameras, index 1 decrements to 0 and wraps to 4; one camera or none does
            // nothing.
            if (--mStationIndex == 0) {
                mStationIndex = mStationCount;
            }

            sendStationSwitch(mStationIndex);
            return;
        }

        // For outgoing calls, at the first camera or without a camera list, the previous station
        // takes over, provided the model lists more than one station.
        if (!mCallInfoModel.isSupportScroll())
            return;

        if (mStationCount <= 1 || mStationIndex <= 1) {
            if (mCallInfoModel.getAllStationCount() <= 1) {
                return;
            }
            switchToPrevStation(mCallInfoModel.getPrevStation());
            return;
        }
        mStationIndex--;

        sendStationSwitch(mStationIndex);
    }

    /**
     * 下一个图(切换视频画面)
     */
    private void scrollNextStation() {
        if (!mIsButtonsVisible)
            return;

        if (!mCallInfoModel.mIsCallOut) { // sip呼入或全球ip呼入.
            if (mStationCount <= 1) {
                return;
            }

            // With 4 cameras, index 4 increments to 5 and wraps to 1.
            if (++mStationIndex > mStationCount) {
                mStationIndex = 1;
            }

            sendStationSwitch(mStationIndex);
            return;
        }

        if (!mCallInfoModel.isSupportScroll())
            return;

        // For outgoing calls, at the last camera or without a camera list, the next station takes
        // over when the model lists more than one.
        if (mStationCount <= 0 || mStationIndex >= mStationCount) {
            if (mCallInfoModel.getAllStationCount() <= 1) {
                return;
            }
            switchToStation(mCallInfoModel.getNextStation());
            return;
        }
        mStationIndex++;

        sendStationSwitch(mStationIndex);
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        // 抛视频画面时的动作
        return false;
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        // 手指按下视频画面时的动作.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
        // 按住视频画面时的动作.
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        // 单击视频画面时的动作.
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent arg0) {
        return false;
    }

    @Override
    public Buffer onFileTransferSend(ChatMessage chatMessage, Content c, int i, int i1) {
        // Returns no data for outgoing file transfers; the other ChatMessageListener callbacks
        // below do nothing.
        return null;
    }

    @Override
    public void onFileTransferProgressIndication(ChatMessage chatMessage, Content c, int i, int i1) {
    }

    @Override
    public void onFileTransferRecv(ChatMessage chatMessage, Content c, Buffer b) {
    }

    @Override
    public void onMsgStateChanged(ChatMessage chatMessage, ChatMessage.State state) {
    }

    @Override
    public void onParticipantImdnStateChanged(ChatMessage chatMessage, ParticipantImdnState state) {

    }

    private void playRingtone() {
        // Any earlier player is stopped and released first, so only one sound plays at a time.
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mMediaPlayer = MediaPlayer.create(getContext(), R.raw.door_open_failed);
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mMediaPlayer = null;
        }
    }

    private void startCallTimer() {
        // Clearing the running flag lets later countdown messages restart the timer.
        mIsTimerRunning = false;
        LogUtil.logWarning("timer start by fragment call 1839");
        startTimer(120);
    }

    private void updateAllButtonStatus() {
        // Returns once onDestroy has cleared the handler; otherwise all control updates run later
        // on the UI thread.
        if (mHandler == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Call.State state = CallUtils.getCurrentCallState();
                if (mCallInfoModel.mDeviceType == 11 ||
                        mCallInfoModel.mDeviceType == 4) {
                    mIsWaitingDevice = false;
                }

                // The back button is shown only when the device address is callable and the device
                // is among the saved devices.
                List<IDevice> devices = ConfigParser.getAllDevices();
                if (mCurrentDevice != null) {
                    setEventVisible();
                    boolean isFavorite = false;
                    for (IDevice savedDev : devices) {
                        if (mCurrentDevice.getAddress().equals(savedDev.getAddress())) {
                            isFavorite = true;
                            break;
                        }
                    }
                    if (CallUtils.isCallableAddress(mCurrentDevice.getAddress()) && isFavorite) {
                        ((GWDesSurveillantActivity) getActivity()).setBackButtonVisible(true);
                    } else {
                        ((GWDesSurveillantActivity) getActivity()).setBackButtonVisible(false);
                    }
                }

                //更新静音按钮
                updateMuteIcon();

                // An outgoing call hides the answer button and the microphone.
                if (CallUtils.isCurrentCallOutgoing()) {
                    mCallLayout.setVisibility(View.INVISIBLE);
                    setViewVisible(mMicButton, false);
                }

                // Once the call is connected, streaming or in outgoing early media, the answer
                // button goes, the slide and icons move 70 dp from the right, and hang-up moves 70
                // dp from the left. Below API 17 the hang-up params are rebuilt at 64 dp above the
                // event bar, because removeRule is not available there.
                if (state == Call.State.Connected || state == Call.State.StreamsRunning
                        || CallUtils.isCurrentCallOutgoingEarlyMedia()) {
                    Logger.log(TAG, "olaf state = " + state);
                    setViewVisible(mHangupLayout, true);
                    setViewVisible(mCallLayout, false);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSlideUnlockView.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.rightMargin = DensityUtil.dp2px(getContext(), 70);
                    mSlideUnlockView.setLayoutParams(params);
                    params = (RelativeLayout.LayoutParams) mDoorIcon.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.rightMargin = DensityUtil.dp2px(getContext(), 70);
                    params.bottomMargin = DensityUtil.dp2px(getContext(), 10) + mSlideUnlockView.getSlideUnlockBlock();
                    mDoorIcon.setLayoutParams(params);
                    params = (RelativeLayout.LayoutParams) mCallIcon.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.rightMargin = DensityUtil.dp2px(getContext(), 70);
                    mCallIcon.setLayoutParams(params);
                    params = (RelativeLayout.LayoutParams) mHangupLayout.getLayoutParams();
                    if (Build.VERSION.SDK_INT >= 17) {
                        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else {
                        int buttonWidthHeight = DensityUtil.dp2px(MyApp.appContext, 64);
                        int bottomMargin = DensityUtil.dp2px(MyApp.appContext, 10);
                        params = new RelativeLayout.LayoutParams(buttonWidthHeight, buttonWidthHeight);
                        params.bottomMargin = bottomMargin;
                        params.addRule(RelativeLayout.ABOVE, R.id.event);
                    }
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.leftMargin = DensityUtil.dp2px(getContext(), 70);
                    params.rightMargin = 0;

                    mHangupLayout.setLayoutParams(params);

                    // The microphone is offered at once for internal devices that are not doors;
                    // for the others it appears only once media streams.
                    if (mCurrentDevice != null && !CallUtils.isExternalAddress(mCurrentDevice.getAddress()) && !CallUtils.isDoorDeviceAddress(mCurrentDevice.getAddress()))
                        setViewVisible(mMicButton, true);
                    else {
                        if (state == Call.State.StreamsRunning) {
                            setViewVisible(mMicButton, true);
                        }
                    }
                } else if (CallUtils.isCurrentCallIncomingEarlyMedia()) {
                    setViewVisible(mCallLayout, true);
                    setViewVisible(mHangupLayout, true);
                    setViewVisible(mMicButton, false);
                }
                // Door controls are recomputed only while a call rings in early media, is active,
                // or is in outgoing early media.
                if (CallUtils.isCurrentCallIncomingEarlyMedia() || CallUtils.isCallActive() || CallUtils.isCurrentCallOutgoingEarlyMedia()) {
                    updateDoorButtons();// 设置开门按钮
                }
                updateMicIcon();
                updateLayoutVisibility();
                // 更新设备名称
                updateDeviceNameText();
            }
        });
    }


    /**
     * 放大值复位(双击、滑动手指时)
     */
    private void resetZoom() {
        // Unzoomed and centred; onScroll only pans once the scale exceeds 1.
        mZoomScale = 1;
        mZoomOffsetY = 0.5f;
        mZoomOffsetX = 0.5f;
    }

    /**
     * 设置滑动开锁控件及开门图标的可见性
     */
    private void setDoorButtonVisible(int mode) {
        Logger.log(TAG, "setDoorButtonVisible .. " + mode);
        // The slide and the animated door icon always appear and disappear together.
        if (View.VISIBLE == mode) {
            mSlideUnlockView.setVisibility(View.VISIBLE);
            showDoorIcon();
        } else {
            mSlideUnlockView.setVisibility(View.GONE);
            hideDoorIcon();
        }
    }

    private void setEventVisible() {
        Logger.log(TAG, "setEventVisible " + mCurrentDevice.getAddress());
        // Only GlobalIP gateway addresses hide the event bar; in every other case its visibility
        // is left unchanged.
        boolean isSeries = "GlobalIP".equals(
                CallUtils.getIpgwSystemType(mCallInfoModel))
                && CallUtils.isIpgwAddress(mCurrentDevice.getAddress());

        if (isSeries) {
            mEventLayout.setVisibility(View.INVISIBLE);
            Logger.log(TAG, "setEventVisible INVISIBLE");
        }
    }

    private static void startUnlockAnimation(View view) {
        // Grows the view fifteenfold from its centre while changing its alpha, over 1.5 s.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 15.0f, 1.0f, 15.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1500L);
        scaleAnimation.setRepeatMode(0);
        animationSet.addAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 2.0f);
        alphaAnimation.setDuration(1500L);
        alphaAnimation.setRepeatMode(0);
        animationSet.addAnimation(alphaAnimation);
        view.startAnimation(animationSet);
    }

    private void onUnlockSuccess() {
        // Stops ringing and starts a five-second countdown marked as running. The call icon bursts
        // at once, at 1.3 s the success animation replaces it, and at 3 s the slide and door icon
        // return and the success layout hides.
        LogUtil.logInfo("unlock success");
        hangUpCall();
        LogUtil.logWarning("unlock timer start by fragment call 1044");
        startTimer(5);
        mIsTimerRunning = true;
        mCallIcon.setVisibility(View.VISIBLE);
        startUnlockAnimation(mCallIcon);
        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallIcon.setVisibility(View.INVISIBLE);
                mUnlockSuccessLayout.setVisibility(View.VISIBLE);
                mUnlockAnimation.start();
            }
        }, 1300L);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setDoorButtonVisible(View.VISIBLE);
                LogUtil.logInfo("mDoorButton 1261 true");
                mUnlockSuccessLayout.setVisibility(View.GONE);
            }
        }, 3000L);
    }

    private static synchronized void releaseVideoSurface(TextureView videoSurface) {
        // Unbinds only when this view is the one currently bound, so a newer instance's surface
        // stays attached.
        if (videoSurface != sVideoSurface)
            return;

        Core lc = LinphoneManager.getCoreOrNull();
        if (lc != null) {
            lc.setNativeVideoWindowId(null);
        }
        sVideoSurface = null;
    }

    private static synchronized void setVideoSurface(TextureView videoSurface) {
        // Binding the same view twice is skipped, and the core is told only when one exists.
        if (videoSurface == sVideoSurface)
            return;

        sVideoSurface = videoSurface;
        Core lc = LinphoneManager.getCoreOrNull();
        if (lc != null) {
            lc.setNativeVideoWindowId(videoSurface);
        }
    }

    private void setButtonsVisible(boolean visible) {
        // Hiding closes the scroll gate and reopens it after five seconds, and showing cancels
        // that pending reopen; repeating the current state does nothing, so the five-second window
        // is not restarted.
        if (visible == mIsButtonsVisible)
            return;
        mIsButtonsVisible = visible;

        // 隐藏后5秒重新允许切换画面
        if (!visible) {
            if (mResetRunnable == null) {
                mResetRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mIsButtonsVisible = true;
                    }
                };
            }
            mHandler.postDelayed(mResetRunnable, 5000);
        } else if (mResetRunnable != null) {
            mHandler.removeCallbacks(mResetRunnable);
        }
    }

    private void startIncomingTimeout() {
        // The 30-second countdown loses the seconds elapsed since mCallStartTime: a call that
        // started 12 s ago gets 18, and one that started 30 s or more ago gets the full 30.
        int count = 30;
        if (mCallStartTime > 0) {
            long time = System.currentTimeMillis();
            int timePast = (int) ((time - mCallStartTime) / 1000);
            LogUtil.logWarning("timer timePast=" + timePast);
            if (timePast < 30)
                count = count - timePast;
        }
        LogUtil.logWarning("timer start by fragment call 1161");
        startTimer(count);
        LogUtil.logInfo("MSG_startIncomingCallTimeout");
    }

    /**
     * Posted to mHandler, so it runs on that handler's thread. It does nothing once onDestroy has cleared
     * mTimeTextView.
     */
    private void startTimer(final int count) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTimeTextView == null) {
                    return;
                }
                LogUtil.logWarning("timer start by fragment " + count);
                mTimeTextView.setTimes(count);
                mTimeTextView.setRun(true);
            }
        });
    }

    @Override
    public void onResume() {
        // The listener and EventBus are registered again each time the screen resumes.
        super.onResume();
        LogUtil.logWarning("@@@come to DesSurveillantFragment from to surceillant");

        // The core listener added here is removed in onPause, and the EventBus registration below is
        // undone there too.
        Core lc = LinphoneManager.getCoreOrNull();
        if (lc != null) {
            lc.addListener(mCoreListener);
        }
        // With no calls left, mCallback.onReady is called, but unlike onCreateView the activity is
        // not finished here.
        if (lc != null && lc.getCallsNb() == 0) {
            mCurrentCall = null;
            LogUtil.logDebug("no active call, finishing");
            LogUtil.logInfo(TAG, "finishAC 845");
            mCallback.onReady();
        }

        LogUtil.logWarning("olaf lc " + lc);

        if (lc != null && lc.getCallsNb() > 0) {
            mCurrentCall = lc.getCurrentCall();
            mCurrentCall = getActiveCall(mCurrentCall, lc);

            if (mCurrentCall != null) {
                LogUtil.logWarning("olaf mCurrentCall " + mCurrentCall);
                LogUtil.logWarning("olaf remote " + mCurrentCall.getRemoteAddress().asStringUriOnly());
            }
        }
        // Raised here and cleared in onPause and onDestroy.
        LinphoneService.inSurveillance = true;
        // If the core has no current call while the tracked call is still IncomingReceived, early
        // media is accepted so video can flow before the user answers.
        if (lc != null && lc.getCurrentCall() == null) {
            if (mCurrentCall != null && mCurrentCall.getState() == Call.State.IncomingReceived) {
                if (lc != null) {
                    LogUtil.logInfo("acceptEarlyMedia onResume");
                    lc.acceptEarlyMedia(mCurrentCall);
                }

            }
        }

        // 刷新控件状态
        updateAllButtonStatus();

        // onPause undoes this registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPanelStateChanged() {
        updateAllButtonStatus();
    }

    @Override
    public void onPause() {
        LinphoneService.inSurveillance = false;
        LogUtil.logWarning("@@@leave to DesSurveillantFragment");
        Logger.log(TAG, "onPause start");
        long startTime = System.currentTimeMillis();
        lastPauseTimeMillis = startTime;
        Core lc = LinphoneManager.getCoreOrNull();
        if (lc != null) {
            // While the screen is paused this listener receives no call events; onResume adds it
            // again and refreshes the controls.
            lc.removeListener(mCoreListener);
        }
        Logger.log(TAG, "onPause:" + (System.currentTimeMillis() - startTime));
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LinphoneService.inSurveillance = false;
        String tag = TAG;
        LogUtil.logInfo(tag, "onDestroy start");
        long startTime = System.currentTimeMillis();
        // The finish listener is cleared before the timer stops, so a stopped countdown cannot end
        // the call.
        if (mTimeTextView != null) {
            mTimeTextView.finishListener = null;
            LogUtil.logWarning("timer stop by fragment");
            mTimeTextView.stopTimer();
        }
        // With the view set to null, any startTimer runnable still queued returns without touching
        // it.
        mTimeTextView = null;

        if (mVideoView != null) {
            // Detaching the touch listener stops the tablet gesture path from reaching the
            // detector that is released below.
            mVideoView.setOnTouchListener(null);
            mVideoView = null;
        }

        if (mGestureDetector != null) {
            mGestureDetector.setOnDoubleTapListener(null);
            mGestureDetector = null;
        }

        if (mHandler != null) {
            // Drops pending timeouts, favourite updates and delayed animation steps.
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        LogUtil.logInfo(tag, "onDestroy:" + (System.currentTimeMillis() - startTime));
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        try {
            // unregisterReceiver throws when the receiver is not registered; any exception here is
            // logged and ignored.
            getActivity().unregisterReceiver(mScreenOffReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs before onDestroy sets mVideoView to null, so the bound surface can still be matched
        // and released.
        releaseVideoSurface(mVideoView);
        mSlidingPanel = null;
        super.onDestroyView();
    }

    public void onLongPressSnapshot() {

        LogUtil.logWarning(TAG, "OnLongClickListener");
        refreshChatRoom();
        mCore = LinphoneManager.getCoreOrNull();

        // A snapshot is allowed for a non-special device that has the screenshot right, or for an
        // address whose type prefix starts with "2" when the device is in the list.
        if (!CallUtils.isSpecialDeviceAddress(mCurrentDevice.getAddress()) && mCurrentDevice.isScreenshotAuthorized()
                || CallUtils.getTypePrefix(mCurrentDevice.getAddress()).startsWith("2") && !mCallInfoModel.mIsNotInDeviceList) {
            // GlobalIP snapshots go through the core without throttling; the others need
            // mCanSnapshot, which the five-second runnable or a "31:" reply restores.
            if ("GlobalIP".equals(CallUtils.getIpgwSystemType(mCallInfoModel))) {
                LogUtil.logWarning("***JNIlResult", "core" + mCore.getNativePtr() + "localid :" + mCallInfoModel.getdstAddrString() + "SipDomain  :" + mCallInfoModel.getCurrentIPGWParser().getSipDomain());
                mLastRequestId = GatewayCommander.getInstance().sendGlobalipSnapshot(
                        mCore.getNativePtr(),
                        mCallInfoModel.getdstAddrString(),
                        mCallInfoModel.getCurrentIPGWParser().getSipDomain());
            } else {
                if (!mCanSnapshot)
                    return;
                mHandler.postDelayed(mEnableScrollRunnable, 5000);

                if (mChatRoom == null) {
                    LogUtil.logInfo("chatRoom is null");
                    return;
                }
                mLastRequestId = GatewayCommander.getInstance().sendSnapshot(mChatRoom.getNativePtr());
                mCanSnapshot = false;
            }

            // A request id of 0 plays the door_open_failed sound.
            if (mLastRequestId == 0)
                playRingtone();
        }
    }

    private Runnable mEnableScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-enables snapshots five seconds after onLongPressSnapshot; a "31:" message removes
            // it and re-enables them earlier.
            mCanSnapshot = true;
        }
    };

    /**
     * The Sliders and CircleRelativeLayout callbacks need no action on this screen.
     */
    @Override
    public void onPress() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onSlide(boolean isUnlock) {
    }

    public static DesSurveillantFragment newInstance(int state, int cameraCount) {
        // A state of -1 skips the state replay in onCreateView, and cameraCount seeds
        // mStationCount.
        DesSurveillantFragment fragment = new DesSurveillantFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        bundle.putInt("cameraCount", cameraCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCallback(SimpleCallback callback) {
        // Must be set before onCreateView, which may call onReady when no call is left; hang-up
        // and onResume also call it without a null check.
        mCallback = callback;
    }

    public void setSlidingPanel(SlidingPanel slidingPanel) {
        // Must be set before onCreateView so initVideoView can hand it the video view;
        // onDestroyView clears it.
        mSlidingPanel = slidingPanel;
    }

    public void removeFavourite() {
        if (mCurrentDevice == null) {
            ToastUtils.showTextToast("dev null");
            return;
        }
        // The flag changes on the calling thread, the database delete runs on the pool, and the
        // handler then switches the star icon; after onDestroy the icon update is skipped.
        mCurrentDevice.setIsFavourite(false);
        ThreadPoolManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DESDeviceDAO.getInstance().deleteDevice(mCurrentDevice);
                Handler handler = mHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(PENDING_DEL_FAVOURITE);
                }
            }
        });
    }

    public void addFavourite() {
        if (mCurrentDevice == null) {
            ToastUtils.showTextToast("dev null");
            return;
        }
        // Same sequence as removeFavourite, with an insert and the filled star.
        mCurrentDevice.setIsFavourite(true);
        ThreadPoolManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DESDeviceDAO.getInstance().addDevice(mCurrentDevice);
                Handler handler = mHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(PENDING_ADD_FAVOURITE);
                }
            }
        });
    }

    private void queryDeviceExists() {
        // The existence check runs off the UI thread, and its Boolean comes back as
        // PENDING_LOAD_FAVOURITE to set the star and hasMultipleCameras.
        if (mCurrentDevice == null) {
            ToastUtils.showTextToast("dev null");
            return;
        }
        ThreadPoolManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean exists = DESDeviceDAO.getInstance().exists(
                        mCurrentDevice);
                Handler handler = mHandler;
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(
                            PENDING_LOAD_FAVOURITE, exists));
                }
            }
        });
    }

    public void setDeviceNameView(TextView view) {
        // updateDeviceNameText writes the device name and camera position into this view.
        mDeviceNameView = view;
    }

    public void showDoorIcon() {
        // Null-guarded because callers can run before initViews assigns the icon.
        if (mDoorIcon != null) {
            mDoorIcon.setVisibility(View.VISIBLE);
            mDoorAnimation.start();
        }
    }

    public void hideDoorIcon() {
        if (mDoorIcon != null) {
            mDoorIcon.setVisibility(View.INVISIBLE);
            mDoorAnimation.stop();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // In landscape the event bar is hidden; in portrait its click listener is replaced by one
        // that calls GWDesSurveillantActivity.onClosed directly.
        super.onActivityCreated(savedInstanceState);

        if (!ActivityUtil.isPortrait(getActivity())) {
            mEventLayout.setVisibility(View.INVISIBLE);
        } else {
            mEventLayout.setVisibility(View.VISIBLE);
            mEventLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 通知界面索销.
                    ((GWDesSurveillantActivity) getActivity()).onClosed();
                }
            });
        }
    }

    /**
     * Holds the ACL lists decoded from the call's IPGW-ACLS header: each line is a key, a space,
     * then space-separated user names. A key is either an operation character such as "1", or that
     * character followed by "_" and the remote user, as in "1_d9", which limits the list to calls
     * from user d9.
     */
    private static class AclsParser {
        private final String mUsername;
        private String mCurrentUser = "notinitialized";
        private final Map<String, Set<String>> mAclMap = new HashMap<>();

        AclsParser(String username) {
            mUsername = username;
        }

        boolean isAllowed(char operation) {
            // Checks the list for the current remote user first, then the general list: for remote
            // user d9 and the lines "1 u1" and "1_d9 u2", both u1 and u2 may perform operation '1'
            // and u3 may not.
            String daToCheck = mCurrentUser;
            // is restricted to current door ?
            if (daToCheck != null && daToCheck.length() > 0) {
                Set<String> s = mAclMap.get(operation + "_" + mCurrentUser);
                if (s != null && s.contains(mUsername)) {
                    return true;
                }
            }

            // or authorised generally ?
            Set<String> s = mAclMap.get(Character.toString(operation));
            return s != null && s.contains(mUsername);
        }

        /**
         * 解析ACLS
         *
         * @param currentCall
         */
        void parseAcls(Call currentCall) {
            // Parses only once: after the first call carrying the header fills the map, later
            // calls return here, so those lists and that remote user stay in force for this
            // fragment.
            if (currentCall == null || mAclMap.size() != 0) {
                return;
            }

            CallParams cp = currentCall.getRemoteParams();
            if (cp == null) {
                LogUtil.logInfo("Remote params are null, cannot parse ACLS");
                return;
            }

            String b64acls = cp.getCustomHeader("IPGW-ACLS");
            if (b64acls == null || b64acls.length() == 0) {
                LogUtil.logInfo("b64Aclsfalse");
                return;
            }
            mCurrentUser = currentCall.getRemoteAddress().getUsername();

            // The header is Base64 text; lines without a space are skipped, and a repeated key
            // replaces the earlier list.
            String acls = new String(Base64.decode(b64acls, Base64.DEFAULT));
            String[] lines = acls.split("\n");
            for (String l : lines) {
                int i = l.indexOf(' ');
                if (i == -1)
                    continue;
                String users = l.substring(i + 1);
                Set<String> list = new HashSet<>(Arrays.asList(users.split(" ")));
                mAclMap.put(l.substring(0, i), list);
            }
        }
    }

    private void sendMute(Core lc, boolean isMute) {
        // GlobalIP passes the domain and user number split from the device address, so
        // "sip:1234@gw" gives "gw" and "1234"; the other systems send only a mute flag with the
        // core pointer.
        if ("GlobalIP".equals(CallUtils.getIpgwSystemType(mCallInfoModel))) {
            if (mCurrentDevice != null) {
                WelcomeJni.getInstance().gwGlobalipSendMute(
                        lc.getNativePtr(), mCurrentDevice.getAddress().split("@")[1],
                        mCurrentDevice.getAddress().split("@")[0].split(":")[1], isMute);
            }
        } else {
            WelcomeJni.getInstance().gwamSendMute(lc.getNativePtr(),
                    isMute);
        }
    }


    @Override
    public void onClick(View view) {
        // Every button refreshes the chat room first, so commands follow the current call's peer.
        refreshChatRoom();
        switch (view.getId()) {
            case R.id.prev_button:
                scrollPrevStation();
                break;
            case R.id.next_button:
                scrollNextStation();
                break;
            case R.id.text_topbar:
                // Halves the video's current measured height.
                int currentHeight = mVideoView.getMeasuredHeight();
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) mVideoView.getLayoutParams();
                linearLayoutParams.height = currentHeight / 2;
                mVideoView.setLayoutParams(linearLayoutParams);
                break;
            case R.id.btn_open_second_door: // 开启第二道门锁.
                // GlobalIP waits for a gateway reply under PENDING_SECOND_OPEN with a five-second
                // timeout; mrange treats a return of 0 as success and closes with a five-second
                // countdown; allegro sends a relay command for the relay station.
                if ("GlobalIP".equals(CallUtils.getIpgwSystemType(mCallInfoModel))) {
                    if (mCallInfoModel != null && mCallInfoModel.getCurrentIPGWParser().getUser().isOpenDoorAuthorized()) {
                        int requestId = GatewayCommander.getInstance().sendGlobalipUnlock(
                                mCore.getNativePtr(),
                                mCallInfoModel.getCurrentIPGWParser().getlocalid(),
                                mCallInfoModel.getCurrentIPGWParser().getSipDomain(),
                                mCallInfoModel.getdstAddrString(), 1);
                        mSecondDoorButton.setEnabled(false);
                        mPendingRequests.put(PENDING_SECOND_OPEN, requestId);
                        mHandler.sendEmptyMessageDelayed(PENDING_SECOND_OPEN,
                                PENDING_REQUESTS_TIMEOUT);

                    }
                } else if ("mrange".equals(CallUtils.getIpgwSystemType(mCallInfoModel))) {
                    if (mChatRoom == null) {
                        LogUtil.logInfo("chatRoom is null");
                        break;
                    }
                    if (GatewayCommander.getInstance().sendUnlockSecondDoor(mChatRoom.getNativePtr()) == 0) {
                        LogUtil.logWarning("timer start by fragment call 1351");
                        startTimer(5);
                        mIsTimerRunning = true;
                        hangUpCall();
                    }
                } else if ("allegro".equals(CallUtils.getIpgwSystemType(mCallInfoModel))) {
                    if (mCurrentStation != null) {
                        if (mChatRoom == null) {
                            LogUtil.logInfo("chatRoom is null");
                            break;
                        }
                        GatewayCommander.getInstance().sendRelay(mChatRoom.getNativePtr(), mCurrentStation.getAddress());
                    }
                }
                break;

            case R.id.rl_call:
                // 接听电话
                Logger.log("qmv", "点击了rl_call------1====>" + CallUtils.isCurrentCallIncomingEarlyMedia());
                // The five-second connect timeout is armed before accepting, and StreamsRunning
                // removes it; mIsConnectTimeoutSet stops later "0" messages from extending the
                // ringing.
                if (CallUtils.isCurrentCallIncomingEarlyMedia()) {
                    mIsConnectTimeoutSet = true;
                    mHandler.sendEmptyMessageDelayed(PENDING_CALL_TIMEOUT, 5000L);
                    LogUtil.logInfo("MSG_CONNECT_TIMEOUT send delayed 5000");
                    acceptCall(LinphoneManager.getCore());
                }
                break;
            // Stops the countdown, tells the callback the screen is done, marks the end as made by
            // the user, and terminates the first call.
            case R.id.rl_hangup:
                // 挂断电话.
                if (mTimeTextView != null) {
                    LogUtil.logWarning("timer stop by fragment");
                    mTimeTextView.stopTimer();
                }
                LogUtil.logInfo(TAG, "finishAC 1262");
                mCallback.onReady();
                LogUtil.logInfo("terminateCall 1430");
                mIsCallEndedByUser = true;
                terminateCurrentCall(LinphoneManager.getCoreOrNull());
                break;
            case R.id.btn_toggle_mic:
                // 静音
                Core lc = LinphoneManager.getCoreOrNull();
                // The mute is sent through the gateway based on the core's current microphone
                // state, and the icon is re-read from the core afterwards.
                if (!lc.micEnabled()) {
                    sendMute(lc, false);
                } else {
                    sendMute(lc, true);
                }
                updateMicIcon();

                break;
            // mrange switches the relay station's relay; allegro opens the light when the user may
            // switch it and otherwise falls back to the relay; GlobalIP disables the button until
            // a reply or the five-second timeout.
            case R.id.btn_int_light:
                // 开启or关闭灯
                if ("mrange".equals(CallUtils.getIpgwSystemType(mCallInfoModel))) {
                    if (mCurrentStation != null) {
                        if (mChatRoom == null) {
                            LogUtil.logInfo("chatRoom is null");
                            break;
                        }
                        mLastRequestId = GatewayCommander.getInstance().sendRelay(mChatRoom.getNativePtr(), mCurrentStation.getAddress());
                    }
                } else if ("allegro".equals(CallUtils.getIpgwSystemType(mCallInfoModel))) {
                    if (mChatRoom == null) {
                        LogUtil.logInfo("chatRoom is null");
                        break;
                    }
                    if (mCallInfoModel.getCurrentIPGWParser().getUser().isSwitchlightAuthorized()) {
                        mLastRequestId = GatewayCommander.getInstance().sendAllegroOpenLight(mChatRoom.getNativePtr());
                    } else {
                        if (mCurrentStation != null) {
                            mLastRequestId = GatewayCommander.getInstance().sendRelay(mChatRoom.getNativePtr(), mCurrentStation.getAddress());
                        }
                    }
                } else if ("GlobalIP".equals(CallUtils.getIpgwSystemType(mCallInfoModel))) {
                    mLastRequestId = GatewayCommander.getInstance().sendGlobalipOpenLight(
                            mCore.getNativePtr(), mCallInfoModel.getCurrentIPGWParser().getlocalid(), mCallInfoModel.getCurrentIPGWParser().getSipDomain());
                    mLightButton.setEnabled(false);
                    mPendingRequests.put(PENDING_OPEN_LIGHT, 1);
                    mHandler.sendEmptyMessageDelayed(PENDING_OPEN_LIGHT,
                            PENDING_REQUESTS_TIMEOUT);
                }
                break;
            default:
                break;
        }
    }
}
