/*
 * Maps UpgradeEntity objects to the one-column UPGRADE_ENTITY table for greenDAO's AbstractDao,
 * which calls bindValues to fill statements and readEntity to build objects from cursor rows. The
 * table has no primary key, so the key hooks return null or false. The gateway uuid is nullable
 * TEXT, and duplicates are not prevented by the schema.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.sdk.bean.UpgradeEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "UPGRADE_ENTITY".
*/
public class UpgradeEntityDao extends AbstractDao<UpgradeEntity, Void> {

    public static final String TABLENAME = "UPGRADE_ENTITY";

    /**
     * Properties of entity UpgradeEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only column, at ordinal 0, with no primary-key flag.
         */
        public final static Property Gatewayuuid = new Property(0, String.class, "gatewayuuid", false, "GATEWAYUUID");
    }

    public UpgradeEntityDao(DaoConfig config) {
        super(config);
    }
    
    public UpgradeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A single nullable TEXT column with no PRIMARY KEY or UNIQUE constraint, so the same uuid
        // can be stored in more than one row.
        db.execSQL("CREATE TABLE " + constraint + "\"UPGRADE_ENTITY\" (" + //
                "\"GATEWAYUUID\" TEXT);"); // 0: gatewayuuid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UPGRADE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UpgradeEntity entity) {
        // Clears stale bindings so a null uuid is written as NULL rather than the previous value.
        stmt.clearBindings();
 
        String gatewayuuid = entity.getGatewayuuid();
        if (gatewayuuid != null) {
            stmt.bindString(1, gatewayuuid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UpgradeEntity entity) {
        stmt.clearBindings();
 
        String gatewayuuid = entity.getGatewayuuid();
        if (gatewayuuid != null) {
            stmt.bindString(1, gatewayuuid);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column the key type is Void and nothing is read.
        return null;
    }    

    @Override
    public UpgradeEntity readEntity(Cursor cursor, int offset) {
        // The entity is built from the single column at offset; SQL NULL becomes a null uuid.
        UpgradeEntity entity = new UpgradeEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0) // gatewayuuid
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UpgradeEntity entity, int offset) {
        entity.setGatewayuuid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
     }
    
    /**
     * The insert's row id has no field to go into and is discarded.
     */
    @Override
    protected final Void updateKeyAfterInsert(UpgradeEntity entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(UpgradeEntity entity) {
        return null;
    }

    @Override
    public boolean hasKey(UpgradeEntity entity) {
        // Always false, so no instance is treated as having a key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
