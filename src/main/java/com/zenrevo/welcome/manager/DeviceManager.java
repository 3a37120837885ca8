package com.zenrevo.welcome.manager;

import com.zenrevo.welcome.favorite.FavoriteManager;

/**
 * Removes devices from the favourites grid (DeviceGridAdapter). Access-control devices are kept
 * under their SmartAP serial plus their own serial, other devices under their uuid.
 */
public class DeviceManager {

    private static volatile DeviceManager instance;

    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    private DeviceManager() {
    }

    public void deleteDevice(String devUuid) {
        FavoriteManager.getInstance().deleteByDevUUID(devUuid);
    }

    public void deleteWipapDevice(String wipapSerialNumber, String serialNumber) {
        FavoriteManager.getInstance().deleteByDevUUIDAndSubAddr(wipapSerialNumber, serialNumber);
    }
}
