package com.zenrevo.welcome.db;

import com.zenrevo.welcome.sdk.bean.ACUpgradeEntity;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Query;

import java.util.List;

/**
 * Product upgrade data operation
 *
 */
public class ACUpgradeDAO {

    /**
     * Add upgrade data
     *
     * @param upgradeEntity upgrade data entity
     */
    public static void add(ACUpgradeEntity upgradeEntity) {
        DaoSession daoSession = DBManager.getInstance().getDaoSession();
        // Runs as INSERT OR REPLACE in its own transaction. A row that clashes on SERIAL_NUMBER,
        // or on the SOFTWARE_ID and SERIAL_NUMBER pair, is deleted and the new row written. A null
        // serial number never clashes.
        daoSession.getACUpgradeEntityDao().insertOrReplaceInTx(upgradeEntity);
    }

    /**
     * Delete all upgrade data
     */
    public static void deleteAll() {
        DaoSession daoSession = DBManager.getInstance().getDaoSession();
        daoSession.getACUpgradeEntityDao().deleteAll();
    }

    /**
     * Delete upgrade data according to serial number and WIPAP serial number
     *
     * @param serialNumber serial number
     * @param wipapSn wipap serial number
     */
    public static void deleteBySerialNumberAndWipapSn(String serialNumber, String wipapSn) {
        DaoSession daoSession = DBManager.getInstance().getDaoSession();
        // The two where calls are ANDed. Only rows matching both the serial number and the WIPAP
        // serial number are removed.
        DeleteQuery<ACUpgradeEntity> deleteQuery = daoSession.getACUpgradeEntityDao().queryBuilder()
                .where(ACUpgradeEntityDao.Properties.SerialNumber.eq(serialNumber))
                .where(ACUpgradeEntityDao.Properties.WipapSerialNumber.eq(wipapSn))
                .buildDelete();
        // Deletes directly in SQL. Entity objects already loaded stay attached to the session, so
        // cached instances of deleted rows can still be handed out.
        deleteQuery.forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Delete upgrade data according to WIPAP serial number
     *
     * @param wipapSn wipap serial number
     */
    public static void deleteByWipapSn(String wipapSn) {
        DaoSession daoSession = DBManager.getInstance().getDaoSession();
        DeleteQuery<ACUpgradeEntity> deleteQuery = daoSession.getACUpgradeEntityDao().queryBuilder()
                .where(ACUpgradeEntityDao.Properties.WipapSerialNumber.eq(wipapSn))
                .buildDelete();
        deleteQuery.forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Delete upgrade data whose WIPAP serial number is in the given list
     *
     * @param wipapList wipap serial numbers
     */
    public static void deleteInWipapList(List<String> wipapList) {
        DaoSession daoSession = DBManager.getInstance().getDaoSession();
        // Removes every row whose WIPAP serial number equals any entry in the list.
        DeleteQuery<ACUpgradeEntity> deleteQuery = daoSession.getACUpgradeEntityDao().queryBuilder()
                .where(ACUpgradeEntityDao.Properties.WipapSerialNumber.in(wipapList))
                .buildDelete();
        deleteQuery.forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Query upgrade data according to serial number and WIPAP serial number
     *
     * @param serialNumber serial number
     * @param wipapSn wipap serial number
     * @return Upgrade data
     */
    public static ACUpgradeEntity getDeviceBySerialNumberAndWipapSn(String serialNumber, String wipapSn){
        DaoSession daoSession = DBManager.getInstance().getDaoSession();
        Query<ACUpgradeEntity> query = daoSession.getACUpgradeEntityDao().queryBuilder()
                .where(ACUpgradeEntityDao.Properties.SerialNumber.eq(serialNumber))
                .where(ACUpgradeEntityDao.Properties.WipapSerialNumber.eq(wipapSn))
                .build();
        // Returns null when nothing matches and throws if more than one row matches. SERIAL_NUMBER
        // is UNIQUE, so a non-null serial number matches at most one row.
        return query.unique();
    }

    /**
     * Query upgrade data according to WIPAP serial number
     *
     * @param wipapSn wipap serial number
     * @return list of matching upgrade data
     */
    public static List<ACUpgradeEntity>  getDeviceByWipapSn(String wipapSn){
        DaoSession daoSession = DBManager.getInstance().getDaoSession();
        Query<ACUpgradeEntity> query = daoSession.getACUpgradeEntityDao().queryBuilder()
                .where(ACUpgradeEntityDao.Properties.WipapSerialNumber.eq(wipapSn))
                .build();
        // greenDAO queries are bound to a thread; forCurrentThread returns the instance for the
        // calling thread.
        return  query.forCurrentThread().list();
    }


    /**
     * Query all upgrade data
     *
     * @return list with all upgrade data
     */
    public static List<ACUpgradeEntity> loadAll(){
        DaoSession daoSession = DBManager.getInstance().getDaoSession();
        // Returns every row, with no filter or ordering.
        List<ACUpgradeEntity> list =  daoSession.getACUpgradeEntityDao().loadAll();
        return list;
    }

}
