/*
 * Looks up one-time access-control users by name. It does this through a single process-wide
 * instance that is created lazily. Each call fetches the entity DAO from DBManager's current
 * session rather than keeping its own reference.
 */
package com.zenrevo.welcome.db;

import com.zenrevo.welcome.sdk.bean.ACOneTimeUserEntity;

import java.util.List;

/**
 * One-time users of the access-control gateways.
 */
public class ACOneTimeUserDAO {

    /**
     * Marked volatile so a thread that takes the unlocked check in getInstance cannot see a partly
     * constructed object.
     */
    private static volatile ACOneTimeUserDAO mInstance;

    public static ACOneTimeUserDAO getInstance() {
        if (mInstance == null) {
            synchronized (ACOneTimeUserDAO.class) {
                if (mInstance == null) {
                    mInstance = new ACOneTimeUserDAO();
                }
            }
        }
        return mInstance;
    }

    private ACOneTimeUserDAO() {
    }

    /** The first stored user with this name, or null. */
    public ACOneTimeUserEntity getUser(String userName) {
        // forCurrentThread gives this thread its own copy of the query. If several rows share the
        // name, whichever the list returns first wins.
        List<ACOneTimeUserEntity> list = DBManager.getInstance().getDaoSession().getACOneTimeUserEntityDao()
                .queryBuilder()
                .where(ACOneTimeUserEntityDao.Properties.UserName.eq(userName))
                .build().forCurrentThread().list();
        return list.isEmpty() ? null : list.get(0);
    }
}
