/*
 * Maps ProjectEntity objects to rows of the PROJECT_ENTITY table for greenDAO's AbstractDao, which
 * calls these methods itself: bindValues fills insert and update statements, readKey and
 * readEntity turn cursor rows back into objects, and updateKeyAfterInsert writes the generated row
 * id into the entity. Three things must stay in step: the Properties ordinals, the column order in
 * createTable, and the bind and read indexes. An instance built with a DaoSession attaches that
 * session to the entities it handles. A lazily built, parameterised query lists the rows whose
 * PARENT_ID equals a given id.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import com.zenrevo.welcome.sdk.bean.ProjectEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "PROJECT_ENTITY".
*/
public class ProjectEntityDao extends AbstractDao<ProjectEntity, Long> {

    public static final String TABLENAME = "PROJECT_ENTITY";

    /**
     * Properties of entity ProjectEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (flag true), stored in the _id column. Each ordinal matches
         * the column's place in createTable and its offset from the start of the row in
         * readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProjectName = new Property(1, String.class, "projectName", false, "PROJECT_NAME");
        public final static Property ProjectNameIndex = new Property(2, Long.class, "projectNameIndex", false, "PROJECT_NAME_INDEX");
        public final static Property BuildType = new Property(3, String.class, "buildType", false, "BUILD_TYPE");
        public final static Property ParentId = new Property(4, Long.class, "parentId", false, "PARENT_ID");
        /**
         * Primitive types (long, int) mark the NOT NULL columns. Boxed types are the nullable
         * ones, read back as null when the column holds SQL NULL.
         */
        public final static Property DeviceCount = new Property(5, long.class, "deviceCount", false, "DEVICE_COUNT");
        public final static Property RoomCount = new Property(6, long.class, "roomCount", false, "ROOM_COUNT");
        public final static Property FloorCount = new Property(7, long.class, "floorCount", false, "FLOOR_COUNT");
        public final static Property DuplicatedFromId = new Property(8, Long.class, "duplicatedFromId", false, "DUPLICATED_FROM_ID");
        public final static Property DuplicateIndex = new Property(9, int.class, "duplicateIndex", false, "DUPLICATE_INDEX");
    }

    /**
     * Set only by the two-argument constructor. It stays null with the one-argument constructor,
     * and attachEntity then passes null to each entity.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to _queryProjectEntity_Childs and reused after that; the build is
     * guarded by synchronized (this).
     */
    private Query<ProjectEntity> projectEntity_ChildsQuery;

    public ProjectEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ProjectEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id lets SQLite assign the key when id is left unbound. The NOT NULL
        // columns are the ones whose fields are primitives, which are always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"PROJECT_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PROJECT_NAME\" TEXT," + // 1: projectName
                "\"PROJECT_NAME_INDEX\" INTEGER," + // 2: projectNameIndex
                "\"BUILD_TYPE\" TEXT," + // 3: buildType
                "\"PARENT_ID\" INTEGER," + // 4: parentId
                "\"DEVICE_COUNT\" INTEGER NOT NULL ," + // 5: deviceCount
                "\"ROOM_COUNT\" INTEGER NOT NULL ," + // 6: roomCount
                "\"FLOOR_COUNT\" INTEGER NOT NULL ," + // 7: floorCount
                "\"DUPLICATED_FROM_ID\" INTEGER," + // 8: duplicatedFromId
                "\"DUPLICATE_INDEX\" INTEGER NOT NULL );"); // 9: duplicateIndex
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is not an error; otherwise DROP TABLE on an absent
        // table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROJECT_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ProjectEntity entity) {
        // Statements are reused, and a null field skips its bind. Without this clear, the previous
        // entity's value at that index would be written instead of NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound (NULL), so on insert the AUTOINCREMENT column picks
        // the next row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(2, projectName);
        }
 
        Long projectNameIndex = entity.getProjectNameIndex();
        if (projectNameIndex != null) {
            stmt.bindLong(3, projectNameIndex);
        }
 
        String buildType = entity.getBuildType();
        if (buildType != null) {
            stmt.bindString(4, buildType);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(5, parentId);
        }
        // Primitive counts are bound without a null check. Parameter indexes are 1-based, one
        // above the Properties ordinals: deviceCount, ordinal 5, binds at 6.
        stmt.bindLong(6, entity.getDeviceCount());
        stmt.bindLong(7, entity.getRoomCount());
        stmt.bindLong(8, entity.getFloorCount());
 
        Long duplicatedFromId = entity.getDuplicatedFromId();
        if (duplicatedFromId != null) {
            stmt.bindLong(9, duplicatedFromId);
        }
        stmt.bindLong(10, entity.getDuplicateIndex());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ProjectEntity entity) {
        // Same bindings as the DatabaseStatement variant, but for the platform SQLiteStatement. A
        // column change has to be made in both methods the same way.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(2, projectName);
        }
 
        Long projectNameIndex = entity.getProjectNameIndex();
        if (projectNameIndex != null) {
            stmt.bindLong(3, projectNameIndex);
        }
 
        String buildType = entity.getBuildType();
        if (buildType != null) {
            stmt.bindString(4, buildType);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(5, parentId);
        }
        stmt.bindLong(6, entity.getDeviceCount());
        stmt.bindLong(7, entity.getRoomCount());
        stmt.bindLong(8, entity.getFloorCount());
 
        Long duplicatedFromId = entity.getDuplicatedFromId();
        if (duplicatedFromId != null) {
            stmt.bindLong(9, duplicatedFromId);
        }
        stmt.bindLong(10, entity.getDuplicateIndex());
    }

    @Override
    protected final void attachEntity(ProjectEntity entity) {
        super.attachEntity(entity);
        // Gives the entity its session so it can resolve its relations through it. With the
        // one-argument constructor the session passed here is null.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key is the column at
        // offset + 0; SQL NULL becomes a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ProjectEntity readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset + 9 in ordinal order. Boxed fields turn SQL NULL
        // into null; the NOT NULL columns are read directly with getLong or getInt.
        ProjectEntity entity = new ProjectEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // projectName
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // projectNameIndex
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // buildType
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // parentId
            cursor.getLong(offset + 5), // deviceCount
            cursor.getLong(offset + 6), // roomCount
            cursor.getLong(offset + 7), // floorCount
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // duplicatedFromId
            cursor.getInt(offset + 9) // duplicateIndex
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ProjectEntity entity, int offset) {
        // Refills an existing instance in the same column order as the constructor call above,
        // overwriting every field, including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProjectName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProjectNameIndex(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setBuildType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setParentId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDeviceCount(cursor.getLong(offset + 5));
        entity.setRoomCount(cursor.getLong(offset + 6));
        entity.setFloorCount(cursor.getLong(offset + 7));
        entity.setDuplicatedFromId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setDuplicateIndex(cursor.getInt(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ProjectEntity entity, long rowId) {
        // rowId is the row id SQLite returns for the insert. Because _id is INTEGER PRIMARY KEY,
        // it equals the stored key, and copying it keeps the entity matched to its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ProjectEntity entity) {
        // Returns null for a null entity, whereas hasKey dereferences its argument directly.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProjectEntity entity) {
        // A null id means the entity has no row yet; an inserted one has its id set by
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "childs" to-many relationship of ProjectEntity. */
    public List<ProjectEntity> _queryProjectEntity_Childs(Long parentId) {
        // The lock covers only building the cached query, so two threads cannot both build it;
        // running the query happens outside the lock.
        synchronized (this) {
            if (projectEntity_ChildsQuery == null) {
                QueryBuilder<ProjectEntity> queryBuilder = queryBuilder();
                // The eq(null) value only reserves parameter 0. The real value is set on each call
                // below.
                queryBuilder.where(Properties.ParentId.eq(null));
                projectEntity_ChildsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own query instance, so setting its
        // parameter here does not disturb other threads using the cached query.
        Query<ProjectEntity> query = projectEntity_ChildsQuery.forCurrentThread();
        // Binds the caller's id to parameter 0: for parentId 5 the query lists the rows whose
        // PARENT_ID is 5.
        query.setParameter(0, parentId);
        return query.list();
    }

}
