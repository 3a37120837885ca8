/*
 * Maps BuildingRoomEntity objects to the BUILDING_ROOM_ENTITY table, which has an autoincrement
 * _id key and seven columns read and written through statements and cursors. It also keeps the
 * DaoSession and hands it to every entity it attaches, so a room loaded through this DAO carries
 * the session. _queryFloorEntity_Rooms returns the rooms of one floor through a FLOOR_ID query
 * that is built once, shared and copied per thread. Property ordinals, CREATE TABLE columns, bind
 * indexes (ordinal + 1) and cursor offsets must stay in step.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "BUILDING_ROOM_ENTITY".
*/
public class BuildingRoomEntityDao extends AbstractDao<BuildingRoomEntity, Long> {

    public static final String TABLENAME = "BUILDING_ROOM_ENTITY";

    /**
     * Properties of entity BuildingRoomEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * nameIndex and the id links are nullable Longs stored as NULL when absent. DeviceCount is
         * a primitive long in a NOT NULL column and is always bound.
         */
        public final static Property NameIndex = new Property(2, Long.class, "nameIndex", false, "NAME_INDEX");
        public final static Property ProId = new Property(3, Long.class, "proId", false, "PRO_ID");
        public final static Property BuildingId = new Property(4, Long.class, "buildingId", false, "BUILDING_ID");
        public final static Property FloorId = new Property(5, Long.class, "floorId", false, "FLOOR_ID");
        public final static Property DeviceCount = new Property(6, long.class, "deviceCount", false, "DEVICE_COUNT");
    }

    /**
     * Set only by the two-argument constructor. After the one-argument constructor it stays null,
     * and attachEntity passes that null to each entity.
     */
    private DaoSession daoSession;

    /**
     * Built on the first _queryFloorEntity_Rooms call and reused afterwards.
     */
    private Query<BuildingRoomEntity> floorEntity_RoomsQuery;

    public BuildingRoomEntityDao(DaoConfig config) {
        super(config);
    }
    
    public BuildingRoomEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // When parameter 1 is left NULL on insert, SQLite picks the _id itself, and AUTOINCREMENT
        // keeps it from reusing ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"BUILDING_ROOM_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"NAME_INDEX\" INTEGER," + // 2: nameIndex
                "\"PRO_ID\" INTEGER," + // 3: proId
                "\"BUILDING_ID\" INTEGER," + // 4: buildingId
                "\"FLOOR_ID\" INTEGER," + // 5: floorId
                "\"DEVICE_COUNT\" INTEGER NOT NULL );"); // 6: deviceCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BUILDING_ROOM_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BuildingRoomEntity entity) {
        // Clearing is needed because null fields skip their bind. It prevents a reused statement
        // from writing the previous room's values into those columns.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long nameIndex = entity.getNameIndex();
        if (nameIndex != null) {
            stmt.bindLong(3, nameIndex);
        }
 
        Long proId = entity.getProId();
        if (proId != null) {
            stmt.bindLong(4, proId);
        }
 
        Long buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindLong(5, buildingId);
        }
 
        Long floorId = entity.getFloorId();
        if (floorId != null) {
            stmt.bindLong(6, floorId);
        }
        // Always bound, because the primitive deviceCount cannot be null.
        stmt.bindLong(7, entity.getDeviceCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BuildingRoomEntity entity) {
        // Mirrors the DatabaseStatement overload for the platform statement type. Column changes
        // belong in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long nameIndex = entity.getNameIndex();
        if (nameIndex != null) {
            stmt.bindLong(3, nameIndex);
        }
 
        Long proId = entity.getProId();
        if (proId != null) {
            stmt.bindLong(4, proId);
        }
 
        Long buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindLong(5, buildingId);
        }
 
        Long floorId = entity.getFloorId();
        if (floorId != null) {
            stmt.bindLong(6, floorId);
        }
        stmt.bindLong(7, entity.getDeviceCount());
    }

    @Override
    protected final void attachEntity(BuildingRoomEntity entity) {
        // The base class attaches the entity first, and only then does the entity receive the
        // session kept by this DAO.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BuildingRoomEntity readEntity(Cursor cursor, int offset) {
        // For example, with offset 4, id comes from cursor column 4 and deviceCount from column
        // 10.
        BuildingRoomEntity entity = new BuildingRoomEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // nameIndex
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // proId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // buildingId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // floorId
            cursor.getLong(offset + 6) // deviceCount
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BuildingRoomEntity entity, int offset) {
        // Fills an existing object in place and replaces all seven fields.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNameIndex(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setProId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setBuildingId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setFloorId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setDeviceCount(cursor.getLong(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(BuildingRoomEntity entity, long rowId) {
        // Writes the new row id into the room so it has its key once the insert returns.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BuildingRoomEntity entity) {
        // Returns null for a null entity. hasKey below has no such check.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BuildingRoomEntity entity) {
        // True only when the room already has an id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "rooms" to-many relationship of FloorEntity. */
    public List<BuildingRoomEntity> _queryFloorEntity_Rooms(Long floorId) {
        // The DAO's lock ensures only one thread creates and stores the shared floor query.
        synchronized (this) {
            if (floorEntity_RoomsQuery == null) {
                QueryBuilder<BuildingRoomEntity> queryBuilder = queryBuilder();
                // Reserves parameter 0 for the floor id, which is bound per call.
                queryBuilder.where(Properties.FloorId.eq(null));
                floorEntity_RoomsQuery = queryBuilder.build();
            }
        }
        // A per-thread copy lets concurrent callers bind different floor ids without interfering.
        Query<BuildingRoomEntity> query = floorEntity_RoomsQuery.forCurrentThread();
        // Binds the caller's floor id, so the list holds the rooms whose FLOOR_ID matches it.
        query.setParameter(0, floorId);
        return query.list();
    }

}
