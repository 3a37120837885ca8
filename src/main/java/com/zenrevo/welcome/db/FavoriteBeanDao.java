/*
 * Maps favorite entries to a table with no primary key, for greenDAO's AbstractDao; each entry is
 * a device UUID, a device type and a sub-address. Uniqueness comes only from a unique index on the
 * UUID and sub-address pair, created together with the table, so inserting the same non-null pair
 * twice fails in SQLite. The key type is Void, so the key methods return null or false, and there
 * is no key to load, update or delete by. Rows must be reached through queries on the Properties
 * columns.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.favorite.FavoriteBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "FAVORITE_BEAN".
*/
public class FavoriteBeanDao extends AbstractDao<FavoriteBean, Void> {

    public static final String TABLENAME = "FAVORITE_BEAN";

    /**
     * Properties of entity FavoriteBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property MDevUUID = new Property(0, String.class, "mDevUUID", false, "M_DEV_UUID");
        /**
         * mDevType is a boxed Integer, so a missing type stays null in both the entity and the
         * nullable INTEGER column.
         */
        public final static Property MDevType = new Property(1, Integer.class, "mDevType", false, "M_DEV_TYPE");
        public final static Property MSubAddr = new Property(2, String.class, "mSubAddr", false, "M_SUB_ADDR");
    }

    public FavoriteBeanDao(DaoConfig config) {
        super(config);
    }
    
    public FavoriteBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // None of the three columns is NOT NULL, and SQLite treats NULLs as distinct in a unique
        // index, so two rows with the same UUID and a null sub-address do not collide. The same IF
        // NOT EXISTS prefix is reused for the index, so a rerun with ifNotExists skips both the
        // table and the index.
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITE_BEAN\" (" + //
                "\"M_DEV_UUID\" TEXT," + // 0: mDevUUID
                "\"M_DEV_TYPE\" INTEGER," + // 1: mDevType
                "\"M_SUB_ADDR\" TEXT);"); // 2: mSubAddr
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_FAVORITE_BEAN_M_DEV_UUID_M_SUB_ADDR ON \"FAVORITE_BEAN\"" +
                " (\"M_DEV_UUID\" ASC,\"M_SUB_ADDR\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also drops its unique index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FavoriteBean entity) {
        // Every field here is nullable and skipped when null. Without clearing, a reused statement
        // would carry the previous favorite's values into those slots.
        stmt.clearBindings();
 
        String mDevUUID = entity.getDevUUID();
        if (mDevUUID != null) {
            stmt.bindString(1, mDevUUID);
        }
 
        Integer mDevType = entity.getDevType();
        if (mDevType != null) {
            // The Integer unboxes and widens to a long; a null type is left unbound and stored as
            // NULL.
            stmt.bindLong(2, mDevType);
        }
 
        String mSubAddr = entity.getSubAddr();
        if (mSubAddr != null) {
            stmt.bindString(3, mSubAddr);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FavoriteBean entity) {
        // Same bindings as the DatabaseStatement overload, for a raw SQLiteStatement; keep the two
        // identical.
        stmt.clearBindings();
 
        String mDevUUID = entity.getDevUUID();
        if (mDevUUID != null) {
            stmt.bindString(1, mDevUUID);
        }
 
        Integer mDevType = entity.getDevType();
        if (mDevType != null) {
            stmt.bindLong(2, mDevType);
        }
 
        String mSubAddr = entity.getSubAddr();
        if (mSubAddr != null) {
            stmt.bindString(3, mSubAddr);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so nothing is read and the key is always null.
        return null;
    }    

    @Override
    public FavoriteBean readEntity(Cursor cursor, int offset) {
        // All three columns are nullable, so each is checked with isNull; getInt is boxed to
        // Integer for mDevType.
        FavoriteBean entity = new FavoriteBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // mDevUUID
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // mDevType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // mSubAddr
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FavoriteBean entity, int offset) {
        entity.setDevUUID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDevType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSubAddr(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /**
     * The SQLite row id from the insert is discarded, since the entity has no field to receive it.
     */
    @Override
    protected final Void updateKeyAfterInsert(FavoriteBean entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(FavoriteBean entity) {
        return null;
    }

    @Override
    public boolean hasKey(FavoriteBean entity) {
        // Always false, so an entity is never treated as already stored by key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
