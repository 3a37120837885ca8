package com.zenrevo.welcome.db;

import com.zenrevo.welcome.sdk.bean.ACGatewayEntity;
import com.zenrevo.welcome.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Locally paired access-control gateways, one row per serial number. Callers work with DeviceBean;
 * the rows are ACGatewayEntity.
 */
public class ACGatewayDAO {

    private static ACGatewayEntityDao getDao() {
        return DBManager.getInstance().getDaoSession().getACGatewayEntityDao();
    }

    private static ACGatewayEntity getEntityBySerialNo(String serialNo) {
        return getDao().queryBuilder()
                .where(ACGatewayEntityDao.Properties.SerialNo.eq(serialNo))
                .build().forCurrentThread().unique();
    }

    /**
     * Adds the gateway, or refreshes the stored row with the same serial number including its
     * credentials.
     */
    public static void addDevice(DeviceBean device) {
        ACGatewayEntity entity = getEntityBySerialNo(device.getSerialno());
        if (entity == null) {
            getDao().insert(ACGatewayEntity.fromDeviceBean(device));
        } else {
            entity.updateBasicInfo(device);
            entity.updateCredential(device);
            getDao().update(entity);
        }
    }

    /**
     * Refreshes a stored gateway; nothing happens when its serial number is not stored. The
     * credentials are only written when updateCredential is true.
     */
    public static void updateDevice(DeviceBean device, boolean updateCredential) {
        ACGatewayEntity entity = getEntityBySerialNo(device.getSerialno());
        if (entity == null) {
            return;
        }
        entity.updateBasicInfo(device);
        if (updateCredential) {
            entity.updateCredential(device);
        }
        getDao().update(entity);
    }

    public static void delDevice(DeviceBean device) {
        delDeviceBySerialno(device.getSerialno());
    }

    public static void delDeviceBySerialno(String serialNo) {
        getDao().queryBuilder()
                .where(ACGatewayEntityDao.Properties.SerialNo.eq(serialNo))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    /** Null when no stored gateway has this serial number. */
    public static DeviceBean getDeviceBySerialNo(String serialNo) {
        if (serialNo == null) {
            return null;
        }
        ACGatewayEntity entity = getEntityBySerialNo(serialNo);
        return entity == null ? null : ACGatewayEntity.toDeviceBean(entity);
    }

    /** Null when no stored gateway has this IP address. */
    public static DeviceBean getDeviceByIp(String ip) {
        List<ACGatewayEntity> list = getDao().queryBuilder()
                .where(ACGatewayEntityDao.Properties.IPAddr.eq(ip))
                .build().forCurrentThread().list();
        return list.isEmpty() ? null : ACGatewayEntity.toDeviceBean(list.get(0));
    }

    public static List<DeviceBean> getDeviceList() {
        List<DeviceBean> devices = new ArrayList<>();
        for (ACGatewayEntity entity : getDao().loadAll()) {
            devices.add(ACGatewayEntity.toDeviceBean(entity));
        }
        return devices;
    }
}
