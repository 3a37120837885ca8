/*
 * Drives the main screen: it sets up the top bar and a popup side menu, hosts the home pager
 * fragment, and routes menu taps to other screens, to SOS and guard calls, to paired-device lists
 * and to logout. On each resume it loads the configured devices into a gateway list and a guard
 * list, and it attaches a core listener whose incoming chat messages settle an SOS request started
 * from the gateway picker. Two upgrade managers and two EventBus events set separate upgrade
 * flags, and all of them feed one menu badge. Logout clears login state and preferences, revokes
 * access on the portal and on paired CCTV devices, stops services and restarts at the launcher
 * screen. The listeners and the message handler use the views, popup and fragments that initViews
 * creates.
 */
package com.zenrevo.welcome.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.adaption.QRPwdListActivity;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.activity.buildhouse.GWProjectsListActivity;
import com.zenrevo.welcome.adaption.bean.DESPairedBean;
import com.zenrevo.welcome.adaption.bean.QREventBean;
import com.zenrevo.welcome.adaption.bean.QRIsShowBean;
import com.zenrevo.welcome.adaption.bean.QRPwdResponse;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.config.AdapterDev;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.GlobalUpgradeManager;
import com.zenrevo.welcome.config.GroupItem;
import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.config.IPGWCompatibility;
import com.zenrevo.welcome.config.PollService;
import com.zenrevo.welcome.config.UpgradeManager;
import com.zenrevo.welcome.config.UpgradeManager.IPGWUpgradeStatus;
import com.zenrevo.welcome.callback.ConnectionProvider;
import com.zenrevo.welcome.callback.LifecycleListener;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.customview.SlidingPanel;
import com.zenrevo.welcome.db.ACGatewayDAO;
import com.zenrevo.welcome.db.ACUpgradeDAO;
import com.zenrevo.welcome.db.DAOManager;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.device.QRConfig;
import com.zenrevo.welcome.fragment.HomeAnimFragment;
import com.zenrevo.welcome.fragment.HomePagerFragment;
import com.zenrevo.welcome.favorite.FavoriteManager;
import com.zenrevo.welcome.k.model.BooleanHolder;
import com.zenrevo.welcome.presenter.DeviceListManager;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.rpc.RpcRequestBuilder;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util.ScreenUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util.ui.ShareUtils;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.util2.RootChecker;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.sdk.bean.OTADeviceBean;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.result.ACNeedUpdateEvent;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneService;
import org.linphone.abb.AbbRequest;
import org.linphone.abb.AbbRequestFactory;
import org.linphone.abb.AbbResponse;
import org.linphone.abb.AbbResponseListenerEx;
import org.linphone.abb.PortalManager;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;

/**
 * 主界面
 */
public class HomeActivity extends Base2Activity implements LifecycleListener, View.OnClickListener, ConnectionProvider {
    /**
     * Null when the layout has no sliding_panel view; initMenuView and onResume then size the menu
     * popup to a quarter of the screen width instead of the full width.
     */
    private SlidingPanel slidingPanel;
    private ImageView panelToggleButton;
    private ImageView ringToggleButton;
    private PopupWindow menuPopup;
    private View menuView;
    private TextView titleText, accountText;
    private org.linphone.LinphoneSettings settings = org.linphone.LinphoneSettings.getInstance();
    /**
     * Page the home fragment switches to when the sliding panel expands; set through
     * setPanelPosition and read by the listener installed in onClosed.
     */
    private int panelPosition = 0;
    /**
     * Tracks the ring button's on/off icon; each ring tap flips it, and every dismissal of the
     * menu popup sets it back to true.
     */
    public Boolean ringEnabled = true;
    /**
     * Kept in step with the hide-navigation flag by initListeners; used only when placing the menu
     * popup on models whose name starts with "SM-".
     */
    private boolean navigationBarVisible;
    /**
     * Set while an SOS request waits for its reply; cleared by the Call_UI and Call_Error messages
     * or at once when sending fails.
     */
    private boolean gatewayCallPending;
    private SharedPreferences prefs3;
    /**
     * SIP user name with the gruu suffix removed by refreshUsername; shown as the account text in
     * the menu.
     */
    private volatile String username;

    /**
     * Written from the main thread in restoreSelectedGateway and from a background thread in the
     * SOS picker, hence volatile.
     */
    private volatile ConfigParser selectedGateway = null;

    /**
     * Badge on the menu's upgrade entry, toggled only by updateUpgradeBadge.
     */
    private View upgradeBadgeView;

    private GlobalUpgradeManager.OnShowCallback globalUpgradeCallback;
    private UpgradeManager.OnShowCallback ipgwUpgradeCallback;
    /**
     * One flag per upgrade source; the badge shows while at least one of them is true.
     */
    private boolean globalUpgradeNeeded, ipgwUpgradeNeeded, cctvUpdateNeeded, acUpdateNeeded;

    private LinearLayout sosEntry, guardEntry;
    private View welcomeIpEntry;
    /**
     * One entry per distinct gateway UUID, rebuilt by loadGateways on each resume; the SOS picker
     * reads it by dialog index.
     */
    List<IDevice> gateways;
    private CoreListenerStub coreListener;
    private HomeAnimFragment animFragment;
    /**
     * Loading dialog created on the first logout that contacts the portal and reused after that;
     * each portal response path dismisses it.
     */
    private KProgressHUD progressHud;

    /**
     * Shows the SOS and guard entries only when the gateway compatibility settings report support,
     * and the welcome-IP entry only when the isWelcomeIp login flag is set; called each time the
     * menu is about to open.
     */
    private void updateEntryVisibility() {
        if (IPGWCompatibility.shareInstance().isSupportSOS()) {
            sosEntry.setVisibility(View.VISIBLE);
        } else {
            sosEntry.setVisibility(View.GONE);
        }
        if (IPGWCompatibility.shareInstance().isSupportGuard()) {
            guardEntry.setVisibility(View.VISIBLE);
        } else {
            guardEntry.setVisibility(View.GONE);
        }

        if (LoginPrefs.getBoolean2("isWelcomeIp", false)) {
            welcomeIpEntry.setVisibility(View.VISIBLE);
        } else {
            welcomeIpEntry.setVisibility(View.GONE);
        }
    }

    /**
     * 显示提示框
     */
    private void showWelcomeNotice() {
        // The notice appears only when RootChecker reports a rooted device; its OK button just
        // closes it.
        if (!RootChecker.isRooted(this)) {
            return;
        }
        DialogHelper.showMessage(this, context.getString(R.string.true_prompt), R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * 显示Guard设备选择列表
     */
    private void showGuardDevicePicker() {
        // Items are built in guardDevices order, so the dialog index chosen later is the same
        // index GuardCallTask uses to fetch the device.
        String[] items = new String[guardDevices.size()];
        for (int i = 0; i < guardDevices.size(); i++) {
            items[i] = guardDevices.get(i).getGetwayName();
        }

        if (items.length > 0) {
            DialogInterface.OnClickListener listener = new GatewayPickListener(this);
            DialogHelper.showChoiceDialog(this, getString(R.string.please_select_gw), items, true, true, listener);
        } else {
            ToastUtils.showToast(R.string.ipgw_guard_none);
        }
    }

    private void showGatewayPicker() {
        // Items follow the gateways list order, so listindex in the click handler addresses the
        // same gateway.
        String[] items = new String[gateways.size()];
        for (int i = 0; i < gateways.size(); i++) {
            items[i] = gateways.get(i).getGetwayName();
        }

        if (items.length > 0) {
            DialogHelper.showChoiceDialog(this, getString(R.string.please_select_sos_gw), items, true, true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int listindex) {
                    // send sos
                    ThreadPoolManager.runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            // Matches the picked gateway to a configuration by gateway name. If no
                            // configuration has that name, or the SIP core is not running, nothing
                            // is sent and no timeout is scheduled.
                            selectedGateway = null;
                            for (ConfigParser cp : ConfigParser.all()) {
                                if (cp.getGatewayName().equals(gateways.get(listindex).getGetwayName())) {
                                    selectedGateway = cp;
                                    break;
                                }
                            }
                            if (selectedGateway == null) return;

                            Core core = org.linphone.LinphoneManager.getCoreOrNull();
                            if (core == null) return;

                            int result;
                            // GlobalIP systems send the local id as well as the SIP domain; every
                            // other system type sends by domain only. A result of 0 is the only
                            // value treated as sent.
                            if ("GlobalIP".equals(selectedGateway.getSystemType())) {
                                LogUtil.logWarning("***JNIlResult", "core" + core.getNativePtr()
                                        + "localid :" + selectedGateway.getlocalid()
                                        + "SipDomain  :" + selectedGateway.getSipDomain());
                                result = GatewayCommander.getInstance().sendGlobalipSos(core.getNativePtr(), selectedGateway.getlocalid(), selectedGateway.getSipDomain());
                            } else {
                                result = GatewayCommander.getInstance().sendMrangeSos(core.getNativePtr(), selectedGateway.getSipDomain());
                            }
                            gatewayCallPending = true;
                            if (result == 0) {
                                // 293 is Call_Error: after 10 * 1000 = 10000 ms the handler shows
                                // the call error toast, unless CoreMessageListener first removes
                                // that message on a reply and posts Call_UI instead.
                                messageHandler.sendEmptyMessageDelayed(293, 10 * 1000L);
                            } else {
                                // Posted to the main-looper handler because this code runs on a
                                // background thread.
                                messageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(R.string.ipgw_call_error);
                                    }
                                });
                                gatewayCallPending = false;
                            }
                        }
                    });
                }
            });
        } else {
            ToastUtils.showToast(R.string.ipgw_none);
        }
    }

    private void showPairedDeviceList() {
        // With two or more paired devices a choice dialog lists them; with exactly one the list is
        // skipped and that device opens directly; with null or an empty list nothing happens. An
        // offline device only gets a toast.
        final List<DESPairedBean> beans = QRConfig.getPairedDevices();
        if (beans != null && beans.size() > 1) {
            //数量大于1ge,显示一个对话框，列出来
            String pairedPhones[] = new String[beans.size()];
            for (int i = 0; i < beans.size(); i++) {
                // Each item is name plus short UUID in parentheses, e.g. a device named Phone with
                // short id ab12 reads Phone(ab12).
                pairedPhones[i] = beans.get(i).getName() + "(" + beans.get(i).getShortUUid() + ")";

            }
            DialogHelper.showChoiceDialogExtended(context, getString(R.string.paired_devices_title), pairedPhones, true, true, false, (dialog, which) -> {
                onPairedDeviceSelected(beans, dialog, which);
            });
        } else if (beans != null && !beans.isEmpty()) {
            if (!beans.get(0).isLine()) {
                ToastUtils.showToast(R.string.paired_devices_offline);
                return;
            }
            QRPwdListActivity.start(context, beans.get(0).getJid());
        }
    }

    private void dismissMenu() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    /**
     * Sets up the ring, panel and feedback buttons. It runs before slidingPanel is looked up and
     * before initMenuView, which both use panelToggleButton and ringToggleButton created here.
     */
    private void initTopBar() {
        // Top bar
        ((TextView) findViewById(R.id.title)).setText(R.string.app_name);

        ringToggleButton = (ImageView) findViewById(R.id.ring_ibtn);
        ringToggleButton.setOnClickListener(this);
        // Gray icons mean the base activity reports no network; the on or off variant follows
        // ringEnabled, e.g. no network with ringEnabled true gives ring_on_gray.
        if (isNoNetwork()) {
            if (ringEnabled) {
                ringToggleButton.setImageResource(R.drawable.ring_on_gray);
            } else {
                ringToggleButton.setImageResource(R.drawable.ring_off_gray);
            }
        } else {
            if (ringEnabled) {
                // 在线模式响铃
                ringToggleButton.setImageResource(R.drawable.ring_on);
            } else {
                ringToggleButton.setImageResource(R.drawable.ring_off);
            }
        }
        panelToggleButton = (ImageView) findViewById(R.id.cctv_menu_ibtn);
        panelToggleButton.setOnClickListener(this);
        // Starts hidden; the sliding panel receives this button through setImgbtn in initMenuView.
        // initListeners sets a second click listener, and whichever is set last is the one that
        // fires.
        panelToggleButton.setVisibility(View.GONE);
        panelToggleButton.setClickable(true);
        panelToggleButton.setImageResource(R.drawable.cctv_menu);

        ImageButton feedbackButton = (ImageButton) findViewById(R.id.feedback_ibtn);
        feedbackButton.setVisibility(View.VISIBLE);
        feedbackButton.setClickable(true);
        feedbackButton.setImageResource(R.drawable.ic_topbar_feedback);
        feedbackButton.setOnClickListener(this);
    }

    /**
     * Inflates the popup menu, wires its entries, builds the PopupWindow and places the home pager
     * fragment. It reads slidingPanel and panelToggleButton, so initViews calls it after
     * initTopBar and after looking up the panel.
     */
    private void initMenuView() {
        menuView = getLayoutInflater().inflate(R.layout.menu_view_only_des, null);
        menuView.findViewById(R.id.logout).setOnClickListener(this);
        menuView.findViewById(R.id.about).setOnClickListener(this);
        menuView.findViewById(R.id.chat).setOnClickListener(this);
        menuView.findViewById(R.id.account_item).setOnClickListener(this);
        menuView.findViewById(R.id.setting).setOnClickListener(this);
        menuView.findViewById(R.id.scan_button).setOnClickListener(this);

        qrEntry = (LinearLayout) menuView.findViewById(R.id.qr_entry);
        qrEntry.setOnClickListener(this);


        titleText = (TextView) menuView.findViewById(R.id.title_name);
        accountText = (TextView) menuView.findViewById(R.id.account);
        String owner = getResources().getString(R.string.general_own_account);
        titleText.setText(owner);
        // username is only filled by refreshUsername at the end of this method; the Refrsh_UI
        // handler sets the account text again each time the menu opens.
        if (!TextUtils.isEmpty(username)) {
            accountText.setText(username);
        }

        sosEntry = (LinearLayout) menuView.findViewById(R.id.sos);
        sosEntry.setOnClickListener(this);
        guardEntry = (LinearLayout) menuView.findViewById(R.id.guard);
        guardEntry.setOnClickListener(this);

        welcomeIpEntry = menuView.findViewById(R.id.traffic);
        // The project list opens only after the user confirms the notice dialog, and the menu is
        // dismissed at that point.
        welcomeIpEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showTitledDialog(HomeActivity.this, getString(R.string.menu_title_systeminfo), getString(R.string.global_notreset_tip), R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissMenu();
                        startActivity(new Intent(HomeActivity.this, GWProjectsListActivity.class));
                    }
                });
            }
        });


        // The OTA type screen receives the global, IP gateway and CCTV flags; the AC flag only
        // affects the badge.
        menuView.findViewById(R.id.upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMenu();
                Intent intent = new Intent(HomeActivity.this, GWSelectOTATypeActivity.class);
                intent.putExtra("global", globalUpgradeNeeded);
                intent.putExtra("ipgw", ipgwUpgradeNeeded);
                intent.putExtra("cctv", cctvUpdateNeeded);
                startActivity(intent);
            }
        });
        upgradeBadgeView = menuView.findViewById(R.id.upgrade_badge);

        // Any stored AC upgrade record counts as an AC upgrade being needed; an empty table clears
        // the flag.
        acUpdateNeeded = !ACUpgradeDAO.loadAll().isEmpty();
        updateUpgradeBadge();

        menuPopup = new PopupWindow(menuView);
        // Without a sliding panel the menu takes a quarter of the screen width and slides from the
        // left, e.g. 270 px on a 1080 px wide screen; with one it takes the full width and slides
        // from the right. onResume repeats this choice.
        if (slidingPanel == null) {
            menuPopup.setWidth(ScreenUtil.getScreenWidth(context) / 4);
            menuPopup.setAnimationStyle(R.style.left_animation_popwindow);
        } else {
            menuPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            menuPopup.setAnimationStyle(R.style.right_animation_popwindow);
        }

        menuPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
        // Focusable plus outside-touchable lets an outside tap or the back key close the popup,
        // which runs the dismiss listener below.
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.update();
        // Every dismissal puts the ring icon back to its on state and ringEnabled to true, so the
        // next ring tap again switches it off and reopens the menu.
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isNoNetwork()) {
                    ringToggleButton.setImageResource(R.drawable.ring_on_gray);
                } else {
                    ringToggleButton.setImageResource(R.drawable.ring_on);
                }
                ringEnabled = true;
            }
        });

        FrameLayout mainFrameLayout = (FrameLayout) findViewById(R.id.main_fragment_container);
        // The fragment is created with the current no-network state and replaces whatever is in
        // the container; onXmppConnected and the panel listeners use homeFragment afterwards.
        homeFragment = HomePagerFragment.newInstance(super.isNoNetwork());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_fragment_container, homeFragment);
        ft.commit();

        if (slidingPanel != null) slidingPanel.setImgbtn(panelToggleButton);

        // animFragment is the fragment declared in the layout under sip_animation; onXmppConnected
        // calls it without a null check.
        animFragment = (HomeAnimFragment) getSupportFragmentManager().findFragmentById(R.id.sip_animation);
        refreshUsername();
    }

    /**
     * Strips the gruu and one separator character from the end of the stored SIP user name.
     * Example: a 14-character name with a 5-character gruu keeps its first 14 - 5 - 1 = 8
     * characters. The name stays as is when the gruu is null or the name is not longer than the
     * gruu plus one.
     */
    private void refreshUsername() {
        username = prefs3.getString("sip_username", "");
        String gruu = PortalManager.getInstance().getGruu();

        if (username != null && gruu != null && username.length() > gruu.length() + 1) {
            username = username.substring(0, username.length() - gruu.length() - 1);
        }
    }

    /**
     * Last step of logout on both the success and the error path: it resets the stored
     * configuration, clears CCTV devices and database data, stops the services and portal
     * channels, then opens the launcher activity and finishes this one. On the error path it runs
     * on a background thread.
     */
    private void restartAfterLogout() {
        Logger.log(tag, "_handleAfterExitAccount");
        ConfigParser.resetApplication(getFilesDir(), this, true);

        Logger.log(tag, "DAOManager clear");
        CCTVDeviceManager.getInstance().clearLocalDevices();
        DAOManager.clear(true);
        stopServices();

        PortalManager.getInstance().forceStopAllChannels();

        Intent intent = new Intent(this, LinphoneLauncherActivity.class);
        this.startActivity(intent);
        finish();
    }

    /**
     * which is the dialog index, which lines up with bns because the items were built in list
     * order.
     */
    private void onPairedDeviceSelected(final List<DESPairedBean> bns, DialogInterface dialog, int which) {
        if (!bns.get(which).isLine()) {
            ToastUtils.showToast(R.string.paired_devices_offline);
            return;
        }
        QRPwdListActivity.start(context, bns.get(which).getJid());
    }

    /**
     * Guard picker clicks pass through nested static classes: the listener waits 500 ms on the
     * main handler, the runnable moves to a background thread, and the task places the call. Each
     * one holds the one before it, so the chain reaches the activity and the picked index.
     */
    static class GatewayPickListener implements DialogInterface.OnClickListener {
        final HomeActivity activity;

        GatewayPickListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // run after 500 ms
            GatewayPickRunnable r = new GatewayPickRunnable(this, which);
            activity.messageHandler.postDelayed(r, 500L);
        }

        static class GatewayPickRunnable implements Runnable {
            final GatewayPickListener listener;
            final int index;

            GatewayPickRunnable(GatewayPickListener listener, int index) {
                this.listener = listener;
                this.index = index;
            }

            @Override
            public void run() {
                ThreadPoolManager.runOnBackground(new GuardCallTask(this));
            }

            static class GuardCallTask implements Runnable {
                final GatewayPickRunnable pickRunnable;

                GuardCallTask(GatewayPickRunnable pickRunnable) {
                    this.pickRunnable = pickRunnable;
                }

                @Override
                public void run() {
                    // The part after the first '@' of the guard address is the domain used to look
                    // up the gateway configuration, e.g. an address of the form name@domain gives
                    // domain.
                    String gwUuid = pickRunnable.listener.activity.guardDevices.get(pickRunnable.index).getAddress().split("@")[1];
                    ConfigParser gw = ConfigParser.findByDomain(gwUuid);

                    //根据服务器权限来判断是否能进行会话
                    if (!gw.getUser().isConversationAuthorized()) {
                        pickRunnable.listener.activity.messageHandler.post(new ShowTipRunnable(this));
                        return;
                    }

                    // A call starts only when the core exists and has no call in progress;
                    // otherwise the pick is dropped without any message.
                    Core core = org.linphone.LinphoneManager.getCoreOrNull();
                    if (core != null) {
                        // 返回值就代表该账号上已经有通话了，不再拨打电话
                        if (core.getCallsNb() == 0) {
                            AdapterDev dev = (AdapterDev) pickRunnable.listener.activity.guardDevices.get(pickRunnable.index);
                            String address = dev.getAddress();
                            org.linphone.core.Address sipAddress = Factory.instance().createAddress(address);
                            // The display name is set to the gateway's local id only when a
                            // configuration matches the device's gateway UUID.
                            ConfigParser conParser = ConfigParser.findByUuid(dev.getGatewayUuid());
                            if (conParser != null)
                                sipAddress.setDisplayName(conParser.getlocalid());
                            LogUtil.logInfo("video call invite guard " + address);
                            core.inviteAddress(sipAddress);
                        }
                    }
                }

                /**
                 * Posted to the main handler so the failure dialog is shown from the UI thread.
                 */
                static class ShowTipRunnable implements Runnable {
                    final GuardCallTask guardTask;

                    ShowTipRunnable(GuardCallTask guardTask) {
                        this.guardTask = guardTask;
                    }

                    @Override
                    public void run() {
                        guardTask.pickRunnable.listener.activity.showTipDialog();
                    }
                }
            }
        }
    }

    /**
     * Unbinds paired devices, clears favorites and blanks the login-related preferences, then
     * calls restartAfterLogout; the loading dialog is dismissed on the UI thread at the end.
     */
    private void onLogout2() {
        Logger.log(tag, "onLogout");
        addPairedDevices();
        LogUtil.logInfo("resetApplication onLogout()");

        FavoriteManager.getInstance().clearAll();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String mMyQrisSwap = PortalManager.getInstance().getGruu();

        // Each key is written with its own synchronous commit; upgrade_notshowtime goes back to 0
        // while the string keys are set to empty.
        prefs.edit().putString("sip_username", "").commit();
        prefs.edit().putString("friendly_name", "").commit();
        prefs.edit().putString("own_portal_uuid", "").commit();
        prefs.edit().putLong("upgrade_notshowtime", 0).commit();
        prefs.edit().putString("stored_discovery_payload", "").commit();


        restartAfterLogout();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.log(tag, "onLogout, start dismiss dialog");
                if (progressHud != null && progressHud.isShowing())
                    progressHud.dismiss();
                Logger.log(tag, "onLogout, end dismiss dialog");
            }
        });
    }

    /**
     * hasLogin is whether a SIP user name is stored (see the logout case in onClick). Without it
     * the local cleanup runs at once. With it a loading dialog is shown, ACL revoke requests go to
     * each paired CCTV device in the background, and a portal revoke request decides the outcome.
     */
    private void resetApplication(final boolean hasLogin) {
        Logger.log(tag, "resetApplication hasLogin:" + hasLogin);
        SharedPreferences prefs2 = this.getSharedPreferences("LOGININFO", Context.MODE_PRIVATE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Login flags are cleared and ring repeat is turned back on before either path, so they
        // are reset whatever the portal later answers.
        prefs2.edit().putBoolean("IsLogin", false).putBoolean("skiplogin", false).commit();
        settings.getConfig().setBool("app", "setting_ring_repeat", true);
        getSharedPreferences("current_pair_gataway_uuid", Context.MODE_PRIVATE).edit().clear().commit();


        if (!hasLogin) {
            onLogout2();
            return;
        }

        if (progressHud == null) {
            progressHud = LoadingDialogs.createLoadingDialog(this, getString(R.string.dialog_login_exit_des));
            progressHud.show();
        } else {
            progressHud.setLabel(getString(R.string.dialog_login_exit_des));
            progressHud.show();
        }


        // Replies to these revoke requests are ignored; each paired CCTV device gets one request
        // carrying the stored own portal UUID.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Logger.log(tag, "resetApplication, start aclRevoke");
                DiscoveryDeviceDAO dao = new DiscoveryDeviceDAO();
                List<DiscoveryDeviceEntity> ccess = dao.getCCTVPairedDevice();
                Logger.log(tag, "cctv 已配对的设备 =" + ccess.toString());
                for (DiscoveryDeviceEntity dde : ccess) {
                    RpcRequestBuilder.sendAclRevoke(xmppBinder, dde.getUuid(), dde.getJid(), prefs.getString("own_portal_uuid", ""), new ResponseCallback() {
                        @Override
                        public void onResponse(String responseJson) {

                        }

                        @Override
                        public void onException(Exception e) {

                        }
                    });
                }
                Logger.log(tag, "resetApplication, end aclRevoke");
            }
        });


        // Outcome of the portal revoke: OK runs the full local logout, error restarts without
        // unbinding devices or blanking preferences, and timeout only closes the dialog and shows
        // a failure toast, leaving the user on this screen.
        CallUtils.sendPortalRequestAsync(AbbRequestFactory.createRevokeRequest(), new AbbResponseListenerEx() {
            private void showError() {
                Logger.log(tag, "resetApplication, enter showError");
                ThreadPoolManager.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        restartAfterLogout();
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(tag, "resetApplication, enter showError dismiss");
                        // progressHud was created or reused above before this request was sent.
                        progressHud.dismiss();
                    }
                });
            }

            @Override
            public void onError(AbbRequest request) {
                Logger.log(tag, "resetApplication, sendRequestEx onError");
                showError();
            }

            @Override
            public void onOK(AbbResponse response) {
                Logger.log(tag, "resetApplication, sendRequestEx onOK");
                onLogout2();
            }

            @Override
            public void onTimeout(AbbRequest request) {
                Logger.log(tag, "resetApplication, sendRequestEx onTimeout");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressHud.dismiss();
                        ToastUtils.showToast(R.string.dialog_exitaccount_md_failed);
                    }
                });
            }
        });
    }

    /**
     * The badge is visible when any of the four upgrade flags is set, e.g. only acUpdateNeeded
     * true still shows it.
     */
    private void updateUpgradeBadge() {
        upgradeBadgeView.setVisibility(globalUpgradeNeeded || ipgwUpgradeNeeded || cctvUpdateNeeded || acUpdateNeeded ? View.VISIBLE : View.GONE);
    }

    private void openFeedback(Context context) {
        Logger.log("showFeedback");
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    private HomePagerFragment homeFragment;

    final void showTipDialog() {
        DialogHelper.showTitledDialog(this, getString(R.string.menu_title_systeminfo), getString(R.string.dialog_notice_guard_fail), R.string.button_ok, null);
    }

    /**
     * Passes every paired DES access point device and every device from ACGatewayDAO to
     * DeviceListManager.unbindDevice; called at the start of onLogout2.
     */
    private void addPairedDevices() {
        DeviceListManager manager = DeviceListManager.getInstance(this);
        DiscoveryDeviceDAO desdao = new DiscoveryDeviceDAO();
        List<DiscoveryDeviceEntity> deses = desdao.getDesAPPairedDevice();
        for (DiscoveryDeviceEntity ddis : deses) {
            DeviceBean bean = ddis.toDeviceBean();
            manager.unbindDevice(bean);
        }
        List<DeviceBean> beans = ACGatewayDAO.getDeviceList();
        for (DeviceBean bean : beans) {
            manager.unbindDevice(bean);
        }

    }

    /**
     * Returns whatever xmppBinder the base activity holds at the moment of the call.
     */
    @Override
    public RoosterConnectionService.RoosterServiceApi getConnection() {
        return xmppBinder;
    }

    @Override
    public void collapsePanel() {
        if (slidingPanel != null) {
            slidingPanel.collapse();
        }
    }

    /**
     * Hands the connected binder to both fragments, then asks the animation fragment to check the
     * SIP account; both fragments come from initMenuView.
     */
    @Override
    protected void onXmppConnected() {
        super.onXmppConnected();

        homeFragment.forwardConnectionState(xmppBinder);

        animFragment.setRemoteParams(xmppBinder);

        Logger.log("License相关功能", "onXMPPServiceConnected");
        animFragment.checkSipAccount();
    }

    /**
     * Does nothing while homeFragment is null, e.g. after onDestroy.
     */
    public void refreshHomeFragment(List<String> devList) {
        if (homeFragment != null) {
            homeFragment.setDeviceList(devList);
        }
    }

    /**
     * Order matters: prefs3 must exist before initMenuView, and slidingPanel must be looked up
     * before initMenuView chooses the popup width.
     */
    @Override
    protected void initViews() {
        prefs3 = PreferenceManager.getDefaultSharedPreferences(this);
        initTopBar();
        slidingPanel = (SlidingPanel) findViewById(R.id.sliding_panel);
        initMenuView();
    }

    @Override
    protected int getLayoutId() {
        // Landscape uses its own layout; both layouts are expected to hold the views looked up by
        // id in this class.
        if (ScreenUtil.isLandscape(this)) {
            return R.layout.activity_home_land;
        }
        return R.layout.activity_home;
    }

    /**
     * Registers for EventBus and with both upgrade managers; onDestroy undoes all three. Of the
     * callback methods only onNeedUpgrade does work, setting its flag and refreshing the badge.
     * The core listener made here is attached in onResume and detached in onPause.
     */
    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        coreListener = new CoreMessageListener(this);

        globalUpgradeCallback = new GlobalUpgradeManager.OnShowCallback() {

            @Override
            public void onUpdatelist(List<OTADeviceBean> _list) {
            }

            @Override
            public void onUpdatelistTimeout() {
            }

            @Override
            public void onShowNewVerDialog() {
            }

            @Override
            public void startGetProgress(OTADeviceBean _item) {
            }

            @Override
            public void onStartdownloadnow(OTADeviceBean _item) {
            }

            @Override
            public void onStartupdatenow(OTADeviceBean _item, String _though, String _theseMessages) {
            }

            @Override
            public void onDownloadprogress(OTADeviceBean _item, int _result) {
            }

            @Override
            public void onReportdone(String _tip, String _tip2, String _thridMessage) {
            }

            @Override
            public void onReportfailed(String _tip, String _tip2) {
            }

            @Override
            public void onSenddetail(String _tip, String _tip2) {
            }

            @Override
            public void onNeedUpgrade(boolean hasNewVerison) {
                globalUpgradeNeeded = hasNewVerison;
                updateUpgradeBadge();
            }
        };

        GlobalUpgradeManager.getInstance().addOnShowCallback(globalUpgradeCallback);

        ipgwUpgradeCallback = new UpgradeManager.OnShowCallback() {

            @Override
            public void onUpdatenotify(List<IPGWUpgradeStatus> _list) {
            }

            @Override
            public void onUpdatenotifyTimeout(List<IPGWUpgradeStatus> _list) {
            }

            @Override
            public void onShowStartUpgrade(IPGWUpgradeStatus _status) {
            }

            @Override
            public void onUpdateresultTimeout(List<IPGWUpgradeStatus> _resultlist) {
            }

            @Override
            public void onShowUpgraderesult(ConfigParser _gw, int _result, ArrayList<IPGWUpgradeStatus> _list) {
            }

            @Override
            public void onNeedUpgrade(boolean hasNewVerison) {
                ipgwUpgradeNeeded = hasNewVerison;
                updateUpgradeBadge();
            }

            @Override
            public void onShowNewVersionDialog(ConfigParser _curcp, final String _remoteVersion, DialogInterface.OnClickListener _positivelistener) {
                Logger.log(tag, "IPGetway 新版本提示框 ");
            }
        };

        UpgradeManager.getInstance().addOnShowCallback(ipgwUpgradeCallback);

        showWelcomeNotice();
    }

    /**
     * The Rooster service is first started with the disconnect_all action and then stopped, so it
     * receives that command before the stop request.
     */
    public void stopServices() {
        stopService(new Intent(Intent.ACTION_MAIN).setClass(this, PollService.class));
        stopService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
        startService(new Intent("disconnect_all").setClass(this, RoosterConnectionService.class));
        stopService(new Intent(this, RoosterConnectionService.class));
    }

    /**
     * Guard call targets rebuilt by loadGateways; the guard picker dialog indexes into it.
     */
    List<IDevice> guardDevices;
    public List<IDevice> allDevices = new ArrayList<IDevice>();
    /**
     * Holds at most one group, the gateway list, after loadGateways.
     */
    private List<com.common.library.adapter.base.entity.MultiItemEntity> groupItems = new ArrayList<>();

    /**
     * Rebuilds gateways and guardDevices from all configured devices. Only addresses of at least 5
     * characters whose type code is 4 count, and each gateway UUID is kept once, the first device
     * winning. A guard address joins the guard list only if it allows conversation; other gateways
     * always join it. Example: two devices with the same UUID give one entry, and a null UUID
     * gives none.
     */
    public void loadGateways() {
        // The old list is emptied and then replaced by the list from ConfigParser.
        allDevices.clear();
        allDevices = ConfigParser.getAllDevices();
        groupItems.clear();

        this.gateways = new ArrayList<IDevice>();
        this.guardDevices = new ArrayList<IDevice>();
        List<IDevice> sosDevices = new ArrayList<IDevice>();

        Set<String> ipgws = new HashSet<>();
        for (IDevice d : allDevices) {
            // find & classify gateway first
            if (d.getAddress().length() < 5 || CallUtils.getDeviceTypeCode(d.getAddress()) != 4)
                continue;

            AdapterDev ad = (AdapterDev) d;

            String ipgwUuid = ad.getGatewayUuid();
            if (ipgwUuid != null && !ipgws.contains(ipgwUuid)) {
                ipgws.add(ipgwUuid);
                gateways.add(d);

                if (CallUtils.isGuardAddress(d.getAddress())) {
                    if (ad.getConversation())
                        guardDevices.add(d);
                } else
                    guardDevices.add(d);
            } else

                Logger.log(tag, "ipgw uuid: " + ipgwUuid + ", or ipgws contains ipgwuuid");

        }

        // groupItems gets one group holding all gateways, or stays empty when there are none.
        if (gateways.size() > 0) {
            GroupItem group = new GroupItem(getString(R.string.menu_title_ipgwlist));
            group.setSubItems(gateways);
            groupItems.add(group);
        }
    }

    @Override
    protected void initListeners() {
        // Replaces the listener from initTopBar: a panel button tap now tells the home fragment a
        // page was selected.
        panelToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFragment.onPageSelected();
            }
        });

        // The flag is read once now and then tracked on each system UI change; a clear
        // hide-navigation bit means the bar is visible.
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    navigationBarVisible = true;
                    Logger.log(tag, "NavigationBarVisible=" + navigationBarVisible);
                } else {
                    navigationBarVisible = false;
                    Logger.log(tag, "NavigationBarVisible=" + navigationBarVisible);
                }
            }
        });

        int uiOptions = decorView.getSystemUiVisibility();

        if ((uiOptions & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            navigationBarVisible = true;
            Logger.log(tag, "NavigationBarVisible=" + navigationBarVisible);
        } else {
            navigationBarVisible = false;
            Logger.log(tag, "NavigationBarVisible=" + navigationBarVisible);
        }
    }

    /**
     * Re-reads the AC upgrade table instead of using the event contents, then refreshes the badge
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onACNeedUpdateEvent(ACNeedUpdateEvent entity) {
        acUpdateNeeded = !ACUpgradeDAO.loadAll().isEmpty();

        Logger.log(tag, "onACNeedUpdateEvent isACNeedUpdate " + acUpdateNeeded);

        updateUpgradeBadge();
    }

    @Override
    public void onBackPressed() {
        // Sends the app to the home screen instead of finishing this activity.
        ActivityUtil.goHome(this);
    }


    /**
     * Any BooleanHolder posted on the bus reaches here and its value becomes the CCTV upgrade
     * flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCCTVNeedUpdateEvent(BooleanHolder holder) {
        cctvUpdateNeeded = holder.value;
        Logger.log(tag, "onCCTVNeedUpdateEvent isCCTVNeedUpdate " + cctvUpdateNeeded);
        updateUpgradeBadge();
    }

    /**
     * Handles the top bar buttons and the menu entries that use this activity as listener; menu
     * actions dismiss the popup before moving on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.feedback_ibtn:
                openFeedback(context);
                break;

            // Flips ringEnabled and its icon, refreshes the user name, then posts Refrsh_UI, which
            // opens the menu popup; closing the popup turns ringEnabled back on.
            case R.id.ring_ibtn:
                if (isNoNetwork()) {
                    if (ringEnabled) {
                        ringToggleButton.setImageResource(R.drawable.ring_off_gray);
                        ringEnabled = false;
                    } else {
                        ringToggleButton.setImageResource(R.drawable.ring_on_gray);
                        ringEnabled = true;
                    }
                } else {
                    if (ringEnabled) {
                        ringToggleButton.setImageResource(R.drawable.ring_off);
                        ringEnabled = false;
                    } else {
                        ringToggleButton.setImageResource(R.drawable.ring_on);
                        ringEnabled = true;
                    }
                }

                refreshUsername();

                messageHandler.sendEmptyMessage(Refrsh_UI);

                break;


            case R.id.qr_entry:
                dismissMenu();
                showPairedDeviceList();
                break;

            case R.id.about:
                dismissMenu();
                startActivity(new Intent(this, GWAboutActivity.class));
                break;
            case R.id.account_item:
                // Logged in opens the traffic screen; not logged in opens login only when the
                // gateway settings allow skipping login, and otherwise the tap does nothing.
                boolean isLogin = LoginPrefs.getBoolean2("IsLogin", false);
                Logger.log(tag, "点击菜单里的账号按钮 isLogin:" + isLogin);
                if (isLogin) {
                    dismissMenu();
                    TrafficActivity.start(HomeActivity.this);
                } else {
                    boolean skipLogin = IPGWCompatibility.shareInstance().isSkipLogin();
                    Logger.log(tag, "点击菜单里的账号按钮 skipLogin:" + skipLogin);
                    if (skipLogin) {
                        // this will open login activity
                        dismissMenu();
                        LoginActivity.launchHidingBack(HomeActivity.this, true);
                    }
                }
                break;

            case R.id.scan_button:
                dismissMenu();
                startActivity(new Intent(this, GWSelectDesActivity.class));
                break;

            case R.id.chat:
                dismissMenu();
                startActivity(new Intent(this, ChatActivity.class));
                break;

            case R.id.setting:
                dismissMenu();
                startActivity(new Intent(this, SettingActivity.class));
                break;

            case R.id.sos:
                // send sos to ipgw
                dismissMenu();
                showGatewayPicker();
                break;
            case R.id.guard:
                // listView chooser for guards
                dismissMenu();
                showGuardDevicePicker();
                break;
            // hasUsername picks both the message and whether the portal is contacted. A user name
            // plus a stored logout_version gives the all-devices text, a user name without one the
            // exit-everything text, and no user name the remove-devices text. Example: empty
            // sip_username gives dialog_exit_remove_devices and resetApplication(false).
            case R.id.logout:
                boolean hasUsername = !TextUtils.isEmpty(prefs3.getString("sip_username", ""));
                String version = getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).getString("logout_version", "");
                boolean corp = !TextUtils.isEmpty(version);

                DialogHelper.showAlertWithButtons(this, R.string.menu_title_systeminfo, hasUsername ? corp ? R.string.dialog_exit_all_devices : R.string.dialog_exit_everything : R.string.dialog_exit_remove_devices, R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (menuPopup != null && menuPopup.isShowing() && (accountText != null)) {
                            accountText.setText("");
                        }
                        dismissMenu();
                        resetApplication(hasUsername);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Message codes for messageHandler: Refrsh_UI opens the menu, Call_UI and Call_Error end a
     * pending SOS request with a toast. showGatewayPicker sends the literal 293, the value of
     * Call_Error.
     */
    protected static final int Refrsh_UI = 0;
    protected static final int Call_UI = 291;
    protected static final int Call_Error = 293;

    /**
     * Bound to the main looper, so background code can post UI work and delayed messages here.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case Refrsh_UI:
                    if (TextUtils.isEmpty(username)) {
                        accountText.setText("");
                    } else {
                        accountText.setText(username);
                    }
                    updateEntryVisibility();

                    // Below API 24 the menu drops down under the ring button. From 24 on it is
                    // placed at the bottom edge of panel_ibtn; on 25 to 27 its height is the
                    // screen height minus that edge, and on 28 and up the top cutout inset is
                    // added back. On 24 itself the height stays as initMenuView set it.
                    int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt < 24) {
                        menuPopup.showAsDropDown(findViewById(R.id.ring_ibtn));
                    } else {
                        int loc[] = new int[2];
                        View panelBtn = findViewById(R.id.panel_ibtn);
                        panelBtn.getLocationOnScreen(loc);
                        int locLeft = loc[0];
                        int locTop = loc[1];
                        int locBottom = findViewById(R.id.panel_ibtn).getHeight() + locTop;
                        if (sdkInt >= 25 && sdkInt < 28) {
                            menuPopup.setHeight(ScreenUtil.getScreenHeight(context) - locBottom);
                        }

                        if (Build.VERSION.SDK_INT >= 28) {
                            //适配刘海屏 28及以上
                            WindowInsets rootWindowInsets = getWindow().getDecorView().getRootWindowInsets();
                            final DisplayCutout cutout;
                            int safeInsetTop = 0;
                            if ((cutout = rootWindowInsets.getDisplayCutout()) != null) {
                                safeInsetTop = cutout.getSafeInsetTop();
                            }
                            int screenHeight = ScreenUtil.getScreenHeight(context);
                            menuPopup.setHeight(screenHeight - locBottom + safeInsetTop);
                        }

                        String phoneType = android.os.Build.MODEL;
                        // Example: panel_ibtn with top 60 and height 120 gives locBottom 180; with
                        // the navigation bar hidden on a model whose name starts with "SM-", the
                        // popup y becomes 180 - 60 = 120, otherwise 180.
                        int POP_Y = locBottom;
                        if (!navigationBarVisible && phoneType.startsWith("SM-")) {
                            POP_Y = locBottom - locTop;
                        }
                        menuPopup.showAtLocation((View) findViewById(R.id.panel_ibtn), Gravity.NO_GRAVITY, 0, POP_Y);
                    }
                    break;


                case Call_UI:
                    // Reached when CoreMessageListener confirms a reply to the SOS request.
                    gatewayCallPending = false;
                    ToastUtils.showToast(R.string.dialog_guard_full);
                    break;

                case Call_Error:
                    // Reached 10 seconds after a sent SOS request when no reply removed this
                    // message first.
                    gatewayCallPending = false;
                    ToastUtils.showToast(R.string.ipgw_call_error);
                    break;

            }
        }
    };


    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in initData.
        GlobalUpgradeManager.getInstance().removeOnShowCallback(globalUpgradeCallback);
        UpgradeManager.getInstance().removeOnShowCallback(ipgwUpgradeCallback);
        EventBus.getDefault().unregister(this);
        if (homeFragment != null) {
            homeFragment = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Detaches the core listener on a background thread, the same way onResume attaches it, so
        // replies are handled between onResume and onPause.
        ThreadPoolManager.runOnBackground(new Runnable() {
            @Override
            public void run() {
                Core core = org.linphone.LinphoneManager.getCoreOrNull();
                if (core != null)
                    core.removeListener(coreListener);
            }
        });
        super.onPause();
    }

    /**
     * Assigned in initMenuView; only QRIsShowBean events change its visibility.
     */
    private LinearLayout qrEntry;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQRIsShowEvent(QRIsShowBean event) {
        // The QR entry shows only when the event asks for it, the isWelcomeIp flag is set and the
        // app language is not "de"; any other case hides it.
        if (event.isShow() && LoginPrefs.getBoolean2("isWelcomeIp", false) && !ShareUtils.isLanguage(this, "de")) {
            qrEntry.setVisibility(View.VISIBLE);
        } else {
            qrEntry.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveCreatPwdMethod(QREventBean bean) {
        // Only createInterimAuthorization events whose response result is 0 pass both checks.
        if (bean.getMethod().equals("createInterimAuthorization")) {
            if (bean.getResp().getResult() == 0) {
                QRPwdResponse qrPwdResponse = (QRPwdResponse) bean.getResp().getData();
            }
        }
    }

    /**
     * Re-applies the popup width and animation rule from initMenuView, attaches the core listener,
     * then restores the selected gateway and rebuilds the gateway lists so the SOS and guard
     * pickers work on current data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Hands this activity's fragment manager to the form manager on each resume.
        com.lorrovia.sdk.ubform.UbFormManager.instance.setFragmentManager(this.getSupportFragmentManager());
        if (slidingPanel == null) {
            menuPopup.setWidth(ScreenUtil.getScreenWidth(context) / 4);
            menuPopup.setAnimationStyle(R.style.left_animation_popwindow);
        } else {
            menuPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            menuPopup.setAnimationStyle(R.style.right_animation_popwindow);
        }
        ThreadPoolManager.runOnBackground(new Runnable() {
            @Override
            public void run() {
                Core core = org.linphone.LinphoneManager.getCoreOrNull();
                if (core != null)
                    core.addListener(coreListener);
            }
        });
        restoreSelectedGateway();
        loadGateways();
    }

    /**
     * Resets the sliding panel and installs an expand listener that switches the home pager to
     * panelPosition on each open; does nothing without a panel.
     */
    @Override
    public void onClosed() {
        if (slidingPanel != null) {
            slidingPanel.reset();
            slidingPanel.setOnListenerExpand(new SlidingPanel.OnExpandListener() {
                @Override
                public void onExpandChanged(boolean isOpen) {
                    if (isOpen) {
                        homeFragment.switchToPage(panelPosition);
                    }
                }
            });
        }
    }

    public void setPanelPosition(int position) {
        panelPosition = position;
    }

    /**
     * Looks up the gateway whose UUID equals the stored current_pair_gataway_uuid value. With no
     * stored value it stays null; with several matches the last one wins because the loop does not
     * stop early.
     */
    public void restoreSelectedGateway() {
        selectedGateway = null;

        String uuid = prefs3.getString("current_pair_gataway_uuid", null);
        if (uuid == null) return;

        for (ConfigParser cp : ConfigParser.all()) {
            if (uuid != null && uuid.equals(cp.getGatewayUuid())) {
                selectedGateway = cp;
            }
        }
    }

    /**
     * The core keeps this listener between onResume and onPause; the weak reference lets the
     * activity be collected, after which incoming messages are ignored.
     */
    static class CoreMessageListener extends CoreListenerStub {
        WeakReference<HomeActivity> activityRef;

        CoreMessageListener(HomeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onMessageReceived(Core lc, ChatRoom cr, ChatMessage message) {
            HomeActivity activity = activityRef.get();
            if (activity == null) return;

            if (org.linphone.LinphoneManager.getCoreOrNull() == null) {
                return;
            }

            String text = message.getText();
            if (text == null) return;

            // A reply settles a pending SOS request in one of two forms: the exact text "91", or
            // JSON text containing quoted dst and sos whose dst equals the full stored
            // sip_username. Either way the scheduled Call_Error is cancelled and Call_UI shows its
            // toast; JSON that fails to parse only prints a stack trace.
            if (text.equals("91")) {
                activity.messageHandler.removeMessages(Call_Error);
                activity.messageHandler.sendEmptyMessage(Call_UI);
            } else if (text.startsWith("{") && text.contains("\"dst\"") && text.contains("\"sos\"")) {
                try {
                    JSONObject jo = new JSONObject(text);
                    String dst = jo.getString("dst");

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                    String username = prefs.getString("sip_username", "");
                    if (username.equals(dst)) {
                        activity.messageHandler.removeMessages(Call_Error);
                        activity.messageHandler.sendEmptyMessage(Call_UI);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
