package com.zenrevo.welcome.db;

import com.zenrevo.welcome.favorite.FavoriteBean;
import com.zenrevo.welcome.favorite.FavoriteManager;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;

import java.util.List;

/**
 * CCTV devices reached through the CCTV SDK, keyed by dev_id. A device with isPair 2 is paired.
 */
public class CCTVSDKDeviceDAO {

    private CCTVDevicesEntityDao getDao() {
        return DBManager.getInstance().getDaoSession().getCCTVDevicesEntityDao();
    }

    public void add(CCTVDevicesEntity entity) {
        getDao().insertOrReplace(entity);
    }

    public void update(CCTVDevicesEntity entity) {
        getDao().update(entity);
    }

    /**
     * Refreshes the stored devices found again by a search with the address, port, type and
     * firmware found. Devices not stored are left out, and stored pairing and login data stay.
     */
    public void update(List<CCTVDevicesEntity> searched) {
        if (searched == null) {
            return;
        }
        for (CCTVDevicesEntity found : searched) {
            CCTVDevicesEntity stored = load(found.getDev_id());
            if (stored != null) {
                stored.setAddr(found.getAddr());
                stored.setPort(found.getPort());
                stored.setType(found.getType());
                stored.setFw(found.getFw());
                getDao().update(stored);
            }
        }
    }

    public void delete(CCTVDevicesEntity entity) {
        getDao().delete(entity);
    }

    public void deleteByDevIds(List<String> devIds) {
        getDao().deleteByKeyInTx(devIds);
    }

    /** Null when no device has this dev_id. */
    public CCTVDevicesEntity load(String devId) {
        if (devId == null) {
            return null;
        }
        return getDao().load(devId);
    }

    public List<CCTVDevicesEntity> getAll() {
        return getDao().loadAll();
    }

    /** Forgets the cached entities, so the next reads come from the database. */
    public void detachAll() {
        getDao().detachAll();
    }

    public List<CCTVDevicesEntity> getDeviceIn(List<String> devIds) {
        return getDao().queryBuilder()
                .where(CCTVDevicesEntityDao.Properties.Dev_id.in(devIds))
                .build().forCurrentThread().list();
    }

    public List<CCTVDevicesEntity> getPairedDeviceList() {
        return getDao().queryBuilder()
                .where(CCTVDevicesEntityDao.Properties.IsPair.eq(2))
                .build().forCurrentThread().list();
    }

    /** Null when the device is not stored or not paired. */
    public CCTVDevicesEntity getPairedDevice(String devId) {
        CCTVDevicesEntity entity = load(devId);
        return entity != null && entity.getIsPair() == 2 ? entity : null;
    }

    /** The stored devices marked as favourite devices. */
    public List<CCTVDevicesEntity> getAllFavoriteDevice() {
        List<String> devIds = FavoriteManager.getDevUUIDs(
                FavoriteManager.getInstance().listByDevType(FavoriteBean.TYPE_DEVICE));
        return getDeviceIn(devIds);
    }
}
