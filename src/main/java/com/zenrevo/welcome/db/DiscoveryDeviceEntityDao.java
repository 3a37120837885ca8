/*
 * Maps discovered-device records to rows of one SQLite table for greenDAO's AbstractDao, keyed by
 * the device's serial number. The Properties constants give each field's column position and name.
 * createTable lays out the same column order, bindValues writes an entity into a prepared
 * statement in that order, and both readEntity overloads and readKey read it back from a cursor at
 * a given offset. The key is the serial number the entity already carries rather than a generated
 * row id, so updateKeyAfterInsert and getKey just return it, and an entity must have a serial
 * number before it is saved.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DISCOVERY_DEVICE_ENTITY".
*/
public class DiscoveryDeviceEntityDao extends AbstractDao<DiscoveryDeviceEntity, String> {

    /**
     * Must match the quoted table name written out in createTable and dropTable.
     */
    public static final String TABLENAME = "DISCOVERY_DEVICE_ENTITY";

    /**
     * Properties of entity DiscoveryDeviceEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal here is the cursor column relative to offset, while bindValues uses ordinal
         * plus one because SQLite bind parameters start at 1. Reordering these means changing
         * createTable, bindValues and readEntity together.
         */
        public final static Property Uuid = new Property(0, String.class, "uuid", false, "UUID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * The fourth constructor argument, true, marks serialno as the primary key, matching TEXT
         * PRIMARY KEY NOT NULL in createTable.
         */
        public final static Property Serialno = new Property(2, String.class, "serialno", true, "SERIALNO");
        public final static Property Softver = new Property(3, String.class, "softver", false, "SOFTVER");
        public final static Property DeviceTypeId = new Property(4, int.class, "deviceTypeId", false, "DEVICE_TYPE_ID");
        public final static Property Jid = new Property(5, String.class, "jid", false, "JID");
        /**
         * isPair is an int stored as INTEGER NOT NULL. Unlike isAvailable, it is not limited to 1
         * or 0.
         */
        public final static Property IsPair = new Property(6, int.class, "isPair", false, "IS_PAIR");
        public final static Property LocalAccount = new Property(7, String.class, "localAccount", false, "LOCAL_ACCOUNT");
        /**
         * localAccount and accessToken are optional text; a null value is left unbound and stored
         * as NULL.
         */
        public final static Property AccessToken = new Property(8, String.class, "accessToken", false, "ACCESS_TOKEN");
        public final static Property IsAvailable = new Property(9, boolean.class, "isAvailable", false, "IS_AVAILABLE");
    }

    /**
     * This class keeps no session reference of its own, so both constructors only differ in what
     * they pass to the superclass.
     */
    public DiscoveryDeviceEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DiscoveryDeviceEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must line up with the Properties ordinals, the bind indices and the
        // cursor offsets. The primitive fields deviceTypeId, isPair and isAvailable are NOT NULL
        // because they always carry a value.
        db.execSQL("CREATE TABLE " + constraint + "\"DISCOVERY_DEVICE_ENTITY\" (" + //
                "\"UUID\" TEXT," + // 0: uuid
                "\"NAME\" TEXT," + // 1: name
                "\"SERIALNO\" TEXT PRIMARY KEY NOT NULL ," + // 2: serialno
                "\"SOFTVER\" TEXT," + // 3: softver
                "\"DEVICE_TYPE_ID\" INTEGER NOT NULL ," + // 4: deviceTypeId
                "\"JID\" TEXT," + // 5: jid
                "\"IS_PAIR\" INTEGER NOT NULL ," + // 6: isPair
                "\"LOCAL_ACCOUNT\" TEXT," + // 7: localAccount
                "\"ACCESS_TOKEN\" TEXT," + // 8: accessToken
                "\"IS_AVAILABLE\" INTEGER NOT NULL );"); // 9: isAvailable
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DISCOVERY_DEVICE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DiscoveryDeviceEntity entity) {
        // The statement is reused across entities and nullable fields are bound only when
        // non-null. Clearing first makes a skipped field go in as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // Bound without a null check because SERIALNO is the NOT NULL primary key; the entity must
        // have a serial number before insert or update.
        stmt.bindString(3, entity.getSerialno());
 
        String softver = entity.getSoftver();
        if (softver != null) {
            stmt.bindString(4, softver);
        }
        // The int widens to a long, and a primitive needs no null check.
        stmt.bindLong(5, entity.getDeviceTypeId());
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(6, jid);
        }
        stmt.bindLong(7, entity.getIsPair());
 
        String localAccount = entity.getLocalAccount();
        if (localAccount != null) {
            stmt.bindString(8, localAccount);
        }
 
        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(9, accessToken);
        }
        // Booleans are stored as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(10, entity.getIsAvailable() ? 1L: 0L);
    }

    /**
     * Writes the same bindings as the DatabaseStatement overload, for a raw Android
     * SQLiteStatement. Keep both identical so either path writes the same columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DiscoveryDeviceEntity entity) {
        stmt.clearBindings();
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindString(3, entity.getSerialno());
 
        String softver = entity.getSoftver();
        if (softver != null) {
            stmt.bindString(4, softver);
        }
        stmt.bindLong(5, entity.getDeviceTypeId());
 
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(6, jid);
        }
        stmt.bindLong(7, entity.getIsPair());
 
        String localAccount = entity.getLocalAccount();
        if (localAccount != null) {
            stmt.bindString(8, localAccount);
        }
 
        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(9, accessToken);
        }
        stmt.bindLong(10, entity.getIsAvailable() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The serial number sits at column offset + 2. With offset 0 that is column 2; with offset
        // 4, where these columns follow four others in a joined cursor, it is column 6. It is read
        // without a null check because the key column is NOT NULL.
        return cursor.getString(offset + 2);
    }    

    @Override
    public DiscoveryDeviceEntity readEntity(Cursor cursor, int offset) {
        // Nullable text columns go through isNull so SQL NULL becomes Java null, while NOT NULL
        // columns are read directly. isAvailable is read as a short, and any nonzero value gives
        // true.
        DiscoveryDeviceEntity entity = new DiscoveryDeviceEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uuid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // serialno
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // softver
            cursor.getInt(offset + 4), // deviceTypeId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // jid
            cursor.getInt(offset + 6), // isPair
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // localAccount
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // accessToken
            cursor.getShort(offset + 9) != 0 // isAvailable
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DiscoveryDeviceEntity entity, int offset) {
        // Refreshes an existing object in place, using the same column layout as the constructor
        // path, so the two readEntity overloads must stay in step.
        entity.setUuid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSerialno(cursor.getString(offset + 2));
        entity.setSoftver(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDeviceTypeId(cursor.getInt(offset + 4));
        entity.setJid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsPair(cursor.getInt(offset + 6));
        entity.setLocalAccount(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAccessToken(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsAvailable(cursor.getShort(offset + 9) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(DiscoveryDeviceEntity entity, long rowId) {
        // The SQLite row id from the insert is ignored; the key stays whatever serial number the
        // entity already holds.
        return entity.getSerialno();
    }
    
    @Override
    public String getKey(DiscoveryDeviceEntity entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getSerialno();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DiscoveryDeviceEntity entity) {
        // True only when a serial number is set; an entity with a null serial number counts as
        // having no key.
        return entity.getSerialno() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets loaded entity objects be refreshed in place through the
        // three-argument readEntity.
        return true;
    }
    
}
