/*
 * Maps ACOneTimeUserEntity objects to rows of a six-column SQLite table that has no primary key,
 * on top of greenDAO's AbstractDao. The static createTable and dropTable manage the schema. The
 * bindValues pair writes an entity's fields into an insert statement, and the readEntity pair
 * rebuilds or refreshes an entity from a cursor row. Column order is the contract they all share:
 * Properties ordinal n is cursor column offset+n and statement parameter n+1, so moving or adding
 * a field means changing the table SQL, both bindValues and both readEntity together.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.sdk.bean.ACOneTimeUserEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/* DAO for table "ACONE_TIME_USER_ENTITY". */
public class ACOneTimeUserEntityDao extends AbstractDao<ACOneTimeUserEntity, Void> {

    public static final String TABLENAME = "ACONE_TIME_USER_ENTITY";

    /** Properties of entity ACOneTimeUserEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 follow the column order of createTable; the false argument marks none of
         * these as the primary key, which is why this DAO's key type is Void.
         */
        public final static Property SerialNumber = new Property(0, String.class, "serialNumber", false, "SERIAL_NUMBER");
        public final static Property IsFavorite = new Property(1, Boolean.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property UserFrom = new Property(3, String.class, "userFrom", false, "USER_FROM");
        public final static Property UserTo = new Property(4, String.class, "userTo", false, "USER_TO");
        public final static Property UserCode = new Property(5, String.class, "userCode", false, "USER_CODE");
    }


    public ACOneTimeUserEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ACOneTimeUserEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the prefix turns the statement into a no-op on an existing table;
        // with false an existing table makes execSQL fail. SERIAL_NUMBER is UNIQUE but nullable,
        // and SQLite treats NULLs as distinct, so many rows may lack a serial number while two
        // equal non-null values collide.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ACONE_TIME_USER_ENTITY\" (" +
                "\"SERIAL_NUMBER\" TEXT UNIQUE ," + // 0: serialNumber
                "\"IS_FAVORITE\" INTEGER," + // 1: isFavorite
                "\"USER_NAME\" TEXT," + // 2: userName
                "\"USER_FROM\" TEXT," + // 3: userFrom
                "\"USER_TO\" TEXT," + // 4: userTo
                "\"USER_CODE\" TEXT);"); // 5: userCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACONE_TIME_USER_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ACOneTimeUserEntity entity) {
        // Statements are reused between rows, so old values are cleared first; a null field is
        // then skipped and its parameter stays NULL rather than keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        String serialNumber = entity.getSerialNumber();
        if (serialNumber != null) {
            stmt.bindString(1, serialNumber);
        }
 
        Boolean isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            // A Boolean is stored as INTEGER 1 or 0, and null leaves the column NULL, giving three
            // states that readEntity maps back.
            stmt.bindLong(2, isFavorite ? 1L: 0L);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
 
        String userFrom = entity.getUserFrom();
        if (userFrom != null) {
            stmt.bindString(4, userFrom);
        }
 
        String userTo = entity.getUserTo();
        if (userTo != null) {
            stmt.bindString(5, userTo);
        }
 
        String userCode = entity.getUserCode();
        if (userCode != null) {
            stmt.bindString(6, userCode);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ACOneTimeUserEntity entity) {
        // Same bindings as the DatabaseStatement overload, for the plain Android statement type;
        // the two must be edited together.
        stmt.clearBindings();
 
        String serialNumber = entity.getSerialNumber();
        if (serialNumber != null) {
            stmt.bindString(1, serialNumber);
        }
 
        Boolean isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            stmt.bindLong(2, isFavorite ? 1L: 0L);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
 
        String userFrom = entity.getUserFrom();
        if (userFrom != null) {
            stmt.bindString(4, userFrom);
        }
 
        String userTo = entity.getUserTo();
        if (userTo != null) {
            stmt.bindString(5, userTo);
        }
 
        String userCode = entity.getUserCode();
        if (userCode != null) {
            stmt.bindString(6, userCode);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no primary key, so there is no key column to read at offset.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ACOneTimeUserEntity readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the entity can be read from
        // a wider result; with offset 3, userCode comes from column 8. IS_FAVORITE is read as a
        // short, and any non-zero value gives true.
        ACOneTimeUserEntity entity = new ACOneTimeUserEntity(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // serialNumber
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // isFavorite
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userFrom
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userTo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // userCode
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ACOneTimeUserEntity entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping as the constructor
        // form, which isEntityUpdateable returning true allows.
        entity.setSerialNumber(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIsFavorite(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserFrom(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserTo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(ACOneTimeUserEntity entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ACOneTimeUserEntity entity) {
        // Entities carry no key, so greenDAO has no key value to identify a row by; hasKey below
        // agrees by returning false.
        return null;
    }

    @Override
    public boolean hasKey(ACOneTimeUserEntity entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
