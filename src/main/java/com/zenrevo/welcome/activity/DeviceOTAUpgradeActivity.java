/*
 * Lists devices with their firmware upgrade state and lets the user start an upgrade for every
 * GlobalIP domain at once. Reload requests come from resume, pull-to-refresh, network changes,
 * unlock, the 30 s follow-up message and the 60 s timer, and all answers arrive through
 * showCallback. onUpdatelist merges each answer into the cached devices list, re-sorts it,
 * recomputes needUpgrade and hands the same list to the adapter. Per-device callbacks then change
 * one entry by index in both the list and the adapter. The callback and the broadcast receiver are
 * attached in onStart and detached in onStop, while the handler lives from initData until
 * onDestroy.
 */
package com.zenrevo.welcome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.adapter.OtaDeviceAdapter;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.GlobalUpgradeManager;
import com.zenrevo.welcome.customview.FrameSwipeRefreshLayout;
import com.zenrevo.welcome.dialog.UpgradeDialog;
import com.zenrevo.welcome.sdk.bean.IOTADevice;
import com.zenrevo.welcome.sdk.bean.OTADeviceBean;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.NetworkUtils;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.Core;

/**
 * Implementing OnRefreshListener lets the swipe layout's pull gesture call onRefresh directly.
 */
public class DeviceOTAUpgradeActivity extends Base2Activity implements SwipeRefreshLayout.OnRefreshListener {
    private ImageView backButton;
    private Button upgradeButton;

    private static final String TAG = DeviceOTAUpgradeActivity.class.getSimpleName();
    /**
     * Read from the default preferences key sip_username in initData, empty when unset, and passed
     * to every list and progress request.
     */
    String username;
    // 缓存设备列表
    List<IOTADevice> devices = new ArrayList<>();
    // 统一管理是否有新版本
    private boolean needUpgrade;
    /**
     * Set only between startPeriodicRefresh and stopPeriodicRefresh; timer is null otherwise,
     * which is what stopPeriodicRefresh checks.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * MSG_RESCAN asks for one device's progress, MSG_LOOP_ONCE turns on network watching and
     * MSG_LOOP_MANY reloads the device list; the values only need to differ.
     */
    private static final int MSG_RESCAN = 291;
    private static final int MSG_LOOP_ONCE = 293;
    private static final int MSG_LOOP_MANY = 296;
    // 全局 Handler
    private UpgradeHandler handler;
    /**
     * Registered in onStart and unregistered in onStop, so the two calls must stay paired.
     */
    private NetworkChangedReceiver receiver;
    private TextView titleView;
    private SharedPreferences preferences;
    private RecyclerView recyclerView;
    private OtaDeviceAdapter adapter;
    /**
     * Created once in initData and added to or removed from the manager in onStart and onStop, so
     * updates reach the screen only while it is started.
     */
    private GlobalUpgradeManager.OnShowCallback showCallback;
    private FrameSwipeRefreshLayout refreshLayout;

    /**
     * 返回是否有正在更新的设备
     *
     * @return has upgrade task or not
     */
    private boolean hasUpgradingDevice() {
        // A device in state 2 counts, and the first one found ends the scan; an empty list gives
        // false.
        boolean hasUpgrade = false;
        for (IOTADevice device : devices) {
            if (((OTADeviceBean) device).getState() == 2) {
                hasUpgrade = true;
                break;
            }
        }
        return hasUpgrade;
    }

    /**
     * True when any cached device of the domain passes isTargetDevice. The toast appears only on
     * that true result, and the upgrade button uses the answer to skip domains.
     */
    final boolean isDomainDeviceOnline(String targetDomain, boolean isShowToast) {
        for (IOTADevice device : devices) {
            OTADeviceBean otaDeviceBean = (OTADeviceBean) device;
            if (otaDeviceBean.getDomain().equals(targetDomain) && isTargetDevice(otaDeviceBean)) {
                if (isShowToast) {
                    showNoticeToast();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Needs all three conditions: a bcdid 750301 in state 1 matches, but the same bcdid in state 2
     * or a bcdid 750302 does not.
     */
    private boolean isTargetDevice(OTADeviceBean otaDeviceBean) {
        return otaDeviceBean.getBcdid().startsWith("75") && otaDeviceBean.getBcdid().endsWith("01") && otaDeviceBean.getState() == 1;
    }

    /**
     * 根据设备列表中是否有新版本更新升级按钮
     */
    private void updateNeedUpgradeFlag() {
        // One non-empty new_ver is enough. For example, devices with new_ver null, empty and 2.0
        // give true, and the button is redrawn immediately.
        boolean has_new_ver = false;
        for (IOTADevice iotaDevice : devices) {
            OTADeviceBean otaDeviceBean = (OTADeviceBean) iotaDevice;
            if (!TextUtils.isEmpty(otaDeviceBean.getNew_ver())) {
                has_new_ver = true;
                break;
            }
        }
        needUpgrade = has_new_ver;
        refreshUpgradeButton();
    }

    /**
     * 对状态为 3 或 4 的设备调用 userRack
     */
    private void rackFinishedDevices() {
        // The loop and each userRack call for a device in state 3 or 4 run on a background pool
        // thread, while the caller goes on to finish the screen.
        ThreadPoolManager.runOnBackground(new Runnable() {
            @Override
            public void run() {
                for (IOTADevice device : devices) {
                    OTADeviceBean otaDeviceBean = (OTADeviceBean) device;
                    if (otaDeviceBean.getState() == 3 || otaDeviceBean.getState() == 4) {
                        GlobalUpgradeManager.getInstance().userRack(otaDeviceBean);
                    }
                }
            }
        });
    }

    /**
     * Linear search matching both bcdid and domain. Returns the first matching index, or -1, which
     * the report callbacks take as "ignore".
     */
    private int findDevicePosition(String bcdid, String domain) {
        int position = -1;
        for (int i = 0; i < devices.size(); i++) {
            OTADeviceBean otaDeviceBean = (OTADeviceBean) devices.get(i);
            Logger.l(TAG, "findDevice " + otaDeviceBean.toString());
            if (otaDeviceBean.getBcdid().equals(bcdid) && otaDeviceBean.getDomain().equals(domain)) {
                position = i;
                Logger.l(TAG, "findDevice " + bcdid + " " + domain + " position=" + position);
                return position;
            }
        }
        Logger.l(TAG, "findDevice position" + "=" + position);
        return position;
    }

    /**
     * Removing any queued MSG_LOOP_MANY first keeps at most one pending, so repeated calls push
     * the reload to 30 s after the latest call instead of stacking reloads. Nothing happens once
     * onDestroy has cleared the handler.
     */
    private void scheduleDelayedRefresh() {
        if (handler == null) {
            return;
        }
        handler.removeMessages(MSG_LOOP_MANY);
        handler.sendEmptyMessageDelayed(MSG_LOOP_MANY, 30 * 1000L);
    }

    /**
     * The caller reads the extra "global" to learn whether any device still has a new version.
     */
    private void returnResultToCaller() {
        Intent intent = new Intent();
        intent.putExtra("global", needUpgrade);// 把 需要更新放回去
        setResult(RESULT_OK, intent);
    }

    /**
     * The button is enabled and blue only while needUpgrade is set; otherwise it is gray and
     * disabled.
     */
    private void refreshUpgradeButton() {
        Logger.l(TAG, "isNeedUpgrade " + needUpgrade);
        if (needUpgrade) {
            upgradeButton.setTextColor(context.getResources().getColor(R.color.lc_global_text_blue));
            upgradeButton.setEnabled(true);
        } else {
            upgradeButton.setTextColor(context.getResources().getColor(R.color.lc_global_text_gray));
            upgradeButton.setEnabled(false);
        }
    }

    private void showDetailDialog(String title, String message) {
        DialogHelper.showFullDialog(this, title, message, R.string.btn_i_know, null, true, null, false);
    }

    /**
     * Stopping first means repeated calls never leave two timers running. The first reload runs 60
     * s after the call and then every 60 s, and the Timer thread only hands each reload to the
     * background pool.
     */
    final void startPeriodicRefresh() {
        stopPeriodicRefresh();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                ThreadPoolManager.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        GlobalUpgradeManager.getInstance().getAllOTADevice(username, true);
                    }
                });
            }
        };
        timer.schedule(timerTask, 60 * 1000L, 60 * 1000L);
    }

    /**
     * Cancelling discards the timer; timerTask keeps its old value until the next start replaces
     * it.
     */
    private void stopPeriodicRefresh() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void showNoticeToast() {
        ToastUtils.showToast(R.string.upgrade_notice);
    }

    @Override
    public void onRefresh() {
        // 刷新数据
        Logger.l("GlobalUpgrade", "getAllOTADevice " + TAG + " onRefresh()");
        // Only requests a reload; the spinner is stopped later by onUpdatelist or
        // onUpdatelistTimeout.
        GlobalUpgradeManager.getInstance().getAllOTADevice(username, true);
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title_content);
        upgradeButton = (Button) findViewById(R.id.tv_upgrade);
        recyclerView = (RecyclerView) findViewById(R.id.rv_ota_device);
        refreshLayout = (FrameSwipeRefreshLayout) findViewById(R.id.swipe_container);
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.title_global_update);
        upgradeButton.setText(R.string.btn_upgrade);
        upgradeButton.setVisibility(View.VISIBLE);

        // Created before the callback and the delayed message below, because both post to it.
        handler = new UpgradeHandler(this);

        showCallback = new GlobalUpgradeManager.OnShowCallback() {
            @Override
            public void onNeedUpgrade(boolean hasNewVersion) {
            }

            // 设备升级成功
            @Override
            public void onReportdone(String bcdid, String domain, String swVersion) {
                // The cached bean and the adapter row are changed at the same index, which holds
                // because replaceItems always receives this same sorted list. Clearing new_ver
                // keeps the device out of needUpgrade the next time the flag is recomputed.
                int position = findDevicePosition(bcdid, domain);
                if (position == -1) return;
                devices.get(position).setSw_ver(swVersion);
                devices.get(position).setNew_ver(null);
                devices.get(position).setStateUpgradeSuccess();
                adapter.markUpgradeSucceeded(position, swVersion);
            }

            // 设备升级失败
            @Override
            public void onReportfailed(String bcdid, String domain) {
                // Pairs with no cached entry give -1 and are ignored.
                int position = findDevicePosition(bcdid, domain);
                if (position == -1) return;
                devices.get(position).setStateUpgradeFailed();
                adapter.markUpgradeFailed(position);
            }

            // 返回更新内容详情
            @Override
            public void onSenddetail(String title, String detail) {
                showDetailDialog(title, detail);
            }

            // 开始下载
            @Override
            public void onStartdownloadnow(OTADeviceBean list) {
                // Located with indexOf, which depends on the bean's equals, not on a bcdid and
                // domain match.
                int position = devices.indexOf(list);
                if (position == -1) return;
                devices.get(position).setStateDownloading();
                adapter.markDownloading(position);
            }

            // 开始更新，并重新拉取设备列表
            @Override
            public void onStartupdatenow(OTADeviceBean otaDeviceBean, String bcdid, String domain) {
                // Without a bean from the manager, the first cached entry with the same bcdid and
                // domain is used. If none matches, the variable stays null, and indexOf(null)
                // gives -1 on a list with no null entries.
                if (otaDeviceBean == null) {
                    for (IOTADevice iotaDevice : devices) {
                        OTADeviceBean otaDeviceBean2 = (OTADeviceBean) iotaDevice;
                        if (otaDeviceBean2.getBcdid().equals(bcdid) && otaDeviceBean2.getDomain().equals(domain)) {
                            otaDeviceBean = otaDeviceBean2;
                            break;
                        }
                    }
                }
                int position = devices.indexOf(otaDeviceBean);
                if (position == -1) return;
                devices.get(position).setStateUpgrading();
                adapter.markUpgrading(position);
                // Queues a reload 30 s later to pick up the upgrading device's next state.
                scheduleDelayedRefresh();
            }

            // 刷新后的设备列表
            @Override
            public void onUpdatelist(List<OTADeviceBean> list) {
                // removeAll drops entries that equal an incoming bean, then the incoming beans are
                // appended, so matching entries are replaced rather than duplicated. Sorting uses
                // the bean's natural order.
                devices.removeAll(list);
                devices.addAll(list);
                Collections.sort(devices);
                // The flag is recomputed before the adapter gets the list, so the button and the
                // rows reflect the same merge.
                updateNeedUpgradeFlag();
                adapter.replaceItems(devices);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // While any device is in state 2, each merge queues another reload 30 s later, so
                // polling continues until none is; scheduleDelayedRefresh keeps it to one pending
                // reload.
                if (hasUpgradingDevice()) {
                    scheduleDelayedRefresh();
                }
            }

            @Override
            public void onUpdatelistTimeout() {
                // On timeout the list is left unchanged; only the spinner stops and the button is
                // redrawn with the current flag.
                refreshLayout.setRefreshing(false);
                refreshUpgradeButton();
            }

            @Override
            public void startGetProgress(OTADeviceBean otaDeviceBean) {
                // Passed to the main-thread handler as MSG_RESCAN with the bean in obj, and
                // dropped once onDestroy has cleared the handler.
                if (handler != null) {
                    handler.obtainMessage(MSG_RESCAN, otaDeviceBean).sendToTarget();
                }
            }

            @Override
            public void onDownloadprogress(OTADeviceBean otaDeviceBean, int progress) {
            }

            @Override
            public void onShowNewVerDialog() {
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new OtaDeviceAdapter(this);
        recyclerView.setAdapter(adapter);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An absent preference yields an empty username, which is still sent with every request.
        username = preferences.getString("sip_username", "");
        refreshLayout.setOnRefreshListener(this);
        // needUpgrade is false until the first merge, so the button starts gray and disabled.
        refreshUpgradeButton();
        receiver = new NetworkChangedReceiver();
        // Network watching starts 1 s after setup. Connectivity broadcasts received before
        // MSG_LOOP_ONCE is handled are ignored, while unlock broadcasts are never gated.
        handler.sendEmptyMessageDelayed(MSG_LOOP_ONCE, 1 * 1000L);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps and order as onBackPressed, so both exits report the result and rack
                // finished devices.
                rackFinishedDevices();
                returnResultToCaller();
                finish();
            }
        });

        adapter.setOnItemClickListener(new DeviceActionListener(this));

        // 全局更新
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A network type of -1 is taken as no connection: a toast is shown and nothing is
                // sent.
                if (NetworkUtils.getActiveNetworkType(GatewayCommander.getInstance().getContext()) == -1) {
                    ToastUtils.showToast(ResourceUtil.getStringId("toast_no_internet"));
                    return;
                }
                List<ConfigParser> parsers = ConfigParser.all();
                // offline counts GlobalIP domains that isDomainDeviceOnline matches, but it is
                // compared with the size of all parsers, and parsers of other types add only to
                // the size. Two GlobalIP parsers that both match give 2 == 2 and only the toast.
                // One unmatched gives 1 != 2 and the dialog opens. An empty parser list gives 0 ==
                // 0 and also stops here.
                int offline = 0;
                for (ConfigParser parser : parsers) {
                    if (!"GlobalIP".equals(parser.getSystemType())) {
                        continue;
                    }
                    if (isDomainDeviceOnline(parser.getSipDomain(), false)) {
                        offline++;
                    }
                }
                if (parsers.size() == offline) {//说明都在线
                    showNoticeToast();
                    return;
                }

                // Nothing is sent until the dialog is confirmed; the confirm work runs on a
                // background pool thread.
                UpgradeDialog mUpdateDialog = new UpgradeDialog(DeviceOTAUpgradeActivity.this, getString(R.string.update_check_notice), R.string.btn_i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ThreadPoolManager.runOnBackground(new Runnable() {
                            @Override
                            public void run() {
                                // Without a linphone core, no command is sent and no refresh is
                                // scheduled.
                                Core core = org.linphone.LinphoneManager.getCoreOrNull();
                                if (core == null) {
                                    return;
                                }
                                // Parsers and devices are read again at confirm time, so a domain
                                // matched since the dialog opened is skipped. Each unmatched
                                // GlobalIP domain gets one start-download command with its local
                                // id.
                                List<ConfigParser> parsers2 = ConfigParser.all();
                                for (ConfigParser parser : parsers2) {
                                    if (!"GlobalIP".equals(parser.getSystemType())) {
                                        continue;
                                    }
                                    if (!isDomainDeviceOnline(parser.getSipDomain(), false)) {
                                        GatewayCommander.getInstance().sendStartDownloadAllCmd(core.getNativePtr(), parser.getlocalid(), parser.getSipDomain(), username);
                                    }
                                }
                                // The list is refreshed 3 s after the commands, then every 60 s by
                                // the timer. The handler is read once: it is null once the screen
                                // is destroyed, and then neither is scheduled.
                                final UpgradeHandler upgradeHandler = handler;
                                if (upgradeHandler == null) {
                                    return;
                                }
                                upgradeHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ThreadPoolManager.runOnBackground(new Runnable() {
                                            @Override
                                            public void run() {
                                                GlobalUpgradeManager.getInstance().getAllOTADevice(username, true);
                                            }
                                        });
                                    }
                                },3 * 1000L);

                                // Started on the main thread and only while the screen is
                                // started, so that onStop cancels it.
                                upgradeHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                                            startPeriodicRefresh();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }, false, true);
                mUpdateDialog.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the screen, so the caller receives it.
        rackFinishedDevices();
        returnResultToCaller();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops every queued message and posted runnable, then nulls the field; the null checks in
        // scheduleDelayedRefresh, startGetProgress and the confirm path rely on this.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
        Logger.l(TAG, "onDestroy()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.l(TAG, "onResume()");
        // 显示刷新状态
        Logger.l("GlobalUpgrade", "getAllOTADevice " + TAG + " onResume()");
        // Shows the spinner for the reload requested on every resume.
        refreshLayout.setRefreshing(true);
        GlobalUpgradeManager.getInstance().getAllOTADevice(username, true);
        // Hides the spinner after 5 s even if no list has arrived; an earlier onUpdatelist or
        // timeout stops it sooner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 5 * 1000L);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Adding the callback before registering the receiver means a broadcast-triggered reload
        // already has a listener for its answer.
        GlobalUpgradeManager.getInstance().addOnShowCallback(showCallback);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(receiver, filter);
        Logger.l(TAG, "onStart()");
    }

    @Override
    protected void onStop() {
        // Undoes onStart and also cancels the 60 s timer, so no periodic reload runs while the
        // screen is stopped.
        stopPeriodicRefresh();
        GlobalUpgradeManager.getInstance().removeOnShowCallback(showCallback);
        unregisterReceiver(receiver);
        super.onStop();
        Logger.l(TAG, "onStop()");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_global_update;
    }

    /**
     * Static, holding only a weak reference, so queued messages do not keep a finished screen in
     * memory.
     */
    static class UpgradeHandler extends Handler {
        WeakReference<DeviceOTAUpgradeActivity> activityRef;

        public UpgradeHandler(DeviceOTAUpgradeActivity activity) {
            this.activityRef = new WeakReference<DeviceOTAUpgradeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // If the screen has already been collected, the message is dropped.
            final DeviceOTAUpgradeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_LOOP_MANY:
                    GlobalUpgradeManager.getInstance().getAllOTADevice(activity.username, true);
                    break;
                case MSG_RESCAN:
                    // The bean travels in obj from startGetProgress; the progress query runs on a
                    // background pool thread.
                    final OTADeviceBean bean = (OTADeviceBean) msg.obj;
                    ThreadPoolManager.runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            GlobalUpgradeManager.getInstance().getProgress(bean, activity.username);
                        }
                    });
                    break;
                case MSG_LOOP_ONCE:
                    // Enables the connectivity branch of NetworkChangedReceiver.
                    activity.receiver.setWatching(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Inner, not static, so it can use the screen's username and getSystemService.
     */
    class NetworkChangedReceiver extends BroadcastReceiver {
        private boolean watching;

        public void setWatching(boolean watching) {
            this.watching = watching;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // Connectivity changes are ignored until MSG_LOOP_ONCE sets watching.
                    if (!watching) {
                        return;
                    }
                    Logger.l(TAG, "NetworkChangedReceiver CONNECTIVITY_ACTION");
                    ConnectivityManager mManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mNetworkInfo = mManager.getActiveNetworkInfo();
                    // Reloads only when an active network reports connected; losing the connection
                    // triggers nothing.
                    if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                        Logger.l("GlobalUpgrade", "getAllOTADevice " + TAG + " Networkchanged");
                        GlobalUpgradeManager.getInstance().getAllOTADevice(username, true);
                    }
                    break;
                // Unlocking the device always reloads the list, whether or not watching is set.
                case Intent.ACTION_USER_PRESENT:
                    Logger.l(TAG, "NetworkChangedReceiver ACTION_USER_PRESENT");
                    Logger.l("GlobalUpgrade", "getAllOTADevice " + TAG + " USER_PRESENT");
                    GlobalUpgradeManager.getInstance().getAllOTADevice(username, true);
                    break;
                default:
                    break;
            }
        }
    }
}
