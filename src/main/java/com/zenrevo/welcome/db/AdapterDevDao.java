/*
 * Maps AdapterDev objects to rows of the ADAPTER_DEV table for greenDAO. Properties gives each
 * column a position. createTable and dropTable manage the schema. The two bindValues methods write
 * an entity into 14 statement parameters, and the readEntity pair rebuild it from a cursor. The
 * entity has no primary-key property, so every key method returns null or false, and DEV_UUID
 * carries a unique index instead. A column's position must agree across the property ordinal, the
 * CREATE TABLE list, the bind index (ordinal + 1) and the cursor offset (offset + ordinal).
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.config.AdapterDev;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ADAPTER_DEV".
*/
public class AdapterDevDao extends AbstractDao<AdapterDev, Void> {

    public static final String TABLENAME = "ADAPTER_DEV";

    /**
     * Properties of entity AdapterDev.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * ID is a plain NOT NULL column here, not the primary key, because the fourth argument is
         * false for every property in this table.
         */
        public final static Property Id = new Property(0, long.class, "id", false, "ID");
        public final static Property Address = new Property(1, String.class, "address", false, "ADDRESS");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Screenshot = new Property(4, boolean.class, "screenshot", false, "SCREENSHOT");
        public final static Property Surveillance = new Property(5, boolean.class, "surveillance", false, "SURVEILLANCE");
        public final static Property Conversation = new Property(6, boolean.class, "conversation", false, "CONVERSATION");
        public final static Property Relayincall = new Property(7, boolean.class, "relayincall", false, "RELAYINCALL");
        public final static Property IsFavourite = new Property(8, boolean.class, "isFavourite", false, "IS_FAVOURITE");
        public final static Property Secondunlock = new Property(9, boolean.class, "secondunlock", false, "SECONDUNLOCK");
        public final static Property GatewayUuid = new Property(10, String.class, "gatewayUuid", false, "GATEWAY_UUID");
        /**
         * The column name GETWAY_NAME must match the CREATE TABLE text and any table already on
         * disk. Changing the string here alone would break reads and writes.
         */
        public final static Property GetwayName = new Property(11, String.class, "GetwayName", false, "GETWAY_NAME");
        public final static Property DevUuid = new Property(12, String.class, "devUuid", false, "DEV_UUID");
        public final static Property ImgSrc = new Property(13, int.class, "imgSrc", false, "IMG_SRC");
    }

    public AdapterDevDao(DaoConfig config) {
        super(config);
    }
    
    public AdapterDevDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is used for the table and its index, so a repeated createTable(db, true)
        // succeeds on a database that already has both.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index on DEV_UUID makes a plain insert of a second row with the same device
        // uuid fail. SQLite still allows many rows whose DEV_UUID is NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ADAPTER_DEV\" (" + //
                "\"ID\" INTEGER NOT NULL ," + // 0: id
                "\"ADDRESS\" TEXT," + // 1: address
                "\"NAME\" TEXT," + // 2: name
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"SCREENSHOT\" INTEGER NOT NULL ," + // 4: screenshot
                "\"SURVEILLANCE\" INTEGER NOT NULL ," + // 5: surveillance
                "\"CONVERSATION\" INTEGER NOT NULL ," + // 6: conversation
                "\"RELAYINCALL\" INTEGER NOT NULL ," + // 7: relayincall
                "\"IS_FAVOURITE\" INTEGER NOT NULL ," + // 8: isFavourite
                "\"SECONDUNLOCK\" INTEGER NOT NULL ," + // 9: secondunlock
                "\"GATEWAY_UUID\" TEXT," + // 10: gatewayUuid
                "\"GETWAY_NAME\" TEXT," + // 11: GetwayName
                "\"DEV_UUID\" TEXT," + // 12: devUuid
                "\"IMG_SRC\" INTEGER NOT NULL );"); // 13: imgSrc
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ADAPTER_DEV_DEV_UUID ON \"ADAPTER_DEV\"" +
                " (\"DEV_UUID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, the statement throws when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ADAPTER_DEV\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AdapterDev entity) {
        // Clearing first matters because null strings skip their bind. Without it, a reused
        // statement would keep the previous entity's address, name or uuids.
        stmt.clearBindings();
        // id is a primitive, so it is always bound. An unset id is written as 0 rather than NULL.
        stmt.bindLong(1, entity.getId());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getType());
        // Booleans go into INTEGER NOT NULL columns as 1 or 0. readEntity turns any nonzero value
        // back into true.
        stmt.bindLong(5, entity.getScreenshot() ? 1L: 0L);
        stmt.bindLong(6, entity.getSurveillance() ? 1L: 0L);
        stmt.bindLong(7, entity.getConversation() ? 1L: 0L);
        stmt.bindLong(8, entity.getRelayincall() ? 1L: 0L);
        stmt.bindLong(9, entity.getIsFavourite() ? 1L: 0L);
        stmt.bindLong(10, entity.getSecondunlock() ? 1L: 0L);
 
        String gatewayUuid = entity.getGatewayUuid();
        if (gatewayUuid != null) {
            stmt.bindString(11, gatewayUuid);
        }
 
        String getwayName = entity.getGetwayName();
        if (getwayName != null) {
            stmt.bindString(12, getwayName);
        }
 
        String devUuid = entity.getDevUuid();
        if (devUuid != null) {
            stmt.bindString(13, devUuid);
        }
        stmt.bindLong(14, entity.getImgSrc());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AdapterDev entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getScreenshot() ? 1L: 0L);
        stmt.bindLong(6, entity.getSurveillance() ? 1L: 0L);
        stmt.bindLong(7, entity.getConversation() ? 1L: 0L);
        stmt.bindLong(8, entity.getRelayincall() ? 1L: 0L);
        stmt.bindLong(9, entity.getIsFavourite() ? 1L: 0L);
        stmt.bindLong(10, entity.getSecondunlock() ? 1L: 0L);
 
        String gatewayUuid = entity.getGatewayUuid();
        if (gatewayUuid != null) {
            stmt.bindString(11, gatewayUuid);
        }
 
        String getwayName = entity.getGetwayName();
        if (getwayName != null) {
            stmt.bindString(12, getwayName);
        }
 
        String devUuid = entity.getDevUuid();
        if (devUuid != null) {
            stmt.bindString(13, devUuid);
        }
        stmt.bindLong(14, entity.getImgSrc());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so every row yields a null key.
        return null;
    }    

    @Override
    public AdapterDev readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and fills it through the three-argument readEntity, so the
        // column mapping lives in one method.
        AdapterDev entity = new AdapterDev();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AdapterDev entity, int offset) {
        // offset is where this entity's columns begin in the cursor row. For example, with offset
        // 5, address comes from column 6 and imgSrc from column 18.
        entity.setId(cursor.getLong(offset + 0));
        entity.setAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        // A stored 1 reads as true and 0 as false.
        entity.setScreenshot(cursor.getShort(offset + 4) != 0);
        entity.setSurveillance(cursor.getShort(offset + 5) != 0);
        entity.setConversation(cursor.getShort(offset + 6) != 0);
        entity.setRelayincall(cursor.getShort(offset + 7) != 0);
        entity.setIsFavourite(cursor.getShort(offset + 8) != 0);
        entity.setSecondunlock(cursor.getShort(offset + 9) != 0);
        entity.setGatewayUuid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setGetwayName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDevUuid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setImgSrc(cursor.getInt(offset + 13));
     }
    
    /**
     * The new row id has nowhere to go, so the entity is left unchanged and null is returned.
     */
    @Override
    protected final Void updateKeyAfterInsert(AdapterDev entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(AdapterDev entity) {
        return null;
    }

    @Override
    public boolean hasKey(AdapterDev entity) {
        // Reports false for every entity, matching getKey returning null.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
