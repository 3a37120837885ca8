package com.zenrevo.welcome.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrevo.welcome.config.IDuplicatable;
import com.zenrevo.welcome.db.BuildingRoomEntityDao;
import com.zenrevo.welcome.db.DBManager;
import com.zenrevo.welcome.db.DaoSession;
import com.zenrevo.welcome.db.FloorEntityDao;
import com.zenrevo.welcome.db.ProjectEntityDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.ToMany;
import org.greenrobot.greendao.annotation.ToOne;

@Entity
public class FloorEntity implements Parcelable, IDuplicatable<FloorEntity>{
    @Id(autoincrement = true)
    private Long id;
    private String floorName;           //楼层名称
    private long nameIndex;             //楼层索引

    private Long projectId;
    @ToOne(joinProperty = "projectId")
    private ProjectEntity project;

    public String deviceNum;           //绑定设备数量

    private Long proId;                 //项目Id

    @ToMany(referencedJoinProperty = "floorId")
    private List<BuildingRoomEntity> rooms;

    @Generated(hash = 1609353889)
    public FloorEntity(Long id, String floorName, long nameIndex, Long projectId,
            Long proId, String deviceNum) {
        this.id = id;
        this.floorName = floorName;
        this.nameIndex = nameIndex;
        this.projectId = projectId;
        this.proId = proId;
        this.deviceNum = deviceNum;
    }
    @Generated(hash = 1295048455)
    public FloorEntity() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getFloorName() {
        return this.floorName;
    }
    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }
    public long getNameIndex() {
        return this.nameIndex;
    }
    public void setNameIndex(long nameIndex) {
        this.nameIndex = nameIndex;
    }
    public Long getProjectId() {
        return this.projectId;
    }
    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }
    public String getDeviceNum() {
        return this.deviceNum;
    }
    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }
    public Long getProId() {
        return this.proId;
    }
    public void setProId(Long proId) {
        this.proId = proId;
    }
    @Generated(hash = 1374157166)
    private transient Long project__resolvedKey;
    /** To-one relationship, resolved on first access. */
    @Generated(hash = 2143802426)
    public ProjectEntity getProject() {
        Long __key = this.projectId;
        if (project__resolvedKey == null
                || !project__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProjectEntityDao targetDao = daoSession.getProjectEntityDao();
            ProjectEntity projectNew = targetDao.load(__key);
            synchronized (this) {
                project = projectNew;
                project__resolvedKey = __key;
            }
        }
        return project;
    }
    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 114267980)
    public void setProject(@NotNull ProjectEntity project) {
        if (project == null) {
            throw new DaoException(
                    "To-one property 'projectId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.project = project;
            projectId = project.getId();
            project__resolvedKey = projectId;
        }
    }
    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    @Generated(hash = 1521008878)
    public List<BuildingRoomEntity> getRooms() {
        if (rooms == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BuildingRoomEntityDao targetDao = daoSession.getBuildingRoomEntityDao();
            List<BuildingRoomEntity> roomsNew = targetDao
                    ._queryFloorEntity_Rooms(id);
            synchronized (this) {
                if(rooms == null) {
                    rooms = roomsNew;
                }
            }
        }
        return rooms;
    }
    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @Generated(hash = 1746542138)
    public synchronized void resetRooms() {
        rooms = null;
    }
    public String toString() {
        return floorName;
    }
    // KEEP METHODS - put your custom methods here
    public FloorEntity(Long id) {
        this.id = id;
    }

    protected FloorEntity(Parcel in) {
        daoSession = DBManager.getInstance().getDaoSession();
        id = (Long) in.readValue(Long.class.getClassLoader());
        floorName = in.readString();
        projectId = (Long) in.readValue(Long.class.getClassLoader());
        deviceNum = in.readString();
        rooms = in.createTypedArrayList(BuildingRoomEntity.CREATOR);
        proId = (Long) in.readValue(Long.class.getClassLoader());
        nameIndex = (Long) in.readValue(Long.class.getClassLoader());

    }

    public static final Creator<FloorEntity> CREATOR = new Creator<FloorEntity>() {
        @Override
        public FloorEntity createFromParcel(Parcel in) {
            return new FloorEntity(in);
        }

        @Override
        public FloorEntity[] newArray(int size) {
            return new FloorEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(floorName);
        dest.writeValue(projectId);
        dest.writeString(deviceNum);
        dest.writeTypedList(rooms);
        dest.writeValue(proId);
        dest.writeValue(nameIndex);

    }

    @Override
    public FloorEntity duplicate() {
        FloorEntity floorEntity = new FloorEntity(null,floorName,nameIndex,projectId,proId,deviceNum);
        List<BuildingRoomEntity> oldRooms = this.getRooms();
        List<BuildingRoomEntity> newRooms = new ArrayList<>();
        for (BuildingRoomEntity oldRoom : oldRooms) {
            oldRoom.resetDevices();
            BuildingRoomEntity newRoom = oldRoom.duplicate();
            newRoom.setId(null);
            newRoom.setFloorId(null);
            newRoom.setFloor(floorEntity);
            newRooms.add(newRoom);
        }
        floorEntity.setRoomsByDuplicate(newRooms);
        return floorEntity;
    }
    private void setRoomsByDuplicate(List<BuildingRoomEntity> rooms) {
        this.rooms = rooms;
    }
//KEEP METHODS END
private transient DaoSession daoSession;

/** called by internal mechanisms, do not call yourself. */
@Generated(hash = 584334693)
public void __setDaoSession(DaoSession daoSession) {
    this.daoSession = daoSession;
    myDao = daoSession != null ? daoSession.getFloorEntityDao() : null;
}

/** Used for active entity operations. */
@Generated(hash = 2029895056)
private transient FloorEntityDao myDao;

/** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. */
@Generated(hash = 128553479)
public void delete() {
    if (myDao == null) {
        throw new DaoException("Entity is detached from DAO context");
    }
    myDao.delete(this);
}

/** Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}. */
@Generated(hash = 1942392019)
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
@Generated(hash = 713229351)
public void update() {
    if (myDao == null) {
        throw new DaoException("Entity is detached from DAO context");
    }
    myDao.update(this);
}
}
