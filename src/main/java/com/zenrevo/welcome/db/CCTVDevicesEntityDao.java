/*
 * Maps CCTVDevicesEntity objects to rows of the CCTVDEVICES_ENTITY SQLite table for greenDAO,
 * keyed by the text dev_id rather than a numeric row id. createTable and dropTable manage the
 * schema, bindValues writes an entity into a prepared statement, and readKey and the readEntity
 * pair rebuild it from a cursor row. All of these share one column order, addr at position 0
 * through password at 9, which the Properties ordinals, the CREATE TABLE list, the bind indices
 * (position plus one) and the cursor offsets must keep in step.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CCTVDEVICES_ENTITY".
*/
public class CCTVDevicesEntityDao extends AbstractDao<CCTVDevicesEntity, String> {

    /**
     * Must match the quoted table name written out separately in createTable and dropTable.
     */
    public static final String TABLENAME = "CCTVDEVICES_ENTITY";

    /**
     * Properties of entity CCTVDevicesEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal is also the column's place in createTable and its cursor offset, so
         * reordering here alone breaks reads.
         */
        public final static Property Addr = new Property(0, String.class, "addr", false, "ADDR");
        public final static Property Port = new Property(1, int.class, "port", false, "PORT");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Fw = new Property(3, String.class, "fw", false, "FW");
        /**
         * Only Dev_id has the primary-key flag, matching DEV_ID TEXT PRIMARY KEY and this DAO's
         * String key type.
         */
        public final static Property Dev_id = new Property(4, String.class, "dev_id", true, "DEV_ID");
        public final static Property Is_activ = new Property(5, int.class, "is_activ", false, "IS_ACTIV");
        public final static Property IsPair = new Property(6, int.class, "isPair", false, "IS_PAIR");
        public final static Property DisplayName = new Property(7, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Username = new Property(8, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(9, String.class, "password", false, "PASSWORD");
    }

    public CCTVDevicesEntityDao(DaoConfig config) {
        super(config);
    }
    
    public CCTVDevicesEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With false the plain CREATE TABLE fails if the table already exists; true makes that
        // case do nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // port, type, is_activ and isPair are NOT NULL because their Java fields are primitives,
        // while every text column except DEV_ID accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CCTVDEVICES_ENTITY\" (" + //
                "\"ADDR\" TEXT," + // 0: addr
                "\"PORT\" INTEGER NOT NULL ," + // 1: port
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"FW\" TEXT," + // 3: fw
                "\"DEV_ID\" TEXT PRIMARY KEY NOT NULL ," + // 4: dev_id
                "\"IS_ACTIV\" INTEGER NOT NULL ," + // 5: is_activ
                "\"IS_PAIR\" INTEGER NOT NULL ," + // 6: isPair
                "\"DISPLAY_NAME\" TEXT," + // 7: displayName
                "\"USERNAME\" TEXT," + // 8: username
                "\"PASSWORD\" TEXT);"); // 9: password
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CCTVDEVICES_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CCTVDevicesEntity entity) {
        // The statement is reused between entities, so earlier values are cleared first; a null
        // text field is then left unbound and stored as NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        String addr = entity.getAddr();
        if (addr != null) {
            stmt.bindString(1, addr);
        }
        stmt.bindLong(2, entity.getPort());
        stmt.bindLong(3, entity.getType());
 
        String fw = entity.getFw();
        if (fw != null) {
            stmt.bindString(4, fw);
        }
        // dev_id is bound without a null check because it is the NOT NULL primary key, so an
        // entity must carry one before it is written.
        stmt.bindString(5, entity.getDev_id());
        stmt.bindLong(6, entity.getIs_activ());
        stmt.bindLong(7, entity.getIsPair());
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(8, displayName);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(9, username);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(10, password);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CCTVDevicesEntity entity) {
        // Same bindings as the DatabaseStatement overload above, for a raw Android
        // SQLiteStatement; change both together.
        stmt.clearBindings();
 
        String addr = entity.getAddr();
        if (addr != null) {
            stmt.bindString(1, addr);
        }
        stmt.bindLong(2, entity.getPort());
        stmt.bindLong(3, entity.getType());
 
        String fw = entity.getFw();
        if (fw != null) {
            stmt.bindString(4, fw);
        }
        stmt.bindString(5, entity.getDev_id());
        stmt.bindLong(6, entity.getIs_activ());
        stmt.bindLong(7, entity.getIsPair());
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(8, displayName);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(9, username);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(10, password);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // DEV_ID sits at position 4, so with offset 0 the key comes from cursor column 4; a
        // non-zero offset shifts every column, as when this entity's columns follow another's in
        // one cursor.
        return cursor.getString(offset + 4);
    }    

    @Override
    public CCTVDevicesEntity readEntity(Cursor cursor, int offset) {
        // Nullable text columns are checked with isNull first, while the int columns are read
        // directly since the schema declares them NOT NULL.
        CCTVDevicesEntity entity = new CCTVDevicesEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // addr
            cursor.getInt(offset + 1), // port
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fw
            cursor.getString(offset + 4), // dev_id
            cursor.getInt(offset + 5), // is_activ
            cursor.getInt(offset + 6), // isPair
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // displayName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // username
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // password
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CCTVDevicesEntity entity, int offset) {
        // Overwrites every field of an existing entity from the row, using the same offsets as the
        // constructor call above, so a cached instance is refreshed in place.
        entity.setAddr(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPort(cursor.getInt(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setFw(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDev_id(cursor.getString(offset + 4));
        entity.setIs_activ(cursor.getInt(offset + 5));
        entity.setIsPair(cursor.getInt(offset + 6));
        entity.setDisplayName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUsername(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPassword(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    @Override
    protected final String updateKeyAfterInsert(CCTVDevicesEntity entity, long rowId) {
        // The key is the dev_id already on the entity, so the SQLite rowId from the insert is
        // ignored and the entity is left unchanged.
        return entity.getDev_id();
    }
    
    @Override
    public String getKey(CCTVDevicesEntity entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getDev_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CCTVDevicesEntity entity) {
        // Unlike getKey, this needs a non-null entity; AbstractDao.save updates when this is true
        // and inserts otherwise.
        return entity.getDev_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
