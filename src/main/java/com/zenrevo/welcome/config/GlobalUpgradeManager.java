/*
 * Tracks over-the-air firmware upgrade queries for gateways whose system type is "GlobalIP". Each
 * command goes out through GatewayCommander with the Linphone core's native pointer. The sequence
 * number it returns is stored with the parser or device bean it concerns, and a delayed
 * main-looper message with that number serves as its timeout. JSON replies come in through
 * onRecvSipMessage, which cancels the timeout, resolves the pending entry and posts results to the
 * registered OnShowCallback listeners. When no update-list request is pending,
 * calculateNeedUpgrade reports whether any answered list offered a new version. Background tasks,
 * message receipt and the main handler share this state, mostly guarded by the instance monitor.
 */
package com.zenrevo.welcome.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.NetworkUtils;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.sdk.bean.OTADeviceBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneService;
import org.linphone.LinphoneManager;
import org.linphone.core.Core;

public class GlobalUpgradeManager {

    /**
     * Bundle key under which sendTimeoutMessageDelayed stores the command name. The handler reads
     * it to tell an update-list timeout from other timeouts.
     */
    private static final String KEY_CMD = "cmd";

    private static final String CMD_GETUPDATELIST = "getupdatelist";
    private static final String CMD_STARTUPDATE = "startupdate";
    private static final String CMD_STARTDOWNLOAD = "startdownload";
    private static final String CMD_GETDETAIIL = "getdetail";

    /**
     * Delay in milliseconds before an unanswered command's timeout message is delivered, so a
     * reply has 5 seconds to cancel it.
     */
    private static final int SIP_TIMEOUT = 5000;

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully constructed instance.
     */
    private static volatile GlobalUpgradeManager mInstance;

    /**
     * Pending update-list requests, mapping the seq returned by sendGetUpdateListCmd to the
     * gateway's parser. An empty map means no list is outstanding, which is the condition
     * calculateNeedUpgrade waits for.
     */
    private SparseArray<ConfigParser> mSeqParserMap = new SparseArray<>();

    /**
     * Pending per-device requests (detail, download, progress, update), mapping seq to bean.
     * Entries are removed when the matching reply arrives or when the timeout fires.
     */
    private SparseArray<OTADeviceBean> mSeqOTADeviceMap = new SparseArray<>();
    /**
     * One entry per answered update list, true when that list contained a device with a non-empty
     * new_ver. It is cleared each time calculateNeedUpgrade evaluates it.
     */
    private List<Boolean> mCheckResult = new ArrayList<>();

    /**
     * SIP domains treated as already queried. getAllOTADevice skips these unless refreshing.
     */
    private Set<String> mHasGetUpdateListDomainSet = new HashSet<>();

    public static final String TAG = "GlobalUpgrade";
    /**
     * Runs on the main looper. Message what is the request seq, so a message is delivered only if
     * no reply removed it within SIP_TIMEOUT.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            synchronized (GlobalUpgradeManager.this) {
                // Drops the seq from both maps whatever the command was, so a late reply for it
                // finds no entry and is ignored.
                mSeqParserMap.delete(msg.what);
                mSeqOTADeviceMap.delete(msg.what);
            }
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }

            String cmd = data.getString(KEY_CMD);
            switch (cmd) {
                // A timed-out list request counts as finished. Its parser is already gone, so the
                // tally can be reported without waiting on that gateway, and listeners are then
                // told of the timeout.
                case CMD_GETUPDATELIST:
                    calculateNeedUpgrade();
                    synchronized (this) {
                        for (OnShowCallback callback : mCallbackList) {
                            callback.onUpdatelistTimeout();
                        }
                    }
                    break;
                default:
                    // For every other command, msg.obj holds the text built in
                    // sendTimeoutMessageDelayed, the target name followed by the localized timeout
                    // string.
                    String text = (String) msg.obj;
                    ToastUtils.showToast(text);
                    break;
            }
        }
    };

    private List<OnShowCallback> mCallbackList = new ArrayList<>();

    /**
     * Acts only when no update-list request is pending; otherwise the collected results wait for a
     * later call. It ORs every result, for example [false, true, false] gives true, clears the
     * tally and posts onNeedUpgrade to each listener. An empty tally reports false.
     */
    private synchronized void calculateNeedUpgrade() {
        if (mSeqParserMap.size() == 0) {
            boolean isShowRedCircle = false;
            for (Boolean aBoolean : mCheckResult) {
                Logger.d(TAG, "for isShowRedCircle " + aBoolean);
                // Once a true is found, the remaining entries are only logged.
                if (isShowRedCircle) {
                    continue;
                }

                if (aBoolean) {
                    isShowRedCircle = true;
                }
            }
            {
                // Cleared before the listeners run, so the next round of list requests starts with
                // an empty tally.
                mCheckResult.clear();
                final boolean finalIsShowRedCircle = isShowRedCircle;
                synchronized (GlobalUpgradeManager.this) {
                    for (OnShowCallback callback : mCallbackList) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onNeedUpgrade(finalIsShowRedCircle);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * check is repeated inside it.
     */
    public static GlobalUpgradeManager getInstance() {
        if (mInstance == null) {
            synchronized (GlobalUpgradeManager.class) {
                if (mInstance == null) {
                    mInstance = new GlobalUpgradeManager();
                }
            }
        }
        return mInstance;
    }

    private GlobalUpgradeManager() {
    }

    /**
     * Runs under the instance lock. Gson turns the "upgradeinfo" JSON array text into beans, which
     * are then named, tagged with the gateway's localid and domain, and passed to the listeners.
     */
    private synchronized void parseDeviceList(int seq, String deviceListStr) {
        Type type = new TypeToken<List<OTADeviceBean>>() {
        }.getType();
        List<OTADeviceBean> deviceBeanList = new Gson().fromJson(deviceListStr, type);
        // A null or empty list only clears the pending parser for this seq, so the domain is not
        // recorded as answered here.
        if (deviceBeanList == null || deviceBeanList.size() <= 0) {
            if (mSeqParserMap.get(seq) != null) {
                mSeqParserMap.delete(seq);
                calculateNeedUpgrade();
            }
            return;
        }
        // A seq with no parser was never registered or has already timed out, so its list is
        // dropped without touching the tally.
        ConfigParser parser = mSeqParserMap.get(seq);
        if (parser == null) {
            Logger.d(TAG, "parseDeviceList parser == null");
            return;
        }
        // The domain is recorded as answered before the parser entry is removed, so a non-refresh
        // getAllOTADevice will not query it again.
        mHasGetUpdateListDomainSet.add(parser.getSipDomain());
        mSeqParserMap.delete(seq);
        List<AdapterDev> devices = parser.getDevices();
        boolean isShowRedCircle = false;
        for (final OTADeviceBean deviceBean : deviceBeanList) {
            if (TextUtils.isEmpty(deviceBean.getBcdid())) {
                Logger.w(TAG, deviceBean.toString() + " continue");
                continue;
            }

            Logger.d(TAG, "for devs start");
            boolean hasDevName = false;
            for (AdapterDev dev : devices) {
                //"sip:0101@192.168.2.100:5060", "sip:0101-1@192.168.10.1:5060"
                String bcdid = dev.getAddress().split("@")[0].split(":")[1];
                if (deviceBean.getBcdid().equals(bcdid)) {
                    deviceBean.setName(dev.getName() + "-" + parser.getGatewayName());
                    hasDevName = true;
                    break;
                }
            }
            Logger.d(TAG, "for devs end");

            if (!hasDevName) {
                // No configured device matched, so the name is derived from the bcdid prefix. An
                // unrecognized prefix returns null, which concatenates as the text "null".
                deviceBean.setName(getDefaultGlobalDeviceName(deviceBean.getBcdid()) + "-" + parser.getGatewayName());
            }

            deviceBean.setLocalid(parser.getlocalid());
            deviceBean.setDomain(parser.getSipDomain());
            // Any non-empty new_ver sets icon status 1 and marks this gateway's list as offering
            // an upgrade.
            if (!TextUtils.isEmpty(deviceBean.getNew_ver())) {
                deviceBean.setIconStatus(1);
                isShowRedCircle = true;
                Logger.d(TAG, "isShowRedCircle=true");
            }

            // State 1 makes each listener start polling download progress for this bean.
            if (deviceBean.getState() == 1) {
                Logger.d(TAG, "for startGetProgress start");
                synchronized (GlobalUpgradeManager.this) {
                    for (OnShowCallback callback : mCallbackList) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.startGetProgress(deviceBean);
                            }
                        });
                    }
                }
                Logger.d(TAG, "for startGetProgress end");
            }
        }
        // Beans without a bcdid are removed before the list is handed to listeners. Walking
        // backwards keeps indices of entries not yet visited from shifting after a removal.
        for (int i = deviceBeanList.size() - 1; i >= 0; i--) {
            if (TextUtils.isEmpty(deviceBeanList.get(i).getBcdid())) {
                deviceBeanList.remove(i);
            }
        }
        Logger.d(TAG, "for onUpdatelist start" + mCallbackList.size());
        synchronized (GlobalUpgradeManager.this) {
            for (final OnShowCallback callback : mCallbackList) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUpdatelist(deviceBeanList);
                    }
                });
                Logger.d(TAG, "for onUpdatelist");
            }
        }
        Logger.d(TAG, "for onUpdatelist end");
        // Adds this gateway's result, then re-evaluates. Listeners get onNeedUpgrade only if this
        // was the last pending list.
        mCheckResult.add(isShowRedCircle);
        calculateNeedUpgrade();

        // The new-version dialog is requested once per answered list that offered an upgrade, so
        // two such gateways post it twice.
        if (isShowRedCircle) {
            synchronized (GlobalUpgradeManager.this) {
                for (OnShowCallback callback : mCallbackList) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onShowNewVerDialog();
                        }
                    });
                }
            }
        }
    }

    private synchronized void printHasGetSet() {
        StringBuilder sb = new StringBuilder();
        for (String s : mHasGetUpdateListDomainSet) {
            sb.append(s).append(",");
        }
        Logger.d(TAG, "printHasGetSet:" + sb.toString());
    }

    /**
     * The message's what is the seq, so onRecvSipMessage can cancel it with removeMessages(seq).
     * The toast text goes in obj, for example the gateway name, a space and the timeout string,
     * and the command name goes in the Bundle.
     */
    private void sendTimeoutMessageDelayed(String cmd, String name, int seq) {
        Context context = GatewayCommander.getInstance().getContext();
        String text = name + " " + context.getString(ResourceUtil.getStringId("toast_send_timeout"));
        Message message = mHandler.obtainMessage(seq, text);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CMD, cmd);
        message.setData(bundle);
        mHandler.sendMessageDelayed(message, SIP_TIMEOUT);
    }

    private void startUpGrade(final OTADeviceBean bean, final String swVer) {
        final Core lc = LinphoneManager.getCoreOrNull();
        if (lc == null) {
            return;
        }
        int ret = GatewayCommander.getInstance().sendStartUpdateCmd(lc.getNativePtr(),
                bean.getLocalid(), bean.getDomain(), bean.getBcdid(), swVer);
        Logger.d(TAG, "gwOtaStartUpdate " + ret);
        if (ret >= 0) {
            mSeqOTADeviceMap.put(ret, bean);
            sendTimeoutMessageDelayed(CMD_STARTUPDATE, bean.getName(), ret);
        }
        if (bean.getBcdid().startsWith("75")) {
            LinphoneService.instance().otaCheckResultDelayed(bean);
        }
    }

    /**
     * Mutations hold the same lock as every loop over mCallbackList, so posting never iterates a
     * list that is changing.
     */
    public void addOnShowCallback(OnShowCallback callback) {
        synchronized (GlobalUpgradeManager.this) {
            mCallbackList.add(callback);
        }
    }

    /**
     * Forgets every answered domain, so the next non-refresh getAllOTADevice queries all GlobalIP
     * gateways.
     */
    public synchronized void clearHasRead() {
        mHasGetUpdateListDomainSet.clear();
    }

    /**
     * Called on the main thread, it moves the work to ThreadPoolManager; from any other thread it
     * runs inline. Each GlobalIP gateway gets a list request, its parser is stored under the
     * returned seq, and a timeout is armed. With isRefresh false, gateways already answered are
     * skipped.
     */
    public void getAllOTADevice(final String user, final boolean isRefresh) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final Core lc = LinphoneManager.getCoreOrNull();
                if (lc == null) {
                    return;
                }
                List<ConfigParser> parserList = ConfigParser.all();
                boolean hasGlobalIp = false;
                Set<String> updateListDomainSet = new HashSet<>();
                Logger.d(TAG, "before gwOtaGetUpdateList");
                printHasGetSet();
                for (ConfigParser parser : parserList) {
                    if (!"GlobalIP".equals(parser.getSystemType())) {
                        continue;
                    }
                    hasGlobalIp = true;
                    boolean bHadGet;
                    synchronized (GlobalUpgradeManager.this) {
                        bHadGet = mHasGetUpdateListDomainSet.contains(parser.getSipDomain());
                    }
                    // Already-answered domains are carried into the new set even when skipped, so
                    // the replacement at the end keeps them.
                    if (bHadGet) {
                        updateListDomainSet.add(parser.getSipDomain());
                    }
                    if (!isRefresh && bHadGet) {
                        Logger.d(TAG, "gwOtaGetUpdateList  domain " + parser.getSipDomain() + " continue");
                        continue;
                    }
                    int ret = GatewayCommander.getInstance().sendGetUpdateListCmd(lc.getNativePtr(),
                            parser.getlocalid(), parser.getSipDomain(), user);

                    Logger.d(TAG, "gwOtaGetUpdateList  domain " + parser.getSipDomain() + " " + ret);
                    // A negative ret means nothing was sent. No parser or timeout is registered,
                    // and the domain stays out of this round's set unless it was already answered.
                    if (ret >= 0) {
                        updateListDomainSet.add(parser.getSipDomain());
                        synchronized (GlobalUpgradeManager.this) {
                            mSeqParserMap.put(ret, parser);
                        }
                        sendTimeoutMessageDelayed(CMD_GETUPDATELIST, parser.getGatewayName(), ret);
                    }
                }
                // without any GlobalIP gateway no update list is awaited, so evaluate right away
                if (!hasGlobalIp) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            calculateNeedUpgrade();
                        }
                    });
                }
                // Replaces the answered set with this round's domains: those answered before plus
                // those just requested. A requested domain therefore counts as answered before its
                // reply arrives, and domains of gateways no longer listed or not GlobalIP drop
                // out.
                synchronized (GlobalUpgradeManager.this) {
                    mHasGetUpdateListDomainSet.clear();
                    mHasGetUpdateListDomainSet.addAll(updateListDomainSet);
                }
                Logger.d(TAG, "after gwOtaGetUpdateList");
                printHasGetSet();
            }
        };
        if (!CallUtils.isOnMainThread()) {
            task.run();
        } else {
            ThreadPoolManager.runOnBackground(task);
        }
    }

    /**
     * Picks a label by the first two characters; the prefixes are distinct, so at most one branch
     * applies. For example "820101000005" gives "IPA" plus characters 10 to 11, "IPA05", and "75"
     * uses the last two characters. Other prefixes return null. Any bcdid shorter than 6
     * characters throws at the substring(3, 6) call.
     */
    public String getDefaultGlobalDeviceName(String bcdid) {
        String prefix = bcdid.substring(0, 2);
        String roomnum = bcdid.substring(3, 6);
        String name = null;
        if (prefix.equals("76")) {
            name = "2ndOS" + bcdid.substring(10, 12);
        }
        if (prefix.equals("74")) {
            name = "OS" + bcdid.substring(8, 10);
        }
        if (prefix.equals("82")) {
            name = "IPA" + bcdid.substring(10, 12);
        }
        if (prefix.equals("75")) {
            name = "IS" + bcdid.substring(bcdid.length() - 2, bcdid.length());
        }
        return name;
    }

    /**
     * Sends the user acknowledgement without tracking a seq or arming a timeout, so no reply is
     * awaited.
     */
    public void userRack(OTADeviceBean bean) {
        final Core lc = LinphoneManager.getCoreOrNull();
        if (lc == null) {
            return;
        }
        GatewayCommander.getInstance().sendUserAckCmd(lc.getNativePtr(), bean.getLocalid(),
                bean.getDomain(), bean.getBcdid());
    }

    /**
     * Text not starting with "{" is ignored. If parsing fails before "cmd" is read, cmd stays null
     * and nothing is dispatched. If "cmd" parses but "seq" is missing, seq stays 0 and dispatch
     * goes ahead with 0.
     */
    public void onRecvSipMessage(String text, String from) {
        if (!text.startsWith("{")) {
            return;
        }
        String cmd = null;
        String domain = null;
        int seq = 0;
        JSONObject json = null;
        Logger.d(TAG, "messageReceived " + from + " " + text);
        try {
            json = new JSONObject(text);
            cmd = json.getString("cmd");
            seq = json.getInt("seq");
            //sip domain
            if (json.has("domain")) {
                domain = json.getString("domain");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The timeout is cancelled before the command is checked, so any well-formed reply stops
        // its toast, even one whose cmd matches no case below.
        mHandler.removeMessages(seq);
        if (cmd == null) {
            return;
        }
        try {
            switch (cmd) {
                // The "upgradeinfo" field carries the device list as JSON array text.
                case "updatelist":
                    String deviceListStr = json.getString("upgradeinfo");
                    parseDeviceList(seq, deviceListStr);
                    break;
                // Only acts on a seq still registered in mSeqOTADeviceMap, and consumes it. One
                // posted runnable calls startGetProgress before onStartdownloadnow for each
                // listener.
                case "startdownloadnow": {
                    final OTADeviceBean deviceBean = mSeqOTADeviceMap.get(seq);
                    if (deviceBean == null) {
                        break;
                    }

                    mSeqOTADeviceMap.delete(seq);
                    synchronized (GlobalUpgradeManager.this) {
                        for (final OnShowCallback callback : mCallbackList) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.startGetProgress(deviceBean);
                                    callback.onStartdownloadnow(deviceBean);
                                }
                            });
                        }
                    }
                }
                break;
                // The "detail" field is read before the map lookup, so a reply without it throws,
                // leaving the pending entry in place.
                case "senddetail": {
                    final String detail = json.getString("detail");
                    final OTADeviceBean deviceBean = mSeqOTADeviceMap.get(seq);
                    if (deviceBean == null) {
                        break;
                    }
                    mSeqOTADeviceMap.delete(seq);
                    synchronized (GlobalUpgradeManager.this) {
                        for (final OnShowCallback callback : mCallbackList) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSenddetail(deviceBean.getName(), detail);
                                }
                            });
                        }
                    }
                }
                break;
                // The percent is stored on the bean and the entry is consumed, so each getProgress
                // request yields at most one progress callback.
                case "downloadprogress": {
                    final int progress = json.getInt("percent");
                    final OTADeviceBean deviceBean = mSeqOTADeviceMap.get(seq);
                    if (deviceBean == null) {
                        break;
                    }
                    deviceBean.setProgress(progress);
                    mSeqOTADeviceMap.delete(seq);
                    synchronized (GlobalUpgradeManager.this) {
                        for (final OnShowCallback callback : mCallbackList) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDownloadprogress(deviceBean, progress);
                                }
                            });
                        }
                    }
                }
                break;
                // Requires both domain and bcdid. The bean is null when no request is pending for
                // this seq, and listeners still get the bcdid and domain. For a bcdid starting
                // with "75" and ending with "01", a delayed result check is scheduled with a bean
                // built from bcdid and domain if none was pending.
                case "startupdatenow": {
                    Logger.d(TAG, "startupdatenow");
                    final String finalDomain = domain;
                    final String finalBcdid1 = json.getString("bcdid");
                    if (TextUtils.isEmpty(finalDomain) || TextUtils.isEmpty(finalBcdid1)) {
                        Logger.d(TAG, "startupdatenow domain=" + domain + " bcdid=" + finalBcdid1);
                        break;
                    }
                    OTADeviceBean tempOTADeviceBean = mSeqOTADeviceMap.get(seq);
                    if (tempOTADeviceBean != null) {
                        mSeqOTADeviceMap.delete(seq);
                    }
                    final OTADeviceBean deviceBean = tempOTADeviceBean;
                    synchronized (GlobalUpgradeManager.this) {
                        for (final OnShowCallback callback : mCallbackList) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onStartupdatenow(deviceBean, finalBcdid1, finalDomain);
                                }
                            });
                        }
                    }
                    OTADeviceBean tempDeviceBean = deviceBean;
                    if (tempDeviceBean == null) {
                        tempDeviceBean = new OTADeviceBean();
                        tempDeviceBean.setBcdid(finalBcdid1);
                        tempDeviceBean.setDomain(finalDomain);
                    }
                    if (tempDeviceBean.getBcdid().startsWith("75") && tempDeviceBean.getBcdid().endsWith("01")) {
                        Logger.d(TAG, "otaCheckResultDelayed");
                        LinphoneService.instance().otaCheckResultDelayed(tempDeviceBean);
                    }
                    break;
                }
                // Works from the reply's bcdid and domain alone, without the seq map. A missing
                // "sw_ver" throws and is caught below, so no listener is called.
                case "reportdone": {
                    final String finalDomain1 = domain;
                    final String finalBcdid2 = json.getString("bcdid");
                    if (TextUtils.isEmpty(finalDomain1) || TextUtils.isEmpty(finalBcdid2)) {
                        Logger.d(TAG, "reportdone domain=" + domain + " bcdid=" + finalBcdid2);
                        break;
                    }
                    String tempSwVer = json.getString("sw_ver");
                    Logger.d(TAG, "reportdone sw_ver=" + tempSwVer);
                    final String swVer = tempSwVer;
                    synchronized (GlobalUpgradeManager.this) {
                        for (final OnShowCallback callback : mCallbackList) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onReportdone(finalBcdid2, finalDomain1, swVer);
                                }
                            });
                        }
                    }
                    break;
                }
                // Like reportdone, it relies only on domain and bcdid and notifies listeners
                // without consulting any pending entry.
                case "reportfailed": {
                    final String finalDomain2 = domain;
                    final String finalBcdid3 = json.getString("bcdid");
                    if (TextUtils.isEmpty(finalDomain2) || TextUtils.isEmpty(finalBcdid3)) {
                        Logger.d(TAG, "reportfailed domain=" + domain + " bcdid=" + finalBcdid3);
                        break;
                    }
                    synchronized (GlobalUpgradeManager.this) {
                        for (final OnShowCallback callback : mCallbackList) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onReportfailed(finalBcdid3, finalDomain2);
                                }
                            });
                        }
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When getActiveNetworkType returns -1, it shows the no-internet toast and sends nothing. The
     * detail is requested with the fixed language "en", and its "senddetail" reply consumes the
     * stored bean.
     */
    public void getDetail(final OTADeviceBean bean, final String user) {
        if (NetworkUtils.getActiveNetworkType(GatewayCommander.getInstance().getContext()) == -1) {
            ToastUtils.showToast(ResourceUtil.getStringId("toast_no_internet"));
            return;
        }

        final Core lc = LinphoneManager.getCoreOrNull();
        if (lc == null) {
            return;
        }
        int ret = GatewayCommander.getInstance().sendGetDetailCmd(lc.getNativePtr(), bean.getLocalid(),
                bean.getDomain(), bean.getBcdid(), "en", user);
        Logger.d(TAG, "gwOtaGetDetail " + ret);
        if (ret >= 0) {
            mSeqOTADeviceMap.put(ret, bean);
            sendTimeoutMessageDelayed(CMD_GETDETAIIL, bean.getName(), ret);
        }
    }

    /**
     * Registers the bean under the returned seq with a timeout; the "startdownloadnow" reply
     * resolves it.
     */
    public void startDownload(OTADeviceBean bean,
                              final String user) {
        if (NetworkUtils.getActiveNetworkType(GatewayCommander.getInstance().getContext()) == -1) {
            ToastUtils.showToast(ResourceUtil.getStringId("toast_no_internet"));
            return;
        }

        final Core lc = LinphoneManager.getCoreOrNull();
        if (lc == null) {
            return;
        }
        int ret = GatewayCommander.getInstance().sendStartDownloadCmd(lc.getNativePtr(), bean.getLocalid(),
                bean.getDomain(), bean.getBcdid(), user);
        if (ret >= 0) {
            mSeqOTADeviceMap.put(ret, bean);
            sendTimeoutMessageDelayed(CMD_STARTDOWNLOAD, bean.getName(), ret);
        }
    }

    /**
     * Registers the bean but arms no timeout, so an unanswered progress request shows no toast and
     * its entry stays until a reply with that seq arrives.
     */
    public void getProgress(OTADeviceBean bean, final String user) {
        final Core lc = LinphoneManager.getCoreOrNull();
        if (lc == null) {
            return;
        }
        int ret = GatewayCommander.getInstance().sendGetDlProgressCmd(lc.getNativePtr(), bean.getLocalid(),
                bean.getDomain(), bean.getBcdid(), user);
        if (ret >= 0) {
            mSeqOTADeviceMap.put(ret, bean);
        }
    }

    /**
     * Makes the given domains eligible for querying again on the next non-refresh getAllOTADevice.
     */
    public synchronized void removeHasGetUpdateListDomains(Collection<String> domains) {
        mHasGetUpdateListDomainSet.removeAll(domains);
    }

    public void removeOnShowCallback(OnShowCallback callback) {
        synchronized (GlobalUpgradeManager.this) {
            mCallbackList.remove(callback);
        }
    }

    /**
     * Every method is called on the main looper, either from handler-posted runnables or inside
     * handleMessage itself.
     */
    public interface OnShowCallback {
        void onUpdatelist(List<OTADeviceBean> deviceBeanList);

        void onNeedUpgrade(boolean needUpgrade);

        void onSenddetail(String title, String msg);

        void onDownloadprogress(OTADeviceBean deviceBean, int progress);

        void onStartdownloadnow(OTADeviceBean deviceBean);

        void onStartupdatenow(OTADeviceBean deviceBean, String bcdid, String domain);

        void onReportdone(String bcdid, String domain, String sw_ver);

        void onReportfailed(String bcdid, String domain);

        void startGetProgress(OTADeviceBean bean);

        void onUpdatelistTimeout();

        void onShowNewVerDialog();
    }
}
