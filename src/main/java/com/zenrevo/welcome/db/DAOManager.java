package com.zenrevo.welcome.db;

import org.greenrobot.greendao.AbstractDao;

/**
 * Empties the database when the account is left or removed.
 */
public class DAOManager {

    /**
     * Deletes the rows of every table. The CCTV SDK devices found on the local network are kept
     * unless clearLocalDevices is true.
     */
    public static void clear(boolean clearLocalDevices) {
        DaoSession session = DBManager.getInstance().getDaoSession();
        for (AbstractDao<?, ?> dao : session.getAllDaos()) {
            if (!clearLocalDevices && dao == session.getCCTVDevicesEntityDao()) {
                continue;
            }
            dao.deleteAll();
        }
        session.clear();
    }
}
