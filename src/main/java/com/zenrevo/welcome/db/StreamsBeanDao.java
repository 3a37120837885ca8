/*
 * Maps StreamsBean objects to the STREAMS_BEAN table for greenDAO's AbstractDao, which calls these
 * methods itself. bindValues fills insert and update statements, readKey and readEntity rebuild
 * objects from cursor rows, and updateKeyAfterInsert copies the generated row id into the entity.
 * The _id column is an AUTOINCREMENT key; the other four columns are nullable TEXT and round-trip
 * null as SQL NULL. Column order must agree across the Properties ordinals, createTable, and the
 * bind and read indexes.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.cctv.bean.StreamsBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "STREAMS_BEAN".
*/
public class StreamsBeanDao extends AbstractDao<StreamsBean, Long> {

    public static final String TABLENAME = "STREAMS_BEAN";

    /**
     * Properties of entity StreamsBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, flagged true, is the primary key, kept in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Streamid = new Property(1, String.class, "streamid", false, "STREAMID");
        /**
         * The column name has two underscores, STREAMS__CHANNELID; raw SQL against this table must
         * use exactly that name.
         */
        public final static Property Streams_Channelid = new Property(2, String.class, "Streams_Channelid", false, "STREAMS__CHANNELID");
        public final static Property Device_serialno = new Property(3, String.class, "device_serialno", false, "DEVICE_SERIALNO");
        public final static Property Desc = new Property(4, String.class, "desc", false, "DESC");
    }

    public StreamsBeanDao(DaoConfig config) {
        super(config);
    }
    
    public StreamsBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id has a constraint; each TEXT column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"STREAMS_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"STREAMID\" TEXT," + // 1: streamid
                "\"STREAMS__CHANNELID\" TEXT," + // 2: Streams_Channelid
                "\"DEVICE_SERIALNO\" TEXT," + // 3: device_serialno
                "\"DESC\" TEXT);"); // 4: desc
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STREAMS_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StreamsBean entity) {
        // Clears the previous entity's bindings, because a null field below skips its bind and
        // would otherwise keep the old value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite assigns the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String streamid = entity.getStreamid();
        if (streamid != null) {
            stmt.bindString(2, streamid);
        }
 
        String streams_Channelid = entity.getStreams_Channelid();
        if (streams_Channelid != null) {
            stmt.bindString(3, streams_Channelid);
        }
 
        String device_serialno = entity.getDevice_serialno();
        if (device_serialno != null) {
            stmt.bindString(4, device_serialno);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(5, desc);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StreamsBean entity) {
        // Same bindings as the DatabaseStatement variant, for the platform SQLiteStatement; both
        // must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String streamid = entity.getStreamid();
        if (streamid != null) {
            stmt.bindString(2, streamid);
        }
 
        String streams_Channelid = entity.getStreams_Channelid();
        if (streams_Channelid != null) {
            stmt.bindString(3, streams_Channelid);
        }
 
        String device_serialno = entity.getDevice_serialno();
        if (device_serialno != null) {
            stmt.bindString(4, device_serialno);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(5, desc);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset, the first of this entity's columns in the cursor row;
        // SQL NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public StreamsBean readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset + 4 in ordinal order, giving null for each SQL NULL.
        StreamsBean entity = new StreamsBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // streamid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Streams_Channelid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // device_serialno
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // desc
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, StreamsBean entity, int offset) {
        // Refills every field of an existing instance, id included, in the same column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStreamid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStreams_Channelid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDevice_serialno(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDesc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(StreamsBean entity, long rowId) {
        // rowId from the insert equals the INTEGER PRIMARY KEY value, so storing it links the
        // entity to its row for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(StreamsBean entity) {
        // Returns null for a null entity, whereas hasKey dereferences its argument.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StreamsBean entity) {
        // A null id marks an entity that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
