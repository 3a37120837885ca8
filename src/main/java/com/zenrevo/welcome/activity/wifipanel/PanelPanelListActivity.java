/*
 * Shows a list of gateways built from two sources: the configurations already stored
 * (ConfigParser.all()), and gateways parsed from the discovery payload kept in default
 * SharedPreferences under "stored_discovery_payload". The user pairs or unpairs them through
 * GatewayPanelPresenter. initData starts a DelayedTimer that runs loadDiscoveredGateways on a
 * background thread every refreshIntervalMs; each run re-reads the payload, tries to auto-pair the
 * uuid passed in the "uuid" intent extra, and rebuilds the list. When onGatewayUpdated is called,
 * the uuid is marked requested and a 5 s Timer forces PollService polls until the stored pair
 * count changes or the ticks run out. State such as discoveredGateways, selectedItem,
 * lastPairedCount and isPairFirst is touched from both the UI thread and pool threads, while the
 * adapter's rows are replaced only inside runOnUiThread.
 */
package com.zenrevo.welcome.activity.wifipanel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.adapter.wifi.GatewayListAdapter;
import com.zenrevo.welcome.callback.GatewayStateListener;
import com.zenrevo.welcome.presenter.GatewayPanelPresenter;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.GatewayItem;
import com.zenrevo.welcome.config.PollService;
import com.zenrevo.welcome.config.PollServiceTrigger;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.devicecommand.StubCommand;
import com.zenrevo.welcome.pairing.listener.PanelMarkerListener;
import com.zenrevo.welcome.util2.DelayedTimer;
import com.zenrevo.welcome.util2.DialogHelper;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.linphone.abb.AbbDiscoveryPayload;
import org.linphone.abb.AbbGatewayItem;
import org.linphone.abb.AbbResponse;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneSettings;
import org.linphone.core.Core;

/**
 * Serves as the presenter's callback target and as a PollService listener, added in onResume and
 * removed in onPause when the service is ready.
 */
public class PanelPanelListActivity extends Base2Activity implements PollServiceTrigger, GatewayStateListener, PanelMarkerListener {

    private ImageView backButton;
    private ImageView refreshButton;
    private Animation refreshAnimation;
    private TextView titleView;
    private ListView gatewayListView;
    private ImageView addButton;
    private SharedPreferences prefs6;
    /**
     * Null until the stored payload is first parsed; every load replaces the whole list rather
     * than merging into it.
     */
    private List<AbbGatewayItem> discoveredGateways;
    private GatewayListAdapter adapter;
    /**
     * Taken from the "uuid" intent extra; when empty, auto-pairing is skipped entirely.
     */
    private String targetUuid;
    private TextView hdView;
    private TimerTask pollTask;
    private Timer pollTimer;
    private KProgressHUD progressDialog;
    /**
     * Counts 5 s ticks of pollTimer; cancelPollTimer zeroes it, so each startPairTimer begins a
     * fresh count.
     */
    private int timerTicks = 0;
    /**
     * Last row the user tapped or the gateway auto-pair chose; the dialog click handlers and
     * onPairConfirm read it at click time, so a later tap changes which item they act on.
     */
    private GatewayItem selectedItem;
    private GatewayPanelPresenter pairingManager = new GatewayPanelPresenter(this);
    private Handler mainHandler = new Handler();
    /**
     * Snapshot of ConfigParser.all().size() that refreshIfPairedCountChanged compares against to
     * notice a newly stored or removed pairing.
     */
    private int lastPairedCount = 0;
    private int refreshIntervalMs = 10000;

    /**
     * Can be called repeatedly: with no timer running it only zeroes the tick counter.
     */
    private void cancelPollTimer() {
        timerTicks = 0;
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * Runs at the start of every list rebuild. Example: onGatewayUpdated snapshots 2 stored
     * configs; once a third is stored, 2 != 3, so the loading dialog is dismissed and the pair
     * poll stopped. The snapshot is not updated here, so the check keeps firing on later rebuilds
     * until onGatewayUpdated, removePairing or initData resets it.
     */
    private void refreshIfPairedCountChanged() {
        Logger.log("xqm", "上次已配对个数==>" + lastPairedCount + ",当前已配对个数=>" + ConfigParser.all().size());
        if (lastPairedCount != ConfigParser.all().size()) {
            Logger.log("比较绑定设备是否有变化关掉弹窗及定时器");
            onLoad();
            cancelPollTimer();
        }
    }

    /**
     * True until an auto-pair request is sent or discovery polling gives up; it lets a REQUESTED
     * gateway be paired again, but only on that first attempt.
     */
    private boolean isPairFirst = true;

    /**
     * Shows the loading dialog, then scans the latest discovered gateways for targetUuid. On a
     * match it switches the dialog label, cancels the discovery scheduler, and pairs only a
     * PAIRABLE gateway, or a REQUESTED one while isPairFirst holds; a PAIRED match stops the
     * scheduler without pairing. Called from initData on the UI thread and from
     * loadDiscoveredGateways on a pool thread, so dialog and presenter calls are posted with
     * runOnUiThread.
     */
    private void autoPairByUuid() {
        if (TextUtils.isEmpty(targetUuid)) {
            Logger.log("xqm", "getIntent uuid is null.");
            return;
        }
        Logger.log("xqm", "传递过来的uuid==>" + targetUuid);
        runOnUiThread(() -> onGatewayError(getResources().getString(R.string.default_activity_property_name)));
        // With nothing discovered yet the dialog stays up and the scheduler keeps running, so a
        // later poll retries.
        if ((discoveredGateways == null) || (discoveredGateways.size() == 0)) {
            return;
        }
        for (AbbGatewayItem device : discoveredGateways) {
            Logger.log("xqm", "discover uuid===>" + device.uuid);
            if (targetUuid.equals(device.uuid)) {
                runOnUiThread(() -> onGatewayError(getResources().getString(R.string.lock_configuration)));
                // No further discovery polls run once the target is found; onResume starts the
                // same scheduler again.
                scheduler.cancel();
                GatewayItem.GatewayState state = getGatewayState(device.uuid);
                Logger.log("xqm", "自动配对查找到对应设备，关闭定时器，state=>" + state + ",isPairFirst=>" + isPairFirst);
                if (state == GatewayItem.GatewayState.PAIRABLE || (state == GatewayItem.GatewayState.REQUESTED && isPairFirst)) {
                    Logger.log("xqm", "搜索到对应的uuid======>" + device.uuid);
                    GatewayItem item = new GatewayItem(device, state, getApplication());
                    selectedItem = item;
                    runOnUiThread(() -> pairingManager.pairGateway(item));
                    // Cleared so later polls that find the same gateway, now REQUESTED, do not
                    // send a second pair request for it.
                    isPairFirst = false;
                }
            }
        }
    }

    /**
     * Confirmation before unpairing; the positive action does nothing while CallUtils.geoLoaded is
     * set, otherwise the presenter removes the gateway.
     */
    private void showUnpairDialog(final GatewayItem item) {
        DialogHelper.showMessage(this, this.context.getResources().getString(R.string.setting_exit_system_successful), R.string.default_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (CallUtils.geoLoaded) {
                    return;
                }
                pairingManager.removeGateway(item);
            }
        });
    }

    /**
     * PAIRED wins over REQUESTED: a uuid that is stored and still in PollService's requested set
     * reports PAIRED. Without a PollService instance nothing is ever REQUESTED.
     */
    private GatewayItem.GatewayState getGatewayState(String uuid) {
        if (isUuidPaired(uuid)) {
            return GatewayItem.GatewayState.PAIRED;
        }
        if (PollService.instance() != null && PollService.instance().isUUIDRequested(uuid)) {
            return GatewayItem.GatewayState.REQUESTED;
        }
        return GatewayItem.GatewayState.PAIRABLE;
    }

    /**
     * Linear scan of stored configs; configs without a gateway uuid are skipped, and a null
     * argument never matches.
     */
    private boolean isUuidPaired(String uuid) {
        for (ConfigParser config : ConfigParser.all()) {
            if (config.getGatewayUuid() != null) {
                if (config.getGatewayUuid().equals(uuid) == true) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs on a pool thread via onGatewayRemoved. The count is re-snapshotted before the rebuild
     * so refreshIfPairedCountChanged does not read the removal as a finished pairing; afterwards
     * the remembered current gateway uuid is cleared.
     */
    private void removePairing(GatewayItem item) {
        ConfigParser.removeByUuid(item.uuid);
        PollService.instance().removeUUIDFromRequested(item.uuid);
        lastPairedCount = ConfigParser.all().size();
        Logger.log("xqm", "移除配对成功==" + lastPairedCount);
        refreshList();
        SharedPreferences.Editor edit = prefs6.edit();
        // Putting a null string removes the key from SharedPreferences; commit writes
        // synchronously, which is acceptable off the UI thread.
        edit.putString("current_pair_gataway_uuid", null);
        edit.commit();
    }

    private void ackPairingSystem() {
        CallUtils.enableMenuKey(this);
    }

    /**
     * Counts discovery loads, not pair attempts, and is never reset, so after ten loads this
     * activity instance no longer auto-pairs even after onResume restarts the scheduler.
     */
    private int pairAttemptCount = 0;

    /**
     * Background body of each discovery poll. Loads 1 to 10 try auto-pairing; from load 11 on, the
     * scheduler is cancelled instead, and the first time this happens with no pair request sent,
     * the loading dialog is dismissed. Every load still rebuilds the list and re-enables the menu
     * key on the UI thread.
     */
    private void loadDiscoveredGateways() {
        String payloadJson = prefs6.getString("stored_discovery_payload", null);
        discoveredGateways = AbbDiscoveryPayload.parse(payloadJson);
        pairAttemptCount++;
        Logger.log("xqm", "discoveredGateways size===>" + discoveredGateways.size() + ",pairedCount==>" + pairAttemptCount);
        Logger.log("xqm", "discoveredGateways ===>" + new Gson().toJson(discoveredGateways));
        if (pairAttemptCount > 10) {
            scheduler.cancel();
            if (isPairFirst) {
                Logger.log("首次配对超过10次关闭弹窗及关掉定时器");
                onLoad();
                isPairFirst = false;
            }
        } else {
            autoPairByUuid();
        }
        refreshGatewayList();
        runOnUiThread(() -> ackPairingSystem());
    }

    private DelayedTimer scheduler;

    /**
     * Scheduler callback that moves the preference read and JSON parse onto a pool thread.
     */
    private void pollDiscovery() {
        ThreadPoolManager.runOnBackground(() -> loadDiscoveredGateways());
    }

    @Override
    public void ipgwRemoved(List<AbbGatewayItem> gateways) {
    }

    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        showItemAction(position);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onRotationEnd() {
        stopRotation();
    }

    /**
     * Forces a PollService poll if ready and spins the icon for 1 s; the list itself is not
     * rebuilt here.
     */
    private void onRefreshClicked(View v) {
        forcePollIfReady();
        startRotation();
        new Handler().postDelayed(() -> onRotationEnd(), 1000);
    }

    private void onAddClicked(View v) {
        UsageReporter.startWifiGuide(context, 4, 2);
        finish();
    }

    /**
     * Enables Linphone settings only when a config exists, and opens the default preferences that
     * hold the discovery payload and the current pair uuid.
     */
    @Override
    protected void preInit() {
        if (LinphoneSettings.getInstance().getConfig() != null) {
            LinphoneSettings.getInstance().setEnabled(true);
        }
        prefs6 = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gateway_details;
    }

    @Override
    protected void initViews() {
        // Read here and used by initData for auto-pairing.
        targetUuid = getIntent().getStringExtra("uuid");
        StubCommand stub = new StubCommand(this);
        LinearLayout root = (LinearLayout) findViewById(R.id.layout_root);
        hdView = findViewById(R.id.tv_hdview);
        hdView.setVisibility(View.GONE);
        backButton = findViewById(R.id.iv_back_button);
        refreshButton = findViewById(R.id.iv_upgrade_button);
        addButton = findViewById(R.id.iv_new_button);
        refreshButton.setImageResource(R.drawable.icon_titlebar_refresh);
        refreshAnimation = AnimationUtils.loadAnimation(this.context,
                R.anim.refresh_rotate);
        refreshButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        titleView = findViewById(R.id.tv_title_name);
        titleView.setText(R.string.title_activity_guide);
        gatewayListView = (ListView) findViewById(R.id.bridge_list);
        // Starts empty; rows arrive only from refreshRunnable.
        adapter = new GatewayListAdapter(this, new ArrayList<GatewayItem>());
        gatewayListView.setAdapter(adapter);
    }

    /**
     * Snapshots the pair count and tries auto-pairing against whatever discoveredGateways holds.
     * On a fresh start that is null, so with a uuid passed it only shows the loading dialog. Then
     * it starts periodic discovery.
     */
    @Override
    protected void initData() {
        // Keeps a single scheduler; onResume and autoPairByUuid work on this same instance.
        if (scheduler == null) {
            scheduler = new DelayedTimer();
        }
        lastPairedCount = ConfigParser.all().size();
        autoPairByUuid();
        scheduler.start(refreshIntervalMs, () -> pollDiscovery());
    }

    @Override
    protected void initListeners() {
        gatewayListView.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));
        backButton.setOnClickListener((view) -> onBackClicked(view));
        refreshButton.setOnClickListener((view) -> onRefreshClicked(view));
        addButton.setOnClickListener((view) -> onAddClicked(view));
    }

    /**
     * Routes a tapped row by state: PAIRED asks to unpair, while PAIRABLE and REQUESTED ask to
     * pair with different messages. selectedItem is assigned before the null check, so tapping a
     * row with no item or state still replaces it.
     */
    public void showItemAction(int pos) {
        GatewayItem item = adapter.getItem(pos);
        selectedItem = item;
        if ((item == null) || (item.state == null)) {
            return;
        }
        switch (selectedItem.state) {
            case PAIRED:
                showUnpairDialog(selectedItem);
                break;
            case PAIRABLE:
                DialogHelper.showMessage(this, getResources().getString(R.string.lock_configuration), R.string.default_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.log("xqm", "开启定时器" + selectedItem.state);
                        pairingManager.pairGateway(selectedItem);
                    }
                });
                break;
            case REQUESTED:
                DialogHelper.showMessage(this, getResources().getString(R.string.lock_configuration_success), R.string.default_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pairingManager.pairGateway(selectedItem);
                    }
                });
                break;
            default:
                break;
        }
    }

    public ListView getGatewayList() {
        return gatewayListView;
    }

    /**
     * The only message messageHandler acts on; sent when the pair timer runs out.
     */
    private static final int MSG_SHOW_DIALOG = 1;

    private void showErrorDialog() {
        DialogHelper.showTitledDialog(context, context.getString(R.string.settings_status), this.context.getString(R.string.lock_configuration_failed1), R.string.default_cancel, null);
    }

    /**
     * Callable from any thread; after onDestroy nulls mainHandler the toast is dropped.
     */
    private void postToast(final String s) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(s);
                }
            });
        }
    }

    private void forcePollIfReady() {
        if (PollService.isReady()) {
            PollService.instance().forcePoll();
        }
    }

    @Override
    public void commonTrigger() {
    }

    /**
     * PollService callback: reparses the stored payload and rebuilds the list without touching
     * auto-pairing or the load counter.
     */
    @Override
    public void okTrigger() {
        String payloadJson = prefs6.getString("stored_discovery_payload", null);
        discoveredGateways = AbbDiscoveryPayload.parse(payloadJson);
        refreshGatewayList();
    }

    /**
     * On phones the rebuild goes to a pool thread; otherwise it runs on the calling thread, which
     * is already a pool thread for loadDiscoveredGateways and removePairing.
     */
    private void refreshGatewayList() {
        if (isPhoneDevice()) {
            ThreadPoolManager.runOnBackground(refreshRunnable);
        } else {
            refreshRunnable.run();
        }
    }

    /**
     * Builds every row: stored configs first, then each discovered gateway not yet listed, with
     * its state looked up. The uuid set also drops duplicate uuids inside the discovery list.
     */
    Runnable refreshRunnable = new Runnable() {
        private void notifyAdapter() {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void run() {
            Set<String> pairedUuids = new HashSet<String>();
            List<GatewayItem> items = new ArrayList<GatewayItem>();
            refreshIfPairedCountChanged();
            for (ConfigParser config : ConfigParser.all()) {
                items.add(new GatewayItem(config, getApplication()));
                pairedUuids.add(config.getGatewayUuid());
            }
            for (AbbGatewayItem gateway : discoveredGateways) {
                if (pairedUuids.contains(gateway.uuid)) {
                    continue;
                }
                GatewayItem.GatewayState state = getGatewayState(gateway.uuid);
                Logger.log(tag, "state = " + state.toString());
                items.add(new GatewayItem(gateway, state, getApplication()));
                pairedUuids.add(gateway.uuid);
            }
            // Orders rows by descending declaration order of the state enum, so equal states sit
            // next to each other and the header search below sees each group as one run.
            Collections.sort(items, (o1, o2) -> o2.state.compareTo(o1.state));

            // Section headers: one before the paired gateways, one before the first pairable/requested one
            GatewayItem item = new GatewayItem(context.getResources().getString(R.string.bound_device_title));
            item.viewType = 1;
            int firstPairedAvailable = -1;
            if (items.size() > 0) {
                if (items.get(0).state == GatewayItem.GatewayState.PAIRED) {
                    // The paired header goes in only when the first sorted row is PAIRED; the scan
                    // below runs after this insert, so its index already counts the header.
                    items.add(0, item);
                }
                // Finds the first REQUESTED or PAIRABLE row. Example: rows [header, paired,
                // paired, requested] give index 3, so the second header lands between the last
                // paired row and the requested one.
                for (int i = 0; i < items.size(); i++) {
                    if ((items.get(i).state == GatewayItem.GatewayState.REQUESTED) || (items.get(i).state == GatewayItem.GatewayState.PAIRABLE)) {
                        firstPairedAvailable = i;
                        break;
                    }
                }
                if (firstPairedAvailable != -1) {
                    GatewayItem item1 = new GatewayItem(context.getResources().getString(R.string.unbound_device_title));
                    item1.viewType = 1;
                    items.add(firstPairedAvailable, item1);
                }
            }
            // The adapter's items are replaced and the view notified on the UI thread.
            runOnUiThread(() -> {
                adapter.setItems(items);
                notifyAdapter();
            });
            LogUtil.logDebug("GW list refreshed");
        }
    };

    /**
     * Hands off from the Timer thread to messageHandler, which is bound to the looper of the
     * thread that created the activity.
     */
    private void sendDialogMessage(int id) {
        Message msg = new Message();
        msg.what = id;
        messageHandler.sendMessage(msg);
    }

    /**
     * Replaces any running timer. The first tick runs at once and ticks 1 to 18 force a poll; tick
     * 19, 90 s after start, dismisses the dialog, stops the timer and posts the failure prompt. An
     * earlier stop depends on refreshIfPairedCountChanged or a presenter callback calling
     * cancelPollTimer.
     */
    private void startPairTimer() {
        cancelPollTimer();
        Logger.log("xqm", "配对开启定时器==>" + timerTicks);
        pollTimer = new Timer();
        // Forces a poll every 5 s; after 18 ticks gives up and shows the dialog
        pollTask = new TimerTask() {
            @Override
            public void run() {
                timerTicks++;
                if (timerTicks > 18) {
                    Logger.log("xqm", "刷新大于1分钟关掉弹窗及关掉定时器");
                    onLoad();
                    cancelPollTimer();
                    sendDialogMessage(MSG_SHOW_DIALOG);
                } else {
                    PollService.instance().forcePoll();
                }
            }
        };
        pollTimer.schedule(pollTask, 0l, 5000l);
    }

    /**
     * Returning false lets Handler's own handleMessage run as well; it does nothing by default.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        // Opens the setup guide and closes this screen only when selectedItem, read at click time,
        // is PAIRABLE or REQUESTED.
        private void onPairConfirm(DialogInterface dialog, int which) {
            if (selectedItem.state == GatewayItem.GatewayState.PAIRABLE || selectedItem.state == GatewayItem.GatewayState.REQUESTED) {
                UsageReporter.startWifiGuide(context, 6, 2);
                finish();
            }
        }

        @Override
        public boolean handleMessage(Message message) {
            if (message.what == MSG_SHOW_DIALOG) {
                // Skips the prompt once the activity reports itself destroyed, as no dialog can be
                // attached then.
                if (destroyed) {
                    return false;
                }
                DialogHelper.showTwoButtonDialog(context, getResources().getString(R.string.settings_lock_prior_profile), R.string.default_cancel, (dialog, which) -> onPairConfirm(dialog, which), (dialog, which) -> { });
            }
            return false;
        }
    });

    /**
     * Snapshots the pair count before the poll starts, so a newly stored config shows up as a
     * change. On a pool thread it then marks the uuid requested and rebuilds the list. When a
     * Linphone core exists, it also resets missed calls, turns the speaker on, and updates
     * registration state if some proxy is not connected.
     */
    @Override
    public void onGatewayUpdated(final GatewayItem item) {
        lastPairedCount = ConfigParser.all().size();
        getGatewayList().smoothScrollToPosition(0);
        ThreadPoolManager.runOnBackground(new Runnable() {
            @Override
            public void run() {
                PollService.instance().addUUIDToRequested(item.uuid);
                refreshList();
                Core core = LinphoneManager.getCoreOrNull();
                if (core != null) {
                    core.resetMissedCallsCount();
                    LinphoneManager.getInstance().enableSpeaker(true);
                    if (ConfigParser.isSomeProxyNotConnect(core)) {
                        LogUtil.logWarning("tomas isSomeProxyNotConnect true");
                        ConfigParser.updateConfigsRegistrationStateInCore(core, false);
                    }
                }
            }
        });
        startPairTimer();
    }

    @Override
    public void onGatewayRemoved(final GatewayItem item) {
        // The removal touches stored configs and preferences, so it runs on a pool thread.
        ThreadPoolManager.runOnBackground(() -> removePairing(item));
    }

    /**
     * Shows the status dialog through mainHandler and stops the pair poll; after onDestroy the
     * dialog is skipped but the timer is still cancelled.
     */
    @Override
    public void onRefresh() {
        if (mainHandler != null) {
            mainHandler.post(() -> showErrorDialog());
        }
        cancelPollTimer();
    }

    /**
     * Creates the loading dialog lazily and then reuses it: each call replaces the label and shows
     * the dialog if it is hidden. It touches a dialog, so callers post to the UI thread, as
     * autoPairByUuid does.
     */
    @Override
    public void onGatewayError(String status) {
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.createLoadingDialog(this, status);
            progressDialog.show();
        } else {
            if (!progressDialog.isShowing()) {
                progressDialog.setLabel(status);
                progressDialog.show();
            } else {
                progressDialog.setLabel(status);
            }
        }
    }

    /**
     * Presenter callback: shows a toast and stops the pair poll.
     */
    @Override
    public void onGatewayAdded(GatewayItem item) {
        postToast(getContext().getString(R.string.lock_configuration_failed1));
        cancelPollTimer();
    }

    public void refreshList() {
        refreshGatewayList();
    }

    /**
     * If PollService is not ready here, the activity is not registered as a listener until the
     * next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(tag, "onResume()");
        if (PollService.isReady()) {
            PollService.instance().addListener(this);
        }
        forcePollIfReady();
        // Discovery polling, stopped in onPause, starts again.
        if (scheduler != null) {
            scheduler.start(refreshIntervalMs, () -> pollDiscovery());
        }
    }

    /**
     * Unregisters from PollService and halts discovery polling before the base pause, so no poll
     * runs while the screen is hidden.
     */
    @Override
    protected void onPause() {
        Logger.log(tag, "onPause()");
        if (PollService.isReady()) {
            PollService.instance().removeListener(this);
        }
        if (scheduler != null) {
            scheduler.cancel();
        }
        super.onPause();
    }

    /**
     * scheduler.cancel() assumes initData has run, since scheduler is created only there.
     */
    @Override
    protected void onDestroy() {
        Logger.log("xqm", "onDestroy");
        EventBus.getDefault().unregister(this);
        // Pending posts are cleared and the handler is nulled. postToast and onRefresh check
        // for null, so callbacks arriving after destroy are dropped.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
        pairingManager.destroy();
        cancelPollTimer();
        scheduler.cancel();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(tag, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log(tag, "onStop()");
    }

    /**
     * Resetting and clearing first makes a repeated click restart the spin from the beginning.
     */
    public void startRotation() {
        refreshAnimation.reset();
        refreshButton.clearAnimation();
        refreshButton.startAnimation(refreshAnimation);
    }

    public void stopRotation() {
        refreshAnimation.reset();
        refreshButton.clearAnimation();
    }

    public Context getContext() {
        return this;
    }

    /**
     * Reports the base activity's destroyed flag as is.
     */
    @Override
    public boolean isValid() {
        return destroyed;
    }

    /**
     * Presenter timeout callback: shows the failure toast and stops the pair poll.
     */
    @Override
    public void onStop3() {
        Logger.log("xqm", "请求配对超时");
        postToast(context.getString(R.string.lock_configuration_failed));
        cancelPollTimer();
    }

    @Override
    public void onStart3() {
        postToast(context.getString(R.string.lock_configuration_failed1));
        cancelPollTimer();
    }

    /**
     * Dismisses the loading dialog only if it exists and is showing, so repeated calls do nothing.
     */
    @Override
    public void onLoad() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the status dialog with the failure text followed by the response code.
     */
    @Override
    public void onResponse(AbbResponse response) {
        DialogHelper.showTitledDialog(context, context.getString(R.string.settings_status), this.context.getString(R.string.lock_configuration_failed1) + " " + response.getCode(), R.string.default_cancel, (dialog, which) -> { });
    }
}
