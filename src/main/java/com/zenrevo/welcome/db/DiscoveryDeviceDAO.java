/*
 * Reads and writes discovered-device rows through a greenDAO session fetched from the DBManager
 * singleton on each call, keeping no state beyond a log tag. Rows are split by device type id into
 * DES AP and CCTV devices, and by pair state into paired or not. The multi-step updates run inside
 * callInTxNoException, so the lookup and the write that follows roll back together on failure, and
 * they reuse this class's own query and update methods. The discovery merge keeps the pairing
 * credentials already stored for a uuid.
 */
package com.zenrevo.welcome.db;

import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.util.Logger;

import java.util.List;
import java.util.concurrent.Callable;

public class DiscoveryDeviceDAO {

    private static final String TAG = "DiscoveryDeviceDAO";

    /**
     * Finds the single row with this jid. greenDAO's unique returns null when nothing matches and
     * throws when more than one row does, so jids are expected to be unique across rows.
     */
    private DiscoveryDeviceEntity getByJid(String jid) {
        return DBManager.getInstance()
                .getDaoSession()
                .getDiscoveryDeviceEntityDao()
                .queryBuilder()
                .where(DiscoveryDeviceEntityDao.Properties.Jid.eq(jid))
                .unique();
    }

    public void addAvailableDiscoveryDeviceOrReplace(final DiscoveryDeviceEntity entity) {
        DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Logger.i(TAG, "addAvailableDiscoveryDeviceOrReplace " + entity.toString());
                // For example, a rediscovered device arrives as a fresh entity whose pair state
                // and token are unset. The stored row for the same uuid still holds them, so they
                // are copied across before that row is replaced.
                DiscoveryDeviceEntity byUuid = getDiscoveryDeviceByUuid(entity.getUuid());
                if (null != byUuid) {
                    entity.setIsPair(byUuid.getIsPair());
                    // Availability is forced true only on this merge path. A device with no stored
                    // row is inserted with whatever availability the caller set.
                    entity.setIsAvailable(true);
                    entity.setAccessToken(byUuid.getAccessToken());
                    entity.setLocalAccount(byUuid.getLocalAccount());
                    // The old row is deleted first because insertOrReplace matches only on the
                    // primary key. A stored row under a different key would otherwise stay beside
                    // the new one, and later uuid lookups through unique would then find two rows.
                    DBManager.getInstance().getDaoSession().getDiscoveryDeviceEntityDao().delete(byUuid);
                }
                DBManager.getInstance()
                        .getDaoSession()
                        .getDiscoveryDeviceEntityDao()
                        .insertOrReplaceInTx(entity);

                Logger.i(TAG, "add " + String.valueOf(entity));
                return null;
            }
        });
    }

    /**
     * Writes the entity as given, without merging stored pairing data, and replaces any row with
     * the same primary key.
     */
    public void addDiscoveryDevice(DiscoveryDeviceEntity entity) {
        DBManager.getInstance()
                .getDaoSession()
                .getDiscoveryDeviceEntityDao()
                .insertOrReplaceInTx(entity);
    }

    public void delete(DiscoveryDeviceEntity entity) {
        DBManager.getInstance()
                .getDaoSession()
                .getDiscoveryDeviceEntityDao()
                .delete(entity);
        Logger.i(TAG, "delete " + entity);
    }

    public void deleteAll() {
        DBManager.getInstance().getDaoSession()
                .getDiscoveryDeviceEntityDao()
                .deleteAll();
        Logger.i(TAG, "deleteAll");
    }

    /**
     * Deletes every row whose uuid is not in the list. The bulk delete leaves the identity scope
     * untouched, so entity objects already loaded for those rows stay cached in the session and
     * may be returned stale by later loads by key.
     */
    public void deleteNotInRosterList(List<String> existingUuidList) {

        DBManager.getInstance()
                .getDaoSession()
                .getDiscoveryDeviceEntityDao()
                .queryBuilder()
                .where(DiscoveryDeviceEntityDao.Properties.Uuid.notIn(existingUuidList))
                .buildDelete()
                .forCurrentThread()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Returns null both when no row has this jid and when the row exists but holds no token.
     */
    public synchronized String getAccessTokenByJid(String jid) {
        DiscoveryDeviceEntity entity = getByJid(jid);

        if (null != entity) {
            return entity.getAccessToken();
        }
        return null;
    }

    /**
     * Loads by primary key, passing the serial number as the key, and returns null when nothing is
     * found.
     */
    public synchronized String getAccessTokenBySN(String sn) {
        DiscoveryDeviceEntity entity = DBManager.getInstance()
                .getDaoSession()
                .getDiscoveryDeviceEntityDao()
                .load(sn);

        if (null != entity) {
            return entity.getAccessToken();
        }

        return null;
    }

    // device type 1 is the DES AP, every other type counts as CCTV
    public List<DiscoveryDeviceEntity> getAllCCTVDiscovery() {
        // The two where calls are combined with AND. The device type must differ from the DES AP
        // type, and the jid must end with the literal text that follows the leading wildcard.
        return DBManager.getInstance()
                .getDaoSession()
                .getDiscoveryDeviceEntityDao()
                .queryBuilder()
                .where(DiscoveryDeviceEntityDao.Properties.DeviceTypeId.notEq(1))
                .where(DiscoveryDeviceEntityDao.Properties.Jid.like("%sunell"))
                .build()
                .forCurrentThread()
                .list();
    }

    /**
     * Applies the same type filter as getAllCCTVDiscovery without the jid condition, so its result
     * contains all of that method's rows.
     */
    public List<DiscoveryDeviceEntity> getCCTVDiscoveryDevice() {
        return DBManager.getInstance()
                .getDaoSession()
                .getDiscoveryDeviceEntityDao()
                .queryBuilder()
                .where(DiscoveryDeviceEntityDao.Properties.DeviceTypeId.notEq(1))
                .build()
                .forCurrentThread()
                .list();
    }


    /**
     * Only the uuid filter is applied, so DES AP rows whose uuid is missing from the list are
     * returned as well.
     */
    public List<DiscoveryDeviceEntity> getCCTVDiscoveryNotInRosterList(List<String> rosterList) {

        return DBManager.getInstance()
                .getDaoSession()
                .getDiscoveryDeviceEntityDao()
                .queryBuilder()
                .where(DiscoveryDeviceEntityDao.Properties.Uuid.notIn(rosterList))
                .build()
                .forCurrentThread()
                .list();
    }

    // pair state 2 marks a paired device
    public List<DiscoveryDeviceEntity> getCCTVPairedDevice() {

        return DBManager.getInstance()
                .getDaoSession()
                .getDiscoveryDeviceEntityDao()
                .queryBuilder()
                .where(DiscoveryDeviceEntityDao.Properties.DeviceTypeId.notEq(1),
                        DiscoveryDeviceEntityDao.Properties.IsPair.eq(2))
                .build()
                .forCurrentThread()
                .list();
    }

    public List<DiscoveryDeviceEntity> getDesAPDiscoveryDevice() {
        return DBManager.getInstance()
                .getDaoSession()
                .getDiscoveryDeviceEntityDao()
                .queryBuilder()
                .where(DiscoveryDeviceEntityDao.Properties.DeviceTypeId.eq(1))
                .build()
                .forCurrentThread()
                .list();
    }

    /**
     * Both conditions are ANDed, which yields only DES AP rows that are in pair state 2.
     */
    public List<DiscoveryDeviceEntity> getDesAPPairedDevice() {
        return DBManager.getInstance()
                .getDaoSession()
                .getDiscoveryDeviceEntityDao()
                .queryBuilder()
                .where(DiscoveryDeviceEntityDao.Properties.DeviceTypeId.eq(1),
                        DiscoveryDeviceEntityDao.Properties.IsPair.eq(2))
                .build()
                .forCurrentThread()
                .list();
    }

    public DiscoveryDeviceEntity getDiscoveryDeviceByUuid(String uuid) {
        return DBManager.getInstance()
                .getDaoSession()
                .getDiscoveryDeviceEntityDao()
                .queryBuilder()
                .where(DiscoveryDeviceEntityDao.Properties.Uuid.eq(uuid))
                .build().unique();
    }

    /**
     * unique throws if several rows share the serial number and returns null if none match.
     */
    public DiscoveryDeviceEntity getDiscoveryDeviceSerialNo(String serialNo) {
        return DBManager.getInstance()
                .getDaoSession()
                .getDiscoveryDeviceEntityDao()
                .queryBuilder()
                .where(DiscoveryDeviceEntityDao.Properties.Serialno.eq(serialNo))
                .build()
                .unique();
    }

    public DiscoveryDeviceEntity getDiscoveryDeviceSerialNoIsPair(String serialNo) {
        return DBManager.getInstance()
                .getDaoSession()
                .getDiscoveryDeviceEntityDao()
                .queryBuilder()
                .where(DiscoveryDeviceEntityDao.Properties.Serialno.eq(serialNo),
                        DiscoveryDeviceEntityDao.Properties.IsPair.eq(2))
                .build()
                .unique();
    }

    /**
     * Runs the same query as getDiscoveryDeviceSerialNoIsPair. It returns the row with this serial
     * number only when that row is in pair state 2, and null otherwise.
     */
    public DiscoveryDeviceEntity getPairedDeviceBySn(String serialNo) {
        return DBManager.getInstance()
                .getDaoSession()
                .getDiscoveryDeviceEntityDao()
                .queryBuilder()
                .where(DiscoveryDeviceEntityDao.Properties.Serialno.eq(serialNo),
                        DiscoveryDeviceEntityDao.Properties.IsPair.eq(2))
                .build()
                .unique();
    }

    public void setAvailableByJid(final String jid, final boolean isAvailable) {
        DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                DiscoveryDeviceEntity entity = getByJid(jid);
                if (null != entity) {
                    entity.setIsAvailable(isAvailable);
                    Logger.i(TAG, "更新discovery状态 = " + entity.toString());
                    // updateDiscoveryDevice writes through insertOrReplace, so the whole row is
                    // rewritten from this entity inside the surrounding transaction.
                    updateDiscoveryDevice(entity);
                }
                return null;
            }
        });
        // Logged after the transaction has finished, whether or not any row matched the jid.
        Logger.i(TAG, "setAvailableByJid " + jid);
    }

    public void setAvailableForDesAP(final boolean isAvailable) {
        DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Every DES AP row gets the same availability. Each row is written separately but
                // inside one transaction, so a failure partway through rolls back all of them.
                List<DiscoveryDeviceEntity> desAPDiscoveryDevice = getDesAPDiscoveryDevice();
                if (null != desAPDiscoveryDevice) {
                    for (DiscoveryDeviceEntity entity : desAPDiscoveryDevice) {
                        entity.setIsAvailable(isAvailable);
                        Logger.i(TAG, "更新discovery状态 = " + entity.toString());
                        updateDiscoveryDevice(entity);
                    }
                }
                return null;
            }
        });
    }

    public void setDevicePairState(final String serialNo, final int pairState, final String accessToken, final String localAccount) {
        Logger.i(TAG, "setDevicePairState serialNo=" + serialNo + " pairState=" + pairState);
        DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Loads the row by primary key using the serial number. When the row is missing,
                // nothing is created and only an error is logged.
                DiscoveryDeviceEntity entity = DBManager.getInstance()
                        .getDaoSession()
                        .getDiscoveryDeviceEntityDao()
                        .load(serialNo);

                if (null != entity) {
                    entity.setIsPair(pairState);
                    entity.setAccessToken(accessToken);
                    entity.setLocalAccount(localAccount);
                    Logger.i(TAG, "setDevicePairState " + entity);
                    // A plain update of the row just loaded, changing only pair state, token and
                    // local account.
                    DBManager.getInstance()
                            .getDaoSession()
                            .getDiscoveryDeviceEntityDao()
                            .update(entity);
                } else {
                    Logger.e(TAG, "ERROR => device do not exist " + serialNo);
                }
                return null;
            }
        });
    }

    /**
     * Unlike updateDiscoveryDevice, this issues a plain update keyed by the entity's primary key
     * and never inserts a new row.
     */
    public void update(DiscoveryDeviceEntity entity) {
        DBManager.getInstance()
                .getDaoSession()
                .getDiscoveryDeviceEntityDao()
                .update(entity);
    }

    /**
     * insertOrReplace updates an existing row or inserts one when the key is new, and replaces
     * every column with the entity's values.
     */
    public void updateDiscoveryDevice(DiscoveryDeviceEntity entity) {
        DBManager.getInstance()
                .getDaoSession()
                .getDiscoveryDeviceEntityDao()
                .insertOrReplace(entity);

        Logger.i(TAG, "updateDiscoveryDevice " + entity);
    }
}
