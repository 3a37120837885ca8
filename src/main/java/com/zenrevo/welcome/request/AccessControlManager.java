package com.zenrevo.welcome.request;

import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.db.ACDeviceDAO;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;

import java.util.List;

public class AccessControlManager {
    private static volatile AccessControlManager instance = null;
    /**
     * Static, so every caller shares one current device. getCurrentDisplayName and
     * getCurrentSerialNumber throw NullPointerException until setCurrentDevice is given a non-null
     * entity.
     */
    public static ACDeviceEntity currentDevice = null;
    public static Boolean flag = true;
    private AccessControlManager() {

    }

    /**
     * Double-checked locking. The volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static AccessControlManager getInstance() {
        if (instance == null) {
            synchronized (AccessControlManager.class) {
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

    public String getCurrentDisplayName() {
        return currentDevice.getDisplayName();
    }

    public String getCurrentSerialNumber() {
        return currentDevice.getSerialNumber();
    }

    public String getWipApName(String serialNumber){
        return ACDeviceDAO.getInstance().getWipApName(serialNumber);
    }

    public void setCurrentDevice(ACDeviceEntity acDeviceEntity) {
        currentDevice = acDeviceEntity;
    }
}
