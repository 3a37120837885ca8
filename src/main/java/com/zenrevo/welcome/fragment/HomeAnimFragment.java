/*
 * Runs the home screen: it plays a chain of Lottie asset animations, shows a greeting with the
 * alarm count, and lets the user ask a paired device for a QR code. onCreateView wires the views,
 * starts the animation, builds the AlarmPresenter and the auth broadcast receiver, and registers
 * with EventBus. onResume registers the receiver and asks the presenter for the alarm count, which
 * comes back through onIntValue. That callback updates the title and the events card and swaps the
 * second animation. The QR flow runs from onClick through showDeviceChoice and connectDevice, and
 * the pendingQrRequest, timedOut and waitingConnect flags decide which of the RPC error, the
 * EventBus result, the network event or the 15-second timer reports the outcome.
 */
package com.zenrevo.welcome.fragment;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.HomeActivity;
import com.zenrevo.welcome.adaption.bean.DESPairedBean;
import com.zenrevo.welcome.adaption.bean.QREventBean;
import com.zenrevo.welcome.adaption.bean.QRIsShowBean;
import com.zenrevo.welcome.adaption.bean.QRPwdResponse;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.callback.ConnectionProvider;
import com.zenrevo.welcome.callback.IntListener;
import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.k.model.NameFlagHolder;
import com.zenrevo.welcome.core.model.RefreshAlarmCountEvent;
import com.zenrevo.welcome.presenter.AlarmPresenter;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.customview.AnimLineCircleView;
import com.zenrevo.welcome.customview.EventsView;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.device.AuthorizationRpc;
import com.zenrevo.welcome.device.QRConfig;
import com.zenrevo.welcome.dialog.QrCodeFragment;
import com.zenrevo.welcome.model.NetworkInfoHolder;
import com.zenrevo.welcome.util2.DelayedTimer;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.util.ui.ShareUtils;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.result.DataResult;
import com.zenrevo.welcome.xmpp.result.StringListHolder;
import com.airbnb.lottie.Cancellable;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.abb.PortalManager;

/**
 * the animation home page, the animation is json.
 */
public class HomeAnimFragment extends Fragment implements IntListener, View.OnClickListener {
    private static final String TAG = HomeAnimFragment.class.getSimpleName();
    /**
     * Used only as the log tag for the license and remote device list messages.
     */
    private static final String LICENSE_RELATED_FUNCTIONS = "License相关功能";
    /**
     * Four decorative circle views; onCreateView hides them and cancels their animations right
     * after inflating.
     */
    private AnimLineCircleView lineCircle1, lineCircle2, lineCircle3, lineCircle4;

    /**
     * Needs the four views assigned by onCreateView, so it may only run between onCreateView and
     * the end of onDestroyView.
     */
    private void stopLineCircles() {
        lineCircle1.cancelAnimations();
        lineCircle2.cancelAnimations();
        lineCircle3.cancelAnimations();
        lineCircle4.cancelAnimations();
    }

    private TextView nameText, greetingText, countText,
            hintText;

    private EventsView eventsView;
    /**
     * True when the activity layout has its own cardview_events view; onIntValue changes
     * eventsView's visibility only while this is true.
     */
    private boolean hasEventsView;
    /**
     * Built in initPresenter with this fragment as its IntListener, so alarm counts it loads
     * arrive in onIntValue.
     */
    private AlarmPresenter homePresenter;
    /**
     * The host activity, checked in onAttach and set again in onCreateView; onDestroyView clears
     * it.
     */
    private ConnectionProvider xmppHost;
    private BroadcastReceiver authReceiver;
    private IntentFilter authFilter;
    /**
     * Default shared preferences, set in onCreateView; checkGatewayPair reads them and
     * requestRemoteCctv passes them on, so both need onCreateView to have run.
     */
    private SharedPreferences prefs;
    private String friendlyName;

    /**
     * Last count given to onIntValue; updateTitle picks its wording from it.
     */
    private int alarmCount;
    /**
     * Grows with each playNextAnim call; taken modulo animFiles.length it picks the next file.
     */
    private int animIndex;
    private DelayedTimer connectTimer;
    /**
     * True once the outcome of a QR request has been shown or settled, which keeps
     * onConnectTimeout from showing a second failure toast.
     */
    private boolean timedOut = false;
    /**
     * True from connectDevice until the first network event or an RPC error, so onNetworkEvent
     * acts on at most one event per request.
     */
    private boolean waitingConnect = false;
    private KProgressHUD progressHud;
    private TextView qrUnlockView;
    /**
     * Set by connectDevice; onReceiveCreatPwdMethod ignores QREventBean events unless it is true.
     */
    boolean pendingQrRequest = false;
    LottieAnimationView lottieView;
    /**
     * Played in order, with the last entry looping; onIntValue replaces entry 1 with a different
     * asset depending on whether there are alarms.
     */
    private final String[] animFiles = {"houseshows.json", "keymotion.json"};
    /**
     * Handle of the composition load that is in progress; onAnimationEnd cancels it before
     * starting the next load.
     */
    private Cancellable animator;

    /**
     * With no paired devices it does nothing. With two or more it shows a dialog of
     * "name(shortUuid)" entries, and the chosen index goes to onDeviceChosen. With exactly one it
     * connects straight away.
     */
    private void showDeviceChoice() {
        List<DESPairedBean> pairedDeviceList = QRConfig.getPairedDevices();
        if (pairedDeviceList == null || pairedDeviceList.isEmpty()) {
            return;
        }
        if (pairedDeviceList != null && pairedDeviceList.size() > 1) {
            String[] deviceNames = new String[pairedDeviceList.size()];
            for (int i = 0; i < pairedDeviceList.size(); i++) {
                deviceNames[i] = pairedDeviceList.get(i).getName()
                        + "(" + pairedDeviceList.get(i).getShortUUid() + ")";
            }
            DialogHelper.showChoiceDialogExtended(getContext(), getString(R.string.choose_pwd_firstly), deviceNames,
                    true, true, false,
                    (dialog, which) -> onDeviceChosen(pairedDeviceList, dialog, which));
            return;
        }
        // Only reached when the list holds exactly one device.
        connectDevice(pairedDeviceList.get(0));
    }

    /**
     * Devices whose isLine() is false get a toast and no request. For the others it sets the three
     * QR flags, shows the loading HUD, sends the interim authorization request with the stored
     * own_portal_uuid (empty if missing), and starts the timeout timer.
     */
    private void connectDevice(DESPairedBean chosenDevice) {
        // The timer is created on first use and then reused by later requests.
        if (connectTimer == null) {
            connectTimer = new DelayedTimer();
        }
        if (!chosenDevice.isLine()) {
            ToastUtils.showToast(R.string.IDEV_PRODUCT_NAME_RANDOM);
            return;
        }
        pendingQrRequest = true;
        timedOut = false;
        waitingConnect = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        showProgress(getResources().getString(R.string.common_loading));
        String portalUUID = prefs.getString("own_portal_uuid", "");
        // onResponse does nothing here; the reply is handled in onReceiveCreatPwdMethod for
        // QREventBean events with method createInterimAuthorization.
        AuthorizationRpc.createBasicInterimAuthorization(xmppHost.getConnection(), chosenDevice.getJid(), portalUUID, new ResponseCallback() {
            @Override
            public void onResponse(String response) {

            }

            // A transport failure closes the HUD and shows the toast. Setting timedOut keeps the
            // pending timer silent, and clearing waitingConnect makes onNetworkEvent ignore later
            // events.
            @Override
            public void onException(Exception e) {
                hideProgress();
                ToastUtils.showToast(R.string.network_connect_fail);
                waitingConnect = false;
                timedOut = true;
            }
        });
        // 15 * 1000 = 15000 ms; onConnectTimeout then reports failure unless timedOut was already
        // set by a result, a network failure or an exception.
        connectTimer.schedule(15 * 1000, this::onConnectTimeout);
    }

    /**
     * Called from onCreateView; the receiver and filter must exist before onResume registers them.
     */
    private void initPresenter() {
        this.homePresenter = new AlarmPresenter(getActivity(), this);
        initAuthReceiver();
    }

    /**
     * Handles the uiauthenticated broadcast: it refreshes the alarm count and then asks for remote
     * CCTV devices.
     */
    private void initAuthReceiver() {
        authReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                switch (intent.getAction()) {
                    case "com.zenrevo.welcome.uiauthenticated":
                        Logger.d(TAG, "Got a broadcast to show the main app window");
                        String host = intent.getStringExtra("host");
                        // String.equals returns false for a null extra, so a broadcast without a
                        // host, or for another host, returns early without refreshing.
                        boolean hostNotChanged = GatewaySelector.serverHost.equals(host);
                        if (!hostNotChanged) {
                            return;
                        }
                        // refresh alarm count
                        refreshAlarmCount();
                        // requestRemoteCctv needs both the connection and prefs, so the request is
                        // skipped when either is missing.
                        if (xmppHost.getConnection() == null || prefs == null) {
                            return;
                        }
                        requestRemoteCctv();
                        break;
                }
            }
        };
        // Registered in onResume and unregistered in onPause, so broadcasts only arrive while the
        // fragment is resumed.
        authFilter = new IntentFilter("com.zenrevo.welcome.uiauthenticated");
    }

    private void onDeviceChosen(List<DESPairedBean> pairedDeviceList, DialogInterface dialog, int which) {
        // The dialog entries were built from this same list in the same order, so the clicked
        // index maps straight to its device.
        DESPairedBean chosenDevice = pairedDeviceList.get(which);
        connectDevice(chosenDevice);
    }

    /**
     * Does nothing when no HUD was ever created or it is already hidden, so each failure path can
     * call it without checks.
     */
    private void hideProgress() {
        if (progressHud != null) {
            if (progressHud.isShowing()) {
                progressHud.dismiss();
            }
        }
    }

    /**
     * Runs 15 s after connectDevice; timedOut is still false only if no result, network failure or
     * exception has come in.
     */
    private void onConnectTimeout() {
        if (!timedOut) {
            hideProgress();
            ToastUtils.showToast(R.string.network_connect_fail);
        }
    }

    /**
     * play json file anim
     */
    private void playNextAnim() {

        // Post-increment: with two files, animIndex 0 gives index 0 and becomes 1, and the next
        // call gives index 1 and becomes 2.
        int index = animIndex++ % animFiles.length;

        Logger.d("lottie_index", "=========");
        Logger.d("lottie_index", "mAnimasIndex:" + animIndex);
        Logger.d("lottie_index", "mAnimas.length:" + animFiles.length);
        Logger.d("lottie_index", "index:" + index);

        String anim = animFiles[index];
        Logger.d(TAG, "play json " + anim);
        // The composition loads from the application context and is applied in the callback; the
        // returned handle is kept so onAnimationEnd can cancel it.
        animator = LottieComposition.Factory.fromAssetFileName(MyApp.appContext, anim, new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                lottieView.setComposition(composition);
                // On the last file, animIndex is set to the length and looping is turned on, so
                // that file repeats instead of ending and chaining again.
                if (index == animFiles.length - 1) {
                    animIndex = animFiles.length;
                    lottieView.loop(true);
                }
                lottieView.playAnimation();
            }
        });
    }

    /**
     * Hiding also cancels the circle animations, so invisible circles do not keep animating.
     */
    private void setLineCirclesVisible(boolean visible) {
        if (visible) {
            lineCircle1.setVisibility(View.VISIBLE);
            lineCircle2.setVisibility(View.VISIBLE);
            lineCircle3.setVisibility(View.VISIBLE);
            lineCircle4.setVisibility(View.VISIBLE);
        } else {
            stopLineCircles();
            lineCircle1.setVisibility(View.INVISIBLE);
            lineCircle2.setVisibility(View.INVISIBLE);
            lineCircle3.setVisibility(View.INVISIBLE);
            lineCircle4.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates the HUD on first use. Later calls change the label and show the HUD again only if it
     * was dismissed.
     */
    private void showProgress(String message) {
        if (progressHud == null) {
            progressHud = LoadingDialogs.createLoadingDialog(getContext(), message);
            progressHud.show();
        } else {
            if (!progressHud.isShowing()) {
                progressHud.setLabel(message);
                progressHud.show();
            } else {
                progressHud.setLabel(message);
            }
        }
    }

    @Override
    public void onPause() {
        // Undoes the receiver registration made in onResume.
        getActivity().unregisterReceiver(authReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // prefs was set in onCreateView, which runs before onResume, so checkGatewayPair can read
        // it here.
        checkGatewayPair();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The stored friendly name is decrypted before updateTitle reads it; a missing key is
        // passed on as an empty string.
        friendlyName = PortalManager.getInstance().decryptString(getActivity(), prefs.getString("friendly_name", ""));
        updateTitle();
        getActivity().registerReceiver(this.authReceiver, this.authFilter);
        // refresh alarm count
        refreshAlarmCount();
    }

    /**
     * Without a connection it only logs. Otherwise the presenter loads the count and hands it back
     * to onIntValue.
     */
    public void refreshAlarmCount() {

        Logger.d(TAG, "---getHomeAlarmCount---");
        RoosterConnectionService.RoosterServiceApi xmppService = xmppHost.getConnection();
        if (xmppService != null) {
            homePresenter.loadHomeAlarmCount(xmppService);
        } else {
            Logger.w(TAG, "mParent.getXMPPService() null");
        }
    }

    public void requestRemoteCctv() {
        Logger.d(LICENSE_RELATED_FUNCTIONS, "请求获取远程cctv设备");
        // The reply is handled by onGetCCTVRemoteDeviceList, which checks DataResult events for
        // the method getDeviceList.
        homePresenter.loadRemoteDevices(xmppHost.getConnection(), prefs);
    }

    @Override
    public boolean isValid() {
        // Validity is the negation of isAdded().
        return !isAdded();
    }

    /**
     * refresh the alarm count when no sip account is stored
     */
    public void checkSipAccount() {
        // find current account
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String sipAccount = prefs.getString("sip_username", "");
        // TextUtils.isEmpty treats a missing key, which defaults to "", the same as an empty
        // stored account.
        if (TextUtils.isEmpty(sipAccount)) {
            // refresh alarm count
            refreshAlarmCount();
        }
    }

    /**
     * update title
     */
    public void updateTitle() {
        // No name: the other two fields are cleared and greetingText shows the alarm wording. With
        // a name: nameText shows it and the wording depends on the count and on whether any
        // ConfigParser entries exist.
        if (TextUtils.isEmpty(friendlyName)) {
            // Always overwritten by one of the branches just below, so in the end only the alarm
            // wording is shown.
            this.greetingText.setText(MyApp.appContext.getString(R.string.str_hi) + "!");
            this.countText.setText("");
            this.nameText.setText("");

            if (this.alarmCount > 0) {
                // A count of 3 picks notice_hint; a count of exactly 1 picks home_alarms.
                this.greetingText.setText(alarmCount > 1 ? R.string.notice_hint : R.string.home_alarms);
            } else {
                this.greetingText.setText(R.string.str_all_system);
            }
        } else {
            this.nameText.setText(friendlyName);

            if (this.alarmCount > 0) {
                this.greetingText.setText(this.friendlyName + ",");
                this.countText.setText(alarmCount > 1 ? R.string.notice_hint : R.string.home_alarms);
            } else if (ConfigParser.all().size() > 0) {
                this.greetingText.setText(this.friendlyName);
                this.countText.setText(R.string.str_all_system);
                this.hintText.setVisibility(View.GONE);
            } else {
                this.greetingText.setText(this.friendlyName + "!");
                this.countText.setText(R.string.str_all_system);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run after onCreateView, since it sets the visibility of the eventsView assigned
        // there.
        this.hasEventsView = (getActivity().findViewById(R.id.cardview_events) != null);
        if (this.hasEventsView) {
            this.eventsView.setVisibility(View.GONE);
        } else {
            this.eventsView.setVisibility(View.VISIBLE);
            this.eventsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 1, set by onIntValue when there are alarms, also moves the panel to
                    // position 1. Every click then calls onClosed, so the host must be a
                    // HomeActivity.
                    int status = eventsView.getmStatus();
                    if (status != 0) {
                        if (status == 1) {
                            ((HomeActivity) getActivity()).setPanelPosition(1);
                        }
                    }
                    ((HomeActivity) getActivity()).onClosed();
                }
            });
        }
    }

    public void setRemoteParams(RoosterConnectionService.RoosterServiceApi xmppConnection) {
        // Needs the presenter built in onCreateView, so calling it earlier throws a
        // NullPointerException.
        homePresenter.setRemoteParams(xmppConnection);
    }

    public void checkGatewayPair() {

        // Returns when no pair UUID has been stored.
        String gwUUID = prefs.getString("current_pair_gataway_uuid", null);
        if (gwUUID == null) {
            return;
        }

        for (ConfigParser cfg : ConfigParser.all()) {
            if (gwUUID != null) {
                gwUUID.equals(cfg.getGatewayUuid());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ConnectionProvider; any other host fails fast with an
        // IllegalStateException when attached.
        if (getActivity() instanceof ConnectionProvider) {
            xmppHost = (ConnectionProvider) getActivity();
        } else {
            throw new IllegalStateException("Please implements IGetXMPPService");
        }
    }

    /**
     * 远程取消配对
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAfterRevokeDeviceEvent(StringListHolder res) {
        // Main-thread EventBus handler; it passes the event's items list unchanged to
        // HomeActivity.refreshHomeFragment.
        Logger.d(TAG, "远程取消配对");
        ((HomeActivity) getActivity()).refreshHomeFragment(res.items);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // onQRIsShowEvent only sets this fragment as the click listener when the QR unlock view is
        // shown, so clicks normally come from that view.
        if (i == R.id.qr_unlock_view) {
            Logger.d(TAG, "is line device ==>" + QRConfig.getPairedDevices());
            showDeviceChoice();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCCTVRemoteDeviceList(DataResult dataResult) {
        // The count is always refreshed first, even when the result is null.
        Logger.d(TAG, "远程请求配对获得报警数222");
        refreshAlarmCount();
        if (dataResult != null && dataResult.result != null && !TextUtils.isEmpty(dataResult.result.getMethod())) {
            Logger.d(LICENSE_RELATED_FUNCTIONS, dataResult.toString());
            Logger.d(LICENSE_RELATED_FUNCTIONS, " 本地的时间--> " + System.currentTimeMillis() / 1000);
            Logger.d(LICENSE_RELATED_FUNCTIONS, " 保存的时间--> " + LoginPrefs.getLong("LicenseDialog", 0L));
            // The dialog shows only if the method is getDeviceList, the presenter's checkLicense
            // accepts the result, and CommonUtils.isNotAfterNow returns false for the stored
            // LicenseDialog value (default 0).
            if (dataResult.result.getMethod().equals("getDeviceList")
                    && homePresenter.checkLicense(dataResult)
                    && !CommonUtils.isNotAfterNow(LoginPrefs.getLong("LicenseDialog", 0L))) {
                DialogHelper.showLoading(getActivity());
                Logger.d(LICENSE_RELATED_FUNCTIONS, "弹出对话框");
            } else {
                Logger.d(LICENSE_RELATED_FUNCTIONS, "没有弹出对话框");
            }
            return;
        }
        Logger.d(LICENSE_RELATED_FUNCTIONS, "有回调的数据为null");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(NetworkInfoHolder networkInfo) {

        // Only the first network event after connectDevice counts; later ones are ignored until a
        // new request is sent.
        if (waitingConnect) {
            waitingConnect = false;
            NetworkInfo info = networkInfo.networkInfo;
            // A null NetworkInfo or any state other than CONNECTED fails the request, and timedOut
            // keeps the timer from showing a second toast; a CONNECTED event leaves the HUD in
            // place.
            if (info == null || info.getState() != NetworkInfo.State.CONNECTED) {
                timedOut = true;
                hideProgress();
                ToastUtils.showToast(R.string.network_connect_fail);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQRIsShowEvent(QRIsShowBean bean) {

        // The view is shown only when the event asks for it, both isWelcomeIp and isShowQrUnlock
        // are true, and the language is not "de"; in every other case it is hidden.
        if (bean.isShow()) {
            if (LoginPrefs.getBoolean("isWelcomeIp", false)) {
                if (LoginPrefs.getBoolean("isShowQrUnlock", false)) {
                    if (!ShareUtils.isLanguage(getActivity(), "de")) {
                        qrUnlockView.setOnClickListener(this);
                        qrUnlockView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }
        }
        qrUnlockView.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveCreatPwdMethod(QREventBean bean) {
        // Each QREventBean that arrives while a request is pending ends it: pendingQrRequest is
        // cleared at the end whatever the method, and timedOut silences the timer.
        if (pendingQrRequest) {
            timedOut = true;
            waitingConnect = false;
            if (bean.getMethod().equals("createInterimAuthorization")) {
                hideProgress();
                // A result code of 0 counts as success; the data is cast to QRPwdResponse and
                // shown as a QR dialog in the child fragment manager.
                if (bean.getResp().getResult() == 0) {
                    Logger.d(TAG, "receive created password result success." + new Gson().toJson(bean.getResp().getData()));
                    QrCodeFragment qrCodeDiaLogFragment = QrCodeFragment.newInstance((QRPwdResponse) bean.getResp().getData());
                    qrCodeDiaLogFragment.show(getChildFragmentManager(), "QrCodeDialog");
                    // Both listener callbacks only write to the log.
                    qrCodeDiaLogFragment.setOnQrCodeListener(new QrCodeFragment.QrCodeListener() {
                        @Override
                        public void onCancel() {
                            Logger.d(TAG, "click onDiaLogOK");
                        }

                        @Override
                        public void onConfirm() {
                            Logger.d(TAG, "click onDiaLogCancle");
                        }
                    });
                } else {
                    Logger.d(TAG, "receive created password result fail.");
                    ToastUtils.showToast(R.string.create_pwd_fail);
                }
            }
            pendingQrRequest = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshGetAlarmCountEvent(RefreshAlarmCountEvent xmppS) {
        Logger.d(TAG, "sdk请求配对 ");
        // Only refreshes the count; the event's contents are not used.
        refreshAlarmCount();
    }

    /**
     * refresh the alarm count and, when the flag is not set, the home page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshGetCCTVSDKDeviceEvent(NameFlagHolder event) {
        Logger.d(TAG, "配对或者取消sdk配对");
        refreshAlarmCount();
        // When enabled is true only the count is refreshed. Otherwise the event's name becomes a
        // one-item list for HomeActivity.refreshHomeFragment.
        if (event.enabled) {
            return;
        }
        List<String> jointDevicesName = new ArrayList<>();
        jointDevicesName.add(event.name);
        ((HomeActivity) getActivity()).refreshHomeFragment(jointDevicesName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Steps run in order: the views are found before the animation starts, and initPresenter
        // runs before EventBus registration, so handlers that use homePresenter find it built.
        View theView = inflater.inflate(R.layout.fragment_home_anim, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // onAttach has already checked that the host is a ConnectionProvider.
        xmppHost = (ConnectionProvider) getActivity();

        this.eventsView = (EventsView) theView.findViewById(R.id.events_view);

        lineCircle1 = (AnimLineCircleView) theView.findViewById(R.id.line_circle1);
        lineCircle2 = (AnimLineCircleView) theView.findViewById(R.id.line_circle2);
        lineCircle3 = (AnimLineCircleView) theView.findViewById(R.id.line_circle3);
        lineCircle4 = (AnimLineCircleView) theView.findViewById(R.id.line_circle4);

        nameText = (TextView) theView.findViewById(R.id.tv_name);
        greetingText = (TextView) theView.findViewById(R.id.tv_greeting_word);
        countText = (TextView) theView.findViewById(R.id.tv_alarm_count);
        hintText = (TextView) theView.findViewById(R.id.tv_hint);

        setLineCirclesVisible(false);
        qrUnlockView = (TextView) theView.findViewById(R.id.qr_unlock_view);
        lottieView = (LottieAnimationView) theView.findViewById(R.id.lottie_view);
        // Lottie looks up the animations' image assets in the images assets folder.
        lottieView.setImageAssetsFolder("images");
        playNextAnim();
        // Looping starts off so each file ends and onAnimationEnd chains to the next; playNextAnim
        // turns looping on for the last file.
        lottieView.loop(false);
        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.d("lottie_index", "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancels any load still in progress, stops the view, then starts the next file.
                Logger.d("lottie_index", "onAnimationEnd");
                animator.cancel();
                if (null != lottieView) {
                    lottieView.cancelAnimation();
                }
                playNextAnim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        initPresenter();
        EventBus.getDefault().register(this);
        return theView;
    }

    @Override
    public void onDestroyView() {
        stopLineCircles();

        // Undoes the EventBus registration from onCreateView, so events stop reaching views that
        // are being destroyed.
        EventBus.getDefault().unregister(this);
        if (xmppHost != null) {
            xmppHost = null;
        }
        super.onDestroyView();
    }

    /**
     * Called back by the presenter with the alarm count. A count above zero sets eventsView status
     * 1 and swaps animation entry 1 to keymotion_criticalred.json; zero sets status 0 and puts
     * keymotion.json back.
     */
    @Override
    public void onIntValue(int value) {
        Logger.d(TAG, "首页报警数量 = " + value);
        this.alarmCount = value;
        if (alarmCount > 0) {
            if (hasEventsView) {
                this.eventsView.setVisibility(View.VISIBLE);
            }
            this.eventsView.setStatus(1);
            this.eventsView.setAlarmText(this.alarmCount);
            animFiles[1] = "keymotion_criticalred.json";
        } else {
            if (hasEventsView) {
                this.eventsView.setVisibility(View.GONE);
            }
            this.eventsView.setStatus(0);
            animFiles[1] = "keymotion.json";
        }
        updateTitle();
        animIndex = 1;	//to reset animation back to keymotion, regardless of whatever was playing when count changed
        // With animIndex at 1 this plays index 1, the entry just replaced, and since it is the
        // last file it loops.
        playNextAnim();
    }

}
