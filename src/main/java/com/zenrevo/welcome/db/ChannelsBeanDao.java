/*
 * Maps ChannelsBean objects to rows of the CHANNELS_BEAN table for greenDAO. The Properties
 * ordinals fix each field's column position, and createTable lays out the columns in that same
 * order. bindValues copies an entity into a prepared statement by 1-based parameter index, and the
 * readEntity methods copy a cursor row back, starting at a given column offset. The key is the
 * nullable Long id, and after an insert the library passes the new row id to updateKeyAfterInsert,
 * which writes it back into the entity.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.cctv.bean.ChannelsBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CHANNELS_BEAN".
*/
public class ChannelsBeanDao extends AbstractDao<ChannelsBean, Long> {

    public static final String TABLENAME = "CHANNELS_BEAN";

    /**
     * Properties of entity ChannelsBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary key flag set; readKey and readEntity both expect this "_id"
         * column at offset 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Channelid = new Property(1, String.class, "channelid", false, "CHANNELID");
        public final static Property Desc = new Property(2, String.class, "desc", false, "DESC");
        public final static Property Channelname = new Property(3, String.class, "channelname", false, "CHANNELNAME");
        /**
         * The property name keeps the entity field's spelling while the column name doubles the
         * underscore; ChannelRemoteBeanDAO filters on this column to select one device's channels.
         */
        public final static Property Channels_Serialno = new Property(4, String.class, "Channels_Serialno", false, "CHANNELS__SERIALNO");
    }

    public ChannelsBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this form, so the DAO belongs to that session.
     */
    public ChannelsBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHANNELS_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CHANNELID\" TEXT," + // 1: channelid
                "\"DESC\" TEXT," + // 2: desc
                "\"CHANNELNAME\" TEXT," + // 3: channelname
                "\"CHANNELS__SERIALNO\" TEXT);"); // 4: Channels_Serialno
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHANNELS_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChannelsBean entity) {
        // Clearing first makes a null field, which is left unbound, go in as NULL rather than as
        // the value bound for the previous entity on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameter indexes are the property ordinals plus one; with a null id the key goes in
            // as NULL, and the AUTOINCREMENT column assigns one on insert.
            stmt.bindLong(1, id);
        }
 
        String channelid = entity.getChannelid();
        if (channelid != null) {
            stmt.bindString(2, channelid);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(3, desc);
        }
 
        String channelname = entity.getChannelname();
        if (channelname != null) {
            stmt.bindString(4, channelname);
        }
 
        String channels_Serialno = entity.getChannels_Serialno();
        if (channels_Serialno != null) {
            stmt.bindString(5, channels_Serialno);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChannelsBean entity) {
        // Same binding as the DatabaseStatement overload, for a raw Android statement, so a new
        // column must be added to both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String channelid = entity.getChannelid();
        if (channelid != null) {
            stmt.bindString(2, channelid);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(3, desc);
        }
 
        String channelname = entity.getChannelname();
        if (channelname != null) {
            stmt.bindString(4, channelname);
        }
 
        String channels_Serialno = entity.getChannels_Serialno();
        if (channels_Serialno != null) {
            stmt.bindString(5, channels_Serialno);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; with offset 0 the key is the
        // first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ChannelsBean readEntity(Cursor cursor, int offset) {
        // The argument order must match the ChannelsBean constructor, and each NULL column becomes
        // a null field.
        ChannelsBean entity = new ChannelsBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // channelid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // desc
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // channelname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // Channels_Serialno
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChannelsBean entity, int offset) {
        // Fills an existing object in place from the same positions; at offset 3 it would read id
        // from column 3 and the serial number from column 7.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChannelid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDesc(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChannelname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChannels_Serialno(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ChannelsBean entity, long rowId) {
        // For an INTEGER PRIMARY KEY, SQLite's row id is the _id value, so the entity now holds
        // its database key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChannelsBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChannelsBean entity) {
        // A null id marks an entity that has not been stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
