/*
 * Maps CCTVSDKChannelInfoBean objects to the CCTVSDKCHANNEL_INFO_BEAN table for greenDAO, keyed by
 * a Long row id that SQLite assigns. bindValues writes id, chn, state, name and address at indices
 * 1 to 5, and readKey and readEntity read them back from cursor columns offset + 0 to offset + 4.
 * After an insert, updateKeyAfterInsert copies the new row id onto the bean, linking the object to
 * its row.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.cctv.bean.CCTVSDKChannelInfoBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CCTVSDKCHANNEL_INFO_BEAN".
*/
public class CCTVSDKChannelInfoBeanDao extends AbstractDao<CCTVSDKChannelInfoBean, Long> {

    public static final String TABLENAME = "CCTVSDKCHANNEL_INFO_BEAN";

    /**
     * Properties of entity CCTVSDKChannelInfoBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A boxed Long mapped to _id, so a bean can exist without an id before it is inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Chn = new Property(1, int.class, "chn", false, "CHN");
        public final static Property State = new Property(2, int.class, "state", false, "STATE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        /**
         * The column CCTVSDKChannelDAO filters on to find a device's channels.
         */
        public final static Property Address = new Property(4, String.class, "address", false, "ADDRESS");
    }

    public CCTVSDKChannelInfoBeanDao(DaoConfig config) {
        super(config);
    }
    
    public CCTVSDKChannelInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite picks the id when none is given; chn
        // and state are NOT NULL to match their int fields.
        db.execSQL("CREATE TABLE " + constraint + "\"CCTVSDKCHANNEL_INFO_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CHN\" INTEGER NOT NULL ," + // 1: chn
                "\"STATE\" INTEGER NOT NULL ," + // 2: state
                "\"NAME\" TEXT," + // 3: name
                "\"ADDRESS\" TEXT);"); // 4: address
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CCTVSDKCHANNEL_INFO_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CCTVSDKChannelInfoBean entity) {
        // The statement is reused, so clearing matters: a null id must reach SQLite as NULL rather
        // than as the previous bean's id, which would hit that existing row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound so SQLite assigns the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getChn());
        stmt.bindLong(3, entity.getState());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(5, address);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CCTVSDKChannelInfoBean entity) {
        // Same binding as the overload above for a plain SQLiteStatement; keep both in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getChn());
        stmt.bindLong(3, entity.getState());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(5, address);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id column is checked for NULL before getLong, so a missing id comes back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CCTVSDKChannelInfoBean readEntity(Cursor cursor, int offset) {
        CCTVSDKChannelInfoBean entity = new CCTVSDKChannelInfoBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // chn
            cursor.getInt(offset + 2), // state
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // address
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CCTVSDKChannelInfoBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChn(cursor.getInt(offset + 1));
        entity.setState(cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CCTVSDKChannelInfoBean entity, long rowId) {
        // Stores the rowId SQLite returned on the bean, so a bean inserted with a null id carries,
        // say, id 7 afterwards, and later updates and deletes reach row 7.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CCTVSDKChannelInfoBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CCTVSDKChannelInfoBean entity) {
        // A bean not yet inserted has a null id and so no key; the bean itself must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
