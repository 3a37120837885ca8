/*
 * Maps floor records to a table for greenDAO's AbstractDao, keyed by an _id that SQLite assigns,
 * and serves the lookup of all floors belonging to one project. bindValues leaves a null id
 * unbound so an insert gets a fresh row id, which updateKeyAfterInsert then writes back into the
 * entity. When the DAO was built with a session, attachEntity hands that session to the floors it
 * attaches. _queryProjectEntity_Floors builds its parameterized query once under a lock, then runs
 * a per-thread copy with the project id bound.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import com.zenrevo.welcome.sdk.bean.FloorEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "FLOOR_ENTITY".
*/
public class FloorEntityDao extends AbstractDao<FloorEntity, Long> {

    public static final String TABLENAME = "FLOOR_ENTITY";

    /**
     * Properties of entity FloorEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The id is the key and maps to _id. As a boxed Long it can be null until SQLite assigns a
         * value on insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FloorName = new Property(1, String.class, "floorName", false, "FLOOR_NAME");
        /**
         * nameIndex is a primitive long stored NOT NULL, so it is always bound and read without a
         * null check.
         */
        public final static Property NameIndex = new Property(2, long.class, "nameIndex", false, "NAME_INDEX");
        /**
         * projectId is the column the project-to-floors lookup filters on. proId is a separate
         * column that no query here uses.
         */
        public final static Property ProjectId = new Property(3, Long.class, "projectId", false, "PROJECT_ID");
        public final static Property ProId = new Property(4, Long.class, "proId", false, "PRO_ID");
        public final static Property DeviceNum = new Property(5, String.class, "deviceNum", false, "DEVICE_NUM");
    }

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and attachEntity hands that null to each entity.
     */
    private DaoSession daoSession;

    /**
     * Built on the first project lookup and reused afterwards; its creation is guarded by this
     * DAO's monitor.
     */
    private Query<FloorEntity> projectEntity_FloorsQuery;

    public FloorEntityDao(DaoConfig config) {
        super(config);
    }
    
    public FloorEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any used before, so the ids of
        // deleted floors are not reused.
        db.execSQL("CREATE TABLE " + constraint + "\"FLOOR_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FLOOR_NAME\" TEXT," + // 1: floorName
                "\"NAME_INDEX\" INTEGER NOT NULL ," + // 2: nameIndex
                "\"PROJECT_ID\" INTEGER," + // 3: projectId
                "\"PRO_ID\" INTEGER," + // 4: proId
                "\"DEVICE_NUM\" TEXT);"); // 5: deviceNum
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FLOOR_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FloorEntity entity) {
        // The statement is reused and null fields are skipped, so clearing first makes them NULL
        // instead of leftovers from the previous floor. A null id in particular must reach SQLite
        // as NULL so a new row id is generated.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // With an id present, the insert writes that exact key; with none, SQLite chooses it.
            stmt.bindLong(1, id);
        }
 
        String floorName = entity.getFloorName();
        if (floorName != null) {
            stmt.bindString(2, floorName);
        }
        stmt.bindLong(3, entity.getNameIndex());
 
        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(4, projectId);
        }
 
        Long proId = entity.getProId();
        if (proId != null) {
            stmt.bindLong(5, proId);
        }
 
        String deviceNum = entity.getDeviceNum();
        if (deviceNum != null) {
            stmt.bindString(6, deviceNum);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FloorEntity entity) {
        // Mirrors the DatabaseStatement overload for a raw SQLiteStatement; keep both in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String floorName = entity.getFloorName();
        if (floorName != null) {
            stmt.bindString(2, floorName);
        }
        stmt.bindLong(3, entity.getNameIndex());
 
        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(4, projectId);
        }
 
        Long proId = entity.getProId();
        if (proId != null) {
            stmt.bindLong(5, proId);
        }
 
        String deviceNum = entity.getDeviceNum();
        if (deviceNum != null) {
            stmt.bindString(6, deviceNum);
        }
    }

    @Override
    protected final void attachEntity(FloorEntity entity) {
        // The superclass bookkeeping runs first, then the entity is given this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column offset + 0, returning null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FloorEntity readEntity(Cursor cursor, int offset) {
        // Column positions follow the Properties ordinals shifted by offset. With offset 2,
        // floorName comes from column 3 and deviceNum from column 7.
        FloorEntity entity = new FloorEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // floorName
            cursor.getLong(offset + 2), // nameIndex
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // projectId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // proId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // deviceNum
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FloorEntity entity, int offset) {
        // Refreshes an existing entity in place, with the same layout and null handling as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFloorName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNameIndex(cursor.getLong(offset + 2));
        entity.setProjectId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setProId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDeviceNum(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FloorEntity entity, long rowId) {
        // Example: an insert that SQLite numbers 15 sets the entity's id to 15 and returns 15 as
        // its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FloorEntity entity) {
        if(entity != null) {
            // A null entity gives a null key, and so does a floor that has not been inserted yet.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FloorEntity entity) {
        // False for a floor not yet inserted (null id), true once an id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "floors" to-many relationship of ProjectEntity. */
    public List<FloorEntity> _queryProjectEntity_Floors(Long projectId) {
        // The lock makes two threads racing on the first call build the query only once.
        synchronized (this) {
            if (projectEntity_FloorsQuery == null) {
                QueryBuilder<FloorEntity> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real project id is bound on each
                // call below.
                queryBuilder.where(Properties.ProjectId.eq(null));
                projectEntity_FloorsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by the calling thread, so binding the parameter
        // here does not disturb other threads running the same query.
        Query<FloorEntity> query = projectEntity_FloorsQuery.forCurrentThread();
        query.setParameter(0, projectId);
        // Returns every floor whose PROJECT_ID equals the given id, or an empty list when none
        // match.
        return query.list();
    }

}
