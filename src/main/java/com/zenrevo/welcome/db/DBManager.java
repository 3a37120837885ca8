package com.zenrevo.welcome.db;

import android.content.Context;

/**
 * Holds the one DaoSession of the app. MyApp calls init once at start; every DAO then reads the
 * session through getInstance().getDaoSession().
 */
public class DBManager {

    private static final String DB_NAME = "welcome.db";

    private static volatile DBManager mInstance;

    private DaoSession mDaoSession;

    public static DBManager getInstance() {
        if (mInstance == null) {
            synchronized (DBManager.class) {
                if (mInstance == null) {
                    mInstance = new DBManager();
                }
            }
        }
        return mInstance;
    }

    private DBManager() {
    }

    /**
     * Opens the database, creating or upgrading its tables as needed, and starts a new session.
     */
    public synchronized void init(Context context) {
        mDaoSession = DaoMaster.newDevSession(context.getApplicationContext(), DB_NAME);
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
