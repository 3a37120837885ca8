/*
 * Maps CCTVSDKSnapshotEntity objects to the CCTVSDKSNAPSHOT_ENTITY table for greenDAO, keyed by an
 * auto-incremented Long _id. Each row holds a uri, a dev_id, a channel number and a timestamp,
 * bound at indices 1 to 5 by the bindValues overloads and read back from offsets 0 to 4 by readKey
 * and readEntity. dev_id is an ordinary nullable column here, not a key, so several snapshots can
 * share one device and channel.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.cctv.bean.CCTVSDKSnapshotEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CCTVSDKSNAPSHOT_ENTITY".
*/
public class CCTVSDKSnapshotEntityDao extends AbstractDao<CCTVSDKSnapshotEntity, Long> {

    public static final String TABLENAME = "CCTVSDKSNAPSHOT_ENTITY";

    /**
     * Properties of entity CCTVSDKSnapshotEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id carries the primary-key flag; its ordinal 0 is why readKey looks at offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uri = new Property(1, String.class, "uri", false, "URI");
        public final static Property Dev_id = new Property(2, String.class, "dev_id", false, "DEV_ID");
        public final static Property Channel = new Property(3, int.class, "channel", false, "CHANNEL");
        /**
         * A primitive long, so the column is NOT NULL and bound with bindLong without a null
         * check.
         */
        public final static Property Timestamp = new Property(4, long.class, "timestamp", false, "TIMESTAMP");
    }

    public CCTVSDKSnapshotEntityDao(DaoConfig config) {
        super(config);
    }
    
    public CCTVSDKSnapshotEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Unlike the text columns, CHANNEL and TIMESTAMP are NOT NULL because their fields are
        // primitives; _id gets its value from SQLite when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"CCTVSDKSNAPSHOT_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URI\" TEXT," + // 1: uri
                "\"DEV_ID\" TEXT," + // 2: dev_id
                "\"CHANNEL\" INTEGER NOT NULL ," + // 3: channel
                "\"TIMESTAMP\" INTEGER NOT NULL );"); // 4: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CCTVSDKSNAPSHOT_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CCTVSDKSnapshotEntity entity) {
        // Keeps a null id, uri or dev_id from inheriting the previous entity's value on the reused
        // statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving id unbound lets AUTOINCREMENT choose it, which is how a new snapshot gets its
        // key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(2, uri);
        }
 
        String dev_id = entity.getDev_id();
        if (dev_id != null) {
            stmt.bindString(3, dev_id);
        }
        stmt.bindLong(4, entity.getChannel());
        // Bound as a long and read back with getLong, so the full 64-bit value round-trips.
        stmt.bindLong(5, entity.getTimestamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CCTVSDKSnapshotEntity entity) {
        // Identical bindings for a raw SQLiteStatement; change both overloads together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(2, uri);
        }
 
        String dev_id = entity.getDev_id();
        if (dev_id != null) {
            stmt.bindString(3, dev_id);
        }
        stmt.bindLong(4, entity.getChannel());
        stmt.bindLong(5, entity.getTimestamp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CCTVSDKSnapshotEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order; with offset 0, uri comes from column 1 and timestamp
        // from column 4.
        CCTVSDKSnapshotEntity entity = new CCTVSDKSnapshotEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uri
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dev_id
            cursor.getInt(offset + 3), // channel
            cursor.getLong(offset + 4) // timestamp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CCTVSDKSnapshotEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUri(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDev_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChannel(cursor.getInt(offset + 3));
        entity.setTimestamp(cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CCTVSDKSnapshotEntity entity, long rowId) {
        // Writes the new rowId onto the entity so it holds its database key from then on.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CCTVSDKSnapshotEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CCTVSDKSnapshotEntity entity) {
        // False for a snapshot not yet inserted; the entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
