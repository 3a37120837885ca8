/*
 * Maps BuildingDeviceEntity objects to the BUILDING_DEVICE_ENTITY table, which has an
 * autoincrement _id key and twelve columns. bindValues writes an entity into numbered statement
 * parameters. readKey and the readEntity pair read it back from a cursor at a given offset, and
 * updateKeyAfterInsert copies the new row id into the entity. _queryBuildingRoomEntity_Devices
 * returns the devices of one room. It builds a ROOM_ID query with a placeholder once, caches it in
 * a field shared by all threads, and gives each caller a per-thread copy. Positions 0 to 11 must
 * stay aligned across properties, CREATE TABLE columns, bind indexes (position + 1) and cursor
 * offsets.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import com.zenrevo.welcome.sdk.bean.BuildingDeviceEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "BUILDING_DEVICE_ENTITY".
*/
public class BuildingDeviceEntityDao extends AbstractDao<BuildingDeviceEntity, Long> {

    public static final String TABLENAME = "BUILDING_DEVICE_ENTITY";

    /**
     * Properties of entity BuildingDeviceEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id has the primary-key flag set. It maps to the _id column that SQLite fills on
         * insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Number = new Property(1, String.class, "number", false, "NUMBER");
        public final static Property Sn = new Property(2, String.class, "sn", false, "SN");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property TypeName = new Property(4, String.class, "typeName", false, "TYPE_NAME");
        /**
         * ROOM_ID is a nullable Long, so a device without a room is stored as NULL. This is the
         * column the cached devices query filters on.
         */
        public final static Property RoomId = new Property(5, Long.class, "roomId", false, "ROOM_ID");
        public final static Property FloorId = new Property(6, Long.class, "floorId", false, "FLOOR_ID");
        public final static Property BuildingId = new Property(7, Long.class, "buildingId", false, "BUILDING_ID");
        public final static Property ProjectId = new Property(8, Long.class, "projectId", false, "PROJECT_ID");
        /**
         * deviceType and installation are primitive ints in NOT NULL columns. They are always
         * bound and read without a null check.
         */
        public final static Property DeviceType = new Property(9, int.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property Name = new Property(10, String.class, "name", false, "NAME");
        public final static Property Installation = new Property(11, int.class, "installation", false, "INSTALLATION");
    }

    /**
     * Built on the first _queryBuildingRoomEntity_Devices call and then reused for the life of
     * this DAO.
     */
    private Query<BuildingDeviceEntity> buildingRoomEntity_DevicesQuery;

    public BuildingDeviceEntityDao(DaoConfig config) {
        super(config);
    }
    
    public BuildingDeviceEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite never reuse the id of a deleted row for a later insert.
        db.execSQL("CREATE TABLE " + constraint + "\"BUILDING_DEVICE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NUMBER\" TEXT," + // 1: number
                "\"SN\" TEXT," + // 2: sn
                "\"TYPE\" TEXT," + // 3: type
                "\"TYPE_NAME\" TEXT," + // 4: typeName
                "\"ROOM_ID\" INTEGER," + // 5: roomId
                "\"FLOOR_ID\" INTEGER," + // 6: floorId
                "\"BUILDING_ID\" INTEGER," + // 7: buildingId
                "\"PROJECT_ID\" INTEGER," + // 8: projectId
                "\"DEVICE_TYPE\" INTEGER NOT NULL ," + // 9: deviceType
                "\"NAME\" TEXT," + // 10: name
                "\"INSTALLATION\" INTEGER NOT NULL );"); // 11: installation
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BUILDING_DEVICE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BuildingDeviceEntity entity) {
        // Null fields skip their bind, so clearing is what turns them into NULL on a reused
        // statement instead of leaving the previous entity's values.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the next id on insert. A set id
        // writes the row under that id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(2, number);
        }
 
        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(3, sn);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String typeName = entity.getTypeName();
        if (typeName != null) {
            stmt.bindString(5, typeName);
        }
 
        Long roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindLong(6, roomId);
        }
 
        Long floorId = entity.getFloorId();
        if (floorId != null) {
            stmt.bindLong(7, floorId);
        }
 
        Long buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindLong(8, buildingId);
        }
 
        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(9, projectId);
        }
        // DEVICE_TYPE is position 9, so it binds at index 10. installation follows the same rule,
        // position 11 at index 12.
        stmt.bindLong(10, entity.getDeviceType());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(11, name);
        }
        stmt.bindLong(12, entity.getInstallation());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BuildingDeviceEntity entity) {
        // Mirrors the DatabaseStatement overload for the platform statement type. Edit both
        // together when columns change.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(2, number);
        }
 
        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(3, sn);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String typeName = entity.getTypeName();
        if (typeName != null) {
            stmt.bindString(5, typeName);
        }
 
        Long roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindLong(6, roomId);
        }
 
        Long floorId = entity.getFloorId();
        if (floorId != null) {
            stmt.bindLong(7, floorId);
        }
 
        Long buildingId = entity.getBuildingId();
        if (buildingId != null) {
            stmt.bindLong(8, buildingId);
        }
 
        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(9, projectId);
        }
        stmt.bindLong(10, entity.getDeviceType());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(11, name);
        }
        stmt.bindLong(12, entity.getInstallation());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads column 0 of this entity's range and returns null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BuildingDeviceEntity readEntity(Cursor cursor, int offset) {
        // For example, with offset 3, id is read from cursor column 3, deviceType from column 12
        // and installation from column 14.
        BuildingDeviceEntity entity = new BuildingDeviceEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // number
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sn
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // typeName
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // roomId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // floorId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // buildingId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // projectId
            cursor.getInt(offset + 9), // deviceType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // name
            cursor.getInt(offset + 11) // installation
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BuildingDeviceEntity entity, int offset) {
        // Overwrites all twelve fields of an existing object in place, including its id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTypeName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRoomId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setFloorId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setBuildingId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setProjectId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setDeviceType(cursor.getInt(offset + 9));
        entity.setName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setInstallation(cursor.getInt(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(BuildingDeviceEntity entity, long rowId) {
        // Copies SQLite's row id into the entity, so the caller's object holds its key after
        // insert. The same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BuildingDeviceEntity entity) {
        // Accepts a null entity and returns null. hasKey below dereferences the entity without
        // such a check.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BuildingDeviceEntity entity) {
        // True once an id is present, for example after updateKeyAfterInsert has run.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "devices" to-many relationship of BuildingRoomEntity. */
    public List<BuildingDeviceEntity> _queryBuildingRoomEntity_Devices(Long roomId) {
        // Locking on the DAO lets only one thread build and assign the shared query when several
        // call this method for the first time.
        synchronized (this) {
            if (buildingRoomEntity_DevicesQuery == null) {
                QueryBuilder<BuildingDeviceEntity> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0. The actual room id is set per call below.
                queryBuilder.where(Properties.RoomId.eq(null));
                buildingRoomEntity_DevicesQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy, so setting the parameter here does not change the room id
        // another thread is querying with.
        Query<BuildingDeviceEntity> query = buildingRoomEntity_DevicesQuery.forCurrentThread();
        // Fills the placeholder reserved above. The result is the devices whose ROOM_ID equals
        // this room id.
        query.setParameter(0, roomId);
        return query.list();
    }

}
