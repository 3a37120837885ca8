/*
 * greenDAO mapping between ACGatewayEntity objects and the ACGATEWAY_ENTITY table. createTable and
 * dropTable manage the schema, bindValues fills insert and update statements from an entity, and
 * readEntity rebuilds or refills one from a cursor row. The key is the auto-increment _id column,
 * copied into the entity after each insert. Property ordinals, table column order, bind indexes
 * (ordinal + 1) and cursor offsets (offset + ordinal) must all stay in step. The single boolean
 * field is stored as an integer column.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.sdk.bean.ACGatewayEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ACGATEWAY_ENTITY".
*/
public class ACGatewayEntityDao extends AbstractDao<ACGatewayEntity, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "ACGATEWAY_ENTITY";

    /**
     * Properties of entity ACGatewayEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * SerialNo and IPAddr are the properties that queries filter on.
         */
        public final static Property SerialNo = new Property(1, String.class, "serialNo", false, "SERIAL_NO");
        /**
         * boolean.class maps to an INTEGER NOT NULL column that holds 1 or 0.
         */
        public final static Property IsLocal = new Property(2, boolean.class, "isLocal", false, "IS_LOCAL");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property IPAddr = new Property(4, String.class, "IPAddr", false, "IPADDR");
        public final static Property Username = new Property(5, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(6, String.class, "password", false, "PASSWORD");
        public final static Property Jid = new Property(7, String.class, "jid", false, "JID");
    }

    public ACGatewayEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ACGatewayEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left untouched instead of causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order fixes the positions used by both bindValues overloads and both
        // readEntity methods.
        db.execSQL("CREATE TABLE " + constraint + "\"ACGATEWAY_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SERIAL_NO\" TEXT," + // 1: serialNo
                "\"IS_LOCAL\" INTEGER NOT NULL ," + // 2: isLocal
                "\"NAME\" TEXT," + // 3: name
                "\"IPADDR\" TEXT," + // 4: IPAddr
                "\"USERNAME\" TEXT," + // 5: username
                "\"PASSWORD\" TEXT," + // 6: password
                "\"JID\" TEXT);"); // 7: jid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACGATEWAY_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ACGatewayEntity entity) {
        // The reset keeps values from a previously bound entity out of slots whose fields are now
        // null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite assigns the next AUTOINCREMENT value.
            stmt.bindLong(1, id);
        }
 
        String serialNo = entity.getSerialNo();
        if (serialNo != null) {
            stmt.bindString(2, serialNo);
        }
        // The boolean is always bound, as 1 for true and 0 for false, matching the NOT NULL
        // column.
        stmt.bindLong(3, entity.getIsLocal() ? 1L: 0L);
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String IPAddr = entity.getIPAddr();
        if (IPAddr != null) {
            stmt.bindString(5, IPAddr);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(6, username);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(7, password);
        }
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(8, jid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ACGatewayEntity entity) {
        // Must bind exactly as the DatabaseStatement overload above does.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String serialNo = entity.getSerialNo();
        if (serialNo != null) {
            stmt.bindString(2, serialNo);
        }
        stmt.bindLong(3, entity.getIsLocal() ? 1L: 0L);
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String IPAddr = entity.getIPAddr();
        if (IPAddr != null) {
            stmt.bindString(5, IPAddr);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(6, username);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(7, password);
        }
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(8, jid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, starting at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ACGatewayEntity readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order. isLocal is read with getShort, so any
        // non-zero stored value reads as true: 1 gives true and 0 gives false.
        ACGatewayEntity entity = new ACGatewayEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serialNo
            cursor.getShort(offset + 2) != 0, // isLocal
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // IPAddr
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // username
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // password
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // jid
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ACGatewayEntity entity, int offset) {
        // Refills an existing instance field by field, using the same null checks and the same
        // boolean rule as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSerialNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsLocal(cursor.getShort(offset + 2) != 0);
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIPAddr(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUsername(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPassword(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setJid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ACGatewayEntity entity, long rowId) {
        // The inserted row id is stored on the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ACGatewayEntity entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ACGatewayEntity entity) {
        // An entity that was never inserted or loaded has a null id and so reports no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
