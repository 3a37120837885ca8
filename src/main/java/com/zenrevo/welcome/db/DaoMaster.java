/*
 * Registers the DAO classes for the app's greenDAO tables under one schema version and hands out
 * DaoSession objects over a single database. createAllTables and dropAllTables walk the same table
 * list, and OpenHelper creates all of those tables when a database is first made. DevOpenHelper
 * handles an upgrade by dropping every listed table and recreating it, so stored rows do not
 * survive a version bump. newDevSession ties these together: it opens a writable database through
 * DevOpenHelper, builds a DaoMaster on it and returns a session-scoped DaoSession.
 */
package com.zenrevo.welcome.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Both open helpers pass this value on. An existing database stored with a lower version goes
     * through onUpgrade, which under DevOpenHelper drops all data.
     */
    public static final int SCHEMA_VERSION = 31;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        CCTVFirmwaresBeanDao.createTable(db, ifNotExists);
        CCTVRemoteDeviceEntityDao.createTable(db, ifNotExists);
        CCTVRemoteSnapshotEntityDao.createTable(db, ifNotExists);
        CCTVSDKChannelInfoBeanDao.createTable(db, ifNotExists);
        CCTVSDKSnapshotEntityDao.createTable(db, ifNotExists);
        ChannelsBeanDao.createTable(db, ifNotExists);
        DiscoveryDeviceEntityDao.createTable(db, ifNotExists);
        PushMessageBeanDao.createTable(db, ifNotExists);
        StreamsBeanDao.createTable(db, ifNotExists);
        CameraDeviceDao.createTable(db, ifNotExists);
        CameraListDao.createTable(db, ifNotExists);
        CameraPhotoDao.createTable(db, ifNotExists);
        CameraProfileDao.createTable(db, ifNotExists);
        AdapterDevDao.createTable(db, ifNotExists);
        HistoryEventsDao.createTable(db, ifNotExists);
        FavoriteBeanDao.createTable(db, ifNotExists);
        ACDeviceEntityDao.createTable(db, ifNotExists);
        ACGatewayEntityDao.createTable(db, ifNotExists);
        ACOneTimeUserEntityDao.createTable(db, ifNotExists);
        ACUpgradeEntityDao.createTable(db, ifNotExists);
        BuildingDeviceEntityDao.createTable(db, ifNotExists);
        BuildingRoomEntityDao.createTable(db, ifNotExists);
        CCTVAlarmReadTimeEntityDao.createTable(db, ifNotExists);
        CCTVDevicesEntityDao.createTable(db, ifNotExists);
        DesApHistoryEntityDao.createTable(db, ifNotExists);
        FloorEntityDao.createTable(db, ifNotExists);
        ParingsEntityDao.createTable(db, ifNotExists);
        ProjectEntityDao.createTable(db, ifNotExists);
        UpgradeEntityDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // The callers decide ifExists; onUpgrade passes true so that a table absent from the old
        // database does not stop the drop.
        CCTVFirmwaresBeanDao.dropTable(db, ifExists);
        CCTVRemoteDeviceEntityDao.dropTable(db, ifExists);
        CCTVRemoteSnapshotEntityDao.dropTable(db, ifExists);
        CCTVSDKChannelInfoBeanDao.dropTable(db, ifExists);
        CCTVSDKSnapshotEntityDao.dropTable(db, ifExists);
        ChannelsBeanDao.dropTable(db, ifExists);
        DiscoveryDeviceEntityDao.dropTable(db, ifExists);
        PushMessageBeanDao.dropTable(db, ifExists);
        StreamsBeanDao.dropTable(db, ifExists);
        CameraDeviceDao.dropTable(db, ifExists);
        CameraListDao.dropTable(db, ifExists);
        CameraPhotoDao.dropTable(db, ifExists);
        CameraProfileDao.dropTable(db, ifExists);
        AdapterDevDao.dropTable(db, ifExists);
        HistoryEventsDao.dropTable(db, ifExists);
        FavoriteBeanDao.dropTable(db, ifExists);
        ACDeviceEntityDao.dropTable(db, ifExists);
        ACGatewayEntityDao.dropTable(db, ifExists);
        ACOneTimeUserEntityDao.dropTable(db, ifExists);
        ACUpgradeEntityDao.dropTable(db, ifExists);
        BuildingDeviceEntityDao.dropTable(db, ifExists);
        BuildingRoomEntityDao.dropTable(db, ifExists);
        CCTVAlarmReadTimeEntityDao.dropTable(db, ifExists);
        CCTVDevicesEntityDao.dropTable(db, ifExists);
        DesApHistoryEntityDao.dropTable(db, ifExists);
        FloorEntityDao.dropTable(db, ifExists);
        ParingsEntityDao.dropTable(db, ifExists);
        ProjectEntityDao.dropTable(db, ifExists);
        UpgradeEntityDao.dropTable(db, ifExists);
    }

    /**
     * Opening through DevOpenHelper means that an older database is wiped and rebuilt before the
     * session is returned.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db =
                new DaoMaster.DevOpenHelper(context, name)
                        .getWritableDb();
        return new DaoMaster(db).newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's StandardDatabase adapter so that both
        // constructors share one setup path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each registerDaoClass call adds that DAO's config to daoConfigMap, which newSession
        // hands to every DaoSession it creates.
        super(db, SCHEMA_VERSION);
        registerDaoClass(CCTVFirmwaresBeanDao.class);
        registerDaoClass(CCTVRemoteDeviceEntityDao.class);
        registerDaoClass(CCTVRemoteSnapshotEntityDao.class);
        registerDaoClass(CCTVSDKChannelInfoBeanDao.class);
        registerDaoClass(CCTVSDKSnapshotEntityDao.class);
        registerDaoClass(ChannelsBeanDao.class);
        registerDaoClass(DiscoveryDeviceEntityDao.class);
        registerDaoClass(PushMessageBeanDao.class);
        registerDaoClass(StreamsBeanDao.class);
        registerDaoClass(CameraDeviceDao.class);
        registerDaoClass(CameraListDao.class);
        registerDaoClass(CameraPhotoDao.class);
        registerDaoClass(CameraProfileDao.class);
        registerDaoClass(AdapterDevDao.class);
        registerDaoClass(HistoryEventsDao.class);
        registerDaoClass(FavoriteBeanDao.class);
        registerDaoClass(ACDeviceEntityDao.class);
        registerDaoClass(ACGatewayEntityDao.class);
        registerDaoClass(ACOneTimeUserEntityDao.class);
        registerDaoClass(ACUpgradeEntityDao.class);
        registerDaoClass(BuildingDeviceEntityDao.class);
        registerDaoClass(BuildingRoomEntityDao.class);
        registerDaoClass(CCTVAlarmReadTimeEntityDao.class);
        registerDaoClass(CCTVDevicesEntityDao.class);
        registerDaoClass(DesApHistoryEntityDao.class);
        registerDaoClass(FloorEntityDao.class);
        registerDaoClass(ParingsEntityDao.class);
        registerDaoClass(ProjectEntityDao.class);
        registerDaoClass(UpgradeEntityDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities per session, so reading the same row twice through
        // one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope; IdentityScopeType.None turns that per-session
        // cache off.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link
     * OpenHelper#onCreate(Database)}
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Creates tables strictly, with ifNotExists false, since onCreate is reached only for
            // a database that has no schema yet.
            createAllTables(db, false);
        }
    }

    /** Drops all tables and recreates them on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i(
                    "greenDAO",
                    "Upgrading schema from version "
                            + oldVersion
                            + " to "
                            + newVersion
                            + " by dropping all tables");
            // Every row in every listed table is lost here. onCreate then rebuilds the tables
            // empty at the new version.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
