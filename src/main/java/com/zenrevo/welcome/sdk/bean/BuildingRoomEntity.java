/*
 * Represents one room in a building, stored through greenDAO and also passed between Android
 * components as a Parcelable. A DaoSession, set by __setDaoSession or taken from DBManager when
 * unparcelling, lets the room load its floor by floorId and its devices by room id on first access
 * and then cache them. delete, refresh and update go through the entity's own DAO and need that
 * DAO attached first. duplicate produces a new, unsaved room with the same name, index and parent
 * keys.
 */
package com.zenrevo.welcome.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrevo.welcome.config.IDuplicatable;
import com.zenrevo.welcome.db.BuildingRoomEntityDao;
import com.zenrevo.welcome.db.DBManager;
import com.zenrevo.welcome.db.DaoSession;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class BuildingRoomEntity implements Parcelable,IDuplicatable<BuildingRoomEntity> {
    private Long id;
    private String name;
    /**
     * Numeric index shown zero-padded before the name by getDisplayName.
     */
    private Long nameIndex;
    private Long proId;
    private Long buildingId;
    private Long floorId;
    /**
     * Primitive, not boxed; duplicate resets it to 0.
     */
    private long deviceCount;

    /**
     * Derived from the session in __setDaoSession; null means detached and makes delete, refresh
     * and update throw.
     */
    private transient BuildingRoomEntityDao myDao;
    /**
     * Cached to-many result; null means not loaded yet, so getDevices will query.
     */
    private List<BuildingDeviceEntity> devices;

    private transient Long floor__resolvedKey;//内部变量用来保证引用最新性

    /**
     * Cached floor, valid only while floor__resolvedKey equals floorId.
     */
    private FloorEntity floor;

    public BuildingRoomEntity(Long id, String name, Long nameIndex, Long proId, Long buildingId, Long floorId, long deviceCount) {
        this.id = id;
        this.name = name;
        this.nameIndex = nameIndex;
        this.proId = proId;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.deviceCount = deviceCount;
    }

    private transient DaoSession daoSession;

    /** Used to resolve relations */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity and clears myDao as well.
        myDao = daoSession != null ? daoSession.getBuildingRoomEntityDao() : null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public BuildingRoomEntity() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameIndex(Long nameIndex) {
        this.nameIndex = nameIndex;
    }

    public void setProId(Long proId) {
        this.proId = proId;
    }

    public Long getBuildingId() {
        return buildingId;
    }

    public long getDeviceCount() {
        return deviceCount;
    }

    public void setBuildingId(Long buildingId) {
        this.buildingId = buildingId;
    }

    public void setDeviceCount(long deviceCount) {
        this.deviceCount = deviceCount;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getNameIndex() {
        return nameIndex;
    }

    public Long getProId() {
        return proId;
    }

    public String getDisplayName() {
        // Pads the index to at least two digits, e.g. nameIndex 3 and name Lobby give "03 Lobby",
        // while an index of 123 stays "123".
        return String.format("%02d", nameIndex) + " " + name;
    }

    /** To-one relationship, resolved on first access. */
    public FloorEntity getFloor() {
        Long __key = this.floorId;
        // Reloads whenever floorId no longer matches the key the cached floor was loaded for, e.g.
        // after setFloorId changes 5 to 7, the next call loads floor 7.
        if (floor__resolvedKey == null || !floor__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock; only the assignment of floor and its key is
            // synchronized so the pair changes together.
            FloorEntity floorNew = daoSession.getFloorEntityDao().load(__key);
            synchronized (this) {
                floor = floorNew;
                floor__resolvedKey = __key;
            }
        }
        return floor;
    }

    public FloorEntity getRealyFloor() {
        // Returns the cached floor without checking floorId or touching the database, so it stays
        // null until getFloor or setFloor has filled it.
        return floor;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setFloor(FloorEntity floor) {
        if (floor == null) {
            throw new DaoException("To-one property 'floorId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            // Sets the floor, its id and the resolved key together so a later getFloor sees them
            // matching and skips the query.
            this.floor = floor;
            floorId = floor.getId();
            floor__resolvedKey = floorId;
        }
    }

    public Long getFloorId() {
        return floorId;
    }

    public void setFloorId(Long floorId) {
        this.floorId = floorId;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<BuildingDeviceEntity> getDevices() {
        if (devices == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query for this room's devices by id runs outside the lock.
            List<BuildingDeviceEntity> devicesNew = daoSession.getBuildingDeviceEntityDao()._queryBuildingRoomEntity_Devices(id);
            synchronized (this) {
                // Re-checked under the lock so that when two threads race, the list stored first
                // is kept and both callers get that one.
                if(devices == null) {
                    devices = devicesNew;
                }
            }
        }
        return devices;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDevices() {
        // Only clears the cache; the next getDevices call queries again.
        devices = null;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Boxed fields use writeValue so null survives; this order must match the Parcel
        // constructor, which reads floorId before buildingId and proId.
        dest.writeValue(this.id);
        dest.writeString(this.name);
        dest.writeValue(this.nameIndex);
        dest.writeValue(this.floorId);
        dest.writeValue(this.buildingId);
        dest.writeValue(this.proId);
        // The device list is written as it stands, null if never loaded, relying on
        // BuildingDeviceEntity being Parcelable.
        dest.writeList(this.devices);
        dest.writeValue(this.deviceCount);
    }

    @Override
    public BuildingRoomEntity duplicate() {
        // A null id lets the copy be inserted as a new row; deviceCount restarts at 0, and neither
        // the device list nor the cached floor is carried over.
        return new BuildingRoomEntity(null,name,nameIndex,proId,buildingId,floorId,0);
    }

    protected BuildingRoomEntity(Parcel in) {
        // Attaches the shared session so getFloor and getDevices work after unparcelling; myDao
        // stays null, so delete, refresh and update throw until __setDaoSession is called.
        daoSession  = DBManager.getInstance().getDaoSession();
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.nameIndex = (Long) in.readValue(Long.class.getClassLoader());
        this.floorId = (Long) in.readValue(Long.class.getClassLoader());
        this.buildingId = (Long) in.readValue(Long.class.getClassLoader());
        this.proId = (Long) in.readValue(Long.class.getClassLoader());
        // A non-null parceled list is returned by getDevices without a query. A list that was
        // never loaded stays null, so getDevices still queries for it.
        this.devices = in.readArrayList(BuildingDeviceEntity.class.getClassLoader());
        // Unboxes the Long that writeValue wrote back into the primitive count.
        this.deviceCount = (long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Lets Android rebuild rooms, each through the Parcel constructor that reattaches the session.
     */
    public static final Creator<BuildingRoomEntity> CREATOR = new Creator<BuildingRoomEntity>() {
        @Override
        public BuildingRoomEntity createFromParcel(Parcel source) {
            return new BuildingRoomEntity(source);
        }

        @Override
        public BuildingRoomEntity[] newArray(int size) {
            return new BuildingRoomEntity[size];
        }
    };
}
