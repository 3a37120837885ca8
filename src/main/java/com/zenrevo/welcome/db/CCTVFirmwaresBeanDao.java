/*
 * Maps CCTVFirmwaresBean objects to rows of the CCTVFIRMWARES_BEAN table for greenDAO, using the
 * text serial number as the primary key. createTable and dropTable manage the schema, the two
 * bindValues overloads copy a bean's eleven fields into a prepared statement, and readKey and the
 * readEntity pair rebuild a bean from a cursor row. They all rely on one column order, serialno at
 * 0 through jid at 10, shared with the Properties ordinals, and each bind index is that position
 * plus one.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.cctv.bean.CCTVFirmwaresBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CCTVFIRMWARES_BEAN".
*/
public class CCTVFirmwaresBeanDao extends AbstractDao<CCTVFirmwaresBean, String> {

    /**
     * Must match the quoted name spelled out separately in createTable and dropTable.
     */
    public static final String TABLENAME = "CCTVFIRMWARES_BEAN";

    /**
     * Properties of entity CCTVFirmwaresBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Serialno is the only property flagged as primary key, and its ordinal 0 is why readKey
         * reads cursor column offset + 0.
         */
        public final static Property Serialno = new Property(0, String.class, "serialno", true, "SERIALNO");
        public final static Property Status = new Property(1, int.class, "status", false, "STATUS");
        public final static Property Curfwver = new Property(2, String.class, "curfwver", false, "CURFWVER");
        public final static Property Newfwver = new Property(3, String.class, "newfwver", false, "NEWFWVER");
        public final static Property Fwsize = new Property(4, int.class, "fwsize", false, "FWSIZE");
        public final static Property Progress = new Property(5, int.class, "progress", false, "PROGRESS");
        public final static Property Changelog = new Property(6, String.class, "changelog", false, "CHANGELOG");
        public final static Property IconStatus = new Property(7, int.class, "iconStatus", false, "ICON_STATUS");
        public final static Property Name = new Property(8, String.class, "name", false, "NAME");
        /**
         * QueryBuilder conditions such as Properties.Devices_uuid.eq(...) reach the DEVICES_UUID
         * column through this constant.
         */
        public final static Property Devices_uuid = new Property(9, String.class, "Devices_uuid", false, "DEVICES_UUID");
        public final static Property Jid = new Property(10, String.class, "jid", false, "JID");
    }

    public CCTVFirmwaresBeanDao(DaoConfig config) {
        super(config);
    }
    
    public CCTVFirmwaresBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true adds IF NOT EXISTS so a call on an existing table does nothing; false makes such a
        // call fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SERIALNO is TEXT PRIMARY KEY NOT NULL; status, fwsize, progress and iconStatus are NOT
        // NULL to match their primitive fields, and the other text columns may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CCTVFIRMWARES_BEAN\" (" + //
                "\"SERIALNO\" TEXT PRIMARY KEY NOT NULL ," + // 0: serialno
                "\"STATUS\" INTEGER NOT NULL ," + // 1: status
                "\"CURFWVER\" TEXT," + // 2: curfwver
                "\"NEWFWVER\" TEXT," + // 3: newfwver
                "\"FWSIZE\" INTEGER NOT NULL ," + // 4: fwsize
                "\"PROGRESS\" INTEGER NOT NULL ," + // 5: progress
                "\"CHANGELOG\" TEXT," + // 6: changelog
                "\"ICON_STATUS\" INTEGER NOT NULL ," + // 7: iconStatus
                "\"NAME\" TEXT," + // 8: name
                "\"DEVICES_UUID\" TEXT," + // 9: Devices_uuid
                "\"JID\" TEXT);"); // 10: jid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CCTVFIRMWARES_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CCTVFirmwaresBean entity) {
        // Clears earlier bindings because the statement is reused between beans; without this a
        // null curfwver would keep the previous bean's value at index 3.
        stmt.clearBindings();
        // serialno is bound unconditionally at index 1, so every bean written needs a non-null
        // serial number.
        stmt.bindString(1, entity.getSerialno());
        stmt.bindLong(2, entity.getStatus());
 
        // For each nullable text field, null means no bind call, and the cleared parameter is
        // written as SQL NULL.
        String curfwver = entity.getCurfwver();
        if (curfwver != null) {
            stmt.bindString(3, curfwver);
        }
 
        String newfwver = entity.getNewfwver();
        if (newfwver != null) {
            stmt.bindString(4, newfwver);
        }
        // SQL parameters count from 1, so fwsize at position 4 binds at index 5 and progress at
        // position 5 at index 6.
        stmt.bindLong(5, entity.getFwsize());
        stmt.bindLong(6, entity.getProgress());
 
        String changelog = entity.getChangelog();
        if (changelog != null) {
            stmt.bindString(7, changelog);
        }
        stmt.bindLong(8, entity.getIconStatus());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }
 
        String devices_uuid = entity.getDevices_uuid();
        if (devices_uuid != null) {
            stmt.bindString(10, devices_uuid);
        }
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(11, jid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CCTVFirmwaresBean entity) {
        // Mirrors the DatabaseStatement overload above index for index; the two must stay
        // identical.
        stmt.clearBindings();
        stmt.bindString(1, entity.getSerialno());
        stmt.bindLong(2, entity.getStatus());
 
        String curfwver = entity.getCurfwver();
        if (curfwver != null) {
            stmt.bindString(3, curfwver);
        }
 
        String newfwver = entity.getNewfwver();
        if (newfwver != null) {
            stmt.bindString(4, newfwver);
        }
        stmt.bindLong(5, entity.getFwsize());
        stmt.bindLong(6, entity.getProgress());
 
        String changelog = entity.getChangelog();
        if (changelog != null) {
            stmt.bindString(7, changelog);
        }
        stmt.bindLong(8, entity.getIconStatus());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }
 
        String devices_uuid = entity.getDevices_uuid();
        if (devices_uuid != null) {
            stmt.bindString(10, devices_uuid);
        }
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(11, jid);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The primary key is the first column, so the key is the string at the offset itself.
        return cursor.getString(offset + 0);
    }    

    @Override
    public CCTVFirmwaresBean readEntity(Cursor cursor, int offset) {
        // Reads columns offset + 0 through offset + 10 in constructor order, turning NULL text
        // into null and reading the int columns directly since they are NOT NULL. With offset 11,
        // for instance, serialno comes from column 11 and jid from column 21.
        CCTVFirmwaresBean entity = new CCTVFirmwaresBean( //
            cursor.getString(offset + 0), // serialno
            cursor.getInt(offset + 1), // status
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // curfwver
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // newfwver
            cursor.getInt(offset + 4), // fwsize
            cursor.getInt(offset + 5), // progress
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // changelog
            cursor.getInt(offset + 7), // iconStatus
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // name
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // Devices_uuid
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // jid
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CCTVFirmwaresBean entity, int offset) {
        // Refreshes an existing bean in place with the same column mapping, key included, so the
        // instance matches the row afterwards.
        entity.setSerialno(cursor.getString(offset + 0));
        entity.setStatus(cursor.getInt(offset + 1));
        entity.setCurfwver(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNewfwver(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFwsize(cursor.getInt(offset + 4));
        entity.setProgress(cursor.getInt(offset + 5));
        entity.setChangelog(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIconStatus(cursor.getInt(offset + 7));
        entity.setName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDevices_uuid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setJid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    @Override
    protected final String updateKeyAfterInsert(CCTVFirmwaresBean entity, long rowId) {
        // Returns the serial number already set; the rowId SQLite assigned plays no part in this
        // table's key.
        return entity.getSerialno();
    }
    
    @Override
    public String getKey(CCTVFirmwaresBean entity) {
        // Null for a null bean rather than an exception.
        if(entity != null) {
            return entity.getSerialno();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CCTVFirmwaresBean entity) {
        // Needs a non-null bean; one without a serial number counts as having no key.
        return entity.getSerialno() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
