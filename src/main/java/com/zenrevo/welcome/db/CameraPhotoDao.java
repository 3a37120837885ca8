/*
 * Maps CameraPhoto objects to rows of the CAMERA_PHOTO table through greenDAO's AbstractDao, with
 * a Long id key, a URI text and a nullable DEV_ID. Every column is nullable, so binding skips null
 * values and reading turns NULL into null. _queryCameraDevice_Photos returns the rows whose DEV_ID
 * equals a given value, using a query cached after the first call.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import com.zenrevo.welcome.cctv.onvif.CameraPhoto;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "CAMERA_PHOTO".
*/
public class CameraPhotoDao extends AbstractDao<CameraPhoto, Long> {

    /**
     * Table creation and dropping repeat this name literally.
     */
    public static final String TABLENAME = "CAMERA_PHOTO";

    /**
     * Properties of entity CameraPhoto.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uri = new Property(1, String.class, "uri", false, "URI");
        /**
         * A nullable Long, so a photo row may have no DEV_ID.
         */
        public final static Property DevId = new Property(2, Long.class, "devId", false, "DEV_ID");
    }

    /**
     * Built lazily on the first _queryCameraDevice_Photos call and shared afterwards.
     */
    private Query<CameraPhoto> cameraDevice_PhotosQuery;

    public CameraPhotoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; this DAO keeps no session field and does not
     * override attachEntity.
     */
    public CameraPhotoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creation does nothing if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CAMERA_PHOTO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URI\" TEXT," + // 1: uri
                "\"DEV_ID\" INTEGER);"); // 2: devId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CAMERA_PHOTO\"";
        db.execSQL(sql);
    }

    /**
     * Binds id, uri and devId at indexes 1 to 3; each null value stays unbound and is stored as
     * NULL, and a null id lets SQLite assign one.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CameraPhoto entity) {
        // Clearing is needed because the statement is reused, and a stale value would otherwise
        // fill a field that is null now.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(2, uri);
        }
 
        Long devId = entity.getDevId();
        if (devId != null) {
            stmt.bindLong(3, devId);
        }
    }

    /**
     * Same binding for a raw SQLiteStatement; both overloads must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CameraPhoto entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(2, uri);
        }
 
        Long devId = entity.getDevId();
        if (devId != null) {
            stmt.bindLong(3, devId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CameraPhoto readEntity(Cursor cursor, int offset) {
        // Reads three columns from offset; example: offset 4 takes id from column 4, uri from 5
        // and devId from 6.
        CameraPhoto entity = new CameraPhoto( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uri
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // devId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CameraPhoto entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUri(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDevId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CameraPhoto entity, long rowId) {
        // Writes the assigned row id back into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CameraPhoto entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CameraPhoto entity) {
        // A null entity throws here, while getKey returns null for it.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "photos" to-many relationship of CameraDevice. */
    public List<CameraPhoto> _queryCameraDevice_Photos(Long devId) {
        // The lock stops two threads from each building the shared query.
        synchronized (this) {
            if (cameraDevice_PhotosQuery == null) {
                QueryBuilder<CameraPhoto> queryBuilder = queryBuilder();
                // Only the condition is fixed here; its value comes from setParameter on each
                // call.
                queryBuilder.where(Properties.DevId.eq(null));
                cameraDevice_PhotosQuery = queryBuilder.build();
            }
        }
        // A per-thread instance keeps this call's parameter apart from other threads.
        Query<CameraPhoto> query = cameraDevice_PhotosQuery.forCurrentThread();
        query.setParameter(0, devId);
        // Returns every matching photo, or an empty list when none match.
        return query.list();
    }

}
