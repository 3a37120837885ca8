/*
 * Maps ACUpgradeEntity objects to rows of a thirteen-column SQLite table with no primary key, on
 * top of greenDAO's AbstractDao; ACUpgradeDAO reaches it through the DaoSession to insert, delete
 * and query these rows. createTable builds the table and a unique index. bindValues writes an
 * entity into an insert statement, and readEntity rebuilds or refreshes an entity from a cursor
 * row. Properties ordinal n, cursor column offset+n and statement parameter n+1 all name the same
 * column, so any schema change must touch the SQL, both bindValues and both readEntity alike.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.sdk.bean.ACUpgradeEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/* DAO for table "ACUPGRADE_ENTITY". */
public class ACUpgradeEntityDao extends AbstractDao<ACUpgradeEntity, Void> {

    public static final String TABLENAME = "ACUPGRADE_ENTITY";

    /** Properties of entity ACUpgradeEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 12 follow the column order of createTable. String.class fields are
         * nullable columns, while int.class fields match NOT NULL INTEGER columns;
         * WipapSerialNumber is the one String column the table also declares NOT NULL.
         */
        public final static Property Name = new Property(0, String.class, "name", false, "NAME");
        public final static Property SerialNumber = new Property(1, String.class, "serialNumber", false, "SERIAL_NUMBER");
        public final static Property WipapSerialNumber = new Property(2, String.class, "wipapSerialNumber", false, "WIPAP_SERIAL_NUMBER");
        public final static Property IconStatus = new Property(3, int.class, "iconStatus", false, "ICON_STATUS");
        public final static Property SoftwareId = new Property(4, int.class, "softwareId", false, "SOFTWARE_ID");
        public final static Property DeviceTypeId = new Property(5, int.class, "deviceTypeId", false, "DEVICE_TYPE_ID");
        public final static Property SoftwareVersion = new Property(6, String.class, "softwareVersion", false, "SOFTWARE_VERSION");
        public final static Property Build = new Property(7, int.class, "build", false, "BUILD");
        public final static Property NewVersion = new Property(8, String.class, "newVersion", false, "NEW_VERSION");
        public final static Property Type = new Property(9, int.class, "type", false, "TYPE");
        public final static Property I = new Property(10, int.class, "i", false, "I");
        public final static Property Status = new Property(11, int.class, "status", false, "STATUS");
        public final static Property Progress = new Property(12, int.class, "progress", false, "PROGRESS");
    }


    public ACUpgradeEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ACUpgradeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The same constraint prefix is applied to the index too. With ifNotExists true, neither
        // statement fails when its object already exists; with false, either one fails. The unique
        // index orders by SOFTWARE_ID then SERIAL_NUMBER, both descending, and rejects two rows
        // that share both values. SERIAL_NUMBER is also UNIQUE on its own, with NULLs counted as
        // distinct.
        db.execSQL("CREATE TABLE " + constraint + "\"ACUPGRADE_ENTITY\" (" +
                "\"NAME\" TEXT," + // 0: name
                "\"SERIAL_NUMBER\" TEXT UNIQUE ," + // 1: serialNumber
                "\"WIPAP_SERIAL_NUMBER\" TEXT NOT NULL ," + // 2: wipapSerialNumber
                "\"ICON_STATUS\" INTEGER NOT NULL ," + // 3: iconStatus
                "\"SOFTWARE_ID\" INTEGER NOT NULL ," + // 4: softwareId
                "\"DEVICE_TYPE_ID\" INTEGER NOT NULL ," + // 5: deviceTypeId
                "\"SOFTWARE_VERSION\" TEXT," + // 6: softwareVersion
                "\"BUILD\" INTEGER NOT NULL ," + // 7: build
                "\"NEW_VERSION\" TEXT," + // 8: newVersion
                "\"TYPE\" INTEGER NOT NULL ," + // 9: type
                "\"I\" INTEGER NOT NULL ," + // 10: i
                "\"STATUS\" INTEGER NOT NULL ," + // 11: status
                "\"PROGRESS\" INTEGER NOT NULL );"); // 12: progress
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ACUPGRADE_ENTITY_SOFTWARE_ID_DESC_SERIAL_NUMBER_DESC" +
                " ON \"ACUPGRADE_ENTITY\"" +
                " (\"SOFTWARE_ID\" DESC,\"SERIAL_NUMBER\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops a table's indexes along with it, so the unique index needs no separate
        // statement here.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACUPGRADE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ACUpgradeEntity entity) {
        // Cleared first because statements are reused; a null in a nullable String field is then
        // skipped, and its parameter stays NULL instead of holding the previous entity's value.
        stmt.clearBindings();
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }
 
        String serialNumber = entity.getSerialNumber();
        if (serialNumber != null) {
            stmt.bindString(2, serialNumber);
        }
        // Bound with no null check because the column is NOT NULL, so the entity must carry a
        // wipap serial number before it is inserted.
        stmt.bindString(3, entity.getWipapSerialNumber());
        // Primitive int fields always have a value and are widened to long for bindLong, so these
        // parameters are never left NULL.
        stmt.bindLong(4, entity.getIconStatus());
        stmt.bindLong(5, entity.getSoftwareId());
        stmt.bindLong(6, entity.getDeviceTypeId());
 
        String softwareVersion = entity.getSoftwareVersion();
        if (softwareVersion != null) {
            stmt.bindString(7, softwareVersion);
        }
        stmt.bindLong(8, entity.getBuild());
 
        String newVersion = entity.getNewVersion();
        if (newVersion != null) {
            stmt.bindString(9, newVersion);
        }
        stmt.bindLong(10, entity.getType());
        stmt.bindLong(11, entity.getI());
        stmt.bindLong(12, entity.getStatus());
        stmt.bindLong(13, entity.getProgress());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ACUpgradeEntity entity) {
        // Mirror of the DatabaseStatement overload for the plain Android statement; both must keep
        // identical parameter numbers, e.g. progress at 13 for ordinal 12.
        stmt.clearBindings();
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }
 
        String serialNumber = entity.getSerialNumber();
        if (serialNumber != null) {
            stmt.bindString(2, serialNumber);
        }
        stmt.bindString(3, entity.getWipapSerialNumber());
        stmt.bindLong(4, entity.getIconStatus());
        stmt.bindLong(5, entity.getSoftwareId());
        stmt.bindLong(6, entity.getDeviceTypeId());
 
        String softwareVersion = entity.getSoftwareVersion();
        if (softwareVersion != null) {
            stmt.bindString(7, softwareVersion);
        }
        stmt.bindLong(8, entity.getBuild());
 
        String newVersion = entity.getNewVersion();
        if (newVersion != null) {
            stmt.bindString(9, newVersion);
        }
        stmt.bindLong(10, entity.getType());
        stmt.bindLong(11, entity.getI());
        stmt.bindLong(12, entity.getStatus());
        stmt.bindLong(13, entity.getProgress());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Without a primary key there is no key column to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ACUpgradeEntity readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column; with offset 0 progress comes
        // from column 12, and with offset 2 from column 14. Nullable String columns are checked
        // with isNull, while NOT NULL columns are read directly.
        ACUpgradeEntity entity = new ACUpgradeEntity(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serialNumber
            cursor.getString(offset + 2), // wipapSerialNumber
            cursor.getInt(offset + 3), // iconStatus
            cursor.getInt(offset + 4), // softwareId
            cursor.getInt(offset + 5), // deviceTypeId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // softwareVersion
            cursor.getInt(offset + 7), // build
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // newVersion
            cursor.getInt(offset + 9), // type
            cursor.getInt(offset + 10), // i
            cursor.getInt(offset + 11), // status
            cursor.getInt(offset + 12) // progress
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ACUpgradeEntity entity, int offset) {
        // Refreshes an existing instance with the same mapping as the constructor form, which
        // isEntityUpdateable returning true allows. Columns the table declares NOT NULL, such as
        // wipapSerialNumber, are read without an isNull check.
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSerialNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWipapSerialNumber(cursor.getString(offset + 2));
        entity.setIconStatus(cursor.getInt(offset + 3));
        entity.setSoftwareId(cursor.getInt(offset + 4));
        entity.setDeviceTypeId(cursor.getInt(offset + 5));
        entity.setSoftwareVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBuild(cursor.getInt(offset + 7));
        entity.setNewVersion(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setType(cursor.getInt(offset + 9));
        entity.setI(cursor.getInt(offset + 10));
        entity.setStatus(cursor.getInt(offset + 11));
        entity.setProgress(cursor.getInt(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(ACUpgradeEntity entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ACUpgradeEntity entity) {
        // Entities hold no key, so greenDAO has no key value for them, and hasKey reports false.
        return null;
    }

    @Override
    public boolean hasKey(ACUpgradeEntity entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that readEntity may fill an existing instance rather than
        // only building new ones.
        return true;
    }
    
}
