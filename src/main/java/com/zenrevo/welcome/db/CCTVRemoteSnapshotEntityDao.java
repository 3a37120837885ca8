/*
 * Maps CCTVRemoteSnapshotEntity objects to the CCTVREMOTE_SNAPSHOT_ENTITY table for greenDAO.
 * bindValues writes id, uri, serial number, channel and timestamp into slots 1 to 5, and
 * readEntity reads them back from offset+0 to offset+4, in the ordinal order of Properties. Only
 * the timestamp column is required; every text column may hold NULL, and unlike the device table
 * no index is declared.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.cctv.bean.CCTVRemoteSnapshotEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CCTVRemoteSnapshotEntityDao extends AbstractDao<CCTVRemoteSnapshotEntity, Long> {

    /**
     * Table name for the base class; the SQL below repeats it literally.
     */
    public static final String TABLENAME = "CCTVREMOTE_SNAPSHOT_ENTITY";

    /**
     * Properties of entity CCTVRemoteSnapshotEntity.<br>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uri = new Property(1, String.class, "uri", false, "URI");
        public final static Property Serialno = new Property(2, String.class, "serialno", false, "SERIALNO");
        public final static Property Channel = new Property(3, String.class, "channel", false, "CHANNEL");
        /**
         * A primitive long, matching the NOT NULL TIMESTAMP column; the device DAO helper's range
         * and paging queries compare and sort on this column.
         */
        public final static Property Timestamp = new Property(4, long.class, "timestamp", false, "TIMESTAMP");
    }


    public CCTVRemoteSnapshotEntityDao(DaoConfig config) {
        super(config);
    }

    public CCTVRemoteSnapshotEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The serial number is plain text with no foreign key, so removing a device row leaves its
        // snapshots in this table.
        db.execSQL("CREATE TABLE " + constraint + "\"CCTVREMOTE_SNAPSHOT_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URI\" TEXT," + // 1: uri
                "\"SERIALNO\" TEXT," + // 2: serialno
                "\"CHANNEL\" TEXT," + // 3: channel
                "\"TIMESTAMP\" INTEGER NOT NULL );"); // 4: timestamp
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CCTVREMOTE_SNAPSHOT_ENTITY\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CCTVRemoteSnapshotEntity entity) {
        // Clearing matters because uri, serialno and channel are skipped when null and must not
        // inherit values bound for the previous entity.
        stmt.clearBindings();

        // A null id leaves slot 1 unbound, so AUTOINCREMENT picks the id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(2, uri);
        }

        String serialno = entity.getSerialno();
        if (serialno != null) {
            stmt.bindString(3, serialno);
        }

        String channel = entity.getChannel();
        if (channel != null) {
            stmt.bindString(4, channel);
        }
        // Always bound, because the value is a primitive long and the column is NOT NULL.
        stmt.bindLong(5, entity.getTimestamp());
    }

    /**
     * Mirrors the overload above for the Android SQLiteStatement; the two must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CCTVRemoteSnapshotEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(2, uri);
        }

        String serialno = entity.getSerialno();
        if (serialno != null) {
            stmt.bindString(3, serialno);
        }

        String channel = entity.getChannel();
        if (channel != null) {
            stmt.bindString(4, channel);
        }
        stmt.bindLong(5, entity.getTimestamp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this table's columns, shifted by offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public CCTVRemoteSnapshotEntity readEntity(Cursor cursor, int offset) {
        // The text columns are null-checked; the timestamp is read directly because its column is
        // NOT NULL.
        CCTVRemoteSnapshotEntity entity = new CCTVRemoteSnapshotEntity(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uri
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // serialno
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // channel
                cursor.getLong(offset + 4) // timestamp
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, CCTVRemoteSnapshotEntity entity, int offset) {
        // Reuses an existing instance, with the same mapping as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUri(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSerialno(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChannel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimestamp(cursor.getLong(offset + 4));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(CCTVRemoteSnapshotEntity entity, long rowId) {
        // Stores the generated row id on the entity so it can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(CCTVRemoteSnapshotEntity entity) {
        // Returns null for a null entity, whereas hasKey below needs a non-null one.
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
    public boolean hasKey(CCTVRemoteSnapshotEntity entity) {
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
