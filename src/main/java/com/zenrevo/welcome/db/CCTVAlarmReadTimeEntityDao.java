/*
 * Maps CCTVAlarmReadTimeEntity objects to the CCTVALARM_READ_TIME_ENTITY table, which has four
 * columns: an autoincrement _id key, a serial number, a channel number and a read time kept as
 * text. bindValues fills statement parameters 1 to 4 from the entity. readKey and the readEntity
 * pair rebuild it from cursor columns starting at an offset, and updateKeyAfterInsert writes
 * SQLite's new row id back into the entity. No index or uniqueness is declared on serial number
 * and channel, so the table itself allows several rows for the same pair.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.sdk.bean.CCTVAlarmReadTimeEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CCTVALARM_READ_TIME_ENTITY".
*/
public class CCTVAlarmReadTimeEntityDao extends AbstractDao<CCTVAlarmReadTimeEntity, Long> {

    public static final String TABLENAME = "CCTVALARM_READ_TIME_ENTITY";

    /**
     * Properties of entity CCTVAlarmReadTimeEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Serialno = new Property(1, String.class, "serialno", false, "SERIALNO");
        /**
         * ChannelId is a primitive int in a NOT NULL column, so it is always bound and read
         * without a null check. ReadTime is stored and returned as plain text with no conversion.
         */
        public final static Property ChannelId = new Property(2, int.class, "channelId", false, "CHANNEL_ID");
        public final static Property ReadTime = new Property(3, String.class, "readTime", false, "READ_TIME");
    }

    public CCTVAlarmReadTimeEntityDao(DaoConfig config) {
        super(config);
    }
    
    public CCTVAlarmReadTimeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CCTVALARM_READ_TIME_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SERIALNO\" TEXT," + // 1: serialno
                "\"CHANNEL_ID\" INTEGER NOT NULL ," + // 2: channelId
                "\"READ_TIME\" TEXT);"); // 3: readTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CCTVALARM_READ_TIME_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CCTVAlarmReadTimeEntity entity) {
        // Null serial number or read time skip their bind. Clearing keeps a reused statement from
        // carrying over the previous row's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // With a null id, SQLite assigns the next _id on insert. With an id set, the row is
            // written under that id, which lets an insert-or-replace overwrite an existing row.
            stmt.bindLong(1, id);
        }
 
        String serialno = entity.getSerialno();
        if (serialno != null) {
            stmt.bindString(2, serialno);
        }
        stmt.bindLong(3, entity.getChannelId());
 
        String readTime = entity.getReadTime();
        if (readTime != null) {
            stmt.bindString(4, readTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CCTVAlarmReadTimeEntity entity) {
        // Mirrors the DatabaseStatement overload for the platform statement type. Keep the two in
        // step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String serialno = entity.getSerialno();
        if (serialno != null) {
            stmt.bindString(2, serialno);
        }
        stmt.bindLong(3, entity.getChannelId());
 
        String readTime = entity.getReadTime();
        if (readTime != null) {
            stmt.bindString(4, readTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CCTVAlarmReadTimeEntity readEntity(Cursor cursor, int offset) {
        // For example, with offset 2, the id is read from cursor column 2, channelId from column 4
        // and readTime from column 5.
        CCTVAlarmReadTimeEntity entity = new CCTVAlarmReadTimeEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serialno
            cursor.getInt(offset + 2), // channelId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // readTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CCTVAlarmReadTimeEntity entity, int offset) {
        // Replaces all four fields of an existing object in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSerialno(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChannelId(cursor.getInt(offset + 2));
        entity.setReadTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CCTVAlarmReadTimeEntity entity, long rowId) {
        // Stores SQLite's row id in the entity, so later updates or replaces target this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CCTVAlarmReadTimeEntity entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CCTVAlarmReadTimeEntity entity) {
        // True only when the entity already holds an id, either read from the table or set after
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
