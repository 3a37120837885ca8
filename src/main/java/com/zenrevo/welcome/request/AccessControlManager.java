/*
 * Keeps track of the access-control device the user has selected and passes device-list, name and
 * access-point lookups on to ACDeviceDAO. The selected device is held in a static field, so it is
 * shared by every reference to the class rather than owned by the single instance.
 * setCurrentDevice has to run before getCurrentDisplayName or getCurrentSerialNumber, because
 * those two read the field without checking it for null. getSavedDevices joins the two favorite
 * lists, and getLocalUserName looks up the selected device's WipAP serial first among paired
 * discovery records and then among gateway records.
 */
package com.zenrevo.welcome.request;

import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.db.ACGatewayDAO;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.db.ACDeviceDAO;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;

import java.util.ArrayList;
import java.util.List;

public class AccessControlManager {
    /**
     * Marked volatile so the double-checked locking in getInstance works: another thread cannot
     * see a reference to an instance that is only partly constructed.
     */
    private static volatile AccessControlManager instance = null;
    /**
     * Static and public, so a write through setCurrentDevice or direct assignment is seen
     * everywhere in the process.
     */
    public static ACDeviceEntity currentDevice = null;
    public static Boolean flag = true;
    /**
     * Whether the current device is a cylinder bound with an IPC, set when it is selected.
     */
    private boolean boundWithIpc;
    /**
     * Whether the current device is already among the saved (favorite) devices.
     */
    private boolean saved;
    private AccessControlManager() {

    }

    public static AccessControlManager getInstance() {
        // Once the instance exists, this first check lets callers skip the lock.
        if (instance == null) {
            synchronized (AccessControlManager.class) {
                // Checked again inside the lock so that two threads which both passed the first
                // check still create only one instance.
                if (instance == null) {
                    instance = new AccessControlManager();
                }
            }
        }
        return instance;
    }

    public static Boolean getFlag() {
        return flag;
    }

    public static void setFlag(Boolean flag) {
        AccessControlManager.flag = flag;
    }

    public List<IDevice> getCylinderBindWithIPCInFavorite() {
        return ACDeviceDAO.getInstance().getCylinderBindWithIPCInFavorite();
    }

    public List<ACDeviceEntity> getCylinderBindWithIPCList() {
        return ACDeviceDAO.getInstance().getCylinderBindWithIPCList();
    }

    public List<ACDeviceEntity> getCylinderWithoutIPCList() {
        return ACDeviceDAO.getInstance().getCylinderWithoutIPCList();
    }

    public List<IDevice> getCylinderWithoutInFavorite() {
        return ACDeviceDAO.getInstance().getCylinderWithoutInFavorite();
    }

    public ACDeviceEntity getCurrentDevice() {
        return currentDevice;
    }

    public String getDisplayName(String serialNumber) {
        return ACDeviceDAO.getInstance().getDisplayName(serialNumber);
    }

    public List<ACDeviceEntity> getIPCList() {
        return ACDeviceDAO.getInstance().getIPCList();
    }

    public List<ACDeviceEntity> getNVRList() {
        return ACDeviceDAO.getInstance().getNVRList();
    }

    /**
     * Throws NullPointerException if no device has been set; the same holds for
     * getCurrentSerialNumber.
     */
    public String getCurrentDisplayName() {
        return currentDevice.getDisplayName();
    }

    public String getCurrentSerialNumber() {
        return currentDevice.getSerialNumber();
    }

    public String getWipApName(String serialNumber){
        return ACDeviceDAO.getInstance().getWipApName(serialNumber);
    }

    public boolean isBindIpc() {
        return boundWithIpc;
    }

    public void setBoundWithIpc(boolean boundWithIpc) {
        this.boundWithIpc = boundWithIpc;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    /**
     * The door devices stored as favorites, cylinders without IPC first.
     */
    public List<IDevice> getSavedDevices() {
        // A null list from the DAO is skipped, so the result is never null. If both sources are
        // null or empty, the result is an empty list.
        List<IDevice> list = new ArrayList<>();
        List<IDevice> withoutIpc = getCylinderWithoutInFavorite();
        if (withoutIpc != null)
            list.addAll(withoutIpc);
        List<IDevice> withIpc = getCylinderBindWithIPCInFavorite();
        if (withIpc != null)
            list.addAll(withIpc);
        return list;
    }

    /**
     * The local account the app uses on the SmartAP of the current device: the account of a
     * remote pairing if there is one, else the user name of the local gateway record.
     */
    public String getLocalUserName() {
        // Returns null when no device is selected, before any database lookup.
        if (currentDevice == null)
            return null;
        String wipapSn = currentDevice.getWipapSerialNumber();
        DiscoveryDeviceEntity paired = new DiscoveryDeviceDAO().getPairedDeviceBySn(wipapSn);
        // A paired discovery record takes precedence, so a gateway record for the same serial is
        // not consulted.
        if (paired != null)
            return paired.getLocalAccount();
        DeviceBean gateway = ACGatewayDAO.getDeviceBySerialNo(wipapSn);
        return gateway != null ? gateway.getUserName() : null;
    }

    public void setCurrentDevice(ACDeviceEntity acDeviceEntity) {
        currentDevice = acDeviceEntity;
    }
}
