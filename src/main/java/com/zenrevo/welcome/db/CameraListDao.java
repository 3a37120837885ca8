/*
 * Maps CameraList objects to rows of the CAMERA_LIST table through greenDAO's AbstractDao, keyed
 * by a Long id. The Properties ordinals fix one column order that table creation, binding and
 * reading all follow. The columns match the device table's up to name, plus a nullable DEV_ID.
 * _queryCameraDevice_CameraLists returns the rows whose DEV_ID equals a given value. It builds its
 * query once and caches it, then each thread runs its own instance with its own argument.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import com.zenrevo.welcome.cctv.onvif.CameraList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "CAMERA_LIST".
*/
public class CameraListDao extends AbstractDao<CameraList, Long> {

    /**
     * Table creation and dropping spell this name literally, so changing it here alone does not
     * rename the table.
     */
    public static final String TABLENAME = "CAMERA_LIST";

    /**
     * Properties of entity CameraList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 marked as key: the _id column read by readKey and filled by
         * updateKeyAfterInsert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DevUuid = new Property(1, String.class, "devUuid", false, "DEV_UUID");
        public final static Property ServiceURL = new Property(2, String.class, "serviceURL", false, "SERVICE_URL");
        public final static Property MediaURL = new Property(3, String.class, "mediaURL", false, "MEDIA_URL");
        public final static Property Username = new Property(4, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(5, String.class, "password", false, "PASSWORD");
        public final static Property Token = new Property(6, String.class, "token", false, "TOKEN");
        /**
         * Width, height and rate are primitive int, so their columns are NOT NULL and are always
         * bound.
         */
        public final static Property Width = new Property(7, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(8, int.class, "height", false, "HEIGHT");
        public final static Property Rate = new Property(9, int.class, "rate", false, "RATE");
        public final static Property RtspUri = new Property(10, String.class, "rtspUri", false, "RTSP_URI");
        public final static Property Name = new Property(11, String.class, "name", false, "NAME");
        /**
         * A nullable Long with no NOT NULL constraint, so a row may exist without any DEV_ID
         * value.
         */
        public final static Property DevId = new Property(12, Long.class, "devId", false, "DEV_ID");
    }

    /**
     * Only the two-argument constructor sets this; otherwise attachEntity hands each entity null.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by _queryCameraDevice_CameraLists and then shared by all later calls on
     * this DAO.
     */
    private Query<CameraList> cameraDevice_CameraListsQuery;

    public CameraListDao(DaoConfig config) {
        super(config);
    }
    
    public CameraListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Example: ifNotExists true gives "CREATE TABLE IF NOT EXISTS \"CAMERA_LIST\" (...", which
        // is harmless when the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Positions here must match the Properties ordinals, since statements are bound and
        // cursors read by position.
        db.execSQL("CREATE TABLE " + constraint + "\"CAMERA_LIST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEV_UUID\" TEXT," + // 1: devUuid
                "\"SERVICE_URL\" TEXT," + // 2: serviceURL
                "\"MEDIA_URL\" TEXT," + // 3: mediaURL
                "\"USERNAME\" TEXT," + // 4: username
                "\"PASSWORD\" TEXT," + // 5: password
                "\"TOKEN\" TEXT," + // 6: token
                "\"WIDTH\" INTEGER NOT NULL ," + // 7: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // 8: height
                "\"RATE\" INTEGER NOT NULL ," + // 9: rate
                "\"RTSP_URI\" TEXT," + // 10: rtspUri
                "\"NAME\" TEXT," + // 11: name
                "\"DEV_ID\" INTEGER);"); // 12: devId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS the statement fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CAMERA_LIST\"";
        db.execSQL(sql);
    }

    /**
     * Binds fields at ordinal plus one; a null value is simply not bound and is stored as NULL,
     * and a null id lets SQLite assign a new row id.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CameraList entity) {
        // Statements are reused, so clearing stops a value bound for an earlier entity from
        // filling a field that is null now.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String devUuid = entity.getDevUuid();
        if (devUuid != null) {
            stmt.bindString(2, devUuid);
        }
 
        String serviceURL = entity.getServiceURL();
        if (serviceURL != null) {
            stmt.bindString(3, serviceURL);
        }
 
        String mediaURL = entity.getMediaURL();
        if (mediaURL != null) {
            stmt.bindString(4, mediaURL);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(5, username);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(6, password);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(7, token);
        }
        stmt.bindLong(8, entity.getWidth());
        stmt.bindLong(9, entity.getHeight());
        stmt.bindLong(10, entity.getRate());
 
        String rtspUri = entity.getRtspUri();
        if (rtspUri != null) {
            stmt.bindString(11, rtspUri);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(12, name);
        }
 
        // When devId is null DEV_ID stays NULL, and such a row never equals a non-null argument to
        // _queryCameraDevice_CameraLists.
        Long devId = entity.getDevId();
        if (devId != null) {
            stmt.bindLong(13, devId);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for a raw SQLiteStatement; both must bind the same
     * indexes in the same way.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CameraList entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String devUuid = entity.getDevUuid();
        if (devUuid != null) {
            stmt.bindString(2, devUuid);
        }
 
        String serviceURL = entity.getServiceURL();
        if (serviceURL != null) {
            stmt.bindString(3, serviceURL);
        }
 
        String mediaURL = entity.getMediaURL();
        if (mediaURL != null) {
            stmt.bindString(4, mediaURL);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(5, username);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(6, password);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(7, token);
        }
        stmt.bindLong(8, entity.getWidth());
        stmt.bindLong(9, entity.getHeight());
        stmt.bindLong(10, entity.getRate());
 
        String rtspUri = entity.getRtspUri();
        if (rtspUri != null) {
            stmt.bindString(11, rtspUri);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(12, name);
        }
 
        Long devId = entity.getDevId();
        if (devId != null) {
            stmt.bindLong(13, devId);
        }
    }

    /**
     * The base attach runs first; then the entity receives this DAO's session, or null if the
     * one-argument constructor was used.
     */
    @Override
    protected final void attachEntity(CameraList entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column is read; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CameraList readEntity(Cursor cursor, int offset) {
        // Each nullable column goes through isNull so SQL NULL maps to Java null, and int columns
        // are read directly. Example: with offset 2, devId comes from cursor column 14.
        CameraList entity = new CameraList( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // devUuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // serviceURL
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mediaURL
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // username
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // password
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // token
            cursor.getInt(offset + 7), // width
            cursor.getInt(offset + 8), // height
            cursor.getInt(offset + 9), // rate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // rtspUri
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // name
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // devId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CameraList entity, int offset) {
        // Refreshes every field of an existing entity in the same column order the constructor
        // form uses.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServiceURL(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMediaURL(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUsername(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPassword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setToken(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWidth(cursor.getInt(offset + 7));
        entity.setHeight(cursor.getInt(offset + 8));
        entity.setRate(cursor.getInt(offset + 9));
        entity.setRtspUri(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // A NULL DEV_ID restores a null devId rather than 0.
        entity.setDevId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    /**
     * Copies the new row id into the entity so later updates and deletes can find it.
     */
    @Override
    protected final Long updateKeyAfterInsert(CameraList entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CameraList entity) {
        // A null entity gives null instead of an exception; an entity never inserted also gives
        // null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CameraList entity) {
        // Throws NullPointerException for a null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Always true, so the base class treats these entities as updatable.
        return true;
    }
    
    /** Internal query to resolve the "cameraLists" to-many relationship of CameraDevice. */
    public List<CameraList> _queryCameraDevice_CameraLists(Long devId) {
        // Locking on the DAO keeps two threads from building the query at once; after the first
        // call the cached query is reused.
        synchronized (this) {
            if (cameraDevice_CameraListsQuery == null) {
                QueryBuilder<CameraList> queryBuilder = queryBuilder();
                // Sets the single condition DEV_ID = ? once; its value is supplied per call below,
                // so the cached query does not keep the first caller's argument.
                queryBuilder.where(Properties.DevId.eq(null));
                cameraDevice_CameraListsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns an instance for the calling thread, so setting the parameter
        // here does not clash with other threads using the shared query.
        Query<CameraList> query = cameraDevice_CameraListsQuery.forCurrentThread();
        // Parameter 0 is the one condition from the where clause; example: devId 5 returns the
        // rows whose DEV_ID is 5.
        query.setParameter(0, devId);
        // Loads all matching rows at once; no match gives an empty list.
        return query.list();
    }

}
