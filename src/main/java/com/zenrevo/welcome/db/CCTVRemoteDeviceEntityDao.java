/*
 * Maps CCTVRemoteDeviceEntity objects to rows of the CCTVREMOTE_DEVICE_ENTITY table for greenDAO's
 * AbstractDao, which calls these hooks during inserts, updates, loads and queries. The column
 * order is fixed by the Properties ordinals. bindValues writes fields into statement slots 1 to 9,
 * and readEntity reads them back from cursor positions offset+0 to offset+8, so both must follow
 * the same order as createTable. The primary key is the SQLite row id, copied back onto the entity
 * after each insert.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CCTVRemoteDeviceEntityDao extends AbstractDao<CCTVRemoteDeviceEntity, Long> {

    /**
     * Table name for the base class; the SQL statements below repeat it literally, so both must
     * change together.
     */
    public static final String TABLENAME = "CCTVREMOTE_DEVICE_ENTITY";

    /**
     * Properties of entity CCTVRemoteDeviceEntity.<br>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the column position, the Java type, the field name, whether it is
         * the primary key, and the SQL column name; the position is also the cursor offset used in
         * readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Devices_uuid = new Property(1, String.class, "Devices_uuid", false, "DEVICES_UUID");
        public final static Property Jid = new Property(2, String.class, "jid", false, "JID");
        /**
         * The unique index is built on this column, and the device DAO helper uses it to find the
         * matching channel and stream rows.
         */
        public final static Property Serialno = new Property(3, String.class, "serialno", false, "SERIALNO");
        public final static Property Softver = new Property(4, String.class, "softver", false, "SOFTVER");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property User = new Property(6, String.class, "user", false, "USER");
        public final static Property Pass = new Property(7, String.class, "pass", false, "PASS");
        public final static Property Ca = new Property(8, String.class, "ca", false, "CA");
    }


    public CCTVRemoteDeviceEntityDao(DaoConfig config) {
        super(config);
    }

    public CCTVRemoteDeviceEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, both the table and index statements do nothing when the objects
        // already exist, so calling this on an existing database does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DEVICES_UUID, JID and SERIALNO are NOT NULL. The unique index on SERIALNO is what makes
        // insert-or-replace swap out a stored row that has the same serial number.
        db.execSQL("CREATE TABLE " + constraint + "\"CCTVREMOTE_DEVICE_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICES_UUID\" TEXT NOT NULL ," + // 1: Devices_uuid
                "\"JID\" TEXT NOT NULL ," + // 2: jid
                "\"SERIALNO\" TEXT NOT NULL ," + // 3: serialno
                "\"SOFTVER\" TEXT," + // 4: softver
                "\"NAME\" TEXT," + // 5: name
                "\"USER\" TEXT," + // 6: user
                "\"PASS\" TEXT," + // 7: pass
                "\"CA\" TEXT);"); // 8: ca
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CCTVREMOTE_DEVICE_ENTITY_SERIALNO" +
                " ON \"CCTVREMOTE_DEVICE_ENTITY\" (\"SERIALNO\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, dropping a table that is absent raises no error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CCTVREMOTE_DEVICE_ENTITY\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CCTVRemoteDeviceEntity entity) {
        // Clearing first matters because the nullable fields below are bound only when non-null;
        // an unbound slot then reads as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        // A null id leaves slot 1 NULL, so AUTOINCREMENT assigns the next row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // These three are bound without a null check to match their NOT NULL columns; binding a
        // null string here fails before the statement runs.
        stmt.bindString(2, entity.getDevices_uuid());
        stmt.bindString(3, entity.getJid());
        stmt.bindString(4, entity.getSerialno());

        String softver = entity.getSoftver();
        if (softver != null) {
            stmt.bindString(5, softver);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(7, user);
        }

        String pass = entity.getPass();
        if (pass != null) {
            stmt.bindString(8, pass);
        }

        String ca = entity.getCa();
        if (ca != null) {
            stmt.bindString(9, ca);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but on the raw Android statement; the two
     * must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CCTVRemoteDeviceEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getDevices_uuid());
        stmt.bindString(3, entity.getJid());
        stmt.bindString(4, entity.getSerialno());

        String softver = entity.getSoftver();
        if (softver != null) {
            stmt.bindString(5, softver);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(7, user);
        }

        String pass = entity.getPass();
        if (pass != null) {
            stmt.bindString(8, pass);
        }

        String ca = entity.getCa();
        if (ca != null) {
            stmt.bindString(9, ca);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is this table's first column; offset shifts every read when this table's columns
        // do not start at cursor position 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public CCTVRemoteDeviceEntity readEntity(Cursor cursor, int offset) {
        // Required columns are read directly, while nullable ones go through isNull so that an SQL
        // NULL becomes a Java null.
        CCTVRemoteDeviceEntity entity = new CCTVRemoteDeviceEntity(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // Devices_uuid
                cursor.getString(offset + 2), // jid
                cursor.getString(offset + 3), // serialno
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // softver
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // user
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // pass
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // ca
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, CCTVRemoteDeviceEntity entity, int offset) {
        // Refills an existing instance in place, using the same column mapping as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevices_uuid(cursor.getString(offset + 1));
        entity.setJid(cursor.getString(offset + 2));
        entity.setSerialno(cursor.getString(offset + 3));
        entity.setSoftver(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUser(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPass(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCa(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(CCTVRemoteDeviceEntity entity, long rowId) {
        // Copies the row id that SQLite assigned back onto the entity, so later update and delete
        // calls can find the row by key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(CCTVRemoteDeviceEntity entity) {
        // getKey accepts a null entity and returns null, but hasKey below dereferences its
        // argument directly.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(CCTVRemoteDeviceEntity entity) {
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
