/*
 * Maps ParingsEntity objects to rows of the PARINGS_ENTITY SQLite table for greenDAO. It creates
 * and drops the table, binds entity fields into insert and update statements, and rebuilds
 * entities from cursor rows. Column order is fixed across createTable, both bindValues, readEntity
 * and Properties: id, uid, sensor, actuator, sensor_ch, actuator_ch and wipapSerialNumber, at
 * positions 0 to 6.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.sdk.bean.ParingsEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ParingsEntityDao extends AbstractDao<ParingsEntity, Long> {

    public static final String TABLENAME = "PARINGS_ENTITY";

    public ParingsEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ParingsEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the index statements gain IF NOT EXISTS, so
        // running this on an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PARINGS_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT NOT NULL ," + // 1: uid
                "\"SENSOR\" TEXT," + // 2: sensor
                "\"ACTUATOR\" TEXT," + // 3: actuator
                "\"SENSOR_CH\" TEXT," + // 4: sensor_ch
                "\"ACTUATOR_CH\" TEXT," + // 5: actuator_ch
                "\"WIPAP_SERIAL_NUMBER\" TEXT NOT NULL );"); // 6: wipapSerialNumber
        // Only one row may exist for each pair of UID and serial number; inserting a second row
        // with the same pair fails with a constraint error.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_PARINGS_ENTITY_UID_DESC_WIPAP_SERIAL_NUMBER_DESC ON \"PARINGS_ENTITY\" (\"UID\" DESC,\"WIPAP_SERIAL_NUMBER\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PARINGS_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ParingsEntity entity) {
        // A statement can be reused across entities, so bindings are cleared first; a null
        // optional field then stays unbound and is written as NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id unbound, so AUTOINCREMENT assigns it on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind positions are 1-based, so column index n uses position n + 1; uid and
        // wipapSerialNumber are NOT NULL columns and are bound without a null check.
        stmt.bindString(2, entity.getUid());
 
        String sensor = entity.getSensor();
        if (sensor != null) {
            stmt.bindString(3, sensor);
        }
 
        String actuator = entity.getActuator();
        if (actuator != null) {
            stmt.bindString(4, actuator);
        }
 
        String sensor_ch = entity.getSensor_ch();
        if (sensor_ch != null) {
            stmt.bindString(5, sensor_ch);
        }
 
        String actuator_ch = entity.getActuator_ch();
        if (actuator_ch != null) {
            stmt.bindString(6, actuator_ch);
        }
        stmt.bindString(7, entity.getWipapSerialNumber());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ParingsEntity entity) {
        // Same binding as above, for the Android SQLiteStatement type.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getUid());
 
        String sensor = entity.getSensor();
        if (sensor != null) {
            stmt.bindString(3, sensor);
        }
 
        String actuator = entity.getActuator();
        if (actuator != null) {
            stmt.bindString(4, actuator);
        }
 
        String sensor_ch = entity.getSensor_ch();
        if (sensor_ch != null) {
            stmt.bindString(5, sensor_ch);
        }
 
        String actuator_ch = entity.getActuator_ch();
        if (actuator_ch != null) {
            stmt.bindString(6, actuator_ch);
        }
        stmt.bindString(7, entity.getWipapSerialNumber());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, since a joined query may
        // put other columns before them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ParingsEntity readEntity(Cursor cursor, int offset) {
        // The id is tested with isNull because getLong returns 0 for a NULL column, and the
        // nullable text columns use the same test; uid and wipapSerialNumber are read directly.
        ParingsEntity entity = new ParingsEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sensor
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // actuator
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sensor_ch
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // actuator_ch
            cursor.getString(offset + 6) // wipapSerialNumber
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ParingsEntity entity, int offset) {
        // Fills an existing instance in place, in the same column order as the constructor call
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.getString(offset + 1));
        entity.setSensor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setActuator(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSensor_ch(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setActuator_ch(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWipapSerialNumber(cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ParingsEntity entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so SQLite's row id is the key; copying it back lets the
        // entity be updated or deleted afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ParingsEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ParingsEntity entity) {
        // A null id marks an entity that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Properties of entity ParingsEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position that readEntity uses and the last is the SQL
         * column name used in queries; only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Sensor = new Property(2, String.class, "sensor", false, "SENSOR");
        public final static Property Actuator = new Property(3, String.class, "actuator", false, "ACTUATOR");
        public final static Property Sensor_ch = new Property(4, String.class, "sensor_ch", false, "SENSOR_CH");
        public final static Property Actuator_ch = new Property(5, String.class, "actuator_ch", false, "ACTUATOR_CH");
        public final static Property WipapSerialNumber = new Property(6, String.class, "wipapSerialNumber", false, "WIPAP_SERIAL_NUMBER");
    }

}
