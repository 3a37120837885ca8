/*
 * greenDAO mapping between ACDeviceEntity objects and the AC_DEVICE_ENTITY table. createTable and
 * dropTable manage the schema. bindValues copies an entity's fields into an insert or update
 * statement, and the two readEntity methods rebuild or refill an entity from a cursor row. The key
 * is the auto-increment _id column, written back into the entity after each insert. Column
 * positions must agree across the Properties ordinals, the CREATE TABLE order, the bind indexes
 * (ordinal + 1) and the cursor offsets (offset + ordinal).
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "AC_DEVICE_ENTITY".
*/
public class ACDeviceEntityDao extends AbstractDao<ACDeviceEntity, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "AC_DEVICE_ENTITY";

    /**
     * Properties of entity ACDeviceEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position and the fourth marks the primary key; this one
         * maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SerialNumber = new Property(1, String.class, "serialNumber", false, "SERIAL_NUMBER");
        public final static Property SoftwareVersion = new Property(2, String.class, "softwareVersion", false, "SOFTWARE_VERSION");
        public final static Property DeviceId = new Property(3, Long.class, "deviceId", false, "DEVICE_ID");
        public final static Property DisplayName = new Property(4, String.class, "displayName", false, "DISPLAY_NAME");
        /**
         * Primitive int properties map to NOT NULL columns, while wrapper and String properties
         * map to nullable ones.
         */
        public final static Property DeviceTypeId = new Property(5, int.class, "deviceTypeId", false, "DEVICE_TYPE_ID");
        public final static Property AcDeviceGroupId = new Property(6, int.class, "acDeviceGroupId", false, "AC_DEVICE_GROUP_ID");
        public final static Property UnlockChannel = new Property(7, int.class, "unlockChannel", false, "UNLOCK_CHANNEL");
        public final static Property OfficeMode = new Property(8, int.class, "officeMode", false, "OFFICE_MODE");
        public final static Property WipapSerialNumber = new Property(9, String.class, "wipapSerialNumber", false, "WIPAP_SERIAL_NUMBER");
        public final static Property DeviceOnline = new Property(10, int.class, "deviceOnline", false, "DEVICE_ONLINE");
    }

    public ACDeviceEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ACDeviceEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists, instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here defines the positions that bindValues and readEntity rely on; adding
        // or reordering a column means changing all of them together.
        db.execSQL("CREATE TABLE " + constraint + "\"AC_DEVICE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SERIAL_NUMBER\" TEXT," + // 1: serialNumber
                "\"SOFTWARE_VERSION\" TEXT," + // 2: softwareVersion
                "\"DEVICE_ID\" INTEGER," + // 3: deviceId
                "\"DISPLAY_NAME\" TEXT," + // 4: displayName
                "\"DEVICE_TYPE_ID\" INTEGER NOT NULL ," + // 5: deviceTypeId
                "\"AC_DEVICE_GROUP_ID\" INTEGER NOT NULL ," + // 6: acDeviceGroupId
                "\"UNLOCK_CHANNEL\" INTEGER NOT NULL ," + // 7: unlockChannel
                "\"OFFICE_MODE\" INTEGER NOT NULL ," + // 8: officeMode
                "\"WIPAP_SERIAL_NUMBER\" TEXT," + // 9: wipapSerialNumber
                "\"DEVICE_ONLINE\" INTEGER NOT NULL );"); // 10: deviceOnline
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AC_DEVICE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ACDeviceEntity entity) {
        // Clearing first matters when a statement is reused: a null field binds nothing, and
        // without the reset the previous entity's value would stay in that slot.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // When id is null the parameter stays NULL, and SQLite then assigns the next AUTOINCREMENT
        // value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String serialNumber = entity.getSerialNumber();
        if (serialNumber != null) {
            stmt.bindString(2, serialNumber);
        }
 
        String softwareVersion = entity.getSoftwareVersion();
        if (softwareVersion != null) {
            stmt.bindString(3, softwareVersion);
        }
 
        Long deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindLong(4, deviceId);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(5, displayName);
        }
        // Primitive fields are always bound. Index 6 is ordinal 5 plus 1, because SQLite
        // parameters count from 1.
        stmt.bindLong(6, entity.getDeviceTypeId());
        stmt.bindLong(7, entity.getAcDeviceGroupId());
        stmt.bindLong(8, entity.getUnlockChannel());
        stmt.bindLong(9, entity.getOfficeMode());
 
        String wipapSerialNumber = entity.getWipapSerialNumber();
        if (wipapSerialNumber != null) {
            stmt.bindString(10, wipapSerialNumber);
        }
        // The last parameter, 11, corresponds to column position 10.
        stmt.bindLong(11, entity.getDeviceOnline());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ACDeviceEntity entity) {
        // Same binding as the DatabaseStatement overload but for a raw SQLiteStatement; the two
        // must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String serialNumber = entity.getSerialNumber();
        if (serialNumber != null) {
            stmt.bindString(2, serialNumber);
        }
 
        String softwareVersion = entity.getSoftwareVersion();
        if (softwareVersion != null) {
            stmt.bindString(3, softwareVersion);
        }
 
        Long deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindLong(4, deviceId);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(5, displayName);
        }
        stmt.bindLong(6, entity.getDeviceTypeId());
        stmt.bindLong(7, entity.getAcDeviceGroupId());
        stmt.bindLong(8, entity.getUnlockChannel());
        stmt.bindLong(9, entity.getOfficeMode());
 
        String wipapSerialNumber = entity.getWipapSerialNumber();
        if (wipapSerialNumber != null) {
            stmt.bindString(10, wipapSerialNumber);
        }
        stmt.bindLong(11, entity.getDeviceOnline());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the key sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ACDeviceEntity readEntity(Cursor cursor, int offset) {
        // Argument order must match the column order. Nullable columns are checked with isNull
        // first, and NOT NULL int columns are read directly. With offset 3, for example,
        // deviceTypeId comes from cursor column 8.
        ACDeviceEntity entity = new ACDeviceEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serialNumber
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // softwareVersion
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // deviceId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // displayName
            cursor.getInt(offset + 5), // deviceTypeId
            cursor.getInt(offset + 6), // acDeviceGroupId
            cursor.getInt(offset + 7), // unlockChannel
            cursor.getInt(offset + 8), // officeMode
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // wipapSerialNumber
            cursor.getInt(offset + 10) // deviceOnline
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ACDeviceEntity entity, int offset) {
        // Overwrites every field of an existing instance in place rather than creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSerialNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSoftwareVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDisplayName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDeviceTypeId(cursor.getInt(offset + 5));
        entity.setAcDeviceGroupId(cursor.getInt(offset + 6));
        entity.setUnlockChannel(cursor.getInt(offset + 7));
        entity.setOfficeMode(cursor.getInt(offset + 8));
        entity.setWipapSerialNumber(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDeviceOnline(cursor.getInt(offset + 10));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ACDeviceEntity entity, long rowId) {
        // The row id from the insert becomes the entity's id, so later update or delete calls can
        // find the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ACDeviceEntity entity) {
        // A null entity yields a null key, whereas hasKey below dereferences its argument
        // directly.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ACDeviceEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update on these entities.
        return true;
    }
    
}
