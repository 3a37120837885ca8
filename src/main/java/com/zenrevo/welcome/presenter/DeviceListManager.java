/*
 * Keeps one shared, sorted list of devices built from search results and the device manager's
 * local and remote lists, and pushes a merged copy of it to a single view. The device manager is
 * created with the callback and UPnP type filter defined here, and its events feed updateDevice,
 * which edits or appends an entry, re-sorts and re-merges. searchDevices and refreshDevices
 * rebuild the whole list and then ask the device manager to search again. List work runs under the
 * instance lock, and every view call is skipped when no listener is set or listener.isActive()
 * returns true.
 */
package com.zenrevo.welcome.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.k.contract.DeviceListView;
import com.zenrevo.welcome.k.contract.DeviceManager;
import com.zenrevo.welcome.k.device.DeviceCallbackAdapter;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.model.NetworkInfoHolder;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.sdk.model.DeviceMgrModel;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.resp.RequestRemotePairingResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DeviceListManager extends BasePresenter {

    /**
     * Volatile so that the double-checked lock in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile DeviceListManager instance;
    protected String tag = DeviceListManager.class.getSimpleName();
    private DeviceListView listener;

    /**
     * All devices: the given search results and the devices of the device manager.
     */
    private List<DeviceBean> deviceList = new ArrayList<>();
    /**
     * Reused on every merge. mergeDevices returns this same instance, so the view is handed a copy
     * of it.
     */
    private List<DeviceBean> mergedDeviceList = new ArrayList<>();

    /**
     * The devices passed to searchDevices.
     */
    private List<DeviceBean> searchResults = new ArrayList<>();

    /**
     * Local devices that are left out of the merged list.
     */
    private List<DeviceBean> pairedLocalDevices = new ArrayList<>();

    /**
     * Every handler except onDeviceChanged returns early when no listener is set or
     * listener.isActive() is true, so events arriving then change neither deviceList nor the view.
     */
    private DeviceManager.DeviceCallback deviceMgrCallback = new DeviceCallbackAdapter() {

        @Override
        public void onDeviceFound(DeviceBean devBean, boolean bit, boolean bRemoteParamChanged) {
            Logger.info(tag, "device unbound. result=" + bit + "\n" + devBean);
            if (listener == null || listener.isActive()) {
                return;
            }

            listener.showDevice(devBean, bit, bRemoteParamChanged);
        }

        @Override
        public void onDeviceUpdated(DeviceBean bean) {
            if (listener == null || listener.isActive()) {
                return;
            }

            updateDevice(bean);
        }

        @Override
        public void onDeviceChanged(DeviceBean remoteDevice, DeviceBean localDevice, boolean removed, boolean bit) {
            Logger.info(tag, "device bound. result=" + bit + "  remoteDevice:" + remoteDevice + " localDevice:" + localDevice + " isLocal:" + removed);
            // bit is the outcome. On success with removed false and a local device, the login
            // helper is started and asked for a jid with that device's stored user name and
            // password. On success with removed true, the helper is stopped.
            if (bit) {
                if (!removed) {
                    if (localDevice != null) {
                        // fetch jid from the gateway.
                        loginHelper.onStart();
                        loginHelper.setDevice(localDevice);
                        loginHelper.requestJid(localDevice.getUserName(), localDevice.getUserPassword());
                    }
                } else {
                    loginHelper.onStop();
                }
            } else {
                if (null != remoteDevice) {
                    // On failure the remote device's pair state is reset to 0, so the updateDevice
                    // call below shows it unpaired again rather than pending (pairDevice sets 1).
                    remoteDevice.setPairState(0);
                }
            }

            // The list and the loading indicator are touched only when removed is false, and
            // setLoading receives bit.
            if (!removed && listener != null && !listener.isActive()) {
                if (null != remoteDevice) {
                    updateDevice(remoteDevice);
                }
                listener.setLoading(bit);
            }
        }

        @Override
        public void onDeviceRemoved(DeviceBean bean) {
            Logger.info(tag, "UPnP find new device: " + bean.toString());

            if (listener == null || listener.isActive()) {
                return;
            }

            updateDevice(bean);
        }

        @Override
        public void onRemotePairingResponse(RequestRemotePairingResponse reponse, DeviceBean dev) {
            if (listener == null || listener.isActive()) {
                return;
            }

            if (null == reponse) {
                Logger.error(tag, "onFindClient response is null");
                return;
            }

            int result = reponse.getResult();
            // A non-zero result re-applies dev to the list, and the message is shown for every
            // non-null response whatever its result.
            if (result != 0) {
                updateDevice(dev);
            }

            listener.showMessage(reponse.getUsername(), result);
        }

        @Override
        public void onRemoteError(NetworkInfoHolder holder) {
            if (listener == null || listener.isActive()) {
                return;
            }

            // A remote error rebuilds the list from the paired remote devices and starts a new
            // search.
            refreshDevices();
        }

    };

    private final DeviceLoginHelper loginHelper;
    private List<String> deviceTypeFilters = new ArrayList<>();
    /**
     * Accepts a UPnP device type when it contains any registered filter as a substring. With no
     * filters, or with a null or empty type, the device is rejected. Example: the filter "Gateway"
     * accepts "urn:x:device:Gateway:1".
     */
    private DeviceMgrModel.UPnPDeviceFilter upnpFilter = new DeviceMgrModel.UPnPDeviceFilter() {
        @Override
        public boolean filter(String deviceType) {
            Logger.info(tag, "UPnP Filter deviceType=" + deviceType);
            if (deviceType == null || deviceType.equals("")) {
                return false;
            }
            for (String type : deviceTypeFilters) {
                if (deviceType.contains(type)) {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Field initializers run in source order, so deviceMgrCallback and upnpFilter are already set
     * when they are passed here.
     */
    private DeviceManager deviceManager = new DeviceMgrModel(deviceMgrCallback, upnpFilter);

    private DeviceListManager(Context context) {
        // The base class gets the application context, while the login helper gets the context as
        // it was passed.
        super(context.getApplicationContext());
        loginHelper = new DeviceLoginHelper(null, context);
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static DeviceListManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceListManager.class) {
                if (instance == null) {
                    instance = new DeviceListManager(context);
                }
            }
        }

        return instance;
    }

    public void unbindDevice(DeviceBean device) {
        Logger.info(tag, "unbindDevice device=" + device);
        // false asks for a normal unbind, and forceUnbindDevice below passes true for a forced
        // one.
        deviceManager.unbindDevice(device, false);
    }

    public void forceUnbindDevice(DeviceBean device) {
        deviceManager.unbindDevice(device, true);
    }

    /**
     * Marks the stored discovery record of the gateway with this serial number available or not.
     */
    public void setDeviceAvailable(String serialNo, boolean available) {
        DiscoveryDeviceDAO dao = new DiscoveryDeviceDAO();
        // The record is found by serial number but updated by its jid. When there is no record for
        // the serial number, nothing changes.
        DiscoveryDeviceEntity entity = dao.getDiscoveryDeviceSerialNo(serialNo);
        if (entity != null) {
            dao.setAvailableByJid(entity.getJid(), available);
        }
    }

    /**
     * Update the device in the list, or add it if it is not there yet.
     *
     * @param device to update
     */
    public synchronized void updateDevice(DeviceBean device) {
        Logger.info(tag, "updateDevice device=" + device);

        // Matches through isSameDevice, so a local entry and a remote entry with the same serial
        // number are kept apart, and only the first match is updated.
        Iterator<DeviceBean> ite = deviceList.iterator();
        DeviceBean dev;
        boolean bNotInList = true;
        while (ite.hasNext()) {
            dev = ite.next();
            if (isSameDevice(dev, device)) {
                bNotInList = false;

                // Copies just these fields onto the object already in the list, which keeps that
                // instance and any fields not listed here.
                dev.setPairState(device.getPairState());
                dev.setIp(device.getIp());
                dev.setName(device.getName());
                dev.setOnline(device.isOnline());
                dev.setUpnpDeviceType(device.getUpnpDeviceType());
                dev.setLocalAccount(device.getLocalAccount());
                break;
            }
        }

        if (bNotInList) {
            Logger.info(tag, "device not in deviceList. add a new one to list.");
            // A device with an empty serial number never matches in isSameDevice, so each update
            // for it appends another entry.
            deviceList.add(device);
        }

        // Sorting comes before merging because the merge keeps deviceList's order.
        sortDevices();
        List<DeviceBean> deviceBeanList = new ArrayList<>(mergeDevices());

        if (listener != null && !listener.isActive()) {
            listener.showDeviceList(deviceBeanList);
        }
    }

    @Override
    public void onCreate() {
        // The device manager is created before the base class runs its onCreate, and onDestroy
        // tears it down in the same order.
        deviceManager.onCreate();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        deviceManager.onDestroy();
        super.onDestroy();
    }

    public void addDeviceTypeFilter(String typeFilter) {
        deviceTypeFilters.add(typeFilter);
    }

    public void pairDevice(DeviceBean remoteDevice) {
        // Marks the device pending (1) and shows it before the bind request goes out.
        remoteDevice.setPairState(1);
        updateDevice(remoteDevice);
        deviceManager.bindRemoteDevice(remoteDevice);
    }

    public void forceUnbindRemoteDevice(String remoteKey, boolean local) {
        deviceManager.forceUnbindRemoteDevice(remoteKey, local);
    }

    public void reconnectRemote() {
        // Asks the connection service to reconnect by starting it with the action
        // "reconnect_remote".
        Intent it = new Intent(context, RoosterConnectionService.class);
        it.setAction("reconnect_remote");
        context.startService(it);
    }

    /**
     * Search Devices.
     * Display the given devices together with the known local and remote devices, then start a new search.
     *
     * @param devices to display.
     */
    public void searchDevices(List<DeviceBean> devices) {
        List<DeviceBean> deviceBeanList;
        synchronized (this) {
            Logger.info(tag, "searchDevice number of deviceList=" + deviceList.size());

            // Clear deviceList, then fill it again.
            deviceList.clear();
            // Keeps the caller's list itself, not a copy; refreshDevices reuses it and
            // clearDeviceLists empties it.
            searchResults = devices;

            // Search results come first, then local devices, then all remote devices; sortDevices
            // then reorders them.
            deviceList.addAll(devices);
            deviceList.addAll(deviceManager.getLocalDeviceList());
            deviceList.addAll(deviceManager.getRemoteDeviceList());

            sortDevices();
            deviceBeanList = new ArrayList<>(mergeDevices());
        }

        // The view is called outside the lock, on the caller's thread, with the copy made inside
        // it.
        if (listener != null && !listener.isActive()) {
            listener.showDeviceList(deviceBeanList);
        }

        // Finally, do the UPnP search
        deviceManager.search();
    }

    public void refreshDevices() {
        // Rebuilds the list on a pool thread and shows it on the main executor. Unlike
        // searchDevices, it takes only paired remote devices.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<DeviceBean> deviceBeanList;
                synchronized (DeviceListManager.this) {
                    deviceList.clear();

                    deviceList.addAll(searchResults);
                    deviceList.addAll(deviceManager.getLocalDeviceList());
                    deviceList.addAll(deviceManager.getRemotePairedDeviceList());

                    sortDevices();
                    deviceBeanList = new ArrayList<>(mergeDevices());
                }

                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read once, so the null check and the call use the same
                        // view.
                        DeviceListView view = listener;
                        if (view != null && !view.isActive()) {
                            view.showDeviceList(deviceBeanList);
                        }
                    }
                });
            }
        });

        // Runs at once on the calling thread, so the search can start before the rebuild above has
        // finished.
        deviceManager.search();
    }

    public void clearDeviceLists() {
        // Only the list and the search results are emptied. The view is not told, and the merged
        // list keeps its last contents until the next merge.
        synchronized (this) {
            deviceList.clear();
            searchResults.clear();
        }
        deviceManager.search();
    }

    public void setRemoteParams(RoosterConnectionService.RoosterServiceApi serviceApi, String fromUsername, String fromResource, String fromDomain, String fromJid, String password) {
        deviceManager.setRemoteParams(serviceApi, fromUsername, fromResource, fromDomain, fromJid, password);
    }

    public void setListener(DeviceListView listener) {
        this.listener = listener;
    }

    /**
     * merge LocalDevices via serial number
     *
     * @return deviceBeanList that had been merged
     */
    private List<DeviceBean> mergeDevices() {
        // Each remote device with a serial number takes the IP of the first local device with the
        // same serial number. That local device is then hidden, unless the remote one is not
        // paired (state other than 2) and the local one is. Example: remote A with state 2 and
        // local A with state 0 hides local A, while remote A with state 0 and local A with state 2
        // keeps both. Devices without a serial number pass through unchanged.
        pairedLocalDevices.clear();
        mergedDeviceList.clear();
        for (DeviceBean dev1 : deviceList) {
            if (TextUtils.isEmpty(dev1.getSerialno())) {
                continue;
            }
            if (!dev1.isLocal()) {
                for (DeviceBean dev2 : deviceList) {
                    if (TextUtils.isEmpty(dev2.getSerialno())) {
                        continue;
                    }
                    if (dev1.getSerialno().equals(dev2.getSerialno()) && dev2.isLocal()) {
                        // the remote device takes the IP of the local one
                        dev1.setIp(dev2.getIp());
                        if (2 == dev1.getPairState()) {
                            pairedLocalDevices.add(dev2);
                        } else {
                            if (2 != dev2.getPairState()) {
                                pairedLocalDevices.add(dev2);
                            }
                        }
                        break;
                    }
                }
            }
        }

        // Copies deviceList in its sorted order, then drops the hidden local devices through
        // removeAll, which compares entries with equals.
        mergedDeviceList.addAll(deviceList);
        mergedDeviceList.removeAll(pairedLocalDevices);

        return mergedDeviceList;
    }

    /**
     * Check if two devices are the same. Devices are the same when they have same serial number and both local or remote.
     * @param dev1 device 1.
     * @param dev2 device 2.
     * @return true if they are the same, false if not.
     */
    private boolean isSameDevice(DeviceBean dev1, DeviceBean dev2) {
        // Only dev1's serial number is checked for emptiness; a null serial number in dev2 simply
        // fails to match.
        if (TextUtils.isEmpty(dev1.getSerialno())) {
            return false;
        }

        if (dev1.getSerialno().equals(dev2.getSerialno())) {
            // Compares the isLocal fields directly, so a local copy and a remote copy with one
            // serial number count as different devices.
            if (dev1.isLocal == dev2.isLocal) {
                return true;
            }
        }

        return false;
    }

    private void sortDevices() {
        // Orders by pairState() from highest to lowest, then remote before local, then view type
        // from highest to lowest, then by name through compareNullable. Example: with both devices
        // at state 2, a remote d1 and a local d2 give local = -1, so the remote one sorts first.
        Collections.sort(deviceList, new Comparator<DeviceBean>() {
            @Override
            public int compare(DeviceBean d1, DeviceBean d2) {
                int local = 0;
                if (d1.isLocal != d2.isLocal) {
                    local = (d1.isLocal) ? 1 : -1;
                }

                int order = d2.pairState() - d1.pairState();
                if (order != 0) {
                    return order;
                }

                if (local != 0) {
                    return local;
                }

                order = d2.getViewType() - d1.getViewType();
                if (order == 0) {
                    return ResourceUtil.getInstance().compareNullable(d1.getName(), d2.getName());
                }

                return order;
            }
        });
    }
}
