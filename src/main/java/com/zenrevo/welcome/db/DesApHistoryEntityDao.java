/*
 * Maps DesApHistoryEntity objects to the DES_AP_HISTORY_ENTITY SQLite table for greenDAO.
 * createTable and dropTable manage the schema, the two bindValues overloads turn an entity into
 * statement parameters, and readKey and the readEntity methods turn cursor rows back into
 * entities. All of them share one column order, from _id at position 0 to WIPAP_SERIAL_NUMBER at
 * position 14, which the Properties ordinals repeat. Statement parameters use that position plus
 * one, and cursor reads use that position plus a caller-supplied offset. A new entity only gets
 * its id after the row is written, through updateKeyAfterInsert.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.sdk.bean.DesApHistoryEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The key type is the nullable Long _id, and a null id lets SQLite assign one on insert.
 */
public class DesApHistoryEntityDao extends AbstractDao<DesApHistoryEntity, Long> {

    /**
     * The SQL strings in createTable and dropTable spell the table name out rather than using this
     * constant, so a rename has to touch all three.
     */
    public static final String TABLENAME = "DES_AP_HISTORY_ENTITY";

    public DesApHistoryEntityDao(DaoConfig config) {
        super(config);
    }

    public DesApHistoryEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * ifNotExists adds IF NOT EXISTS to both the table and the index statement, so with false a
     * second call fails on the existing table. The unique index lets each UID and
     * WIPAP_SERIAL_NUMBER pair appear once: a second plain insert with uid 7 and the same serial
     * number is rejected by SQLite, while an INSERT OR REPLACE replaces the earlier row.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DES_AP_HISTORY_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONTENT\" TEXT," + // 1: content
                "\"CONTENTTYPE\" TEXT," + // 2: contenttype
                "\"CREATETIME\" INTEGER NOT NULL ," + // 3: createtime
                "\"FOLDERID\" INTEGER NOT NULL ," + // 4: folderid
                "\"MSGCATAGORY\" INTEGER NOT NULL ," + // 5: msgcatagory
                "\"MSGDIRECTORY\" INTEGER NOT NULL ," + // 6: msgdirectory
                "\"MSGID\" TEXT," + // 7: msgid
                "\"MSGSTATUS\" INTEGER NOT NULL ," + // 8: msgstatus
                "\"MSGTYPE\" INTEGER NOT NULL ," + // 9: msgtype
                "\"SENDER\" TEXT," + // 10: sender
                "\"SUBJECT\" TEXT," + // 11: subject
                "\"UID\" INTEGER NOT NULL ," + // 12: uid
                "\"UPDATETIME\" INTEGER NOT NULL ," + // 13: updatetime
                "\"WIPAP_SERIAL_NUMBER\" TEXT NOT NULL );"); // 14: wipapSerialNumber
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DES_AP_HISTORY_ENTITY_UID_DESC_WIPAP_SERIAL_NUMBER_DESC" +
                " ON \"DES_AP_HISTORY_ENTITY\"" +
                " (\"UID\" DESC,\"WIPAP_SERIAL_NUMBER\" DESC);");
    }

    /**
     * Only the table is named here, and SQLite drops the table's indexes along with it.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DES_AP_HISTORY_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DesApHistoryEntity entity) {
        // The statement is reused across entities, so bindings are cleared first. Without this, a
        // null field would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound (NULL), which makes SQLite assign a fresh
        // AUTOINCREMENT key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        String contenttype = entity.getContenttype();
        if (contenttype != null) {
            stmt.bindString(3, contenttype);
        }
        // Primitive int fields are bound unconditionally and map to the NOT NULL columns.
        stmt.bindLong(4, entity.getCreatetime());
        stmt.bindLong(5, entity.getFolderid());
        stmt.bindLong(6, entity.getMsgcatagory());
        stmt.bindLong(7, entity.getMsgdirectory());
 
        String msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindString(8, msgid);
        }
        stmt.bindLong(9, entity.getMsgstatus());
        stmt.bindLong(10, entity.getMsgtype());
 
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(11, sender);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(12, subject);
        }
        stmt.bindLong(13, entity.getUid());
        stmt.bindLong(14, entity.getUpdatetime());
        // There is no null check here: the column is NOT NULL and Android's bindString rejects
        // null, so the entity must carry a serial number before any insert or update.
        stmt.bindString(15, entity.getWipapSerialNumber());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DesApHistoryEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        String contenttype = entity.getContenttype();
        if (contenttype != null) {
            stmt.bindString(3, contenttype);
        }
        stmt.bindLong(4, entity.getCreatetime());
        stmt.bindLong(5, entity.getFolderid());
        stmt.bindLong(6, entity.getMsgcatagory());
        stmt.bindLong(7, entity.getMsgdirectory());
 
        String msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindString(8, msgid);
        }
        stmt.bindLong(9, entity.getMsgstatus());
        stmt.bindLong(10, entity.getMsgtype());
 
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(11, sender);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(12, subject);
        }
        stmt.bindLong(13, entity.getUid());
        stmt.bindLong(14, entity.getUpdatetime());
        stmt.bindString(15, entity.getWipapSerialNumber());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0, and a NULL _id comes back as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DesApHistoryEntity readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its schema position. For example, with offset 0,
        // subject is read from column 11, though bindValues binds it as parameter 12. createtime
        // and updatetime are read with getInt, so only values in the 32-bit int range round-trip
        // intact.
        DesApHistoryEntity entity = new DesApHistoryEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contenttype
            cursor.getInt(offset + 3), // createtime
            cursor.getInt(offset + 4), // folderid
            cursor.getInt(offset + 5), // msgcatagory
            cursor.getInt(offset + 6), // msgdirectory
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // msgid
            cursor.getInt(offset + 8), // msgstatus
            cursor.getInt(offset + 9), // msgtype
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // sender
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // subject
            cursor.getInt(offset + 12), // uid
            cursor.getInt(offset + 13), // updatetime
            cursor.getString(offset + 14) // wipapSerialNumber
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DesApHistoryEntity entity, int offset) {
        // Refills an existing entity in place with the same column mapping as the
        // constructor-based readEntity, and both must change together with bindValues.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContenttype(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatetime(cursor.getInt(offset + 3));
        entity.setFolderid(cursor.getInt(offset + 4));
        entity.setMsgcatagory(cursor.getInt(offset + 5));
        entity.setMsgdirectory(cursor.getInt(offset + 6));
        entity.setMsgid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMsgstatus(cursor.getInt(offset + 8));
        entity.setMsgtype(cursor.getInt(offset + 9));
        entity.setSender(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSubject(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUid(cursor.getInt(offset + 12));
        entity.setUpdatetime(cursor.getInt(offset + 13));
        entity.setWipapSerialNumber(cursor.getString(offset + 14));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DesApHistoryEntity entity, long rowId) {
        // Because _id is declared INTEGER PRIMARY KEY, the SQLite rowId returned by the insert is
        // the _id value. Storing it lets later update and delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DesApHistoryEntity entity) {
        // This is null-safe, unlike hasKey, which dereferences entity directly.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DesApHistoryEntity entity) {
        // An entity whose id is still null counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update() on these entities.
        return true;
    }
    
    /** Properties of entity DesApHistoryEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position used by bindValues and readEntity, and Id is
         * the only property flagged as primary key. The last argument is the SQL column name used
         * in QueryBuilder conditions such as Properties.Uid.eq(7).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property Contenttype = new Property(2, String.class, "contenttype", false, "CONTENTTYPE");
        public final static Property Createtime = new Property(3, int.class, "createtime", false, "CREATETIME");
        public final static Property Folderid = new Property(4, int.class, "folderid", false, "FOLDERID");
        public final static Property Msgcatagory = new Property(5, int.class, "msgcatagory", false, "MSGCATAGORY");
        public final static Property Msgdirectory = new Property(6, int.class, "msgdirectory", false, "MSGDIRECTORY");
        public final static Property Msgid = new Property(7, String.class, "msgid", false, "MSGID");
        public final static Property Msgstatus = new Property(8, int.class, "msgstatus", false, "MSGSTATUS");
        public final static Property Msgtype = new Property(9, int.class, "msgtype", false, "MSGTYPE");
        public final static Property Sender = new Property(10, String.class, "sender", false, "SENDER");
        public final static Property Subject = new Property(11, String.class, "subject", false, "SUBJECT");
        /**
         * Together with WipapSerialNumber, this column forms the unique index created in
         * createTable.
         */
        public final static Property Uid = new Property(12, int.class, "uid", false, "UID");
        public final static Property Updatetime = new Property(13, int.class, "updatetime", false, "UPDATETIME");
        public final static Property WipapSerialNumber = new Property(14, String.class, "wipapSerialNumber", false, "WIPAP_SERIAL_NUMBER");
    }

}
