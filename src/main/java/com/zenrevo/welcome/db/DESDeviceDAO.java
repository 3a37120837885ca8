/*
 * Keeps DES door station devices as AdapterDev rows through the session's AdapterDevDao, adding
 * them, deleting them by uuid, gateway uuid or address, and checking whether they exist. One
 * shared instance is created lazily. Each method fetches the DAO from DBManager at call time, so
 * DBManager.init must have run first.
 */
package com.zenrevo.welcome.db;

import com.zenrevo.welcome.config.AdapterDev;

import java.util.List;

/**
 * Favourite DES door stations, one row per device uuid.
 */
public class DESDeviceDAO {

    /**
     * volatile, so a thread that takes the unlocked fast path sees a fully built instance.
     */
    private static volatile DESDeviceDAO mInstance;

    public static DESDeviceDAO getInstance() {
        if (mInstance == null) {
            synchronized (DESDeviceDAO.class) {
                if (mInstance == null) {
                    mInstance = new DESDeviceDAO();
                }
            }
        }
        return mInstance;
    }

    private DESDeviceDAO() {
    }

    /**
     * The DAO is not cached in a field, so a session replaced by a later DBManager.init is picked
     * up.
     */
    private AdapterDevDao getDao() {
        return DBManager.getInstance().getDaoSession().getAdapterDevDao();
    }

    /** Stores the device, replacing the row with the same uuid. */
    public void addDevice(AdapterDev device) {
        getDao().insertOrReplace(device);
    }

    public void deleteDevice(AdapterDev device) {
        // Deletes the rows in SQL by uuid; entities already cached in the session's identity scope
        // stay there.
        getDao().queryBuilder()
                .where(AdapterDevDao.Properties.DevUuid.eq(device.getDevUuid()))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    public void deleteDevices(List<AdapterDev> devices) {
        for (AdapterDev device : devices) {
            deleteDevice(device);
        }
    }

    public void deleteDeviceByGatewayUUIDs(List<String> gatewayUuids) {
        getDao().queryBuilder()
                .where(AdapterDevDao.Properties.GatewayUuid.in(gatewayUuids))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    /** Deletes the devices whose address is not in the list. */
    public void deleteNotInList(List<String> addresses) {
        getDao().queryBuilder()
                .where(AdapterDevDao.Properties.Address.notIn(addresses))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    public boolean exists(AdapterDev device) {
        return getDao().queryBuilder()
                .where(AdapterDevDao.Properties.DevUuid.eq(device.getDevUuid()))
                .count() > 0;
    }

    public List<AdapterDev> getAll() {
        return getDao().loadAll();
    }

    /** Rewrites the stored devices from the list; devices that are not stored are not added. */
    public void updateAll(List<AdapterDev> devices) {
        // Each device costs a count query, and then a write if a row with that uuid is found.
        for (AdapterDev device : devices) {
            if (exists(device)) {
                addDevice(device);
            }
        }
    }
}
