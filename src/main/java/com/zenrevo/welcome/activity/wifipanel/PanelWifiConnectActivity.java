/*
 * Pairs a wifi panel device from the phone. The phone joins the panel's own wifi network and opens
 * an XMPP session to the panel at deviceIp. It then either has the panel join a home network
 * picked from a scan list or logs the panel into a portal, and finally opens the panel list or
 * paired screen. The integer connectType picks which screen updateUiByType shows and how
 * onConnectSuccess, connectXmpp and the XMPP callbacks proceed, and those callbacks rewrite it as
 * steps finish. Steps are chained through Handler messages, DelayedTimer and java.util.Timer tasks
 * and EventBus subscribers, which share jid, deviceIp, wifiSsid, xmppConnectType and
 * pendingConnectStep. After a home-network request, devices found by the search in startUpnpSearch
 * are matched against the stored Serialno and XMPP is reconnected to the matching device's
 * address.
 */
package com.zenrevo.welcome.activity.wifipanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.PanelBaseActivity;
import com.zenrevo.welcome.adapter.wifi.WifiScanAdapter;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.devicecommand.DevicePanelCommand;
import com.zenrevo.welcome.pairing.listener.DeviceInfoListener;
import com.zenrevo.welcome.pairing.listener.RoosterEventListener;
import com.zenrevo.welcome.panel.request.InputValidator;
import com.zenrevo.welcome.panel.request.PanelRequests;
import com.zenrevo.welcome.util2.DelayedTimer;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.util2.KeepAliveManager;
import com.zenrevo.welcome.util2.LengthLimitFilter;
import com.zenrevo.welcome.util2.NetworkPreferenceManager;
import com.zenrevo.welcome.util2.StaticIpDialog;
import com.zenrevo.welcome.util2.WifiUtils;
import com.zenrevo.welcome.wifipanelBean.DeviceInfoBean;
import com.zenrevo.welcome.wifipanelBean.EvenbusBean;
import com.zenrevo.welcome.wifipanelBean.MyBuildLoginBean;
import com.zenrevo.welcome.wifipanelBean.PanelBaseResponse;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.result.StringPair;
import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import c.c.a.a;
import c.c.a.b_2;

import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.abb.PortalManager;
import org.linphone.LinphoneThreads;

public class PanelWifiConnectActivity extends PanelBaseActivity  implements View.OnClickListener, DeviceInfoListener, NetworkPreferenceManager.NetworkBindListener{
    private ImageView backButton, refreshImage;
    private TextView titleTextView;
    private TextView statusTextView;
    private EditText passwordEdit, usernameEdit, gatewayEdit;
    private TextView usernameLabel, passwordLabel, portalLabel;
    /**
     * Shared java.util.Timer for the password prompt, the UPnP poll task and the countdown task.
     * onDestroy cancels it, and a cancelled Timer throws IllegalStateException on any later
     * schedule call.
     */
    Timer timer = new Timer();
    private SharedPreferences prefs;
    private TextView subtitleTextView, hintTextView;
    private Animation refreshAnimation;
    private ImageView statusImage;
    private LocationManager locationManager;
    /**
     * Read from the "type" extra with default 1. It drives updateUiByType and onConnectSuccess,
     * and the code rewrites it to 2, 3, 4 or 5 as XMPP replies and wifi requests move the flow on.
     */
    private int connectType;
    /**
     * Read from the "scanType" extra with default 100001. With 100001, showConnectingUi joins the
     * target wifi itself and onWifiStateChanged may call onConnectSuccess. Other values go
     * straight to onConnectSuccess. Only 100002 lets a closed XMPP connection raise message
     * 100010.
     */
    private int scanType;
    private TimerTask wifiSettingsTimerTask;
    private LinearLayout contentLayout, contentLayout2, submitLayout;
    private RelativeLayout loadingLayout;
    // XMPP Connect Status
    private final int XMPP_TYPE_START = 8;
    private final int XMPP_TYPE_PAIR = 9;
    private final int XMPP_TYPE_UPNP = 16;
    /**
     * Chooses what onXMPPConnectionEvent does after authentication. Besides these three constants
     * it is also set to the literal 100014, a reconnect that only requests device info again.
     */
    private int xmppConnectType = XMPP_TYPE_START;

    private KProgressHUD progressHud;
    /**
     * Set only by the finish button. When it is still false, onDestroy also clears the network
     * listener and removes the target network from the phone.
     */
    private boolean finishedByUser;
    /**
     * Holds only scan results with a non-empty SSID. refreshWifiList clears and refills this same
     * list instead of replacing it.
     */
    private List<ScanResult> scanResultList;
    private WifiScanAdapter wifiListAdapter;
    /**
     * The list entry the user tapped. sendConnectWifiRequest reads its BSSID and SSID, so it must
     * be set before that method runs.
     */
    private ScanResult selectedScanResult;
    /**
     * targetSsid and targetWifiPassword come from the intent extras. The password is used both to
     * join the panel's network and as the XMPP password.
     */
    private String targetSsid, targetWifiPassword, deviceIp, uuid;
    String wifiSsid;
    private String wifiPassword;
    private IntentFilter wifiIntentFilter;
    private BroadcastReceiver wifiStateReceiver, scanResultsReceiver;
    private RecyclerView wifiRecyclerView;
    /**
     * useDhcp through channelInfo are filled from StaticIpDialog in onWifiPasswordEntered and sent
     * unchanged in the connectWiFi request.
     */
    private boolean useDhcp = true;
    private String authType, encryptType, dhcpMode, channelInfo;
    private String selectedBssid;
    private String loginUser, loginPassword, portalPassword;
    String jid;
    private Button button;
    private boolean gpsEnabled;
    private DeviceInfoBean deviceInfo;
    private String sipUsername, portalUuid;
    /**
     * Created lazily by getWifiTimer. All delayed steps share it, and onDestroy cancels everything
     * pending on it.
     */
    private DelayedTimer wifiTimer;
    // step to run once the XMPP connection for it is authenticated
    private int pendingConnectStep = 0;
    /**
     * Values for pendingConnectStep. Zero means nothing is waiting, and handler case 100013 resets
     * it to zero after running the step.
     */
    private final int CONNECT_STEP_WIFI = 1;
    private final int CONNECT_STEP_PORTAL = 2;
    /**
     * startUpnpTimer resets upnpSearchCount to 0, and a device match resets it to 1.
     * UpnpDiscoveryTask is given this activity and runs every upnpPollPeriodMs.
     */
    static int upnpMaxAttempts = 3;  // max attempt
    private static int upnpPollPeriodMs = 10000; // retry window
    int upnpSearchCount = 1;
    boolean upnpFound = false;
    /**
     * Delay before checkConnectWifiResult looks at CONNECT_CALLBACK after a connectWiFi request is
     * sent.
     */
    private static int connectCheckDelayMs = 5000;
    /**
     * Set when the panel answers connectWiFi with status 1. checkConnectWifiResult drops the
     * session and schedules the prompt itself only while this is still false.
     */
    private boolean CONNECT_CALLBACK = false;
    /**
     * Counts reconnect attempts in onWifiStateChanged while the phone is on a network other than
     * wifiSsid. Past 3 it stops trying. It is reset to 0 when the connectWiFi answer arrives or
     * the result check runs.
     */
    private int connectRetryCount = 0;
    /**
     * Cleared by startXmppTimeoutCheck. Set by authentication, by an already-open session or by
     * any loginPortal reply. checkXmppTimeout reports an I/O error only if it is still false 120 s
     * later.
     */
    private boolean xmppConnected = false;
    /**
     * Cleared when a join starts. Set once the phone is seen on the expected SSID, so
     * onWifiConnectTimeout then does nothing.
     */
    private boolean wifiSsidMatched = false;
    private RoosterEventListener deviceRequestHelper;
    /**
     * Timestamp used for debouncing. onWifiStateChanged and showConnectingUi ignore repeats within
     * 500 ms, and reconnect attempts are spaced at least 1000 ms apart.
     */
    long lastWifiActionTime;
    // set when the system wifi picker was opened, checked on return
    boolean returningFromWifiPicker = false;
    b_2 upnpSearch;
    /**
     * The last device accepted by onUpnpDeviceResult. It is compared by reference so the same
     * emitted object is not handled twice.
     */
    a lastupnpDevice;



    /**
     * A field initialised during Activity construction, which happens on the main thread, so every
     * case below can touch views. arg1 only tags the log line, except in case 100011 where it
     * carries the portal status code.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100012: // change UI
                    Logger.info(TAG, "changUI===type:" + connectType + " msg:" + msg.arg1);
                    // Re-renders the screen for the current connectType, then reveals the
                    // scrolling content container.
                    updateUiByType();
                    contentLayout2.setVisibility(View.VISIBLE);
                    break;
                case 100013: { // xmpp ready for the pending step
                    // Runs the step that was waiting for XMPP authentication. The wifi step sends
                    // the request after a 2 s delay and hides the progress dialog first.
                    if (pendingConnectStep == CONNECT_STEP_WIFI) {
                        showProgress(R.string.load_panel_connecting);
                        getWifiTimer().schedule(2000, () -> {
                            hideProgress();
                            sendConnectWifiRequest();
                        });
                    } else if (pendingConnectStep == CONNECT_STEP_PORTAL) {
                        loginPortal();
                    }
                    // Cleared after acting, so a later authentication does not run the same step
                    // again.
                    pendingConnectStep = 0;
                    break;
                }
                case 100010: // xmpp connection closed
                    // A dialog cannot be shown once the activity is finishing or destroyed, so the
                    // message is dropped in that case.
                    if (!isFinishing()&&!destroyed) {
                        // Both buttons run the same cleanup and finish, so a lost connection
                        // always ends the flow.
                        DialogHelper.showTwoButtonDialog(context, getResources().getString(R.string.show_connect)
                                , R.string.yes, (dialog, which) -> {
                                    disconnectAndCleanup();
                                    finish();
                            }, (dialog, which) -> {
                                disconnectAndCleanup();
                                finish();
                                });
                    }
                    break;
                case 100020:{ // upnp search timeout
                    Logger.info(TAG, "upnp search timeout. finish " + isFinishing() + " destory:" + destroyed);
                    if (!isFinishing()&&!destroyed) {
                        DialogHelper.showTwoButtonDialog(context, getResources().getString(R.string.upnp_fail)
                                , R.string.yes, (dialog, which) -> {
                                    disconnectAndCleanup();
                                    finish();
                                }, (dialog, which) -> {
                                    disconnectAndCleanup();
                                    finish();
                                });
                    }
                    break;
                }
                case 100011:{ // portal login failed
                    Logger.info(TAG,"loginportal fail===>"+msg.arg1);
                    int code = msg.arg1;
                    int stringId;
                    // Maps the portal status code to a reason string. For example, 259 gives
                    // cloud_dev_not_sync, and any code outside 257 to 260 gives the generic
                    // cloudlogin_fail text.
                    switch (code) {
                        case 257:
                            stringId = R.string.cloud_no_reg;
                            break;
                        case 258:
                            stringId = R.string.cloud_other;
                            break;
                        case 259:
                            stringId = R.string.cloud_dev_not_sync;
                            break;
                        case 260:
                            stringId = R.string.cloud_dev_invalid;
                            break;
                        default:
                            stringId = R.string.cloudlogin_fail;
                    }
                    // The reason text fills the single format slot of integrode_login_fail.
                    String msgStr = String.format(getResources().getString(R.string.integrode_login_fail), getResources().getString(stringId));
                    DialogHelper.showMessage(context, msgStr, R.string.yes, (dialog, which) -> {
                    });
                    break;
                }
                case 100009: // not connected to the panel wifi
                    if (!isFinishing()&&!destroyed){
                        // Yes reopens the system wifi picker so the user can join by hand. No
                        // cleans up and exits.
                        DialogHelper.showTwoButtonDialog(context, getResources().getString(R.string.connect_retry)
                                , R.string.yes, (dialog, which) -> {
                                    openWifiPicker();
                                }, (dialog, which) -> {
                                    disconnectAndCleanup();
                                    finish();
                                });
                    }
                    break;
                // Shows the same layout as showDeviceNameUi but leaves the refresh icon, submit
                // layout and finish button as they were. onResponseEventLoginPortal posts this
                // message after a successful portal login.
                case 4: // hide layout
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    titleTextView.setVisibility(View.VISIBLE);
                    subtitleTextView.setVisibility(View.VISIBLE);
                    hintTextView.setVisibility(View.GONE);
                    usernameEdit.setVisibility(View.GONE);
                    gatewayEdit.setVisibility(View.GONE);
                    wifiRecyclerView.setVisibility(View.GONE);
                    passwordEdit.setVisibility(View.GONE);
                    usernameLabel.setVisibility(View.GONE);
                    passwordLabel.setVisibility(View.GONE);
                    portalLabel.setVisibility(View.GONE);
                    statusTextView.setText(R.string.register);
                    statusImage.setImageResource(R.drawable.status_loading);
                    break;
                default:
                    break;

            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing
            // here.
            return false;
        }
    });

    @Override
    protected int getLayoutId(){return R.layout.activity_bind_panel_wifi_2;}
    @Override
    protected void initObservers() {}
    @Override
    protected void initViews(){deviceRequestHelper = new DevicePanelCommand(this);}
    @Override
    protected void initData(){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        TextView topBar=(TextView)findViewById(R.id.top_title_view);
        backButton=(ImageView)findViewById(R.id.top_back);
        wifiRecyclerView=(RecyclerView) findViewById(R.id.pick_wifi_list);
        wifiRecyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        loadingLayout=findViewById(R.id.ll_loading);
        contentLayout=findViewById(R.id.ll_content);
        titleTextView=findViewById(R.id.title);
        subtitleTextView=findViewById(R.id.subtitle);
        usernameLabel=findViewById(R.id.tv_username);
        portalLabel=findViewById(R.id.tv_portal);
        statusImage=findViewById(R.id.status_image);
        refreshImage=findViewById(R.id.refresh_image);
        statusTextView=findViewById(R.id.status_text);
        hintTextView=findViewById(R.id.hint);
        passwordLabel=findViewById(R.id.tv_password);
        usernameEdit=findViewById(R.id.username_edt);
        gatewayEdit=findViewById(R.id.gateway_edt);
        passwordEdit=findViewById(R.id.password_edt);


        topBar.setText(R.string.wifi_bind_top_bar);
        backButton.setImageResource(R.drawable.back);
        backButton.setOnClickListener(this);
        refreshImage.setOnClickListener(this);
        submitLayout =findViewById(R.id.layout_submit);
        submitLayout.setOnClickListener(this);
        refreshAnimation = AnimationUtils.loadAnimation(this.context, R.anim.loading_anim);
        targetSsid = getIntent().getStringExtra("ssid");
        targetWifiPassword = getIntent().getStringExtra("wifipwd");
        // The panel network password is also saved as the XMPP password.
        LoginPrefs.putString("xmpppwd", targetWifiPassword);
        deviceIp = getIntent().getStringExtra("deviceIp");
        uuid = getIntent().getStringExtra("uuid");
        // The jid is the SSID followed by the fixed device domain, lowercased with every hyphen
        // removed. For example, SSID "Panel-AB12" yields the local part "panelab12".
        jid = targetSsid + "@device.example";
        jid = jid.toLowerCase();
        jid = jid.replace("-","");
        // Saved so onUpnpDeviceResult can read the jid back after deviceIp changes.
        LoginPrefs.putString("wifi_jid", jid);
        LoginPrefs.putString("deviceIp", deviceIp);
        contentLayout2=findViewById(R.id.ll_content_scroll);
        button=findViewById(R.id.submit_btn);
        button.setOnClickListener(this);
        button.setText(R.string.finish);

    }

    @Override
    protected void initListeners() {
        EventBus.getDefault().register(this);
        connectType = getIntent().getIntExtra("type", 1);
        Logger.info(TAG,"initData type = "+connectType);
        scanType = getIntent().getIntExtra("scanType", 100001);
        refreshWifiList();
        NetworkPreferenceManager.getInstance().setListener(this);
        // Asks for wifi to be the preferred network. The manager reports back through
        // onNetworkBound, which calls onConnectSuccess when the bound SSID equals wifiSsid.
        NetworkPreferenceManager.getInstance().preferWifiNetwork(getApplicationContext());
        sendUiMessage(100012, 7);
        // Drops the gruu plus one separator character from the end of the stored SIP username. For
        // example, "alice;xyz" with gruu "xyz" (length 9 > 4) becomes substring(0, 5) = "alice".
        // The suffix is not compared, and shorter names are kept unchanged.
        String sipUser = prefs.getString("sip_username", "");
        String gruu = PortalManager.getInstance().getGruu();
        if (sipUser != null && gruu != null && sipUser.length() > gruu.length() + 1) {
            sipUser = sipUser.substring(0, sipUser.length() - gruu.length() - 1);
        }
        sipUsername = sipUser;
        WifiUtils.getInstance(context).setConnectListener(new WifiUtils.ConnectListener() {
            @Override
            public void onResult(boolean status) {
                // Only a failed join reacts, offering the system picker or an exit. A successful
                // join is handled by the broadcast and bind callbacks instead.
                if (status == false) {
                    DialogHelper.showTwoButtonDialog(context,
                            getResources().getString(R.string.connect_retry),
                            R.string.yes,
                            (dialog, which) -> {
                                openWifiPicker();
                            },
                            (dialog, which) -> {
                                disconnectAndCleanup();
                                finish();
                            });
                }
            }
        });
        String currentSsid = WifiUtils.getInstance(context).getCurrentSsid();
        Logger.info(TAG, "current wifi " + currentSsid + " ssid:" + targetSsid);
        // When the phone is already on the panel network, the join step is skipped and the flow
        // goes straight to onConnectSuccess.
        if (currentSsid != null && targetSsid != null && currentSsid.equals(targetSsid)) {
            wifiSsid = targetSsid;
            wifiPassword = targetWifiPassword;
            onConnectSuccess();
        }
        scanResultsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.info(TAG, "Broadcast wifilist update");
                onWifiScanResults();
            }
        };
        // Registered here and unregistered unconditionally in onDestroy, so it stays active for
        // the whole life of the activity.
        registerReceiver(scanResultsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                showExitConfirm();
                break;
            case R.id.layout_submit:
                Logger.info(TAG, "submit按钮点击类型type==" + connectType);
                // Portal login form. The fields are checked in order (user, gateway, password),
                // and the first empty one shows its toast and stops. The gateway field is sent as
                // loginPassword and the password field as portalPassword.
                if (connectType == 3) {
                    loginUser = usernameEdit.getText().toString().trim();
                    loginPassword = gatewayEdit.getText().toString().trim();
                    portalPassword = passwordEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(loginUser)) {
                        showToast(R.string.validata_user);
                        return;
                    }
                    if (TextUtils.isEmpty(loginPassword)) {
                        showToast(R.string.validata_gateway);
                        return;
                    }
                    if (TextUtils.isEmpty(portalPassword)) {
                        showToast(R.string.validata_pwd);
                        return;
                    }
                    if (InputValidator.isInvalid(portalPassword)) {
                        ToastUtils.showToast(R.string.wifi_pair_authentication_error);
                        return;
                    }
                    // With a live session the login goes out now. Otherwise the portal step is
                    // parked in pendingConnectStep, and handler case 100013 calls loginPortal once
                    // the UPnP-type connection authenticates.
                    RoosterConnectionService.RoosterServiceApi service = this.xmppBinder;
                    if(service != null && service.isConnected(deviceIp)){
                        loginPortal();
                    } else {
                        pendingConnectStep = CONNECT_STEP_PORTAL;
                        xmppConnectType = XMPP_TYPE_UPNP;
                        showProgress(R.string.load_connecting);
                        Logger.info(TAG,"start connectXMPP ll_submit");
                        connectXmpp(jid, targetWifiPassword, deviceIp);
                    }
                }
                // After a portal login connectType is 4, and submit waits 2 s behind a progress
                // dialog before finishing the configuration.
                if (connectType == 4) {
                    showProgress(R.string.load_connecting);
                    new android.os.Handler().postDelayed(
                            () -> finishDeviceConfig(), 2 * 1000);
                }
                break;
            case R.id.submit_btn:
                String ssid = getIntent().getStringExtra("ssid");
                UsageReporter.startPanelPairedWithOptions(context, context.getString(R.string.tag_device_wifi_panel),
                        1, true, ssid);
                // Keeps the joined network, because onDestroy removes the target SSID only when
                // this flag is false.
                finishedByUser = true;
                finish();
                break;
            case R.id.refresh_image:
                // A wifi scan needs location on, so both the GPS provider and the system location
                // mode must be enabled. Otherwise the user is sent to location settings or the
                // flow exits.
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                Logger.info(TAG,"是否开启定位服务===>" + gpsEnabled);
                if (!gpsEnabled || !isLocationEnabled()) {
                    DialogHelper.showTwoButtonDialog(context,
                            getResources().getString(R.string.location_service),
                            R.string.yes,
                            (dialog, which) -> {
                                openLocationSettings(dialog, which);
                            },
                            (dialog, which) -> {
                                exitOnLocationCancel(dialog, which);
                            });
                } else {
                    // Results arrive later through scanResultsReceiver. The spinning icon is only
                    // cosmetic and stops after 1 s whatever the scan does.
                    WifiUtils.getInstance(this).startScan();
                    startRefreshAnimation();
                    new android.os.Handler().postDelayed(() -> {
                        onGpsAnimationEnd();
                    }, 1000);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(scanResultsReceiver);
        EventBus.getDefault().unregister(this);
        if (wifiTimer != null) wifiTimer.cancelAll();
        // Unless the user pressed finish, the network listener is detached and the target network
        // is removed from the phone.
        if (!finishedByUser) {
            NetworkPreferenceManager.getInstance().setListener(null);
            Logger.info(TAG, "onDestroy remove wifi ssid.");
            String ssid = getIntent().getStringExtra("ssid");
            WifiUtils.getInstance(context).removeNetwork(ssid);
        }
        WifiUtils.getInstance(context).setConnectListener(null);
        cancelUpnpTimer();
        timer.cancel();

        // wifiStateReceiver is registered only in onResume and only for types 1 and 2, so
        // unregistering can throw IllegalArgumentException. That exception is caught and logged.
        try {
            if (wifiStateReceiver != null) {
                context.unregisterReceiver(wifiStateReceiver);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "广播未注册或已被unregisterReceiver");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExeception(EvenbusBean evenbusBean) {
        if (this.isFinishing()){return;}
        Logger.info(TAG, "exception "+ evenbusBean);
        if (evenbusBean.getEvenbusCode() == 1) {
            hideProgress();
            DialogHelper.showTwoButtonDialog(context, getResources().getString(R.string.show_confirm_message)
                    , R.string.yes, (dialog, which) -> {
                        disconnectAndCleanup();
                        finish();
                    }, (dialog, which) -> {
                        disconnectAndCleanup();
                        finish();
                    });
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the exit confirmation instead of closing. Returning false leaves every key
        // unhandled here.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            showExitConfirm();
        }
        return false;
    }
    /**
     * These listener callbacks do nothing. Device info and login results are taken from the
     * EventBus BaseIQResponse handler below.
     */
    @Override
    public void onInfoResponseG(PanelBaseResponse panelBaseResponse) {}
    @Override
    public void onInfoResponseT(PanelBaseResponse panelBaseResponse) {}
    @Override
    public void onLoginInfo(MyBuildLoginBean myBuildLoginBean) {}
    @Override
    public void onDeviceInfo(DeviceInfoBean deviceInfoBean) {}
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseEventLoginPortal(BaseIQResponse baseIQResponse) {
        if (baseIQResponse.getMethod().equals("loginPortal")) {
            // Any loginPortal reply counts as contact, so the 120 s timeout in checkXmppTimeout
            // will not report an error.
            xmppConnected = true;
            // Status 0 means success: device info is requested, connectType becomes 4 and message
            // 4 shows the finishing layout. Status 1 leaves the progress dialog up with no further
            // action. Any other status is shown through case 100011.
            if (baseIQResponse.getStatus() == 0) {
                hideProgress();
                String json = new Gson().toJson(baseIQResponse.getData());
                final MyBuildLoginBean myBuildLoginBean = new Gson().fromJson(json, MyBuildLoginBean.class);
                portalUuid = PreferenceManager.getDefaultSharedPreferences(context).getString("own_portal_uuid", "");
                deviceRequestHelper.getDeviceInfo(xmppBinder, PanelRequests.buildClientRequest("getDeviceInfo", portalUuid));
                connectType = 4;
                sendUiMessage(4, 6);
            } else if (baseIQResponse.getStatus() != 1) {
                hideProgress();
                sendUiMessage(100011, baseIQResponse.getStatus());
            }
        }else if (baseIQResponse.getMethod().equals("getDeviceInfo")) {
            if (baseIQResponse.getStatus() == 0) {
                String json = new Gson().toJson(baseIQResponse.getData());
                Logger.info(TAG,"device info ==>"+json);
                deviceInfo = new Gson().fromJson(json, DeviceInfoBean.class);
                // The stored serial is what onUpnpDeviceResult compares against the found devices.
                LoginPrefs.putString("Serialno", deviceInfo.getSerialno());
            }
        }
        else if (baseIQResponse.getMethod().equals("pairClient")) {
            if (baseIQResponse.getStatus() == 0) {
                Logger.info(TAG,"pairClient request success !!");
            }
        } else if (baseIQResponse.getMethod().equals("connectWiFi")) {
            // Status 1 sets CONNECT_CALLBACK so the pending 5 s check does nothing. It then closes
            // the session to deviceIp and schedules the 10 s prompt that sends the user to the
            // system picker.
            if (baseIQResponse.getStatus() == 1){
                Logger.info(TAG,"received connectWifi response code==1，mXMPPService.disconnect");
                CONNECT_CALLBACK = true;
                xmppBinder.disconnect(deviceIp);
                connectRetryCount = 0;
                Logger.info(TAG,"Goto wifi setting: type:"+ connectType);
                schedulePasswordPrompt(wifiSsid);
            }
        }
    }

    @Override
    protected void onResume() {
        Logger.info(TAG,"onResume type:"+connectType);
        // The wifi state receiver is only active while resumed in types 1 and 2. It needs
        // initWifiReceivers to have built both the receiver and the filter.
        if (wifiIntentFilter != null && wifiStateReceiver != null && (connectType == 2 || connectType == 1))
            context.registerReceiver(wifiStateReceiver, wifiIntentFilter);
        if (returningFromWifiPicker) {
            // Back from the picker in type 5, a 30-tick countdown task starts. In other types the
            // current SSID is checked 1 s later.
            if (connectType == 5) {
                hideProgress();
                startProgressCountdown(30.0F);
            } else {
                hideProgress();
                Logger.info(TAG,"uuid: " + WifiUtils.getInstance(context).getCurrentSsid()+" wifissid:"+wifiSsid);
                getWifiTimer().schedule(1000,()->{
                    checkWifiOnResume();
                });
                returningFromWifiPicker = false;
            }
        }
        // super.onResume runs only after this class's own resume work.
        super.onResume();
    }

    /**
     * Runs 120 s after startXmppTimeoutCheck. If nothing set xmppConnected by then, the session is
     * closed and an I/O error dialog ends the flow.
     */
    private void checkXmppTimeout() {
        Logger.info(TAG,"to xmpptimeout=====>"+xmppConnected);
        if (!xmppConnected) {
            hideProgress();
            if (!isFinishing()&&!destroyed) {
                xmppBinder.disconnect(deviceIp);
                DialogHelper.showTwoButtonDialog(context, getResources().getString(R.string.core_error_io)
                        , R.string.yes, (dialog, which) -> {
                            disconnectAndCleanup();
                            finish();
                        }, (dialog, which) -> {
                            disconnectAndCleanup();
                            finish();
                        });
            }
        }
    }

    /**
     * Runs 30 s after connectWifi, below API 29 only. If the phone is still not on the expected
     * SSID, that network is removed and message 100009 offers a retry. Otherwise the match is
     * recorded.
     */
    private void onWifiConnectTimeout(String ssid) {
        if (!wifiSsidMatched){
            String currentWifiSsid = WifiUtils.getInstance(context).getCurrentSsid();
            Logger.info(TAG,"wifi ssid " + currentWifiSsid + " expect ssid:" + ssid);
            if (currentWifiSsid == null || !currentWifiSsid.equals(ssid)){
                Logger.info(TAG,"连接网络超时移除wifi ssid");
                WifiUtils.getInstance(context).removeNetwork(ssid);
                sendUiMessage(100009, 0);
            } else
                wifiSsidMatched = true;
        }
    }

    /**
     * Retry target used by connectXmpp while xmppBinder is still null.
     */
    private void connectXmppDelayed(String jid, String pwd, String ip) {
        Logger.info(TAG,"start connectXMPP in timer");
        connectXmpp(jid, pwd, ip);
    }

    /**
     * Filter for the search results. A device passes only if calling its a() method throws
     * nothing. Any exception is logged and the device is dropped.
     */
    private Boolean onUpnpDeviceFound(a uPnPDevice) {
        Logger.info(TAG,"UPnP filter: found device " + uPnPDevice.e() + " " + uPnPDevice.d());
        boolean value = true;
        try {
            uPnPDevice.a();
        } catch (Exception ex) {
            Logger.warn(TAG,"Error: " + ex);
            value = false;
        }

        return value;
    }

    private void onUpnpDeviceResult(a uPnPDevice) {
        // A null value comes from onErrorReturn in startUpnpSearch and ends handling here.
        if (uPnPDevice == null) return;
        if (uPnPDevice == lastupnpDevice) {
            Logger.info(TAG, "The last device information is equal to the current device information");
            return;
        }
        lastupnpDevice = uPnPDevice;
        Logger.info(TAG,"UPNP device Serialno==>" + uPnPDevice.g() + " IP==" + uPnPDevice.e() + " DeviceType==" + uPnPDevice.c());
        Logger.info(TAG,"type==>" + connectType);
        // In type 5 a device matches when its g() value equals the stored Serialno. If no serial
        // is stored, the result is ignored.
        if (connectType == 5) {
            String s3 = LoginPrefs.getString3("Serialno", ""); //xmpp返回的序列号
            if (TextUtils.isEmpty(s3)){
                Logger.warn(TAG,"serialno is null");
                return;
            }
            Logger.info(TAG, "xmpp callback serialno==>" + s3 + " device:" + uPnPDevice.g());
            if (s3.equals(uPnPDevice.g())) {
                Logger.info(TAG, "device information serialno is equal xmpp back serialno.");
                cancelUpnpTimer();
                upnpFound = true;
            }
        } else {
            String s3 = LoginPrefs.getString3("Serialno","");
            Logger.info(TAG,"本地serialno===>"+s3+",upnp serialno==>"+uPnPDevice.g());
            if (uPnPDevice.c() != null) {
                Logger.info(TAG,uPnPDevice.c().contains("wifipanel") + "," + s3.equals(uPnPDevice.g()));
            }
            // In other types the device also needs a c() value containing "wifipanel". Both c()
            // and g() are checked for null before use.
            if (uPnPDevice.c() != null && uPnPDevice.c().contains("wifipanel") &&
                    uPnPDevice.g() != null && uPnPDevice.g().equals(s3)) {
                cancelUpnpTimer();
                upnpFound = true;
                Logger.info(TAG,"upnp搜索到对应设备");
            }
        }
        // On a match, the UPnP timer is cancelled, the counters are reset and the matched device's
        // e() value becomes the new deviceIp. That value is saved before XMPP reconnects with the
        // saved jid and the panel password.
        if (upnpFound) {
            cancelUpnpTimer();
            upnpSearchCount = 1;
            upnpFound = false;
            jid = LoginPrefs.getString3("wifi_jid", "");
            deviceIp = uPnPDevice.e();
            LoginPrefs.putString("deviceIp", deviceIp);
            Logger.info(TAG, "start connectXMPP after upnp jid:" + jid +",******,"+deviceIp);
            connectXmpp(jid, targetWifiPassword, deviceIp);
        }


    }

    /**
     * Stores the dialog's network settings for the connectWiFi request. Without an open session,
     * the wifi step is parked in pendingConnectStep and sent after authentication via handler case
     * 100013. With one, it is sent at once.
     */
    private void onWifiPasswordEntered(String pwd, boolean dhcp, String auth, String encrypt, String dhcpMode, String channel) {
        useDhcp = dhcp;
        wifiPassword = pwd;
        authType = auth;
        encryptType = encrypt;
        this.dhcpMode = dhcpMode;
        channelInfo = channel;
        Logger.info(TAG,"xmpp connect status====>"+deviceIp+","+xmppBinder.isConnected(deviceIp));
        if(!xmppBinder.isConnected(deviceIp)){
            pendingConnectStep = CONNECT_STEP_WIFI;
            xmppConnectType = XMPP_TYPE_UPNP;
            showProgress(R.string.load_panel_connecting);
            Logger.info(TAG,"start connectXMPP initWifiAdapter");
            connectXmpp(jid, targetWifiPassword, deviceIp);
            startXmppTimeoutCheck();
        } else {
            sendConnectWifiRequest();
        }
    }

    private void onWifiItemClick(BaseQuickAdapter adapter, View view, int position) {
        Logger.info(TAG,"click wifi item =======");
        selectedScanResult = wifiListAdapter.getItem(position);
        String capabilities = selectedScanResult.capabilities;
        // Any entry whose capabilities string lacks "WPA" is sent with an empty password and no
        // dialog.
        if (!capabilities.contains("WPA")) {
            wifiPassword = "";
            sendConnectWifiRequest();
        } else {
            // The dialog's six values are passed in order. Its second value becomes useDhcp and
            // its last two become dhcpMode and channelInfo. Cancelling the dialog does nothing.
            StaticIpDialog.getInstance().showDialog(context,
                    (password, isStatic, security, keyMgmt, ipMaskGateway, dns) -> {
                        onWifiPasswordEntered(password, isStatic, security, keyMgmt, ipMaskGateway, dns);
                    }, () -> {
                    }, false);
        }
    }

    /**
     * Chooses the next screen and closes the flow, and it always ends with finish.
     */
    private void finishDeviceConfig() {
        hideProgress();
        // For 100001 the device counts as known when its uuid equals some ConfigParser gateway
        // uuid. A known device opens the panel list with null, an unknown one with its uuid, or
        // with the extra uuid when device info never arrived. The session is always dropped.
        if (scanType == 100001) {
            boolean sameDevice = false;
            for(ConfigParser cfg: ConfigParser.all()) {
                if (deviceInfo != null && deviceInfo.getUuid().equals(cfg.getGatewayUuid())) {
                    // device already exist
                    sameDevice = true;
                }
            }
            if (sameDevice) {
                UsageReporter.startPanelList(context, null);
            } else {
                UsageReporter.startPanelList(context, deviceInfo != null ? deviceInfo.getUuid() : uuid);
            }
            Logger.log("xmpp断开连接IP==>"+deviceIp);
            xmppBinder.disconnect(deviceIp);
            disconnectAndCleanup();
        } else {
            // For other scan types a known device opens the paired screen with its friendly name,
            // or a fixed default name when it has none. In that case the session is not dropped
            // here.
            boolean sameDevice = false;
            if(deviceInfo != null) {
                for (ConfigParser cfg : ConfigParser.all()) {
                    if (deviceInfo.getUuid().equals(cfg.getGatewayUuid())) {
                        // device already exist
                        sameDevice = true;
                    }
                }
            }
            if (sameDevice) {
                if (deviceInfo==null || TextUtils.isEmpty(deviceInfo.getFriendlyName()))
                    UsageReporter.startPanelPaired(context, "4.3'' Wifi panel 2",1);
                else
                    UsageReporter.startPanelPaired(context, TextUtils.isEmpty(deviceInfo.getFriendlyName())?
                            "4.3'' Wifi panel 2":deviceInfo.getFriendlyName(), 1);
            } else {
                if(deviceInfo != null) {
                    UsageReporter.startPanelList(context, deviceInfo.getUuid());
                }else{
                    UsageReporter.startPanelList(context, uuid);
                }
                Logger.log("xmpp断开连接IP==>"+deviceIp);
                xmppBinder.disconnect(deviceIp);
                disconnectAndCleanup();
            }
        }
        finish();
    }

    private void onGpsAnimationEnd() {
        stopRefreshAnimation();
    }

    private void openLocationSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Opens system location settings with request code 1315. Nothing here reads the result,
        // and the user taps refresh again on return.
        startActivityForResult(intent, 1315);
    }

    private void exitOnLocationCancel(DialogInterface dialog, int which) {
        disconnectAndCleanup();
        finish();
    }

    /**
     * Posted through LinphoneThreads. A dialog is created only when none is held, so a second call
     * while one is open keeps the first message.
     */
    private void showProgress(int values) {
        final int val = values;
        LinphoneThreads.post(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG,"open progress===>" + getResources().getString(val) + ",time==>" + System.currentTimeMillis() + " thread:" + Thread.currentThread().getId() + " mProgress:" + String.valueOf(progressHud));
                if (progressHud == null) {
                    progressHud = LoadingDialogs.createLoadingDialog(context, getResources().getString(val));
                    progressHud.show();
                }
            }
        });
    }
    /**
     * Posted through LinphoneThreads. It dismisses only a showing dialog while the activity is
     * alive, but always clears the reference so the next showProgress builds a new one. Every call
     * also logs a stack trace.
     */
    final void hideProgress() {
        LinphoneThreads.post(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG,"close progress===>" + System.currentTimeMillis() + " thread:" + Thread.currentThread().getId());
                Logger.logStackTrace(new java.lang.Exception("hideProgress"));
                if (progressHud != null) {
                    if (progressHud.isShowing() && !destroyed) {
                        progressHud.dismiss();
                    }
                    progressHud = null;
                }
            }
        });
    }
    private void initWifiAdapter() {
        // The adapter is built over scanResultList itself. Later updates go through setNewData in
        // onWifiScanResults.
        wifiListAdapter = new WifiScanAdapter(R.layout.item_scan_wifi, scanResultList);
        wifiRecyclerView.setAdapter(wifiListAdapter);
        wifiListAdapter.setOnItemClickListener((adapter, view, position) -> {
                onWifiItemClick(adapter, view, position);
        });
    }

    /**
     * Stops only the periodic UPnP poll task. The search stream started in startUpnpSearch is not
     * touched.
     */
    private void cancelUpnpTimer() {
        Logger.info(TAG, "close upnp timer");
        if (upnpTimerTask != null) {
            upnpTimerTask.cancel();
            upnpTimerTask = null;
        }
    }

    /**
     * Types 1, 6 and 7 show the connecting screen, 2 the home-network list, 3 the portal form and
     * 4 the finishing screen. Type 5 and any other value leave the screen unchanged.
     */
    private void updateUiByType() {
        switch (connectType) {
            case 1:
            case 6:
            case 7:
                showConnectingUi();
                break;
            case 2:
                showConnectPwdUi();
                break;
            case 3:
                showPasswordUi();
                break;
            case 4:
                showDeviceNameUi();
                break;
            default:
                break;
        }
    }

    /**
     * Moves to type 5 and stops the keep-alive, because the panel is expected to leave its own
     * network. The IP is captured now so the later check closes the session it was started for.
     */
    private void startCheckConnectResult() {
        Logger.info(TAG,"执行了checkConnectWifiResult");
        connectType = 5;
        KeepAliveManager.getInstance().stop();
        String ip = this.deviceIp;
        getWifiTimer().schedule(connectCheckDelayMs, () -> {
            checkConnectWifiResult(ip);
        });
    }

    /**
     * Each call schedules a separate 120 s check. Earlier checks still run, and each one reads
     * xmppConnected when it fires.
     */
    private void startXmppTimeoutCheck() {
        Logger.info(TAG,"check xmpptimeout ");
        xmppConnected = false;
        getWifiTimer().schedule(120 * 1000, () -> {
            checkXmppTimeout();
        });
    }

    private void retryWifiPicker(DialogInterface dialog, int which) {
        openWifiPicker();
    }

    /**
     * Shared exit path. It stops the keep-alive, closes the session, resets the preferred network
     * and removes wifiSsid from the phone.
     */
    private void disconnectAndCleanup() {
        KeepAliveManager.getInstance().stop();
        xmppBinder.disconnect(deviceIp);
        NetworkPreferenceManager.getInstance().resetPreferredNetwork(getApplicationContext());
        WifiUtils.getInstance(context).removeNetwork(wifiSsid);
    }

    /**
     * Next step once the phone is on the panel network.
     */
    final void onConnectSuccess() {
        Logger.info(TAG,"to connectSuccessIntent====>"+connectType);
        switch (connectType) {
            // Type 1 rebuilds the jid as in initData and connects after 2 s. Authentication then
            // takes the START branch, which opens the wifi list (scanType 100001) or the finishing
            // screen.
            case 1:
                jid = targetSsid + "@device.example";
                jid = jid.toLowerCase();
                jid = jid.replace("-", "");
                Logger.info(TAG,"jid==>"+jid+"  "+deviceIp);
                LoginPrefs.putString("wifi_jid", jid);
                LoginPrefs.putString("deviceIp", deviceIp);
                xmppConnectType = XMPP_TYPE_START;
                Logger.info(TAG,"start connectXMPP START_CONNECT");
                LinphoneThreads.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectXmpp(jid, targetWifiPassword, deviceIp);
                    }
                }, 2000L);
                sendUiMessage(100012, 1);
                showProgress(R.string.load_connecting);
                break;
            // Types 6 and 7 connect at once and start the UPnP discovery at the same time.
            case 6:
            case 7:
                jid = targetSsid + "@device.example";
                jid = jid.toLowerCase();
                jid = jid.replace("-", "");
                Logger.info(TAG,"jid==>"+jid+"  "+deviceIp);
                LoginPrefs.putString("wifi_jid", jid);
                LoginPrefs.putString("deviceIp", deviceIp);
                xmppConnectType = XMPP_TYPE_START;
                Logger.info(TAG,"start connectXMPP WIFICLIENT_UPNP/PAIR_SCAN_UPNP");
                connectXmpp(jid, targetWifiPassword, deviceIp);
                startUpnpDiscovery();
                break;
            // Type 5 waits for the device to be found and marks the next authentication as PAIR.
            // onXMPPConnectionEvent then picks the portal form or the finishing screen from the
            // stored device info.
            case 5:
                xmppConnectType = XMPP_TYPE_PAIR;
                startUpnpDiscovery();
                break;
            default:
                break;
        }
    }

    private void exitOnRetryCancel(DialogInterface dialog, int which) {
        disconnectAndCleanup();
        finish();
    }

    /**
     * The bssid and mode are only logged, and the join uses the SSID with a null BSSID. The 30 s
     * timeout is armed below API 29 only.
     */
    private void connectWifi(String ssid, String bssid, String password, int mode) {
        Logger.info(TAG,"connectWifi ssid:" + ssid + " bssid:" + bssid + " pwd:******" + " connecttype:"+mode);
        wifiSsidMatched = false;
        if (Build.VERSION.SDK_INT < 29){// android 10 不需要设置超时
            getWifiTimer().schedule(30 * 1000, () -> {
                onWifiConnectTimeout(ssid);
            });
        }
        WifiUtils.getInstance(context).connectWithPassword(ssid, null, password);
    }

    /**
     * If the service binder is not ready yet, it retries every 1 s until it is. If the session to
     * ip is closed, it connects and starts the 120 s timeout.
     */
    private void connectXmpp(String jid, String pwd, String ip) {
        Logger.info(TAG,"connectxmpp "+ jid);
        if (xmppBinder == null) {
            getWifiTimer().schedule(1000, () -> {
                connectXmppDelayed(jid, pwd, ip);
            });
        } else if (!xmppBinder.isConnected(ip)) {
            xmppBinder.connect(jid, pwd, ip, 0);
            startXmppTimeoutCheck();
        } else {
            // If a session is already open, types 6 and 7 continue at once without waiting for an
            // authentication event. They request device info (and pairing for type 7), start the
            // keep-alive and move to type 4.
            Logger.info(TAG,"xmpp已连接,type===>"+connectType);
            xmppConnected = true;
            if(connectType == 6 || connectType == 7) {
                hideProgress();
                Logger.info(TAG,"xmpp已连接，扫描已配对二维码执行");
                portalUuid = prefs.getString("own_portal_uuid", "");
                if (connectType == 7){
                    deviceRequestHelper.pairClient(this.xmppBinder, PanelRequests.buildUuidRequest("pairClient", portalUuid));
                }
                deviceRequestHelper.getDeviceInfo(this.xmppBinder, PanelRequests.buildClientRequest("getDeviceInfo", portalUuid));
                KeepAliveManager.getInstance().start();
                connectType = 4;
                sendUiMessage(100012, 2);
            }
        }
    }

    /**
     * Runs 1 s after a return from the picker. If the phone is on another SSID, retry or exit is
     * offered. If it is on wifiSsid in type 1, the flow continues.
     */
    private void checkWifiOnResume() {
        if (!WifiUtils.getInstance(context).getCurrentSsid().equals(wifiSsid)) {
            DialogHelper.showTwoButtonDialog(context,
                    getResources().getString(R.string.connect_retry),
                    R.string.yes,
                    (dialog, which) -> {
                        retryWifiPicker(dialog, which);
            },
                    (dialog, which) -> {
                        exitOnRetryCancel(dialog, which);
            });
        } else if (connectType == 1) {
            onConnectSuccess();
        }
        returningFromWifiPicker = false;
    }

    /**
     * With Schedulers.io the search and the filter run off the main thread, and observeOn delivers
     * matches to onUpnpDeviceResult on the main thread. onErrorReturn turns an error into one null
     * value and then completes the stream.
     */
    final void startUpnpSearch() {

        upnpSearch = new b_2();
        upnpSearch.g()
                .filter(this::onUpnpDeviceFound)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturn(e -> null)
                .subscribe(this::onUpnpDeviceResult);
    }

    /**
     * Entries with an empty SSID are dropped, so networks that hide their name never appear in the
     * list.
     */
    private void refreshWifiList() {
        if (scanResultList == null) {
            scanResultList = new ArrayList<ScanResult>();
        } else scanResultList.clear();
        for (ScanResult each : WifiUtils.getInstance(context).getScanResults()) {
            if (!TextUtils.isEmpty(each.SSID)) {   // filter hidden wifi names
                scanResultList.add(each);
            }
        }
        Logger.info(TAG,"wifi list size==>"+scanResultList.size());
    }

    TimerTask upnpTimerTask;
    /**
     * Replaces any running poll task and resets the count. The task runs at once and then every
     * upnpPollPeriodMs (10 s).
     */
    private void startUpnpTimer() {
        if (upnpTimerTask != null){
            upnpTimerTask.cancel();
            upnpTimerTask = null;
        }
        upnpSearchCount = 0;
        upnpTimerTask = new UpnpDiscoveryTask(this);
        try {
            timer.schedule(upnpTimerTask, 0, upnpPollPeriodMs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The first scan result builds the adapter. Later results refresh it with the same list.
     */
    private void onWifiScanResults() {
        refreshWifiList();
        if (wifiListAdapter == null) initWifiAdapter();
        else wifiListAdapter.setNewData(scanResultList);
    }

    /**
     * Single-button dialog. Confirming cleans up and exits, and dismissing it any other way stays
     * on the screen.
     */
    private void showExitConfirm() {
        DialogHelper.showMessage(context, getResources().getString(R.string.show_exit_confirm)
                , R.string.yes, (dialog, which) -> {
                    onExitConfirmed(dialog, which);
                });
    }
    /**
     * Needs selectedScanResult to be set. If its BSSID or SSID is empty, nothing is sent and no
     * result check starts. Otherwise wifiSsid is overwritten with the chosen network before
     * sending.
     */
    private void sendConnectWifiRequest() {
        Logger.info(TAG,"发送connectWifi函数");
        selectedBssid = selectedScanResult.BSSID;
        wifiSsid = selectedScanResult.SSID;
        if(!TextUtils.isEmpty(selectedBssid) && !TextUtils.isEmpty(wifiSsid)) {
            deviceRequestHelper.connectWifi(this.xmppBinder,
                    PanelRequests.buildWifiConfigRequest("connectWiFi",
                            selectedBssid,
                            wifiSsid,
                            wifiPassword,
                            useDhcp,
                            authType,
                            encryptType,
                            dhcpMode,
                            channelInfo));
            startCheckConnectResult();
        }
    }
    private DelayedTimer getWifiTimer() {
        if (wifiTimer == null) wifiTimer = new DelayedTimer();
        return wifiTimer;
    }
    /**
     * Builds the receiver and filter but does not register them, because onResume does that.
     */
    private void initWifiReceivers() {
        wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String currentWifi = WifiUtils.getInstance(PanelWifiConnectActivity.this.context).getCurrentSsid();
                String action = intent.getAction();
                Logger.info(TAG,"wifi state receive===>" + action + " currentssid:" + currentWifi);
                if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    Logger.info(TAG,"wifistate===>"+state);
                    if (state != WifiManager.WIFI_STATE_ENABLED) {
                        Logger.info(TAG, "wifi 不可联网");
                        Logger.info(TAG, "没有wifi");
                    } else {
                        Logger.info(TAG, "type:"+connectType+"wifiTimerUtil "+String.valueOf(wifiTimer));
                        // In type 2, 2 s after wifi turns on, XMPP reconnects as type 100014 if
                        // the session to deviceIp dropped. Authentication then only requests
                        // device info again.
                        if (connectType == 2){
                            getWifiTimer().schedule(2000,() -> {
                                if (!xmppBinder.isConnected(deviceIp)) {
                                    xmppConnectType = 100014;
                                    Logger.info(TAG,"start connectXMPP reconnect");
                                    connectXmpp(jid, targetWifiPassword, deviceIp);
                                }
                            });
                        }
                    }
                } else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                    // When the extra is missing the default 123 is used. It is compared only with
                    // ERROR_AUTHENTICATING, and a match is only logged.
                    int linkWifiResult = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 123);//得到连接的结果
                    Logger.warn(TAG,targetSsid + "linkWifiResult:" + linkWifiResult);
                    if (linkWifiResult == WifiManager.ERROR_AUTHENTICATING) {//这个状态代表是错误的密码
                        Logger.warn(TAG,targetSsid + "onReceive:wifi密码错误");
                        Logger.info(TAG, "wifi 密码错误");
                    }
                } else if ((WifiManager.NETWORK_STATE_CHANGED_ACTION).equals(intent.getAction())) {
                    Parcelable parcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (null != parcelable) {
                        NetworkInfo networkInfo = (NetworkInfo) parcelable;
                        Logger.info(TAG, "wifi connect==>" + new Gson().toJson(networkInfo));
                        Logger.info(TAG,"intent "+ intent);
                        // Only the detailed state is passed on. onWifiStateChanged reads the
                        // current SSID itself.
                        NetworkInfo.DetailedState state = networkInfo.getDetailedState();
                        onWifiStateChanged(state);
                    } else Logger.info(TAG, "changed action parcelable is null");
                }
            }
        };
        wifiIntentFilter = new IntentFilter();
        wifiIntentFilter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
        wifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    /**
     * arg1 stays 0 when params is 0, so only non-zero tags are copied.
     */
    private void sendUiMessage(int what, int params) {
        Message message = new Message();
        message.what = what;
        if (params != 0)
            message.arg1 = params;
        handler.sendMessage(message);
    }

    /**
     * Replaces any earlier prompt. After 10 s a dialog naming ssid offers the system picker, and
     * its yes button also sets wifiSsid. cancelConnectTimer stops it when the phone reaches
     * wifiSsid first.
     */
    private void schedulePasswordPrompt(String ssid) {
        if (wifiSettingsTimerTask != null) wifiSettingsTimerTask.cancel();
        showProgress(R.string.connect_pwd_building);
        wifiSettingsTimerTask = new TimerTask() {
            @Override
            public void run() {
                LinphoneThreads.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showTwoButtonDialog(context,
                                getResources().getString(R.string.wifi_error) + ssid,
                                R.string.yes,
                                (dialog, which) -> {
                                    wifiSsid = ssid;
                                    openWifiPicker();
                                },
                                (dialog, which) -> {
                                    disconnectAndCleanup();
                                    finish();
                                });
                    }
                });
            }
        };
        timer.schedule(wifiSettingsTimerTask, 10 * 1000);    // 10 seconds
    }

    private void openWifiPicker() {
        // The flag tells onResume to check the network once the system picker closes.
        returningFromWifiPicker = true;
        Intent intent = new Intent();
        intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
        startActivity(intent);
    }
    /**
     * Starts a fresh 120 s timeout. The reply comes back through onResponseEventLoginPortal, and
     * the update URL falls back to a fixed default when none is stored.
     */
    private void loginPortal() {
        showProgress(R.string.load_connecting);
        startXmppTimeoutCheck();
        deviceRequestHelper.loginPortal(this.xmppBinder,
                PanelRequests.buildAccountRequest
                        ("loginPortal", loginUser, loginPassword, portalPassword,
                                CallUtils.getGeoUrl(MyApp.appContext),
                                LoginPrefs.getString3("key_other_upgrade_url", "https://update.example/panel/live/")));
    }

    // ticks counted by WifiSsidWatchTask
    int countdownTicks = 0;
    /**
     * Converts seconds to 1 s ticks. For example, 30.0F × 1000 / 1000 = 30 ticks, and
     * WifiSsidWatchTask starts 500 ms later.
     */
    private void startProgressCountdown(float upnpPeriod) {
        countdownTicks = 0;
        int count = (int)(upnpPeriod * 1000.0F / 1000L);
        showProgress(R.string.wifi_waiting);
        new Handler().postDelayed(() -> {
            startUpnpCountdown(count, 1000L);
        }, 500L);
    }

    /**
     * From KitKat on, location counts as on when LOCATION_MODE is not OFF, and a missing setting
     * counts as off. On older versions, a non-empty allowed-providers list counts as on.
     */
    private boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            }catch (Settings.SettingNotFoundException e){
                e.printStackTrace();
                return false;
            }
        }
        else {
            return !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        }
    }

    private void onWifiStateChanged(NetworkInfo.DetailedState state) {
        String currentWifi = WifiUtils.getInstance(context).getCurrentSsid();
        Logger.info(TAG,"wifi:"+currentWifi+" State:"+state+" wifiSsid:"+wifiSsid);
        // Only CONNECTED states are handled.
        if (state == NetworkInfo.DetailedState.CONNECTED) {
            if (currentWifi != null && currentWifi.equals(wifiSsid)) {
                Logger.info(TAG,"Connected to panel wifi, and interval after exist ==>" + (System.currentTimeMillis() - lastWifiActionTime)+" sacntype:"+scanType+" type:"+connectType);
                // With scanType 100001 and more than 500 ms since the last action, it records the
                // match, cancels the pending password prompt and continues via onConnectSuccess.
                if (scanType == 100001 && (System.currentTimeMillis() - lastWifiActionTime) > 500) {
                    wifiSsidMatched = true;
                    lastWifiActionTime = System.currentTimeMillis();
                    hideProgress();
                    cancelConnectTimer();
                    onConnectSuccess();
                }
            } else {
                // On a different network, at most one attempt per second. For example, 4 such
                // broadcasts 1 s apart give attempts 1 to 3 and then only hide progress on the
                // fourth.
                if (System.currentTimeMillis() - lastWifiActionTime > 1000) {
                    connectRetryCount++;
                    lastWifiActionTime = System.currentTimeMillis();
                    if (connectRetryCount > 3) {
                        hideProgress();
                    } else {
                        // From API 29 the count still rises but no manual reconnect is made.
                        if (Build.VERSION.SDK_INT >= 29 ){
                            Log.d(TAG, "No need to reconnect manually, Android System above Q will do it");
                            return;
                        }
                        Logger.info(TAG, "try to connect wifi: ssid==>" + wifiSsid + " 密码==>******" + "  连接次数==>" + connectRetryCount);
                        String bssid = "";
                        if (selectedScanResult != null) {
                            Logger.info(TAG, "wifi ssid:" + selectedScanResult.SSID +"bssid:"+ selectedScanResult.BSSID);
                            // The saved BSSID is used only when the tapped network's SSID equals
                            // wifiSsid ignoring case. Otherwise an empty BSSID is passed.
                            if (selectedScanResult.SSID != null && selectedScanResult.SSID.equalsIgnoreCase(wifiSsid))
                                bssid = selectedScanResult.BSSID;
                        }

                        if (TextUtils.isEmpty(wifiPassword))
                            WifiUtils.getInstance(context).connectNoPassword(wifiSsid, bssid);
                        else
                            WifiUtils.getInstance(context).connectWithPassword(wifiSsid, bssid, wifiPassword);
                    }
                }
            }
        }
    }

    private void cancelConnectTimer() {
        if(wifiSettingsTimerTask != null){
            wifiSettingsTimerTask.cancel();
            wifiSettingsTimerTask = null;
        }
    }
    @Override
    public boolean isReadyToBind() {
        return true;
    }

    @Override
    protected void onXmppConnected() {
        super.onXmppConnected();
        KeepAliveManager.getInstance().setXmppService(xmppBinder);
    }
    @Override
    protected void initPreContent() {
        initWifiReceivers();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        disconnectAndCleanup();
        finish();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onXMPPConnectionEvent(StringPair stringPair) {
        Logger.info(TAG,"xmpp连接结果==>"+stringPair.first+" action="+stringPair.second+" Device IP="+deviceIp);
        if (deviceIp.equals(stringPair.first) && "com.zenrevo.welcome.uiconnectclosed".equals(stringPair.second) && scanType == 100002) {
            Logger.info(TAG,"xmpp connect fail !!!!");
            Message message = new Message();
            message.what = 100010;
            handler.sendMessage(message);
        }
        if (deviceIp.equals(stringPair.first) && "com.zenrevo.welcome.uiauthenticated".equals(stringPair.second)) {
            xmppConnected = true;
            Logger.warn(TAG,"xmppConnectType==>"+xmppConnectType+"  type==>"+connectType);
            // START requests device info (and pairing for type 7). It then opens the wifi list
            // (type 2) for scanType 100001 or the finishing screen (type 4) otherwise.
            if(xmppConnectType == XMPP_TYPE_START) {
                hideProgress();
                portalUuid = PreferenceManager.getDefaultSharedPreferences(context).getString("own_portal_uuid", "");
                deviceRequestHelper.getDeviceInfo(this.xmppBinder, PanelRequests.buildClientRequest("getDeviceInfo", portalUuid));
                if(connectType == 7) {
                    deviceRequestHelper.pairClient(this.xmppBinder, PanelRequests.buildUuidRequest("pairClient", portalUuid));
                }
                if(scanType == 100001) {
                    connectType = 2;
                    sendUiMessage(100012, 30);
                }
                else {
                    connectType = 4;
                    sendUiMessage(100012, 3);
                }
            } else if(xmppConnectType == XMPP_TYPE_UPNP){
                hideProgress();
                portalUuid = PreferenceManager.getDefaultSharedPreferences(context).getString("own_portal_uuid", "");
                deviceRequestHelper.getDeviceInfo(this.xmppBinder, PanelRequests.buildClientRequest("getDeviceInfo", portalUuid));
                sendUiMessage(100013,0);
            }else if(xmppConnectType == 100014){ //重新连接xmpp
                portalUuid = PreferenceManager.getDefaultSharedPreferences(context).getString("own_portal_uuid", "");
                deviceRequestHelper.getDeviceInfo(this.xmppBinder, PanelRequests.buildClientRequest("getDeviceInfo", portalUuid));
            } else {
                hideProgress();
                if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getUuid())) {
                    connectType = 3;
                    sendUiMessage(100012, 4);
                } else {
                    connectType = 4;
                    sendUiMessage(100012, 5);
                }
            }
            // The keep-alive starts after every authentication for this address, whichever branch
            // ran.
            KeepAliveManager.getInstance().start();
        }
    }

    /**
     * Replaces any running countdown task. The new one runs at once and then every period
     * milliseconds on the shared Timer.
     */
    private void startUpnpCountdown(int count, long period) {
        if (this.upnpScanTask != null){
            this.upnpScanTask.cancel();
            this.upnpScanTask = null;
        }
        upnpScanTask = new WifiSsidWatchTask(this,count);
        try {
            timer.schedule(upnpScanTask,0,period);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    TimerTask upnpScanTask = null;

    /**
     * The search starts now, and the periodic poll task starts after one poll period (10 s).
     */
    private void startUpnpDiscovery() {
        Logger.warn(TAG,"start UPNP====>"+System.currentTimeMillis());
        showProgress(R.string.wifi_waiting);
        if (timer == null) timer = new Timer();
        startUpnpSearch();
        new Handler().postDelayed(()->{
            startUpnpTimer();
        },upnpPollPeriodMs);
    }

    /**
     * Final screen. It shows the registering status and the submit layout, and hides every input,
     * the list, the refresh icon and the finish button.
     */
    private void showDeviceNameUi() {
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.VISIBLE);
        subtitleTextView.setVisibility(View.VISIBLE);
        hintTextView.setVisibility(View.GONE);
        refreshImage.setVisibility(View.GONE);
        usernameEdit.setVisibility(View.GONE);
        gatewayEdit.setVisibility(View.GONE);
        wifiRecyclerView.setVisibility(View.GONE);
        passwordEdit.setVisibility(View.GONE);
        usernameLabel.setVisibility(View.GONE);
        passwordLabel.setVisibility(View.GONE);
        portalLabel.setVisibility(View.GONE);
        statusTextView.setText(R.string.register);
        statusImage.setImageResource(R.drawable.status_loading);
        submitLayout.setVisibility(View.VISIBLE);
        button.setVisibility(View.INVISIBLE);
    }

    /**
     * Portal form. The username is prefilled from the stripped SIP name and cannot be focused by
     * touch, and the password is prefilled from a string resource with a length filter.
     */
    private void showPasswordUi() {
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.VISIBLE);
        subtitleTextView.setVisibility(View.GONE);
        wifiRecyclerView.setVisibility(View.GONE);
        usernameEdit.setVisibility(View.VISIBLE);
        gatewayEdit.setVisibility(View.VISIBLE);
        passwordEdit.setVisibility(View.VISIBLE);
        usernameLabel.setVisibility(View.VISIBLE);
        passwordLabel.setVisibility(View.VISIBLE);
        portalLabel.setVisibility(View.VISIBLE);
        statusTextView.setText(R.string.scan_setup_instructions);
        statusImage.setImageResource(R.drawable.power);
        hintTextView.setText(R.string.pair_portal_instructions);
        refreshImage.setVisibility(View.GONE);
        submitLayout.setVisibility(View.VISIBLE);
        usernameEdit.setText(sipUsername);
        passwordEdit.setText(getResources().getString(R.string.login_pass));
        passwordEdit.setFilters(new LengthLimitFilter[] {new LengthLimitFilter()});
        usernameEdit.setFocusableInTouchMode(false);
        usernameEdit.clearFocus();
        // Two seconds after the form appears XMPP reconnects as type 100014, so a session may
        // already be open when submit checks isConnected.
        getWifiTimer().schedule(2000,() -> {
            retryXmppConnect();
        });
        button.setVisibility(View.INVISIBLE);
    }

    /**
     * With scanType 100001 and more than 500 ms since the last action, the target wifi is joined
     * unless the phone is already on it. Other scan types go straight to onConnectSuccess.
     */
    private void showConnectingUi() {
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        if (scanType == 100001) {
            Logger.info(TAG, "当前连接wifi==>" + WifiUtils.getInstance(context).getCurrentSsid());
            if (System.currentTimeMillis() - lastWifiActionTime > 500) {
                wifiSsid = targetSsid;
                wifiPassword = targetWifiPassword;
                if (!WifiUtils.getInstance(context).getCurrentSsid().equals(wifiSsid)) {
                    Logger.info(TAG, "ConnectWifi in changeUI");
                    connectWifi(wifiSsid, null, wifiPassword, 9999);
                }
            }
        } else {
            onConnectSuccess();
        }
    }

    private void retryXmppConnect() {
        xmppConnectType = 100014;
        Logger.info(TAG,"start connectXMPP CONNECT_PWD_BUILDING");
        connectXmpp(jid, targetWifiPassword, deviceIp);
    }

    /**
     * Home-network list screen. It shows the scan list, refresh icon and finish button, hides the
     * inputs and submit layout, closes the progress dialog and starts a scan.
     */
    private void showConnectPwdUi() {
        Logger.info(TAG,"执行CONNECT_PWD");
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.GONE);
        usernameEdit.setVisibility(View.GONE);
        gatewayEdit.setVisibility(View.GONE);
        passwordEdit.setVisibility(View.GONE);
        usernameLabel.setVisibility(View.GONE);
        passwordLabel.setVisibility(View.GONE);
        portalLabel.setVisibility(View.GONE);
        subtitleTextView.setVisibility(View.GONE);
        wifiRecyclerView.setVisibility(View.VISIBLE);
        statusTextView.setText(R.string.panel_not_connect_to_wifi);
        hintTextView.setText(R.string.wifi_not_found);
        refreshImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.power);
        submitLayout.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        hideProgress();
        WifiUtils.getInstance(this).startScan();
    }

    public void startRefreshAnimation() {
        refreshAnimation.reset();
        refreshImage.clearAnimation();
        refreshImage.startAnimation(refreshAnimation);
    }
    public void stopRefreshAnimation() {
        refreshAnimation.reset();
        refreshImage.clearAnimation();
    }

    /**
     * Runs 5 s after connectWiFi is sent, using the address captured then. If the panel sent no
     * status 1 reply, the session is closed and the 10 s prompt is scheduled as if it had.
     */
    private void checkConnectWifiResult(String deviceIp) {
        Logger.info(TAG,"ivan isConnectCallBack:" + CONNECT_CALLBACK);
        if (!CONNECT_CALLBACK) {
            xmppBinder.disconnect(deviceIp);
            connectRetryCount = 0;
            Logger.info(TAG,"connectWifi checkConnectWifiResult");
            schedulePasswordPrompt(wifiSsid);
        } else {
            Logger.info(TAG,"checkConnectWifiResult isConnectCallBack:" + CONNECT_CALLBACK);
        }
    }

    /**
     * Called by NetworkPreferenceManager once the preferred network is bound. The flow continues
     * only when the bound SSID equals wifiSsid.
     */
    @Override
    public void onNetworkBound() {
        String currentWifi = WifiUtils.getInstance(context).getCurrentSsid();
        Logger.info(TAG,"onNetworkReady Bind to wifi " + currentWifi+" wifissid:"+wifiSsid);
        if (currentWifi != null && wifiSsid != null && currentWifi.equals(wifiSsid))
            onConnectSuccess();
    }
}
