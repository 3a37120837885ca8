package com.zenrevo.welcome.config;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zenrevo.welcome.db.DESDeviceDAO;
import com.zenrevo.welcome.db.UpgradeDAO;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util.CallUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.R;
import org.linphone.abb.AbbAclUpdatePayload;
import org.linphone.abb.AbbDiscoveryPayload;
import org.linphone.abb.AbbEvent;
import org.linphone.abb.AbbGatewayItem;
import org.linphone.abb.AbbRequest;
import org.linphone.abb.AbbRequestFactory;
import org.linphone.abb.AbbResponse;
import org.linphone.abb.AbbResponseListenerEx;
import org.linphone.LinphoneManager;
import org.linphone.core.Core;

public class PollService extends Service {

    private static PollService instance;
    private static final String TAG = "ServiceStatus";

    private Timer mPollTimer = null;
    private boolean mIsPaused = true;
    private List<PollServiceTrigger> listeners;
    private final Object listenerLock = new Object();
    private SharedPreferences prefs;
    private int ITERATE_TIME = 60 * 1000;
    private int ITERATE_TIME_DELAY = 60 * 1000;
    private PowerManager.WakeLock wakeLock;
    private static boolean mStopPollACL = false;
    Bitmap notifyIcon = null;

    private void addToStoredSet(String key, String value) {
        Set<String> set = new HashSet<String>();
        // copy: the set returned by getStringSet must not be modified
        set = new HashSet<String>(prefs.getStringSet(key, set));
        set.add(value);

        SharedPreferences.Editor e = prefs.edit();
        // commit() writes synchronously, so the set is stored when this returns.
        e.putStringSet(key, set).commit();
    }

    /**
     * Returns the stored gateways absent from the discovered list, each with its stored name and
     * SIP domain. Each one is also removed from the store.
     */
    private List<AbbGatewayItem> checkRemovedFromDiscovery(List<AbbGatewayItem> discovered) {
        List<AbbGatewayItem> list = new ArrayList<>();
        for (ConfigParser cp : ConfigParser.all()) {
            boolean found = false;
            for (AbbGatewayItem g : discovered) {
                if (g.uuid.equals(cp.getGatewayUuid())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                LogUtil.logError("IPGW " + cp.getGatewayUuid() + " was removed from discovery");
                AbbGatewayItem abbGatewayItem = new AbbGatewayItem(cp.getGatewayUuid(), cp.getGatewayName(), cp.getSipDomain());
                list.add(abbGatewayItem);
                Logger.l(TAG, "discovered AbbGatewatItem = " + list.toString());

                ConfigParser.removeByUuid(cp.getGatewayUuid());
            }
        }

        return list;
    }


    private Set<String> getRequestedGatewayUuids() {
        Set<String> al = prefs.getStringSet("requested_gateway_uuids", new HashSet<String>());
        return al;
    }

    /**
     * Parse and handle the responses of the ACL polling request.
     */
    private void handleAclUpdateResponse(AbbResponse response) {
        List<AdapterDev> devices;
        String destudid;
        boolean updateUuid;
        boolean updateProxyConfigs;

        // assume all went fine, we'll set to false when we have issues
        updateUuid = response.getEvents().size() != 0;

        List<AbbGatewayItem> aclList = new ArrayList<>();

        LogUtil.logWarning("***设备信息" + response.getEvents().size());
        devices = new ArrayList<>();
        updateProxyConfigs = false;
        boolean updateSipAddress = false;
        for (AbbEvent ev : response.getEvents("com.zenrevo.ispf.event.welcome.acl-update")) {
            try {
                destudid =  ev.getDestination();
                // The key is the lowercased destination, and the password is written back under
                // the same key once the content is saved.
                String password = prefs.getString("password_" + destudid.toLowerCase(), null);

                String pload = ev.getPayload();
                LogUtil.logWarning("handleAclUpdateResponse payload：" + pload);
                // An empty payload means the gateway was removed. Its uuid comes from "sender".
                // With no stored config it is reported as "unknown" with an empty domain.
                if(pload.isEmpty()){
                    String uuid = ev.getString("sender");
                    LogUtil.logWarning("***IPGW " + uuid + " was removed");
                    ConfigParser cp =  ConfigParser.findByUuid(uuid);
                    if(null != cp) {
                        AbbGatewayItem agi = new AbbGatewayItem(uuid, cp.getGatewayName(), cp.getSipDomain());
                        aclList.add(agi);
                    }else
                    {
                        AbbGatewayItem agi = new AbbGatewayItem(uuid, "unknown","");
                        aclList.add(agi);
                    }
                    ConfigParser.removeByUuid(uuid);
                }
                else {
                    AbbAclUpdatePayload abbAclUpdatePayload = AbbAclUpdatePayload.parse(pload, password);
                    // An empty password after parsing means the payload could not be decoded, so
                    // this event stores nothing.
                    if (TextUtils.isEmpty(abbAclUpdatePayload.password)) {
                        postmsg("Failed decoding password" + ev.getString("destination"));
                    } else {
                        String newcontent = abbAclUpdatePayload.newcontent;
                        LogUtil.logWarning("***获取content" + newcontent);
                        ConfigParser cp = new ConfigParser();
                        if (!cp.parseRawContent(newcontent)) {
                            postmsg("Failed parsing " + ev.getString("destination"));
                        } else {
                            ConfigParser cpfonud = ConfigParser.findByUuid(cp.getGatewayUuid());
                            if (cpfonud != null) {
                                // Same local and external SIP addresses: if the new content has no
                                // local or external values, the ones already stored carry over,
                                // with the proxy connection state. Changed addresses, or a gateway
                                // not stored yet, set updateSipAddress so the core configs get
                                // rebuilt.
                                if (cpfonud.getLocalSIPAddress().equals(cp.getLocalSIPAddress())
                                        && cpfonud.getExternalSIPAddress().equals(cp.getExternalSIPAddress())) {
                                    if (cp.getlocal() == null && cp.getExternal() == null) {
                                        cp.setLocal(cpfonud.getlocal());
                                        cp.setExternal(cpfonud.getExternal());
                                        cp.setProxyConState(cpfonud.getProxyConState());

                                        LogUtil.logInfo("compare ConfigParser setLocal " + cp.getlocal());
                                        LogUtil.logInfo("compare ConfigParser setExternal " + cp.getExternal());
                                        LogUtil.logInfo("compare ConfigParser setProxyConState " + cp.getProxyConState());
                                    }
                                } else {
                                    updateSipAddress = true;
                                    LogUtil.logInfo("compare ConfigParser set updateSipAddress true");
                                }
                            } else {
                                updateSipAddress = true;
                            }

                            // add the devices
                            devices.addAll(cp.getDevices());

                            File f = cp.getStorageConfFile();
                            // A config without a uuid has no file, so it is not stored and the
                            // cursor is held back.
                            if (null == f) {
                                LogUtil.logWarning("Invalid conf file: missing uuid");
                                updateUuid = false;
                                continue;
                            }

                            boolean rv = CallUtils.writeStringToFile(f, newcontent);
                            if (!rv) {
                                LogUtil.logWarning("Failed Utils.writeContent to " + f);
                                // do not save the event if we couldn't write
                                updateUuid = false;
                            } else {
                                //if it is the first access to the BH i have to check if i have to set the current conf

                                String uuid = prefs.getString("current_pair_gataway_uuid", null);
                                // Set only on the first pairing; later gateways leave the current
                                // one as it is.
                                if (uuid == null) {
                                    // the first time the user pair to BH
                                    SharedPreferences.Editor ed = prefs.edit();
                                    uuid = cp.getGatewayUuid();
                                    ed.putString("current_pair_gataway_uuid", uuid);
                                    ed.commit();
                                }
                                ConfigParser.updateStore(cp);// save the received content to our storage
                                updateProxyConfigs = true;
                                SharedPreferences.Editor e = prefs.edit();
                                e.putString("password_" + destudid.toLowerCase(), abbAclUpdatePayload.password).commit();
                                updateProxyConfigs = true;
                            }
                        }
                    }
                }
            } catch (Throwable ex) {
                postmsg("Error parsing ACL event " + ev.getID());
                LogUtil.logDebug(ex, "Error parsing ACL");
            }
        }

        // update device store
        if (updateProxyConfigs) {
            // Gateway names come from the stored configs and are empty when the gateway is not
            // found.
            for (AdapterDev dev : devices) {
                ConfigParser cp = ConfigParser.findByUuid(dev.getGatewayUuid());
                dev.setGetwayName(cp != null ? cp.getGatewayName() : "");
            }
            DESDeviceDAO.getInstance().updateAll(devices);
            UpgradeManager.getInstance().loadAllIPGWs();
            UpgradeManager.getInstance().getAllIPGWs();
            Logger.l(TAG, "getAllOTADevice");
            GlobalUpgradeManager.getInstance().getAllOTADevice(ConfigParser.getSipUsername(), true);
        }
        if (updateUuid) {
            LogUtil.logDebug("updating uuid");
            // The stored cursor is the id of the last event in the whole response, not only of the
            // acl-update events.
            AbbEvent e = response.getLastEvent();
            putString("last_disco_or_acl_update_uuid", e.getID());
            LogUtil.logDebug("done updating uuid");
        }
        LogUtil.logInfo("updateProxyConfigs" + updateProxyConfigs);
        LogUtil.logInfo("updateSipAddress " + updateSipAddress);

        // Releases the wake lock taken in poll() once the ACL response is handled.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        Core lc = LinphoneManager.getCore();
        // Rebuilding the core configs is skipped during a call.
        if (updateSipAddress) {
            if (lc != null) {
                if (!lc.inCall()) {
                    LogUtil.logInfo("test createAllConfigsInCore pollservice");
                    ConfigParser.createAllConfigsInCore(lc);
                    ConfigParser.updateConfigsRegistrationStateInCore(lc, false);
                }
            } else {
                LogUtil.logInfo("Core null");
            }
        }
        // Called even with an empty list, so listeners still get okTrigger.
        notifyListeners(aclList);
    }

    /**
     * Parse and handle the response of a discovery polling command.
     */
    private void handleDiscoResponse(AbbResponse response) {
        String payload = null;
        List<AbbGatewayItem> aglist;

        // Only the last discovery event in the response is used.
        AbbEvent e = response.getLastEventOfType("com.zenrevo.ispf.event.discovery");
        if (null == e) {
            return;
        }

        try {
            payload = e.getPayload();
            aglist = AbbDiscoveryPayload.parse(payload);
            LogUtil.logInfo(
                    "Discovered " + aglist.size() + " gateways" +
                            (aglist.size() > 0 ? aglist.get(0) : null));

            putString("stored_discovery_payload", payload);

            // Every stored gateway whose uuid is missing from the discovery list is dropped, so an
            // empty list drops all of them.
            final List<AbbGatewayItem> list = checkRemovedFromDiscovery(aglist);
            LogUtil.logInfo("Discovered removed size:" + list.size());

            // Listeners are notified on a background thread, not on the thread that delivered the
            // response.
            ThreadPoolManager.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(list);
                }
            });
        } catch (Throwable tr) {
            Logger.n(TAG, Log.getStackTraceString(tr));
            LogUtil.logDebug("Error parsing Discovery event " + e.getID());
            postmsg("Error parsing Discovery event " + e.getID());
        }
    }

    /**
     * Null before onCreate and after onDestroy or onTaskRemoved.
     */
    public static PollService instance() {
        if (isReady()) {
            return instance;
        }
        return null;
    }

    public static boolean isReady() {
        return instance != null;
    }

    /**
     * Notify listeners about removed gateways.
     */
    private void notifyListeners(List<AbbGatewayItem> list) {
        // A null list returns before any listener is called. An empty list skips the cleanup but
        // still reaches okTrigger.
        if (list == null) {
            return;
        }
        if (list.size() > 0) {
            LogUtil.logWarning("***IPGW  remove size:" + list.size());
            List<String> uuids = new ArrayList<>();
            Set<String> domains = new HashSet<>();
            for (AbbGatewayItem item : list) {
                uuids.add(item.uuid);
                domains.add(item.domain);
            }

            // Devices, upgrade records and update-list domains of the removed gateways are cleared
            // before the listeners run.
            DESDeviceDAO.getInstance().deleteDeviceByGatewayUUIDs(uuids);
            UpgradeDAO upgradeDAO = new UpgradeDAO();
            upgradeDAO.deleteIn(uuids);
            UpgradeManager.getInstance().removeHasGetUpdateListDomains(domains);
            UpgradeManager.getInstance().loadAllIPGWs();

            GlobalUpgradeManager.getInstance().removeHasGetUpdateListDomains(domains);
            Logger.l(TAG, "getAllOTADevice");
            GlobalUpgradeManager.getInstance().getAllOTADevice(ConfigParser.getSipUsername(), true);
        }
        if (listeners != null) {
            LogUtil.logInfo("PollService notifyListeners Thread:" + Thread.currentThread().getName());
            // Callbacks run while listenerLock is held, so add or remove from another thread
            // waits. The lock is reentrant, so a listener that adds or removes on this thread
            // changes the list mid-loop. The ConcurrentModificationException that follows is
            // caught, and the remaining listeners are skipped.
            synchronized (listenerLock) {
                try {
                    for (PollServiceTrigger listener : listeners) {
                        if (list != null) {
                            if (!list.isEmpty()) {
                                listener.ipgwRemoved(list);
                                for (AbbGatewayItem g : list) {
                                    Logger.l(TAG, "AbbGateway = " + g.toString());
                                    if (instance() != null && g != null && g.uuid != null) {
                                        // This runs once per listener; removing a uuid that is
                                        // already gone leaves the set unchanged.
                                        instance().removeUUIDFromRequested(g.uuid);
                                    }
                                }
                                displayRemovedPopup(list);
                            }
                        }
                        listener.okTrigger();
                    }
                } catch (ConcurrentModificationException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Skipped during a call and while the static stop flag is set. The wake lock is taken before
     * both requests are sent.
     */
    private void poll() {
        String lastUUID = "";

        Core lc = LinphoneManager.getCore();
        if (lc != null && lc.inCall()) {
            LogUtil.logWarning("ivan acl not poll in call");
            return;
        }

        if (mStopPollACL == true) {
            LogUtil.logWarning("mStopPollACL == true, do not poll acl");
            return;
        }

        if(!wakeLock.isHeld())
            wakeLock.acquire();

        LogUtil.logWarning("start acl poll");

        // An empty id is sent when no cursor has been stored yet.
        lastUUID = prefs.getString("last_disco_or_acl_update_uuid", "");
        LogUtil.logWarning("****requested_gateway_uuidsUUID"+lastUUID);
        try {
            CallUtils.sendPortalRequestAsync(AbbRequestFactory.createAclUpdatePolling(lastUUID), new AbbOnResponseListener(
                    new PostOnResponse() {
                        @Override
                        public void onResponse(final AbbResponse response) {
                            if(response.getEvents().size() > 0) {
                                LogUtil.logWarning("****getPayload" + response.getEvents().get(0).getPayload());
                                LogUtil.logWarning("****getType" + response.getEvents().get(0).getType());
                            }
                            handleAclUpdateResponse(response);
                        }
                    }));

            CallUtils.sendPortalRequestAsync(AbbRequestFactory.createDiscoveryPolling(), new AbbOnResponseListener(
                    new PostOnResponse() {
                        @Override
                        public void onResponse(final AbbResponse response) {
                            LogUtil.logWarning("****createDiscoveryPolling" + response.getEvents());
                            handleDiscoResponse(response);
                        }
                    }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The handlers run on background threads, so the toast is posted to the main executor.
     */
    private void postmsg(final String msg) {
        LogUtil.logInfo(msg);
        ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(msg);
            }
        });


    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    private void removeFromStoredSet(String key, String value) {
        Set<String> set = new HashSet<String>();
        // copy: the set returned by getStringSet must not be modified
        set = new HashSet<String>(prefs.getStringSet(key, set));
        set.remove(value);

        SharedPreferences.Editor e = prefs.edit();
        e.putStringSet(key, set).commit();
    }

    /**
     * Checked at the start of each poll; the timer keeps running while the flag is set.
     */
    public static void setStopPollACL(boolean stopPollACL) {
        mStopPollACL = stopPollACL;
    }

    public void addListener(PollServiceTrigger listener) {
        synchronized (listenerLock) {
            listeners.add(listener);
        }
    }

    public void addUUIDToRequested(String uuid) {
        addToStoredSet("requested_gateway_uuids", uuid);
    }

    /**
     * Runs only while the timer is active; a paused service ignores it. Replacing the timer makes
     * the next poll run at once and the following ones every ITERATE_TIME (60 * 1000 ms, one
     * minute) from now. If mPollTimer is null nothing is scheduled.
     */
    public synchronized void forcePoll() {
        if (mIsPaused) {
            return;
        }

        if (mPollTimer != null) {
            mPollTimer.cancel();
            mPollTimer = new Timer("Poll timer");
            mPollTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            ThreadPoolManager.runOnBackground(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        poll();
                                    } catch (Exception e) {
                                        Logger.n(TAG, "force poll exception: " + e.getMessage());
                                    }
                                }
                            });
                        }
                    }, 0, ITERATE_TIME);

        }
    }

    private void initHandle() {
    }

    private void displayRemovedPopup(List<AbbGatewayItem> list) {
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    public boolean isUUIDRequested(String uuid) {
        return getRequestedGatewayUuids().contains(uuid);
    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onCreate() {
        super.onCreate();

        LogUtil.logWarning("Poll service start");

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");

        // prefs, the wake lock and listeners must exist before the timer starts, because its first
        // poll is scheduled with no delay.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        listeners = new ArrayList<>();
        instance = this;

        startPollTimer();

        try {
            // If no history manager is available, the service runs without that listener.
            addListener(HistoryManager.getInstance());
        } catch (RuntimeException e) {
            LogUtil.logDebug("No history manager: " + e.toString());
        }

        // The timer was just started, so this replaces it and schedules a fresh immediate poll.
        forcePoll();

        Logger.l(TAG, "PollService onCreate");
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        pausePollTimer();
        instance = null;
        Logger.l(TAG, "PollService onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.l(TAG, "onStartCommand Linphone Service");

        Class<?> activityClass = null;
        try {
            activityClass = Class.forName("com.zenrevo.welcome.activity.MainActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Intent notifIntent = new Intent(this, activityClass);
        notifIntent.putExtra("Notification", true);

        PendingIntent pending =
                PendingIntent.getActivity(this, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            if (notifyIcon == null || notifyIcon.isRecycled()) {
                notifyIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            }
        } catch (Exception e) {
        }

        NotificationCompat.Builder noti = new NotificationCompat.Builder(this);
        noti.setContentTitle(getString(R.string.service_name))
                .setContentText("")
                .setContentIntent(pending)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(notifyIcon)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= 26 /*Build.VERSION_CODES.O*/) {
            noti.setChannelId("Silent Channel");
        }

        startForeground(1, noti.build());
        // START_STICKY lets the system recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Cleared before stopSelf so instance() returns null at once.
        instance = null;
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    /**
     * The wake lock is not released here; releaseWakeLock does that.
     */
    public synchronized void pausePollTimer() {
        if (mIsPaused) {
            return;
        }

        LogUtil.logWarning("Pausing poll timer");

        if (mPollTimer != null) {
            mPollTimer.cancel();
            mPollTimer = null;
        }
        mIsPaused = true;
    }

    public void releaseWakeLock() {
        if (wakeLock.isHeld())
            wakeLock.release();
    }

    public void removeListener(PollServiceTrigger listener) {
        synchronized (listenerLock) {
            listeners.remove(listener);
        }
    }

    public void removeUUIDFromRequested(String uuid) {
        Logger.l(TAG, "removeUUID" + uuid);
        removeFromStoredSet("requested_gateway_uuids", uuid);
    }

    /**
     * Acts only when paused. The first poll runs at once, then every ITERATE_TIME.
     */
    public synchronized void startPollTimer() {
        if (!mIsPaused) {
            return;
        }

        LogUtil.logWarning("Starting poll timer");

        if (mPollTimer != null) {
            mPollTimer.cancel();
        }
        mPollTimer = new Timer("Poll timer");

        mPollTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        ThreadPoolManager.runOnBackground(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    poll();
                                } catch (Exception e) {
                                    Logger.n(TAG, "force poll exception: " + e.getMessage());
                                }
                            }
                        });
                    }
                }, 0, ITERATE_TIME);

        mIsPaused = false;
    }

    interface PostOnResponse {
        void onResponse(final AbbResponse response);
    }

    /**
     * Handles both poll requests. "timeout" records the outcome of whichever request finished
     * last: "1" after an error or timeout, "0" after a response.
     */
    private class AbbOnResponseListener extends AbbResponseListenerEx {
        private PostOnResponse responseCallback;

        AbbOnResponseListener(PostOnResponse onResponseListener) {
            responseCallback = onResponseListener;
        }

        /**
         * Exceptions from listeners are logged so one failing trigger does not escape the response
         * callback.
         */
        private void common() {
            try {
                if (listeners != null) {
                    synchronized (listenerLock) {
                        for (PollServiceTrigger listener : listeners) {
                            listener.commonTrigger();
                        }
                    }
                }
            } catch (Exception e) {
                Logger.n(TAG, "common exception: " + e.getMessage());
            }
        }

        @Override
        public void onError(AbbRequest abbRequest) {
            putString("timeout", "1");
            ThreadPoolManager.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    common();
                }
            });
        }

        @Override
        public void onOK(AbbResponse abbResponse) {
            putString("timeout", "0");
            try {
                // Exceptions from the handler are logged so common() still runs. On success
                // common() runs on the calling thread, while error and timeout hand it to a
                // background thread.
                responseCallback.onResponse(abbResponse);
            } catch (Exception e) {
                Logger.n(TAG, "common exception: " + e.getMessage());
            }
            common();
        }

        @Override
        public void onTimeout(AbbRequest abbRequest) {
            putString("timeout", "1");

            ThreadPoolManager.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    common();
                }
            });
        }
    }
}
