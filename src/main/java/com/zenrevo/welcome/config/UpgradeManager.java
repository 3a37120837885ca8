/*
 * Keeps an upgrade status record for each gateway configuration whose system type is not
 * "GlobalIP". It moves each record through its states by sending small JSON commands as SIP chat
 * messages and reacting to the JSON replies in onRecvSipMessage. Each command carries a "seq"
 * session id, and the same id is the what of a delayed main-looper timeout Message. A reply with
 * that seq removes the Message, so only unanswered commands reach the timeout branch of mHandler.
 * Upgrade result polling runs on one shared Timer task, and gateway uuids with a pending upgrade
 * are persisted through UpgradeDAO. Listeners get every UI update as a Runnable posted to the main
 * looper.
 */
package com.zenrevo.welcome.config;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.NetworkUtils;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.db.UpgradeDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneManager;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;
import org.linphone.core.RegistrationState;

/**
 * Process-wide singleton reached through getInstance; destroyInstance cancels its timer and drops
 * the instance, so the next getInstance builds a fresh one.
 */
public final class UpgradeManager {

    private static final String TAG = "upgrade";

    /**
     * Upgrade state of one gateway; mStatus holds one of the IPGW_UPGRADE_STATUS_* values below.
     */
    public static class IPGWUpgradeStatus {
        private ConfigParser mConfigParser;
        public String mNewVer;  // version not exist if null.
        public String mCurrentVersion;
        public int mStatus;
        public boolean mIsExist;

        /**
         * Set once a final non-forced check is sent or an updatenotify reply is handled; it blocks
         * further non-forced checks until a check-version timeout clears it.
         */
        public boolean mIsQueringOrDonne = false;
        public int mSessionID = 0;
        /**
         * Counts non-forced checks on a record that is not upgrading; it decides between the retry
         * path and the final path in checkIPGWUpgradeVersion.
         */
        public int mTryCount = 0;

        @Override
        public boolean equals(Object o) {
            // Two records are equal when both have a config with the same gateway uuid (compared
            // case-sensitively here, unlike findUpgradeItem); otherwise this falls back to Object
            // identity.
            IPGWUpgradeStatus item = (IPGWUpgradeStatus)o;
            if (this.mConfigParser != null && item.getConfigParser() != null) {
                if (this.mConfigParser.getGatewayUuid().equals(item.getConfigParser().getGatewayUuid())) {
                    return true;
                }
            }
            return super.equals(o);
        }

        public void setConfigParser(ConfigParser config) {
            mConfigParser = config;
        }

        public ConfigParser getConfigParser() {
            return mConfigParser;
        }

        /**
         * 获取管理权限
         * 
         * @return true - 支持， 否则不支持
         */
        public boolean isSupportUpgrade() {
            // Returns false when there is no config or no user; otherwise it returns the user's
            // upgrade authorization flag.
            if (mConfigParser == null) {
                return false;
            }
            if (mConfigParser.getUser() == null) {
                return false;
            }
            return mConfigParser.getUser().isUpgradeipgwAuthorized();
        }
    }
    
    public interface OnShowCallback {
        public void onShowStartUpgrade(IPGWUpgradeStatus upgradeItem);
        public void onShowUpgraderesult(ConfigParser config, int status, ArrayList<IPGWUpgradeStatus> allVersion);
        public void onUpdatenotify(List<IPGWUpgradeStatus> allVersion);
        public void onUpdatenotifyTimeout(List<IPGWUpgradeStatus> allVersion);
        public void onUpdateresultTimeout(List<IPGWUpgradeStatus> allVersion);
        public void onNeedUpgrade(boolean needUpgrade);
        public void onShowNewVersionDialog(ConfigParser config, String newVersion, DialogInterface.OnClickListener clickListener);
    }

    /**
     * States move NONE to CHECKING when a check is sent, to CHECK_OK when updatenotify carries
     * "ver", to UPGRADING on startdownload or a persisted record, and to DONE on updateresult;
     * getUpgradeStatus returns MAX for an unknown gateway.
     */
    private static int IPGW_UPGRADE_STATUS_NONE = 0;         // 初始化，未发送过命令
    private static int IPGW_UPGRADE_STATUS_CHECKING = 1;    // 检测成功，检测更新列表，正是发送指令
    public static int IPGW_UPGRADE_STATUS_CHECK_OK = 2;
    public static int IPGW_UPGRADE_STATUS_UPGRADING = 3;
    private static int IPGW_UPGRADE_STATUS_DONE = 4;
    private static int IPGW_UPGRADE_STATUS_MAX = 5;

    protected UpgradeManager() {
        // This single timer thread runs every result poll; only destroyInstance cancels it.
        mTimer = new Timer("Upgrade manager scheduler");
    }

    private static volatile UpgradeManager instance;

    /**
     * The double-checked locking relies on instance being volatile, so a thread never sees a
     * half-built object.
     */
    public static final UpgradeManager getInstance() {
        if (instance == null) {
            // Double check locking pattern
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeManager();
                }
            }
        }
        return instance;
    }

    public static void destroyInstance() {
        // Reads the field once so the null check and the cancel act on the same object; a
        // cancelled Timer cannot schedule again, so the instance must also be dropped.
        UpgradeManager old = instance;
        if (old != null) {
            old.mTimer.cancel();
        }
        instance = null;
    }

    public void loadAllIPGWs() {
        LogUtil.logWarning(TAG, "loadAllIPGWs: ");
        // Replaces every record with a fresh one, so status, try count and session id restart at
        // NONE and 0 unless the persisted records below change them.
        mAllStatus.clear();
        String upgradingGatewayUUID = getUpgradeIPGWUUID();
        List<String> allPreipgw = new UpgradeDAO().getAll();
        // Collects the already-checked domains that still belong to a loaded gateway. Example: the
        // set holds {a,b} and the configs have domains a and c, so the set becomes {a}.
        Set<String> hasRemove = new HashSet<>();

        for (ConfigParser config : ConfigParser.all()) {
            // 过滤 总站
            if ("GlobalIP".equals(config.getSystemType())) {
                continue;
            }
            if (mHasGetUpdateListDomainSet.contains(config.getSipDomain())) {
                hasRemove.add(config.getSipDomain());
            }

            IPGWUpgradeStatus item = new IPGWUpgradeStatus();
            item.setConfigParser(config);
            item.mStatus = IPGW_UPGRADE_STATUS_NONE;
            item.mIsExist = false;
            item.mIsQueringOrDonne = false;
            item.mSessionID = 0;
            mAllStatus.add(item);

            // Any uuid stored in UpgradeDAO counts as an upgrade in progress.
            if (allPreipgw.contains(item.getConfigParser().getGatewayUuid())) {
                // 有升级记录，视为升级中
                item.mStatus = IPGW_UPGRADE_STATUS_UPGRADING;
            }

            // Only the uuid returned by getFirst also starts result polling, with no delay;
            // startCheckUpgradeResult replaces the single task, so one gateway is polled at a
            // time.
            if (upgradingGatewayUUID.equals(item.getConfigParser().getGatewayUuid())) {
                item.mStatus = IPGW_UPGRADE_STATUS_UPGRADING;
                item.mIsQueringOrDonne = true;
                startCheckUpgradeResult(item.getConfigParser(), false);
            }
        }
        mHasGetUpdateListDomainSet.clear();
        mHasGetUpdateListDomainSet.addAll(hasRemove);
        Logger.log(TAG, "loadAllIPGWs:" + printSet());
    }

    public void clearHasRead() {
        mHasGetUpdateListDomainSet.clear();
    }
    
    /**
     * Removing a domain lets non-forced checks send a version query for it again.
     */
    public void removeHasGetUpdateListDomains(Collection<String> domains) {
        mHasGetUpdateListDomainSet.removeAll(domains);
        Logger.log(TAG, "removeHasGetUpdateListDomains:"+printSet());
    }
    // 是否未发送检测或者检测命令已发送
    public void checkIPGWUpgradeVersion(ConfigParser config, boolean bMultiTry, boolean isForce) {
        LogUtil.logWarning(TAG, "checkIPGWUpgradeVersion: " + config.getGatewayName()
                                        + " bMultiTry:" + bMultiTry + " isForce:" + isForce);
        // An unknown uuid, such as a GlobalIP entry or a config added since loadAllIPGWs, makes
        // this a no-op.
        IPGWUpgradeStatus item = findUpgradeItem(config.getGatewayUuid());
        if (null == item) {
            Logger.log(UpgradeManager.class.getSimpleName(),"方法结束  null == item");
            return;
        }
        // Only non-forced calls are stopped by the querying flag or by a domain that already
        // returned a version; a forced call skips both tests.
        if (!isForce && item.mIsQueringOrDonne) {
            LogUtil.logWarning(TAG, "checkIPGWUpgradeVersion: mIsQueringOrDonne");
            Logger.log(UpgradeManager.class.getSimpleName(),"方法结束   !isForce："+!isForce
                    +"   mIsQueringOrDonne:"+item.mIsQueringOrDonne);
            return;
        }
        if (!isForce && mHasGetUpdateListDomainSet.contains(config.getSipDomain())) {
            LogUtil.logWarning(TAG, "checkIPGWUpgradeVersion: has check");
            Logger.log(UpgradeManager.class.getSimpleName(),
                     "!isForce && mHasGetUpdateListDomainSet.contains(configParser.getSipDomain())");
            return;
        }
        Logger.log(UpgradeManager.class.getSimpleName(),"没有被拦截");

        // On a forced call, the persisted upgrading gateway is polled for a result instead of
        // checked. Any other gateway gets a check with a timeout, but mTryCount and
        // mIsQueringOrDonne stay unchanged.
        if (isForce) {
            if (getUpgradeIPGWUUID().equals(item.getConfigParser().getGatewayUuid())) {
                item.mStatus = IPGW_UPGRADE_STATUS_UPGRADING;
                startCheckUpgradeResult(config, false);
                Logger.log(UpgradeManager.class.getSimpleName(),"位置  1");
            } else {
                item.mStatus = IPGW_UPGRADE_STATUS_CHECKING;
                sendUpgradeCheck(config, generateSessionID(), true);
                Logger.log(UpgradeManager.class.getSimpleName(),"位置  2");
            }
        } else {
            // With bMultiTry and fewer than MAX_TRY_COUNT tries, the check is sent with no timeout
            // and the record is not marked, so later calls can retry. Example: mTryCount 0 to 3
            // take this path, and the fifth call, with mTryCount 4, takes the final path with a
            // timeout.
            if (item.mStatus != IPGW_UPGRADE_STATUS_UPGRADING) {
                if (bMultiTry && item.mTryCount < MAX_TRY_COUNT) {
                    item.mStatus = IPGW_UPGRADE_STATUS_CHECKING;
                    sendUpgradeCheck(config, generateSessionID(), false);
                    Logger.log(UpgradeManager.class.getSimpleName(),"位置  3");
                } else {
                    item.mStatus = IPGW_UPGRADE_STATUS_CHECKING;
                    sendUpgradeCheck(config, generateSessionID(), true);
                    item.mIsQueringOrDonne = true;
                    Logger.log(UpgradeManager.class.getSimpleName(),"位置  4");
                }
                item.mTryCount++;
            } else {
                // A record that is upgrading is polled only when it is the uuid returned by
                // getFirst; any other upgrading record gets no command.
                if (getUpgradeIPGWUUID().equals(item.getConfigParser().getGatewayUuid())) {
                    startCheckUpgradeResult(config, false);
                    Logger.log(UpgradeManager.class.getSimpleName(),"位置  5");
                }else {
                    Logger.log(UpgradeManager.class.getSimpleName(),"我啥都没请求");
                }
            }
        }
    }

    /**
     * Worked out on the calling thread; true as soon as any record is CHECK_OK, then delivered to
     * each listener on the main looper.
     */
    private void checkNeedUpdate() {
        boolean needUpgrade = false;
        for (IPGWUpgradeStatus item : mAllStatus) {
            if (item.mStatus == IPGW_UPGRADE_STATUS_CHECK_OK) {
                needUpgrade = true;
                break;
            }
        }
        // The anonymous Runnable can only capture a final local.
        final boolean _needUpdate = needUpgrade;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnShowCallback callback : mCallbacks) {
                    callback.onNeedUpgrade(_needUpdate);
                }
            }
        });
    }

    public void getAllIPGWs() {
        // Reports the need for an upgrade from the states before the forced checks below are sent.
        checkNeedUpdate();
        for (IPGWUpgradeStatus item : mAllStatus) {
            // A forced check ignores the querying flag and the checked-domain set, so every record
            // is queried again.
            checkIPGWUpgradeVersion(item.getConfigParser(), false, true);
        }
    }

    private void clearIPGWStatus(String gatewayUuid) {
        new UpgradeDAO().delete(gatewayUuid);
    }

    private void saveIPGWStatus(ConfigParser config) {
        // Persisting the uuid lets loadAllIPGWs treat the gateway as upgrading after a restart.
        new UpgradeDAO().addOrReplace(config.getGatewayUuid());
    }

    /**
     * 获取上一次升级的iPGW的uuid
     * 
     * @return uuid
     */
    private String getUpgradeIPGWUUID() {
        return new UpgradeDAO().getFirst();
    }

    private int getUpgradeStatus(ConfigParser config) {
        IPGWUpgradeStatus item = findUpgradeItem(config.getGatewayUuid());
        if (item != null) {
            return item.mStatus;
        }
        // MAX marks a gateway with no record.
        return IPGW_UPGRADE_STATUS_MAX;
    }

    /**
     * Linear search for the first match, ignoring case; records without a config are skipped, and
     * gatewayUuid must be non-null because equalsIgnoreCase is called on it.
     */
    private IPGWUpgradeStatus findUpgradeItem(String gatewayUuid) {
        for (IPGWUpgradeStatus item : mAllStatus) {
                if (item.getConfigParser() != null
                    && gatewayUuid.equalsIgnoreCase(item.getConfigParser().getGatewayUuid())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Handles the timeout messages built by sendTimeoutMessageDelayed (what is the session id, obj
     * is the toast text) and also runs the Runnables posted for listeners, all on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            String cmd = bundle.getString(UpgradeManager.KEY_CMD);
            switch (cmd) {
            // With no reply to a version check, the querying flag is cleared so a later non-forced
            // check may send again; listeners get the full list.
            case CMD_CHECK_VERSION:
                String gatewayUuid = bundle.getString(UpgradeManager.KEY_GATEWAY_UUID);
                IPGWUpgradeStatus item = findUpgradeItem(gatewayUuid);
                if (item != null) {
                    item.mIsQueringOrDonne = false;
                }
                for (OnShowCallback callback : mCallbacks) {
                    callback.onUpdatenotifyTimeout(mAllStatus);
                }
                break;

            case CMD_START_UPDATE:
                ToastUtils.showToast((String)msg.obj);
                break;

            // With no reply to a result query, every persisted uuid is set back to UPGRADING
            // before listeners are told.
            case CMD_CHECK_RESULT:
                ToastUtils.showToast((String)msg.obj);
                List<String> allPreipgw = new UpgradeDAO().getAll();
                for (IPGWUpgradeStatus status : mAllStatus) {
                    if (allPreipgw.contains(status.getConfigParser().getGatewayUuid())) {
                        status.mStatus = IPGW_UPGRADE_STATUS_UPGRADING;
                    }
                }
                for (OnShowCallback callback : mCallbacks) {
                    callback.onUpdateresultTimeout(mAllStatus);
                }
                break;

            // Any other command, including a start-update timeout, only shows the toast.
            default:
                ToastUtils.showToast((String)msg.obj);
                break;
            }
        }
    };

    private static final String CMD_CHECK_VERSION = "checkversion";
    private static final String CMD_START_UPDATE = "startupdate";
    private static final String CMD_CHECK_RESULT = "checkresult";

    private ArrayList<IPGWUpgradeStatus> mAllStatus = new ArrayList<>();
    /**
     * SIP domains whose updatenotify reply carried "ver"; non-forced checks skip them, and
     * gateways that share a domain share the skip.
     */
    private Set<String> mHasGetUpdateListDomainSet = new HashSet<>();

    /**
     * 发送命令，检查结果
     * 
     * @param config
     */
    private void startCheckUpgradeResult(final ConfigParser config, final boolean isUpdateCMD) {
        // Resets the query count and replaces the one shared task, so polling one gateway stops
        // polling of any other. A fresh upgrade waits one INTERVAL before the first query;
        // otherwise the first query is immediate. After that a query runs every three minutes.
        LogUtil.logWarning(TAG, "startCheckUpgradeResult: " + isUpdateCMD);
        mTimerCount = 0;
        if (mTask != null) {
            mTask.cancel();
        }
        mTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread only hands the query to the background pool, so the sending
                // does not run on the timer thread.
                ThreadPoolManager.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Each tick gets its own session id, so each query has its own timeout.
                        UpgradeManager.this.startCheckUpgradeResultInTimer(
                            config, UpgradeManager.this.generateSessionID());
                    }
                });
            }
        };
        mTimer.schedule(mTask, isUpdateCMD ? INTERVAL : 0, INTERVAL);
    }

    private TimerTask mTask = null;

    private void startCheckUpgradeResultInTimer(ConfigParser config, int sessionID) {
        // When neither the local nor the external registration is Ok, the tick returns before
        // counting, so polling goes on until the gateway registers.
        if (config.localState() != RegistrationState.Ok
            && config.externalState() != RegistrationState.Ok) {
            LogUtil.logWarning(TAG, "startCheckUpgradeResultInTimer: ipgw not Ok");
            return;
        }
        LogUtil.logWarning(TAG, "startCheckUpgradeResultInTimer: " + sessionID);
        // 已查询4次，停止查询并清除升级记录
        if (mTimerCount >= 4) {
            mTask.cancel();
            clearIPGWStatus(config.getGatewayUuid());
            LogUtil.logWarning(TAG, "startCheckUpgradeResultInTimer: clearIPGWStatus");
            return;
        }

        IPGWUpgradeStatus item = findUpgradeItem(config.getGatewayUuid());
        if (item == null) {
            return;
        }

        // 发送升级结果查询命令。 每3分钟一次。最多4次
        item.mSessionID = sessionID;
        // The same id goes into the "seq" field and into the what of the timeout message, so a
        // reply with this seq cancels the timeout.
        sendCmd(config, CMD_CHECK_RESULT, sessionID);
        sendTimeoutMessageDelayed(CMD_CHECK_RESULT, config, sessionID);

        mTimerCount++;
    }

    /**
     * 发送命令检查升级
     * 
     * @param config
     * @param sessionID
     * @param isCheckTimeout
     */
    private boolean sendUpgradeCheck(final ConfigParser config, final int sessionID,
                                     final boolean isCheckTimeout) {
        Logger.log(UpgradeManager.class.getSimpleName(),"发送确认升级命令："+"  sessionID："
                +sessionID+"   isCheckTimeout:"+isCheckTimeout);
        // The version check is only scheduled here: about SIP_TIMEOUT (5 s) later it runs on a
        // background thread, and its timeout fires 5 s after that, about 10 s after the call.
        final IPGWUpgradeStatus item = findUpgradeItem(config.getGatewayUuid());
        if (item == null) {
            Logger.log(TAG, "item == null");
            return false;
        }
        item.mSessionID = sessionID;

        final boolean[] isSend = {false};
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Registration is tested when the command runs, not when it is scheduled. An
                // unregistered gateway gets no command, but the timeout message is still queued
                // when isCheckTimeout is set, so listeners still get onUpdatenotifyTimeout.
                if (config.localState() != RegistrationState.Ok
                    && config.externalState() != RegistrationState.Ok) {
                    LogUtil.logWarning(TAG, "sendUpgradeCheck: ipgw not Ok");
                    Logger.log(UpgradeManager.class.getSimpleName(), "发送确认升级命令   条件不满足没有发送 1 ");
                } else {
                    LogUtil.logWarning(TAG, "sendUpgradeCheck: ipgw Ok");
                    UpgradeManager.getInstance().sendCmd(config, CMD_CHECK_VERSION, sessionID);
                    isSend[0] = true;
                    Logger.log(UpgradeManager.class.getSimpleName(), "发送确认升级命令   发送 1 ");
                }

                if (isCheckTimeout) {
                    Logger.log(UpgradeManager.class.getSimpleName(), "发送确认升级命令   发送 2 ");
                    sendTimeoutMessageDelayed(CMD_CHECK_VERSION, config, sessionID);
                } else {
                    Logger.log(UpgradeManager.class.getSimpleName(), "发送确认升级命令   条件不满足没有发送 2 ");
                }
            }
        };
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadPoolManager.runOnBackground(runnable);
            }
        }, SIP_TIMEOUT);

        return isSend[0];
    }
    
    /**
     * Queues a message that fires after SIP_TIMEOUT unless a reply with the same seq removes it
     * first; the toast is the gateway name followed by the localized timeout text.
     */
    private void sendTimeoutMessageDelayed(String cmd, ConfigParser config, int sessionID) {
        GatewayCommander gatewayCommander = GatewayCommander.getInstance();
        Context context = gatewayCommander.getContext();
        String toast = config.getGatewayName() + " "
                           + context.getString(ResourceUtil.getStringId("toast_send_timeout"));
        Message msg = mHandler.obtainMessage(sessionID, toast);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CMD, cmd);
        bundle.putString(KEY_GATEWAY_UUID, config.getGatewayUuid());
        msg.setData(bundle);
        mHandler.sendMessageDelayed(msg, SIP_TIMEOUT);
    }

    /**
     * 开始升级
     * 
     * @param config
     */
    public void startUpgrade(ConfigParser config) {
        //检查网络是否可用,-1代表网络未连接
        if(NetworkUtils.getActiveNetworkType(GatewayCommander.getInstance().getContext()) == -1){
            // With no active network, no command, timeout or polling is started.
            ToastUtils.showToast(ResourceUtil.getStringId("toast_no_internet"));
            return;
        }
        // One id serves both the start command and its timeout, so a startdownload reply with that
        // seq removes the timeout; result polling then begins after one INTERVAL.
        int sessionId = generateSessionID();
        // 发送升级命令
        sendStartUpgrade(config, sessionId);
        // 接收升级命令超时检测
        sendTimeoutMessageDelayed(CMD_START_UPDATE, config, sessionId);
        // 启动定时升级结果检测
        startCheckUpgradeResult(config, true);
    }

    private void sendStartUpgrade(ConfigParser config, int sessionID) {
        // A gateway without a record gets no command, but startUpgrade still queues the timeout
        // and starts polling.
        IPGWUpgradeStatus item = findUpgradeItem(config.getGatewayUuid());
        if (item == null) {
            return;
        }
        item.mSessionID = sessionID;
        sendCmd(config, CMD_START_UPDATE, sessionID);
    }


    public void onRecvSipMessage(ConfigParser configParser, String msg) {
        // Replies that do not start with "{" are dropped; msg must be non-null because startsWith
        // is called on it before configParser is tested.
        if (!msg.startsWith("{") || configParser == null) {
            Logger.log(TAG, "onRecvSipMessage  -->    拦截1");
            return;
        }

        LogUtil.logWarning(TAG, "onRecvSipMessage: " + msg);
        try {
            JSONObject jobject = new JSONObject(msg);
            // Both "cmd" and "seq" are required; if either is missing, JSONObject throws and the
            // catch below only logs the error.
            String cmd = jobject.getString(KEY_CMD);
            int sessionID = jobject.getInt("seq");
            IPGWUpgradeStatus item = findUpgradeItem(configParser.getGatewayUuid());
            if (item == null) {
                Logger.log(TAG, "onRecvSipMessage  -->    拦截2");
                Logger.print(TAG, "onRecvSipMessage:findUpgradeItem("+configParser.getGatewayUuid()+")return null");
                return;
            }
            // Drops any pending message whose what equals this seq, whatever the reply command, so
            // one reply cancels the timeout of the command with that id.
            mHandler.removeMessages(sessionID);

            switch (cmd) {
            case "updatenotify": {//接收IPGW返回的确认信息
                // An updatenotify reply counts only while the record is CHECKING; late or repeated
                // replies are ignored.
                if (item.mStatus != IPGW_UPGRADE_STATUS_CHECKING) {
                    // pass
                } else {
                    item.mIsQueringOrDonne = true;
                    String ver = null;
                    // Only a reply with "ver" sets CHECK_OK and records the domain; without it the
                    // record stays CHECKING but is marked as queried.
                    if (jobject.has("ver")) {
                        ver = jobject.getString("ver");
                        item.mStatus = IPGW_UPGRADE_STATUS_CHECK_OK;
                        mHasGetUpdateListDomainSet.add(configParser.getSipDomain());
                    }

                    String nowver = null;
                    if (jobject.has("nowver")) {
                        nowver = jobject.getString("nowver");
                    }
                    final String currentVersion = nowver;
                    final String newVer = ver;
                    // mNewVer and mCurrentVersion are set inside the listener loop, so they change
                    // only when at least one callback is registered.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (OnShowCallback callback : mCallbacks) {
                                item.mNewVer = newVer;
                                item.mCurrentVersion = currentVersion;
                                callback.onUpdatenotify(mAllStatus);
                                // A non-empty new version also calls onNeedUpgrade(true) and asks
                                // each listener to show the version dialog, with no click
                                // listener.
                                if (newVer != null && newVer.length() > 0) {
                                    callback.onNeedUpgrade(true);
                                    callback.onShowNewVersionDialog(configParser, newVer, null);
                                }
                            }
                        }
                    });
                    Logger.write(TAG, "updatenotify " + printSet());
                }
                break;
            }
            case "startdownload": {//接收到IPGW开始执行升级命令，准备下载数据
                // Persisting the uuid lets a restart resume result polling for this gateway.
                item.mStatus = IPGW_UPGRADE_STATUS_UPGRADING;
                saveIPGWStatus(configParser);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnShowCallback callback : mCallbacks) {
                            callback.onShowStartUpgrade(item);
                        }
                    }
                });
                break;
            }
            case "updateresult": {
                // "status" is required; without it the catch below handles the JSONException
                // before any state changes.
                int status = jobject.getInt("status");
                String nowver = null;
                if (jobject.has("nowver")) {
                    nowver = jobject.getString("nowver");
                }
                
                // Every updateresult sets DONE, but only the uuid returned by getFirst gets the
                // result callback, has its record deleted and stops the poll.
                item.mStatus = IPGW_UPGRADE_STATUS_DONE;
                item.mCurrentVersion = nowver;

                if (getUpgradeIPGWUUID().equals(configParser.getGatewayUuid())) {
                    final int tmpStatus = status;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (OnShowCallback callback : mCallbacks) {
                                callback.onShowUpgraderesult(configParser, tmpStatus, mAllStatus);
                            }
                        }
                    });

                    clearIPGWStatus(configParser.getGatewayUuid());
                    if (mTask != null) {
                        mTask.cancel();
                    }
                }
                // Once the record is removed, the uuid that getFirst now returns, if any, is
                // polled at once. Example: records A and B, a result from A deletes A, and polling
                // moves on to the next uuid getFirst returns.
                checkNeedUpdate();
                String up = getUpgradeIPGWUUID();
                if (!TextUtils.isEmpty(up)) {
                    for (IPGWUpgradeStatus info : mAllStatus) {
                        if (up.equals(info.getConfigParser().getGatewayUuid())) {
                            startCheckUpgradeResult(info.getConfigParser(), false);
                        }
                    }
                }
                break;
            }
            }
        } catch (JSONException e) {
            Logger.log(TAG, "onRecvSipMessage  -->    抛异常了 \n"+e.getMessage().toString());
            e.printStackTrace();
        }
    }

    public void addOnShowCallback(OnShowCallback callback) {
        // Listeners are called in the order they were added; ArrayList keeps duplicates, so adding
        // one twice calls it twice, and remove drops a single occurrence.
        mCallbacks.add(callback);
    }

    public void removeOnShowCallback(OnShowCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * The first call returns a random value from 0 to 4094 as it is. Each later call adds one,
     * wraps modulo 0xFFFF and returns that value plus one. Example: 10 becomes 11 and returns 12;
     * 65534 becomes 0 and returns 1.
     */
    int generateSessionID() {
        if (mSessionID == -1) {
            Random random = new Random();
            mSessionID = random.nextInt(0x0FFF);// 12bit random
            return mSessionID;
        }
        mSessionID++;
        mSessionID %= 0xFFFF;
        return mSessionID + 1;
    }

    /**
     * Builds {"cmd":...,"seq":...}; if the JSON fails to build, msg stays null and nothing is
     * sent.
     */
    private void sendCmd(ConfigParser config, String cmd, int sessionID) {
        JSONObject object = new JSONObject();
        String msg = null;
        try {
            object.put(KEY_CMD, cmd);
            object.put("seq", sessionID);
            msg = object.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (msg != null) {
            sendMessage(config, msg);
        }
    }

    /**
     * Sends the text as a chat message to a fixed user at the gateway's SIP domain through the
     * Linphone core; nothing is sent while the core is not available.
     */
    private void sendMessage(ConfigParser item, String msg) {
        LogUtil.logWarning(TAG, "sendMessage: " + msg);
        String jid = "sip:100000001@" + item.getSipDomain();
        Core lc = LinphoneManager.getCoreOrNull();
        if (lc == null) {
            Logger.log(UpgradeManager.class.getSimpleName(),"sendMessage    ：  lc == null ");
            return;
        }else{
            Logger.log(UpgradeManager.class.getSimpleName(),"sendMessage    ：  lc ！= null ");
        }
        ChatRoom chatRoom;
        chatRoom = lc.getChatRoomFromUri(jid);
        ChatMessage chatMessage = chatRoom.createMessage(msg);
        chatRoom.sendChatMessage(chatMessage);
    }

    /**
     * Used both as the delay before a version check is sent and as the wait before a timeout
     * fires.
     */
    private static final int SIP_TIMEOUT = 1000 * 5;
    private static final String KEY_CMD = "cmd";
    private static final String KEY_GATEWAY_UUID = "gatewayuuid";

    /**
     * Three minutes between result queries.
     */
    private static final int INTERVAL = 1000 * 60 * 3;
    private static final int MAX_TRY_COUNT = 4;
    private static final int MAX_SEND_CHECK_UPGRADE_VERSION_COUNT = 4;

    /**
     * -1 marks that no id has been made yet, so the next call picks a random start.
     */
    private int mSessionID = -1;
    private Timer mTimer = null;
    /**
     * One counter for the single result poll; startCheckUpgradeResult resets it.
     */
    private int mTimerCount = 0;
    private List<OnShowCallback> mCallbacks = new ArrayList<>();

    /**
     * Joins the checked domains for the log with a trailing comma, such as "a,b,", in HashSet
     * order, which is not defined.
     */
    private String printSet() {
        StringBuilder sb = new StringBuilder();
        for (String str : mHasGetUpdateListDomainSet) {
            sb.append(str);
            sb.append(',');
        }
        return sb.toString();
    }
}
