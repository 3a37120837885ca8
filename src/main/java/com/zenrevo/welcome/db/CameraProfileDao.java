/*
 * Maps CameraProfile objects to rows of the CAMERA_PROFILE table through greenDAO's AbstractDao,
 * keyed by a Long id. Each Properties ordinal gives a column position used the same way by table
 * creation, both bindValues overloads and both readEntity forms. The nullable Long columns DEV_ID
 * and CAMERA_ID may be left NULL, while width, height, rate and user count are NOT NULL ints.
 * _queryCameraDevice_Profiles returns the rows whose DEV_ID equals a given value, using a query
 * cached after the first call.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import com.zenrevo.welcome.cctv.onvif.CameraProfile;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "CAMERA_PROFILE".
*/
public class CameraProfileDao extends AbstractDao<CameraProfile, Long> {

    /**
     * The SQL below spells this name literally instead of using the constant.
     */
    public static final String TABLENAME = "CAMERA_PROFILE";

    /**
     * Properties of entity CameraProfile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property StreamName = new Property(2, String.class, "streamName", false, "STREAM_NAME");
        public final static Property Token = new Property(3, String.class, "token", false, "TOKEN");
        public final static Property Width = new Property(4, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(5, int.class, "height", false, "HEIGHT");
        public final static Property Rate = new Property(6, int.class, "rate", false, "RATE");
        public final static Property Uri = new Property(7, String.class, "uri", false, "URI");
        /**
         * DevId and CameraId are nullable Longs; only DEV_ID is used by
         * _queryCameraDevice_Profiles.
         */
        public final static Property DevId = new Property(8, Long.class, "devId", false, "DEV_ID");
        public final static Property CameraId = new Property(9, Long.class, "cameraId", false, "CAMERA_ID");
        /**
         * A primitive int, so its column is NOT NULL and is bound and read without a null check.
         */
        public final static Property UserCount = new Property(10, int.class, "userCount", false, "USER_COUNT");
    }

    /**
     * Created on first use by _queryCameraDevice_Profiles and reused on every later call.
     */
    private Query<CameraProfile> cameraDevice_ProfilesQuery;

    public CameraProfileDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; no field keeps it and attachEntity is not
     * overridden.
     */
    public CameraProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Example: ifNotExists true gives "CREATE TABLE IF NOT EXISTS \"CAMERA_PROFILE\" (...", so
        // creating an existing table does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column positions must match the Properties ordinals, because binding and reading work by
        // position.
        db.execSQL("CREATE TABLE " + constraint + "\"CAMERA_PROFILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"STREAM_NAME\" TEXT," + // 2: streamName
                "\"TOKEN\" TEXT," + // 3: token
                "\"WIDTH\" INTEGER NOT NULL ," + // 4: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // 5: height
                "\"RATE\" INTEGER NOT NULL ," + // 6: rate
                "\"URI\" TEXT," + // 7: uri
                "\"DEV_ID\" INTEGER," + // 8: devId
                "\"CAMERA_ID\" INTEGER," + // 9: cameraId
                "\"USER_COUNT\" INTEGER NOT NULL );"); // 10: userCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS the drop fails if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CAMERA_PROFILE\"";
        db.execSQL(sql);
    }

    /**
     * Binds each field at its ordinal plus one; a null reference field stays unbound and is stored
     * as NULL, and a null id lets SQLite assign a new row id.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CameraProfile entity) {
        // The statement is reused, so clearing keeps an earlier entity's value out of a field that
        // is null now.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String streamName = entity.getStreamName();
        if (streamName != null) {
            stmt.bindString(3, streamName);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(4, token);
        }
        // Primitive fields are bound unconditionally, matching their NOT NULL columns.
        stmt.bindLong(5, entity.getWidth());
        stmt.bindLong(6, entity.getHeight());
        stmt.bindLong(7, entity.getRate());
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(8, uri);
        }
 
        Long devId = entity.getDevId();
        if (devId != null) {
            stmt.bindLong(9, devId);
        }
 
        // CameraId and devId are independent; either may be null.
        Long cameraId = entity.getCameraId();
        if (cameraId != null) {
            stmt.bindLong(10, cameraId);
        }
        stmt.bindLong(11, entity.getUserCount());
    }

    /**
     * Same binding for a raw SQLiteStatement; both overloads must use the same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CameraProfile entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String streamName = entity.getStreamName();
        if (streamName != null) {
            stmt.bindString(3, streamName);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(4, token);
        }
        stmt.bindLong(5, entity.getWidth());
        stmt.bindLong(6, entity.getHeight());
        stmt.bindLong(7, entity.getRate());
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(8, uri);
        }
 
        Long devId = entity.getDevId();
        if (devId != null) {
            stmt.bindLong(9, devId);
        }
 
        Long cameraId = entity.getCameraId();
        if (cameraId != null) {
            stmt.bindLong(10, cameraId);
        }
        stmt.bindLong(11, entity.getUserCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CameraProfile readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the columns starting at offset; nullable columns pass through
        // isNull and int columns are read directly. Example: with offset 2, userCount is read from
        // cursor column 12.
        CameraProfile entity = new CameraProfile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // streamName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // token
            cursor.getInt(offset + 4), // width
            cursor.getInt(offset + 5), // height
            cursor.getInt(offset + 6), // rate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // uri
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // devId
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // cameraId
            cursor.getInt(offset + 10) // userCount
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CameraProfile entity, int offset) {
        // Overwrites every field of an existing entity in the same order as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStreamName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWidth(cursor.getInt(offset + 4));
        entity.setHeight(cursor.getInt(offset + 5));
        entity.setRate(cursor.getInt(offset + 6));
        entity.setUri(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDevId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCameraId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setUserCount(cursor.getInt(offset + 10));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CameraProfile entity, long rowId) {
        // Stores the new row id in the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CameraProfile entity) {
        // A null entity or one never inserted gives null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CameraProfile entity) {
        // Dereferences the entity, so null input throws, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Always true, so the base class treats these entities as updatable.
        return true;
    }
    
    /** Internal query to resolve the "profiles" to-many relationship of CameraDevice. */
    public List<CameraProfile> _queryCameraDevice_Profiles(Long devId) {
        // Only one thread at a time may check and build the cached query.
        synchronized (this) {
            if (cameraDevice_ProfilesQuery == null) {
                QueryBuilder<CameraProfile> queryBuilder = queryBuilder();
                // The condition DEV_ID = ? is fixed once; its value is set separately on each
                // call.
                queryBuilder.where(Properties.DevId.eq(null));
                cameraDevice_ProfilesQuery = queryBuilder.build();
            }
        }
        // A thread-local instance lets this thread set its own parameter without disturbing
        // others.
        Query<CameraProfile> query = cameraDevice_ProfilesQuery.forCurrentThread();
        // Example: devId 7 selects the profiles whose DEV_ID is 7.
        query.setParameter(0, devId);
        // All matches are loaded at once; none gives an empty list.
        return query.list();
    }

}
