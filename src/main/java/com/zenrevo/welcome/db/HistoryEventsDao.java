/*
 * Maps history event records to a table for greenDAO's AbstractDao, keyed by an _id that SQLite
 * assigns, and links events in that table to one another through a parent value. The key is
 * autoId; the separate text id column is an ordinary nullable value. bindValues writes each
 * non-null field and stores the Date as epoch milliseconds, and readEntity rebuilds it the same
 * way. After an insert, updateKeyAfterInsert copies the row id into autoId.
 * _queryHistoryEvents_Links lists the events whose PARENT_ID equals a given value, through a query
 * built once and run per thread.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import com.zenrevo.welcome.config.HistoryEvents;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "HISTORY_EVENTS".
*/
public class HistoryEventsDao extends AbstractDao<HistoryEvents, Long> {

    public static final String TABLENAME = "HISTORY_EVENTS";

    /**
     * Properties of entity HistoryEvents.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * autoId, not id, is the primary key. It maps to _id and stays null until an insert
         * assigns it.
         */
        public final static Property AutoId = new Property(0, Long.class, "autoId", true, "_id");
        /**
         * id is a plain nullable TEXT column with no uniqueness rule, so several events may share
         * one value.
         */
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Timestamp = new Property(2, String.class, "timestamp", false, "TIMESTAMP");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Destination = new Property(4, String.class, "destination", false, "DESTINATION");
        public final static Property Sender = new Property(5, String.class, "sender", false, "SENDER");
        /**
         * The Date is kept as an INTEGER of milliseconds since the epoch, so queries on this
         * property compare those numbers.
         */
        public final static Property Date = new Property(6, java.util.Date.class, "date", false, "DATE");
        public final static Property Payload = new Property(7, String.class, "payload", false, "PAYLOAD");
        /**
         * parentId holds the text value that the links lookup matches against.
         */
        public final static Property ParentId = new Property(8, String.class, "parentId", false, "PARENT_ID");
        public final static Property ImagePath = new Property(9, String.class, "imagePath", false, "IMAGE_PATH");
    }

    /**
     * Only the two-argument constructor sets this. Otherwise it stays null, and attachEntity
     * passes null to each entity.
     */
    private DaoSession daoSession;

    /**
     * Created on the first links lookup and reused afterwards; the null check and creation are
     * synchronized on this DAO.
     */
    private Query<HistoryEvents> historyEvents_LinksQuery;

    public HistoryEventsDao(DaoConfig config) {
        super(config);
    }
    
    public HistoryEventsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All data columns are nullable and only _id has a constraint; AUTOINCREMENT keeps each
        // newly assigned id above every earlier one.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_EVENTS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: autoId
                "\"ID\" TEXT," + // 1: id
                "\"TIMESTAMP\" TEXT," + // 2: timestamp
                "\"TYPE\" TEXT," + // 3: type
                "\"DESTINATION\" TEXT," + // 4: destination
                "\"SENDER\" TEXT," + // 5: sender
                "\"DATE\" INTEGER," + // 6: date
                "\"PAYLOAD\" TEXT," + // 7: payload
                "\"PARENT_ID\" TEXT," + // 8: parentId
                "\"IMAGE_PATH\" TEXT);"); // 9: imagePath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY_EVENTS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HistoryEvents entity) {
        // Every field is nullable and skipped when null, so clearing first keeps the reused
        // statement from carrying the previous event's values. A null autoId then reaches SQLite
        // as NULL, and a new id is generated.
        stmt.clearBindings();
 
        Long autoId = entity.getAutoId();
        if (autoId != null) {
            stmt.bindLong(1, autoId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindString(3, timestamp);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String destination = entity.getDestination();
        if (destination != null) {
            stmt.bindString(5, destination);
        }
 
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(6, sender);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as epoch milliseconds; for example, a Date 1,500 ms after the epoch is
            // written as 1500.
            stmt.bindLong(7, date.getTime());
        }
 
        String payload = entity.getPayload();
        if (payload != null) {
            stmt.bindString(8, payload);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(9, parentId);
        }
 
        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(10, imagePath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HistoryEvents entity) {
        // Same bindings as the DatabaseStatement overload, for a raw SQLiteStatement; edit the two
        // together.
        stmt.clearBindings();
 
        Long autoId = entity.getAutoId();
        if (autoId != null) {
            stmt.bindLong(1, autoId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindString(3, timestamp);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String destination = entity.getDestination();
        if (destination != null) {
            stmt.bindString(5, destination);
        }
 
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(6, sender);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(7, date.getTime());
        }
 
        String payload = entity.getPayload();
        if (payload != null) {
            stmt.bindString(8, payload);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(9, parentId);
        }
 
        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(10, imagePath);
        }
    }

    @Override
    protected final void attachEntity(HistoryEvents entity) {
        // The superclass bookkeeping runs first, then the session is handed to the entity.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads autoId from column offset + 0, or null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public HistoryEvents readEntity(Cursor cursor, int offset) {
        // Every column is nullable, so each goes through isNull. The date column is turned back
        // into a Date, so a stored 1500 becomes a Date 1,500 ms after the epoch.
        HistoryEvents entity = new HistoryEvents( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // autoId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // timestamp
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // destination
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sender
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // date
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // payload
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // parentId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // imagePath
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, HistoryEvents entity, int offset) {
        // Refreshes an existing object in place, with the same column layout and null handling as
        // the constructor path.
        entity.setAutoId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimestamp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDestination(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSender(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setPayload(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setParentId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setImagePath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(HistoryEvents entity, long rowId) {
        // Example: when SQLite assigns row id 42, autoId becomes 42 and 42 is returned as the key.
        entity.setAutoId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(HistoryEvents entity) {
        if(entity != null) {
            // Returns autoId, never the text id field.
            return entity.getAutoId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HistoryEvents entity) {
        // Depends only on autoId; an event with a text id but no autoId still counts as having no
        // key.
        return entity.getAutoId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "links" to-many relationship of HistoryEvents. */
    public List<HistoryEvents> _queryHistoryEvents_Links(String parentId) {
        // The lock ensures concurrent first callers build the query only once.
        synchronized (this) {
            if (historyEvents_LinksQuery == null) {
                QueryBuilder<HistoryEvents> queryBuilder = queryBuilder();
                // eq(null) just reserves parameter slot 0 for the parent value bound below.
                queryBuilder.where(Properties.ParentId.eq(null));
                historyEvents_LinksQuery = queryBuilder.build();
            }
        }
        // A per-thread copy lets each caller bind its own parentId without affecting other
        // threads.
        Query<HistoryEvents> query = historyEvents_LinksQuery.forCurrentThread();
        query.setParameter(0, parentId);
        // Returns all events whose PARENT_ID equals the given value, or an empty list when none
        // do.
        return query.list();
    }

}
