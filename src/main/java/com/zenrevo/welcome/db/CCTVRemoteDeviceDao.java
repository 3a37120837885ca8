/*
 * Wraps the greenDAO session from DBManager in one shared access object for remote CCTV devices,
 * their channels, their streams and their snapshots. Bulk writers insert-or-replace whole lists
 * inside a transaction. Deleters remove a device together with the channel and stream rows that
 * carry the same serial number, which is the only link between these tables used here. Snapshot
 * reads filter by serial number and timestamp and return the newest first.
 */
package com.zenrevo.welcome.db;

import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteSnapshotEntity;
import com.zenrevo.welcome.cctv.bean.ChannelsBean;
import com.zenrevo.welcome.cctv.bean.StreamsBean;
import com.zenrevo.welcome.favorite.FavoriteBean;
import com.zenrevo.welcome.favorite.FavoriteManager;
import com.zenrevo.welcome.util.Logger;

import java.util.List;
import java.util.concurrent.Callable;

public class CCTVRemoteDeviceDao {
    /**
     * Written only inside the synchronized block but read without a lock first; volatile makes the
     * fully constructed instance visible to threads that skip the lock.
     */
    private static volatile CCTVRemoteDeviceDao mInstance;

    private CCTVRemoteDeviceDao() {
    }

    /**
     * Double-checked locking: the outer null test avoids taking the lock on every call, and the
     * inner test stops two threads that both saw null from creating two instances.
     */
    public static CCTVRemoteDeviceDao getInstance() {
        if (mInstance == null) {
            synchronized (CCTVRemoteDeviceDao.class) {
                if (mInstance == null) {
                    mInstance = new CCTVRemoteDeviceDao();
                }
            }
        }
        return mInstance;
    }

    /**
     * Each entity is written with INSERT OR REPLACE inside one transaction. SERIALNO has a unique
     * index, so an incoming device whose serial number is already stored replaces that row even
     * when its id is null, and the replacement gets a new _id. The list must be non-null because
     * toString() is called on it for the log.
     */
    public void addAllDevicesBean(List<CCTVRemoteDeviceEntity> list) {
        Logger.log("CCTVRemoteDeviceDao", "CCTVRemoteDeviceEntity = " + list.toString());
        DBManager.getInstance().getDaoSession().getCCTVRemoteDeviceEntityDao().insertOrReplaceInTx(list);
    }

    /**
     * Same one-transaction insert-or-replace as addAllDevicesBean, without the logging.
     */
    public void addAllChannelsBean(List<ChannelsBean> list) {
        DBManager.getInstance().getDaoSession().getChannelsBeanDao().insertOrReplaceInTx(list);
    }

    public void addAllStreamsBean(List<StreamsBean> list) {
        Logger.log("CCTVRemoteDeviceDao", "streams = " + list.toString());
        DBManager.getInstance().getDaoSession().getStreamsBeanDao().insertOrReplaceInTx(list);
    }

    /**
     * Clears the device, channel and stream tables one after another, each as its own statement;
     * snapshot rows are left in place.
     */
    public void deleteAll() {
        deleteAllDevicesBean();
        deleteAllChannelsBean();
        deleteAllStreamsBean();
    }

    public void deleteAllDevicesBean() {
        DBManager.getInstance().getDaoSession().getCCTVRemoteDeviceEntityDao().deleteAll();
    }

    public void deleteAllChannelsBean() {
        DBManager.getInstance().getDaoSession().getChannelsBeanDao().deleteAll();
    }

    public void deleteAllStreamsBean() {
        DBManager.getInstance().getDaoSession().getStreamsBeanDao().deleteAll();
    }

    /**
     * Deletes by the entity's primary key (_id), not by its uuid field, so the entity passed in
     * needs a non-null id, such as one loaded from this table.
     */
    public void deleteByUUID(CCTVRemoteDeviceEntity mCCTVRemoteDeviceEntity) {
        DBManager.getInstance().getDaoSession().getCCTVRemoteDeviceEntityDao().delete(mCCTVRemoteDeviceEntity);
    }

    public void deleteBySerialno(final String serialno) {
        // Remove the device, its channels and its streams in one transaction
        DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // If any of these three deletes throws, the transaction rolls back and no rows for
                // this serial number are removed.
                deleteDeviceBeanBySerialno(serialno);
                deleteChannelBeanBySerialno(serialno);
                deleteStreamsBeanBySerialno(serialno);
                return null;
            }
        });
    }

    /**
     * Does the same three-table cleanup as deleteBySerialno, but for many serial numbers at once.
     * The three deletes run separately with no surrounding transaction, so a failure after the
     * first leaves the later tables untouched.
     */
    public void deleteInSerialNoList(List<String> serialnoList) {
        deleteDeviceInSerialNoList(serialnoList);
        deleteChannelInSerialNoList(serialnoList);
        deleteStreamInSerialNoList(serialnoList);
    }

    private void deleteDeviceInSerialNoList(List<String> serialnoList) {
        DaoSession session = DBManager.getInstance().getDaoSession();
        // Runs a SQL DELETE directly. Entities already cached in the session keep their in-memory
        // copies, so a later load by key may still return a deleted device until that cache is
        // cleared.
        session.getCCTVRemoteDeviceEntityDao().queryBuilder()
                .where(CCTVRemoteDeviceEntityDao.Properties.Serialno.in(serialnoList))
                .buildDelete()
                .forCurrentThread()
                .executeDeleteWithoutDetachingEntities();
    }

    private void deleteChannelInSerialNoList(List<String> serialnoList) {
        DaoSession session = DBManager.getInstance().getDaoSession();
        // Channel rows hold their device's serial number in Channels_Serialno.
        session.getChannelsBeanDao().queryBuilder()
                .where(ChannelsBeanDao.Properties.Channels_Serialno.in(serialnoList))
                .buildDelete()
                .forCurrentThread()
                .executeDeleteWithoutDetachingEntities();
    }

    private void deleteStreamInSerialNoList(List<String> serialnoList) {
        DaoSession session = DBManager.getInstance().getDaoSession();
        // Stream rows link to their device through Device_serialno.
        session.getStreamsBeanDao().queryBuilder()
                .where(StreamsBeanDao.Properties.Device_serialno.in(serialnoList))
                .buildDelete()
                .forCurrentThread()
                .executeDeleteWithoutDetachingEntities();
    }

    private void deleteDeviceBeanBySerialno(String serialno) {
        DaoSession session = DBManager.getInstance().getDaoSession();
        // Exact match on the serial number, unlike getBySerialNo, which matches a suffix.
        session.getCCTVRemoteDeviceEntityDao().queryBuilder()
                .where(CCTVRemoteDeviceEntityDao.Properties.Serialno.eq(serialno))
                .buildDelete()
                .forCurrentThread()
                .executeDeleteWithoutDetachingEntities();
    }

    private void deleteChannelBeanBySerialno(String serialno) {
        DaoSession session = DBManager.getInstance().getDaoSession();
        session.getChannelsBeanDao().queryBuilder()
                .where(ChannelsBeanDao.Properties.Channels_Serialno.eq(serialno))
                .buildDelete()
                .forCurrentThread()
                .executeDeleteWithoutDetachingEntities();
    }

    private void deleteStreamsBeanBySerialno(String serialno) {
        DaoSession session = DBManager.getInstance().getDaoSession();
        session.getStreamsBeanDao().queryBuilder()
                .where(StreamsBeanDao.Properties.Device_serialno.eq(serialno))
                .buildDelete()
                .forCurrentThread()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Rewrites every column of the row with the same _id; the base class rejects an entity whose
     * id is null.
     */
    public void update(CCTVRemoteDeviceEntity mCCTVRemoteDeviceEntity) {
        DBManager.getInstance().getDaoSession().getCCTVRemoteDeviceEntityDao().update(mCCTVRemoteDeviceEntity);
    }

    /**
     * unique() returns null when no row has this uuid and throws when more than one does; the
     * schema does not make DEVICES_UUID unique.
     */
    public CCTVRemoteDeviceEntity getByUUID(String uuid) {
        CCTVRemoteDeviceEntity mCCTVRemoteDeviceEntity = DBManager.getInstance().getDaoSession().getCCTVRemoteDeviceEntityDao()
                .queryBuilder().where(CCTVRemoteDeviceEntityDao.Properties.Devices_uuid.eq(uuid)).build().forCurrentThread().unique();
        return mCCTVRemoteDeviceEntity;
    }

    /**
     * The value becomes the tail of a LIKE pattern, so % or _ inside it act as wildcards. A short
     * value such as "123" matches both "A123" and "B123", and in that case unique() throws rather
     * than picking one. Returns null when nothing matches.
     */
    public CCTVRemoteDeviceEntity getBySerialNo(String serialno) {
        // Matches stored serial numbers that end with the given value
        CCTVRemoteDeviceEntity mCCTVRemoteDeviceEntity = DBManager.getInstance().getDaoSession().getCCTVRemoteDeviceEntityDao()
                .queryBuilder().where(CCTVRemoteDeviceEntityDao.Properties.Serialno.like("%" + serialno))
                .build()
                .forCurrentThread()
                .unique();
        return mCCTVRemoteDeviceEntity;
    }

    public List<CCTVRemoteDeviceEntity> getAllDevicesBean() {
        return DBManager.getInstance().getDaoSession().getCCTVRemoteDeviceEntityDao().loadAll();
    }

    /**
     * Collects the identifiers of favorites of type TYPE_DEVICE and returns the stored devices
     * whose serial number is among them.
     */
    public List<CCTVRemoteDeviceEntity> getAllFavoriteDevicesBean() {
        List<String> snList = FavoriteManager.getDevUUIDs(
                FavoriteManager.getInstance().listByDevType(FavoriteBean.TYPE_DEVICE));
        return DBManager.getInstance().getDaoSession()
                .getCCTVRemoteDeviceEntityDao()
                .queryBuilder()
                .where(CCTVRemoteDeviceEntityDao.Properties.Serialno.in(snList))
                .build()
                .forCurrentThread()
                .list();
    }

    public List<ChannelsBean> getAllChannelsBean(String serialno) {
        return DBManager.getInstance().getDaoSession().getChannelsBeanDao().queryBuilder()
                .where(ChannelsBeanDao.Properties.Channels_Serialno.eq(serialno))
                .build()
                .list();
    }

    /**
     * Both conditions must hold: the stream belongs to this device serial number and also to this
     * channel id.
     */
    public List<StreamsBean> getAllStreamsBean(String serialno, String channelid) {
        return DBManager.getInstance().getDaoSession().getStreamsBeanDao().queryBuilder()
                .where(StreamsBeanDao.Properties.Device_serialno.eq(serialno),
                        StreamsBeanDao.Properties.Streams_Channelid.eq(channelid))
                .build()
                .list();
    }

    /**
     * Plain insert: AUTOINCREMENT assigns the id, which is written back onto the entity, and no
     * uniqueness is enforced on serial number or timestamp.
     */
    public void addSnapshot(CCTVRemoteSnapshotEntity entity) {
        DBManager.getInstance().getDaoSession().getCCTVRemoteSnapshotEntityDao().insert(entity);
    }

    /**
     * Pages backwards in time: returns at most size snapshots of this device taken strictly before
     * timestamp, newest first. Example: with stored timestamps 50, 40, 30 and 20, timestamp 45 and
     * size 2 give 40 and 30; passing 30 next gives 20. A snapshot whose timestamp equals the one
     * passed is not returned.
     */
    public List<CCTVRemoteSnapshotEntity> getSnapshots(String serialno, long timestamp, int size) {
        return DBManager.getInstance().getDaoSession().getCCTVRemoteSnapshotEntityDao().queryBuilder()
                .where(CCTVRemoteSnapshotEntityDao.Properties.Serialno.eq(serialno),
                        CCTVRemoteSnapshotEntityDao.Properties.Timestamp.lt(timestamp))
                .orderDesc(CCTVRemoteSnapshotEntityDao.Properties.Timestamp)
                .limit(size)
                .build()
                .forCurrentThread()
                .list();
    }

    /**
     * Half-open range: startTs is included and endTs is excluded. With start 100 and end 200 it
     * returns snapshots from 100 through 199, newest first, with no cap on the count.
     */
    public List<CCTVRemoteSnapshotEntity> getSnapshotsByTime(String serialno, long startTs,
                                                             long endTs) {
        return DBManager.getInstance().getDaoSession().getCCTVRemoteSnapshotEntityDao()
                .queryBuilder()
                .where(CCTVRemoteSnapshotEntityDao.Properties.Serialno.eq(serialno),
                        CCTVRemoteSnapshotEntityDao.Properties.Timestamp.ge(startTs),
                        CCTVRemoteSnapshotEntityDao.Properties.Timestamp.lt(endTs))
                .orderDesc(CCTVRemoteSnapshotEntityDao.Properties.Timestamp)
                .build()
                .forCurrentThread()
                .list();
    }
}
