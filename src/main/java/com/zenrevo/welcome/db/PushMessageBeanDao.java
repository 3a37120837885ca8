/*
 * Maps PushMessageBean objects to the three-column PUSH_MESSAGE_BEAN table for greenDAO's
 * AbstractDao. AbstractDao calls bindValues to fill insert and update statements and readEntity to
 * build objects from cursor rows. The table declares no primary key, so each key hook returns null
 * or false, and rows can be told apart only by their contents. All three columns are nullable
 * TEXT: a null field is stored as SQL NULL and read back as null.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenrevo.welcome.cctv.bean.PushMessageBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "PUSH_MESSAGE_BEAN".
*/
public class PushMessageBeanDao extends AbstractDao<PushMessageBean, Void> {

    public static final String TABLENAME = "PUSH_MESSAGE_BEAN";

    /**
     * Properties of entity PushMessageBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * No property is flagged as primary key. The ordinals match the column order in
         * createTable and the cursor offsets used in readEntity.
         */
        public final static Property MessageId = new Property(0, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
    }

    public PushMessageBeanDao(DaoConfig config) {
        super(config);
    }
    
    public PushMessageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes the call a no-op when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No PRIMARY KEY or UNIQUE constraint is declared, so the same MESSAGE_ID can be stored in
        // several rows.
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_MESSAGE_BEAN\" (" + //
                "\"MESSAGE_ID\" TEXT," + // 0: messageId
                "\"TITLE\" TEXT," + // 1: title
                "\"CONTENT\" TEXT);"); // 2: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_MESSAGE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PushMessageBean entity) {
        // Clears earlier bindings so that a null field is written as NULL rather than the previous
        // entity's value at that index.
        stmt.clearBindings();
 
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(1, messageId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PushMessageBean entity) {
        // Must bind the same 1-based indexes as the DatabaseStatement variant above.
        stmt.clearBindings();
 
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(1, messageId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, and the key type is Void.
        return null;
    }    

    @Override
    public PushMessageBean readEntity(Cursor cursor, int offset) {
        // Builds the bean from columns offset, offset + 1 and offset + 2, turning SQL NULL into
        // null.
        PushMessageBean entity = new PushMessageBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // messageId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // content
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PushMessageBean entity, int offset) {
        // Overwrites all three fields of an existing instance in the same column order.
        entity.setMessageId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /**
     * The row id from the insert has no entity field to go into, so it is discarded.
     */
    @Override
    protected final Void updateKeyAfterInsert(PushMessageBean entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(PushMessageBean entity) {
        return null;
    }

    @Override
    public boolean hasKey(PushMessageBean entity) {
        // Always false, so every instance counts as having no key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
