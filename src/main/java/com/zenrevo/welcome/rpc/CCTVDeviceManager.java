/*
 * Tracks CCTV devices found on the local network through a native SDK and merges them with paired
 * records kept in several DAO tables. A search started by searchDevices collects the callers'
 * DiscoveryCallbacks and starts one native device listing on a background thread. Batches reported
 * by the native discovery callback are gathered until a completion code or a 10-second timer on
 * the main looper delivers them once. Delivered results replace the in-memory localDevices
 * snapshot, which the paired, favorite and lookup queries then read. Revoking a pairing clears the
 * device's state across the SDK, OTA, favorite, remote and discovery tables.
 */
package com.zenrevo.welcome.rpc;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenrevo.welcome.api.CCTVSDKJni;
import com.zenrevo.welcome.api.IDiscoveryCallback;
import com.zenrevo.welcome.building.layout.BuildingDataHelper;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.cctv.bean.StreamsBean;
import com.zenrevo.welcome.cctv.onvif.CameraDevice;
import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.db.CCTVOTADAO;
import com.zenrevo.welcome.db.CCTVRemoteDeviceDao;
import com.zenrevo.welcome.db.CCTVSDKDeviceDAO;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.db.OnvifCameraDAO;
import com.zenrevo.welcome.favorite.FavoriteManager;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.sdk.bean.CCTVSearchDeviceEntity;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.NetworkUtils;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.xmpp.result.AclRevokeResult;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton; the search state lives in instance fields, so every caller shares one
 * search at a time.
 */
public class CCTVDeviceManager {

    private static final String TAG = CCTVDeviceManager.class.getSimpleName();

    /**
     * Snapshot of the devices from the last delivered search; it is replaced as a whole by
     * replaceLocalDevices and read through copies or under the instance monitor.
     */
    private CopyOnWriteArrayList<CCTVDevicesEntity> localDevices = new CopyOnWriteArrayList<>();

    public interface DevicesCallback {
        void onResponse(List<CCTVDevicesEntity> sdkList);
    }

    /**
     * Holds the wrapper built by the most recent getSdkDevices call that had to search; a later
     * call overwrites it.
     */
    private DiscoveryCallback discoveryCallback;

    public interface DiscoveryCallback {
        void onResponse(List<CCTVDevicesEntity> discoveryDevicesList);
    }

    /**
     * Timer that forces delivery if the SDK never reports completion; it is posted to handler and
     * cleared once the completion code arrives.
     */
    private Runnable searchTimeoutRunnable = null;
    private Handler handler = null;

    /**
     * Callbacks waiting for the current search; notifyDiscoveryResults calls each one and then
     * empties the list.
     */
    private List<DiscoveryCallback> pendingCallbacks = new ArrayList<>();
    /**
     * Set under the discovery lock when a search starts, and cleared on delivery or cancelSearch;
     * while it is set, searchDevices only queues the caller.
     */
    private volatile boolean searching = false;
    /**
     * Accumulates the batches from one search; it is filled only while resultsPending is true and
     * emptied after delivery.
     */
    private List<CCTVDevicesEntity> discoveredDevices = new ArrayList<>();
    /**
     * True from the start of an SDK search until its results are delivered once.
     */
    private boolean resultsPending = false;

    private static volatile CCTVDeviceManager instance;

    /**
     * Bound to the main looper, so the timeout runnable always runs on the UI thread.
     */
    private CCTVDeviceManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static CCTVDeviceManager getInstance() {
        if (instance == null) {
            synchronized (CCTVDeviceManager.class) {
                if (instance == null) {
                    instance = new CCTVDeviceManager();
                }
            }
        }
        return instance;
    }

    public List<CameraDevice> getOnvifCameras() {
        return new OnvifCameraDAO().getCameraDevices();
    }

    /**
     * Takes the second entry of the stored streams for this serial and channel, so the lookup
     * needs at least two streams; fewer make get(1) throw.
     */
    public String getStreamId(String serialno, String channelid) {
        List<StreamsBean> allStreams = CCTVRemoteDeviceDao.getInstance().getAllStreamsBean(serialno, channelid);
        return allStreams.get(1).getStreamid();
    }


    /**
     * Returns stored SDK devices rather than the passed-in ones, refreshed against the given live
     * list. A stored device found in the list, matched by the entity's equals, gets online=true
     * plus the live address and port; otherwise it is marked offline. Only entries with isPair 2
     * are kept, so an empty live list still yields paired devices, all offline.
     */
    private List<CCTVDevicesEntity> filterPairedLocalDevices(List<CCTVDevicesEntity> localDeviceList) {
        List<CCTVDevicesEntity> all = new CCTVSDKDeviceDAO().getAll();
        Logger.debug(TAG,"localDeviceList size=" + all.size());
        List<CCTVDevicesEntity> pairedDeviceList = new ArrayList<>();

        for (CCTVDevicesEntity cctvDevicesEntity : all) {
            Logger.debug(TAG, "sdk list = " + cctvDevicesEntity.toString());

            int index = localDeviceList.indexOf(cctvDevicesEntity);
            if (index != -1) {
                CCTVDevicesEntity localDevice = localDeviceList.get(index);
                cctvDevicesEntity.setOnline(true);
                cctvDevicesEntity.setAddr(localDevice.getAddr());
                cctvDevicesEntity.setPort(localDevice.getPort());
            } else {
                Logger.debug(TAG, "本地设备不在线- " + cctvDevicesEntity.toString());
                cctvDevicesEntity.setOnline(false);
            }

            if (cctvDevicesEntity.getIsPair() == 2) {
                pairedDeviceList.add(cctvDevicesEntity);
            }
        }


        Logger.debug(TAG, "pairedDeviceList size=" + pairedDeviceList.size());

        return pairedDeviceList;
    }

    /**
     * For each stored remote record, the first live device whose dev_id is a suffix of the
     * record's serial number is marked paired (2) and online, and takes the record's credentials.
     * Its type becomes 5 when the serial's extracted type code is "07", and 1 otherwise. The live
     * entities are changed in place, so the caller's list sees these updates too.
     */
    private List<CCTVDevicesEntity> getRemotePairedDevices(List<CCTVDevicesEntity> localDeviceList) {

        List<CCTVDevicesEntity> pairedDeviceList = new ArrayList<>();

        // An empty live list skips the remote table read and returns an empty list.
        if (localDeviceList.size() != 0) {
            Logger.debug(TAG, "getSDKRemotePairedDevice cctvSearchLists size=" + localDeviceList.size());

            List<CCTVRemoteDeviceEntity> cctvRemoteDeviceEntityList = CCTVRemoteDeviceDao.getInstance().getAllDevicesBean();
            Logger.debug(TAG,"cctvRemoteDeviceEntityList size=" + cctvRemoteDeviceEntityList.size());

            for (CCTVRemoteDeviceEntity cctvRemoteDeviceEntity : cctvRemoteDeviceEntityList) {

                for (CCTVDevicesEntity cctvDevicesEntity : localDeviceList) {

                    if (cctvRemoteDeviceEntity.getSerialno().endsWith(cctvDevicesEntity.getDev_id())) {
                        cctvDevicesEntity.setIsPair(2);
                        cctvDevicesEntity.setUsername(cctvRemoteDeviceEntity.getUser());
                        cctvDevicesEntity.setPassword(cctvRemoteDeviceEntity.getPass());
                        cctvDevicesEntity.setType("07".equals(BuildingDataHelper.getInstance().extractTypeCode(cctvRemoteDeviceEntity.getSerialno()))
                                ? 5 : 1);
                        cctvDevicesEntity.setOnline(true);

                        pairedDeviceList.add(cctvDevicesEntity);
                        break;
                    }
                }

            }

            Logger.debug(TAG, "search CCTV DEV");
        }

        Logger.debug(TAG, "pairedDeviceList size=" + pairedDeviceList.size());
        return pairedDeviceList;
    }

    /**
     * The discovered devices that match a stored remote record.
     */
    public List<CCTVDevicesEntity> getRemoteDevices() {
        return getRemotePairedDevices(getLocalDevices());
    }

    /**
     * Compares only the last 12 characters, ignoring case, so an id with a prefix still matches.
     * For example, "306AABBCCDDEEFF" and "aabbccddeeff" both reduce to AABBCCDDEEFF and match.
     * Null or shorter input returns false.
     */
    public static boolean isSameMac(String mac1, String mac2) {

        if (mac1 == null || mac1.length() < 12 || mac2 == null || mac2.length() < 12) {
            return false;
        }

        final int count = 12;

        mac1 = mac1.substring(mac1.length() - count);
        mac2 = mac2.substring(mac2.length() - count);
        Logger.debug(TAG,"mac1 " + mac1 + " mac2:" + mac2);
        return mac1.equalsIgnoreCase(mac2);
    }

    /**
     * A null list leaves the current snapshot untouched instead of emptying it.
     */
    private synchronized void replaceLocalDevices(List<CCTVDevicesEntity> cctvDevicesEntityList) {

        if (cctvDevicesEntityList == null) {
            Logger.debug(TAG, "数据清除 list == null ");
            return;
        }
        Logger.debug(TAG, "数据清除" + cctvDevicesEntityList.size());
        localDevices.clear();
        localDevices.addAll(cctvDevicesEntityList);
    }

    /**
     * The string literal is interned, so every method that locks on "lock for discovery" shares
     * one monitor. Null and already queued callbacks are ignored, so a listener is never notified
     * twice for one search.
     */
    private void addCallback(DiscoveryCallback callback) {
        final Object lock = "lock for discovery";
        synchronized (lock) {

            if (callback != null && !pendingCallbacks.contains(callback)) {
                pendingCallbacks.add(callback);
            }

            Logger.debug(TAG, "mIsSearching = " + searching);
        }
    }

    /**
     * Delivers a search at most once: the completion code and the timeout can both arrive, and
     * whichever runs second finds resultsPending false and returns. Callbacks run inside the lock
     * and receive discoveredDevices itself, which is cleared right after. A listener must
     * therefore copy the list if it keeps it. The snapshot update happens after the lock is
     * released, from a copy made before the clear.
     */
    private void notifyDiscoveryResults() {
        List<CCTVDevicesEntity> devicesList = new ArrayList<>();

        final Object lock = "lock for discovery";
        synchronized (lock) {
            if (!resultsPending) {
                return;
            }
            resultsPending = false;

            for (DiscoveryCallback item: pendingCallbacks){
                item.onResponse(discoveredDevices);
            }

            devicesList.addAll(discoveredDevices);
            discoveredDevices.clear();
            pendingCallbacks.clear();

            searching = false;
        }

        replaceLocalDevices(devicesList);
    }

    /**
     * Installs a new native listener on every search. Error code 0 marks the end of the listing;
     * any other code carries a JSON batch of devices.
     */
    private void registerDiscoveryCallback() {
        CCTVSDKJni.getInstance().setDiscoveryCallback(new IDiscoveryCallback() {
            @Override
            public void onDiscovery(int errCode, String content) {
                Logger.debug(TAG, "_setDiscoveryCallback onDiscovery(" + errCode + ",content ) " + content + Thread.currentThread().getName());
                if (errCode == 0) {
                    // Cancelling the timer first keeps it from firing later;
                    // notifyDiscoveryResults would ignore that extra call anyway.
                    if (CCTVDeviceManager.this.searchTimeoutRunnable != null) {
                        handler.removeCallbacks(CCTVDeviceManager.this.searchTimeoutRunnable);
                        CCTVDeviceManager.this.searchTimeoutRunnable = null;
                    }

                    notifyDiscoveryResults();
                } else {
                    CCTVSearchDeviceEntity cctvSearchDeviceEntity;
                    List<CCTVDevicesEntity> cctvDevicesEntityList;

                    // Each batch is parsed on the SDK's calling thread, and every device in it is
                    // marked online before being queued.
                    cctvSearchDeviceEntity = new Gson().fromJson(content, CCTVSearchDeviceEntity.class);
                    Logger.debug(TAG, "_setDiscoveryCallback, cctvSearchDeviceEntity:" + cctvSearchDeviceEntity.toString());
                    if (cctvSearchDeviceEntity.getDevices() != null) {
                        cctvDevicesEntityList = cctvSearchDeviceEntity.getDevices();
                        if (cctvDevicesEntityList == null) {
                            return;
                        }
                        Logger.debug(TAG, "_setDiscoveryCallback, cctvDevicesEntityList:" + cctvDevicesEntityList.toString());
                        String dev_id;
                        for (CCTVDevicesEntity cctvDevicesEntity : cctvDevicesEntityList) {
                            cctvDevicesEntity.setOnline(true);
                            // IPC ids are stored with the "306" prefix
                            if (getDeviceKind("" + cctvDevicesEntity.getType()) == 1) {
                                dev_id = cctvDevicesEntity.getDev_id();

                                if (!dev_id.startsWith("306"))
                                    cctvDevicesEntity.setDev_id("306" + dev_id);
                            }
                        }

                        final Object lock = "lock for discovery";
                        // Batches that arrive after delivery, when resultsPending is already
                        // false, are dropped.
                        synchronized (lock) {
                            if (resultsPending) {
                                discoveredDevices.addAll(cctvDevicesEntityList);
                            }
                        }

                    }
                }
            }
        });
    }

    /**
     * The check-and-set of searching under the lock lets only one thread start a listing, even if
     * several searchDevices threads pass their unlocked checks together.
     */
    private void startSdkSearch() {

        final Object lock = "lock for discovery";
        synchronized (lock) {
            if (searching) {
                return;
            }
            searching = true;
            resultsPending = true;
        }

        registerDiscoveryCallback();

        String[] ip = NetworkUtils.getTopInterfaceNames();
        Logger.debug(TAG, "CCTVSDK startSDKSearch");

        // Clears a timer left from an earlier search before posting a new one, so a single timeout
        // is active.
        if (searchTimeoutRunnable != null) {
            handler.removeCallbacks(searchTimeoutRunnable);

            searchTimeoutRunnable = null;
        }

        searchTimeoutRunnable = new Runnable() {

            @Override
            public void run() {
                Logger.info(TAG, "CCTVSDK never callback in time");

                // The timer fires on the main thread, so delivery is handed to the pool to keep
                // callbacks and the database work they trigger off the UI thread.
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        notifyDiscoveryResults();
                    }
                });
            }
        };

        final long timeOut = 10 * 1000;
        handler.postDelayed(searchTimeoutRunnable, timeOut);

        // Uses the first three entries of getTopInterfaceNames, so that array must hold at least
        // three values.
        CCTVSDKJni.getInstance().devList(5, ip[0], ip[1], ip[2]);

    }

    /**
     * Always queues the callback first, so a caller that arrives during a running search is served
     * by that search's delivery.
     */
    public void searchDevices(DiscoveryCallback callback) {

        Logger.debug(TAG, "getSDKSearchList onThread " + Thread.currentThread());
        Logger.debug(TAG, "mIsSearching:" + searching);

        addCallback(callback);

        if (searching) {
            return;
        }

        // The listing starts on a new thread, and startSdkSearch checks searching again under the
        // lock before doing anything.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!searching) {
                    startSdkSearch();
                }
            }
        }).start();
    }

    /**
     * Runs on the pool; the discovery record is read before handleRevokeDevice runs, so its serial
     * is at hand for the AclRevokeResult event posted when a record exists.
     */
    public void postPairResult( final String dev_id, final String personId) {

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DiscoveryDeviceEntity discoveryDeviceEntity = new DiscoveryDeviceDAO().getDiscoveryDeviceByUuid(dev_id);

                getInstance().handleRevokeDevice(dev_id);
                // 子设备取消配对成功
                if (discoveryDeviceEntity != null) {

                    AclRevokeResult aclRevokeResult = new AclRevokeResult(null, personId, discoveryDeviceEntity.getSerialno(), dev_id);
                    EventBus.getDefault().post(aclRevokeResult);

                }
            }
        });

    }

    /**
     * Does nothing without a discovery record for dev_id. Otherwise every snapshot device whose
     * dev_id contains the record's serial is set unpaired and saved, and the pool work named by
     * that dev_id is shut down. The OTA, favorite and remote rows for the serial are deleted, and
     * the discovery record is saved as unpaired.
     */
    public void handleRevokeDevice(String dev_id) {
        DiscoveryDeviceEntity discoveryDeviceEntity = new DiscoveryDeviceDAO().getDiscoveryDeviceByUuid(dev_id);
        Logger.info(TAG, "handleActionParseCCTVRevokeDevice " + discoveryDeviceEntity);
        if (discoveryDeviceEntity == null) {
            return;
        }

        List<CCTVDevicesEntity> sdkLocalDevice = CCTVDeviceManager.getInstance().getLocalDevices();
        if (sdkLocalDevice != null) {
            for (CCTVDevicesEntity entity : sdkLocalDevice) {
                if (entity.getDev_id().contains(discoveryDeviceEntity.getSerialno())) {
                    entity.setIsPair(0);
                    Logger.debug(TAG, "更新本地sdk = " + entity.toString());
                    new CCTVSDKDeviceDAO().update(entity);
                    ThreadPoolManager.getInstance().shutdownByName(entity.getDev_id());
                }
            }
        }

        new CCTVOTADAO().deleteBySerialNumber(discoveryDeviceEntity.getSerialno());

        FavoriteManager.getInstance().deleteByDevUUID(discoveryDeviceEntity.getSerialno());
        discoveryDeviceEntity.setIsPair(0);
        // 从远程设备表删除配对记录
        CCTVRemoteDeviceDao.getInstance().deleteBySerialno(discoveryDeviceEntity.getSerialno());
        Logger.info(TAG, "handleActionParseCCTVRevokeDevice setUnPaired " + discoveryDeviceEntity);
        new DiscoveryDeviceDAO().update(discoveryDeviceEntity);

    }

    /**
     * Only drops the waiting callbacks and clears searching. resultsPending stays set, so a later
     * result or timeout of that search still delivers to any callbacks registered by then.
     */
    public void cancelSearch() {
        clearPendingCallbacks();
    }

    private boolean clearPendingCallbacks() {
        final Object lock = "lock for discovery";

        boolean result = false;

        synchronized (lock) {

            if (pendingCallbacks != null) {
                pendingCallbacks.clear();
                searching = false;
                result = true;
            }

            Logger.debug(TAG, "mIsSearching = " + searching);
        }

        return result;
    }

    /**
     * Removes one listener so it is not called when the current search delivers; other listeners
     * stay queued.
     */
    public void unregisterCallback(DiscoveryCallback callback) {
        removeCallback(callback);
    }

    private boolean removeCallback(DiscoveryCallback callback) {

        final Object lock = "lock for discovery";
        boolean result = false;
        synchronized (lock) {

            if (pendingCallbacks != null) {
                pendingCallbacks.remove(callback);
                result = true;
            }
        }

        Logger.debug(TAG, "clearCallback  " + result);

        return result;
    }


    public synchronized void clearLocalDevices() {
        localDevices.clear();
    }

    /**
     * Merges favorites from the ONVIF, SDK and remote tables. An SDK favorite whose dev_id equals
     * a remote favorite's serial is removed, so that device is listed only once, as its remote
     * entry. remove(Object) takes out the first equal element.
     */
    public List<IDevice> getFavoriteDevices() {
        List<IDevice> deviceList =  new ArrayList<>();

        List<CameraDevice> onvifFavoriteList = new OnvifCameraDAO().getFavouriteCameraDevice();
        List<CCTVDevicesEntity> sdkFavoriteList = new CCTVSDKDeviceDAO().getAllFavoriteDevice();
        List<CCTVRemoteDeviceEntity> remoteFavoriteList  = CCTVRemoteDeviceDao.getInstance().getAllFavoriteDevicesBean();
        Logger.debug(TAG, "remoteFavoriteList = " + remoteFavoriteList.size());

        deviceList.addAll(onvifFavoriteList);
        deviceList.addAll(sdkFavoriteList);
        deviceList.addAll(remoteFavoriteList);

        // drop local favorites that are also present as remote favorites
        for (CCTVDevicesEntity sdkDeviceEntity : sdkFavoriteList) {
            for (CCTVRemoteDeviceEntity remoteEntity : remoteFavoriteList) {
                if (sdkDeviceEntity.getDev_id().equals(remoteEntity.getSerialno())) {
                    deviceList.remove(sdkDeviceEntity);
                }
            }
        }

        return deviceList;
    }

    /**
     * Returns a new list, so callers can iterate or change it without affecting the snapshot; the
     * entities inside are shared.
     */
    public synchronized List<CCTVDevicesEntity> getLocalDevices() {
        List<CCTVDevicesEntity> devicesList = new ArrayList<>();

        if (localDevices != null) {
            Logger.debug(TAG, "添加本地数据..");
            devicesList.addAll(localDevices);
        }

        return devicesList;
    }


    /**
     * Answers at once from the snapshot when it holds devices; otherwise it starts or joins a
     * search and answers when that search delivers. The callback therefore runs either on the
     * calling thread or on the thread that delivers the search.
     */
    public void getSdkDevices(final DevicesCallback callback) {


        List<CCTVDevicesEntity> sdkDevices = getLocalDevices();
        Logger.debug(TAG, "获得本地sdk设备列表 = " + sdkDevices.size() + " entity[] = " + sdkDevices.toString());
        if (sdkDevices !=null && sdkDevices.size() > 0) {
            notifyPairedDevices(sdkDevices, callback);
        } else {


            discoveryCallback = new DiscoveryCallback() {
                @Override
                public void onResponse(List<CCTVDevicesEntity> sdkList) {
                    notifyPairedDevices(sdkList, callback);
                }
            };

            searchDevices(discoveryCallback);

        }

    }

    /**
     * Merges the stored paired SDK devices with the remote matches. removeAll uses equals, so a
     * device present in both keeps its local version, which is appended after the remote-only
     * entries.
     */
    private void notifyPairedDevices(List<CCTVDevicesEntity> sdkList, final DevicesCallback callback) {

        List<CCTVDevicesEntity> localPairedDeviceList = filterPairedLocalDevices(sdkList);
        List<CCTVDevicesEntity> remotePairdDeviceList = getRemotePairedDevices(sdkList);
        Logger.debug(TAG, "getSDKAllPairedDevice localPairedDeviceList size=" + localPairedDeviceList.size());
        remotePairdDeviceList.removeAll(localPairedDeviceList);
        remotePairdDeviceList.addAll(localPairedDeviceList);
        Logger.debug(TAG, "remotePairdDeviceList = " + remotePairdDeviceList.size() + "\n" + remotePairdDeviceList.toString());
        if (callback != null) {
            callback.onResponse(remotePairdDeviceList);
        }
    }



    /**
     * Maps a type string to a kind: digits 1 give 1, digits 5 or 10 give 5, and other digits give
     * -1. For text, "ipc" gives 1 and anything else gives 5. For example, "10" gives 5 and "nvr"
     * gives 5.
     */
    public int getDeviceKind(String type) {

        int deviceKind = -1;

        if (CommonUtils.isDigits(type)) {
            int deviceType = Integer.parseInt(type);

            switch (deviceType) {
                case 1:
                    deviceKind = 1;
                    break;
                case 5:
                case 10:
                    deviceKind = 5;
                    break;
                default:
                    break;
            }
        } else {
            if ("ipc".equals(type)) {
                deviceKind = 1;
            } else {
                deviceKind = 5;
            }
        }

        return deviceKind;
    }

    /**
     * Builds the name from the kind of devType. For devType "5", serial "ABC" and channel "02",
     * the result is "NVR_ABC02"; devType "1" gives "IPC_ABC". An empty type or an unknown kind
     * returns the bare serial.
     */
    public String buildDeviceName(String devType, String serialNo, String deviceChannel) {
        String deviceName = "";

        if (TextUtils.isEmpty(devType)) {
           return serialNo;
        }

        int deviceKind = getDeviceKind(devType);
        switch (deviceKind) {

            case 5:
                deviceName = "NVR_" + serialNo + deviceChannel;
                break;

            case 1:
                deviceName = "IPC_" + serialNo;
                break;

            default:
                deviceName = serialNo;
        }

        return deviceName;
    }

    /**
     * Matches by the last 12 characters through isSameMac, so a snapshot id with the "306" prefix
     * still matches a plain MAC-style uuid. Returns null when nothing matches.
     */
    public synchronized CCTVDevicesEntity findLocalDeviceByUuid(String uuid) {

        for (CCTVDevicesEntity item: localDevices) {
            Logger.debug(TAG, "getLocalCCTVDevice dev uuid " + item.getDev_id() + " comparewith:" + uuid);
            if (CCTVDeviceManager.isSameMac(item.getDev_id(), uuid)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Needs an exact dev_id match among the stored paired devices. The call to
     * getPairedLocalDevices takes the same instance monitor again, which is allowed because Java
     * monitors are reentrant.
     */
    public synchronized CCTVDevicesEntity findLocalDeviceById(String uuid) {
        List<CCTVDevicesEntity> devicesList = getPairedLocalDevices();
        for (CCTVDevicesEntity item: devicesList) {
            if (item.getDev_id().equals(uuid)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Passes the live snapshot instead of a copy; the instance monitor keeps replaceLocalDevices
     * from swapping its contents during the filter.
     */
    public synchronized List<CCTVDevicesEntity> getPairedLocalDevices() {

        Logger.debug(TAG,"mLocalSDKDevices = " + localDevices.size());
        return filterPairedLocalDevices(localDevices);
    }

}
