/*
 * Holds one project record (name, number index, build type, parent id, floor/room/device counts)
 * that greenDAO stores, plus lazily loaded child projects and floors. The relation getters query
 * through the attached DaoSession on first call and cache the list until a reset; delete, refresh
 * and update forward to the entity's own DAO. Both paths need __setDaoSession to have run with a
 * non-null session, or they throw DaoException. Parcel writing and the Parcel constructor must
 * keep the same field order and types. duplicate builds an unsaved copy whose floors are copied
 * one by one.
 */
package com.zenrevo.welcome.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrevo.welcome.config.IDuplicatable;
import com.zenrevo.welcome.db.DBManager;
import com.zenrevo.welcome.db.DaoSession;
import com.zenrevo.welcome.db.ProjectEntityDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class ProjectEntity implements android.os.Parcelable,IDuplicatable<ProjectEntity> {
    /**
     * Build type codes kept as strings in buildType; duplicate leaves buildType null in the copy.
     */
    public static final String BUILD_TYPE_RESIDENTIAL = "1";
    public static final String BUILD_TYPE_FUNCTIONAL  = "2";
    private Long id;
    private String projectName;
    private Long   projectNameIndex;
    /**
     * Cached child projects; null means not loaded yet, so the next getChilds runs a query.
     */
    private List<ProjectEntity> childs;
    /**
     * Cached floors; null means not loaded, and a non-null list set by setFloors or by duplicate
     * is returned without a query.
     */
    private List<FloorEntity>   floors;
    private String              buildType;
    private Long                parentId;
    private long                floorCount;
    private long                roomCount;
    private long                deviceCount;
    private Long                duplicatedFromId;
    private int                 duplicateIndex;


    public ProjectEntity() {
    }

    /**
     * Fills the floor list directly so a copy already holds its floors and getFloors on it returns
     * them without touching the database.
     */
    private void setFloorsByDuplicate(List<FloorEntity> duplicateList) {

        this.floors = duplicateList;
    }


    /**
     * Leaves both relation lists and both DAO references null; note the counts arrive as device,
     * room, floor, unlike the field order.
     */
    public ProjectEntity(Long id, String projectName, Long projectNameIndex, String buildType, Long parentId,
            long deviceCount, long roomCount, long floorCount, Long duplicatedFromId, int duplicateIndex) {
        this.id = id;
        this.projectName = projectName;
        this.projectNameIndex = projectNameIndex;
        this.buildType = buildType;
        this.parentId = parentId;
        this.deviceCount = deviceCount;
        this.roomCount = roomCount;
        this.floorCount = floorCount;
        this.duplicatedFromId = duplicatedFromId;
        this.duplicateIndex = duplicateIndex;
    }

    /**
     * To-M relation query.
     * Resolved on first use, thereafter cached.
     */
    public List<ProjectEntity> getChilds() {
        // The query runs outside the lock; if two threads race, the first to enter the
        // synchronized block stores its list and later results are dropped, so every caller gets
        // the same list.
        if (childs == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProjectEntityDao targetDao = daoSession.getProjectEntityDao();
            List<ProjectEntity> childsNew = targetDao._queryProjectEntity_Childs(id);
            synchronized (this) {
                if(childs == null) {
                    childs = childsNew;
                }
            }
        }
        return childs;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetChilds() {
        // The next getChilds call runs a fresh query with the current id.
        childs = null;
    }

    /** To-M relation query, resolved on first use (and after reset). */
    public List<FloorEntity> getFloors() {
        if (floors == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Floors are matched on this entity's id, so the id must be set for the query to find
            // rows.
            List<FloorEntity> floorsNew = daoSession.getFloorEntityDao()._queryProjectEntity_Floors(id);
            synchronized (this) {
                if (floors == null) {
                    floors = floorsNew;
                }
            }
        }
        return floors;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFloors() {
        floors = null;
    }

    /**
     * A list set here also replaces the lazy query until resetFloors clears it.
     */
    public synchronized void setFloors(List<FloorEntity> floors) {
        this.floors = floors;
    }

    public String getBuildType() {
        return buildType;
    }

    public void setBuildType(String buildType) {
        this.buildType = buildType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public Long getProjectNameIndex() {
        return projectNameIndex;
    }

    public void setProjectNameIndex(Long projectNameIndex) {
        this.projectNameIndex = projectNameIndex;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is set only by __setDaoSession; the Parcel constructor sets daoSession alone, so
        // an entity rebuilt from a Parcel throws here until __setDaoSession is called.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public String getBuildingDisplayName() {
        // Pads the index to at least two digits: index 3 with name "Tower" gives "03 Tower", index
        // 123 gives "123 Tower".
        return String.format("%02d",projectNameIndex)+" "+ projectName;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }



    public long getFloorCount() {
        return floorCount;
    }

    public void setFloorCount(long floorCount) {
        this.floorCount = floorCount;
    }

    public long getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(long roomCount) {
        this.roomCount = roomCount;
    }

    public long getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(long deviceCount) {
        this.deviceCount = deviceCount;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both ids are non-null and match, so entities without an id never compare
        // equal; hashCode returns 0 for them.
        ProjectEntity projectEntity = (ProjectEntity) o;
        return this.id != null && projectEntity.getId() != null && this.id.equals(projectEntity.getId()) ;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {

        return getBuildingDisplayName();
    }

    public int getDuplicateIndex() {
        return duplicateIndex;
    }

    public void setDuplicateIndex(int duplicateIndex) {
        this.duplicateIndex = duplicateIndex;
    }

    public Long getDuplicatedFromId() {
        return duplicatedFromId;
    }

    public void setDuplicatedFromId(Long duplicatedFromId) {
        this.duplicatedFromId = duplicatedFromId;
    }

    public String getProjectNameNoNumber() {

        // Cuts at the last place the index digits appear, e.g. "Block 12" with index 12 gives
        // "Block " with its trailing space, and "B1 Hall 1" with index 1 gives "B1 Hall ".
        int i = getProjectName().lastIndexOf(String.valueOf(getProjectNameIndex()));
        // lastIndexOf gives -1 when the digits are absent, e.g. "Hall A" with index 2, and the
        // full name comes back; a null index is searched as the text "null".
        if (i >= 0) {
            return getProjectName().substring(0, i);
        } else {
            return getProjectName();
        }
    }


    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient ProjectEntityDao myDao;

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Takes the project DAO from the same session; passing null detaches the entity, so
        // delete, refresh, update and any relation not yet loaded will throw.
        myDao = daoSession != null ? daoSession.getProjectEntityDao() : null;
    }




    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.projectName);
        dest.writeValue(this.projectNameIndex);
        // writeTypedList writes -1 for a null list and createTypedArrayList turns that back into
        // null, so unloaded relations stay unloaded after transfer; child projects are written
        // with their own children and floors.
        dest.writeTypedList(this.childs);
        dest.writeTypedList(this.floors);
        dest.writeString(this.buildType);
        dest.writeValue(this.parentId);
        // The primitive counts are boxed to Long by writeValue, which is why the read side casts
        // to Long before unboxing; changing either side alone breaks the read.
        dest.writeValue(this.floorCount);
        dest.writeValue(this.roomCount);
        dest.writeValue(this.deviceCount);
        dest.writeValue(this.duplicatedFromId);
        dest.writeInt(this.duplicateIndex);
    }

    protected ProjectEntity(Parcel in) {
        // Gives relation lookups the shared session from DBManager, while myDao stays null.
        daoSession = DBManager.getInstance().getDaoSession();
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.projectName = in.readString();
        this.projectNameIndex = (Long) in.readValue(Long.class.getClassLoader());
        // Child projects are read back through this class's own CREATOR, recursing into this
        // constructor.
        this.childs = in.createTypedArrayList(CREATOR);
        this.floors = in.createTypedArrayList(FloorEntity.CREATOR);
        this.buildType = in.readString();
        this.parentId = (Long) in.readValue(Long.class.getClassLoader());
        this.floorCount = (Long) in.readValue(Long.class.getClassLoader());
        this.roomCount = (Long) in.readValue(Long.class.getClassLoader());
        this.deviceCount = (Long) in.readValue(Long.class.getClassLoader());
        this.duplicatedFromId = (Long) in.readValue(Long.class.getClassLoader());
        this.duplicateIndex = in.readInt();
    }

    public static final Parcelable.Creator<ProjectEntity> CREATOR = new Parcelable.Creator<ProjectEntity>() {
        @Override
        public ProjectEntity createFromParcel(Parcel source) {
            return new ProjectEntity(source);
        }

        @Override
        public ProjectEntity[] newArray(int size) {
            return new ProjectEntity[size];
        }
    };


    @Override
    public ProjectEntity duplicate() {

        // The copy has a null id, null buildType, deviceCount 0, no duplicatedFromId and
        // duplicateIndex 0, while name, index, parent id and room and floor counts carry over.
        ProjectEntity newProject=new ProjectEntity(null,projectName
                ,projectNameIndex,null,parentId,0,roomCount,floorCount,null,0);


        //duplicate deepcopy
        List<FloorEntity> floors = getFloors();
        List<FloorEntity> floorEntities = new ArrayList<>();
        for (FloorEntity f:floors) {
            FloorEntity duplicate = f.duplicate();
            // Clearing project id and device number leaves each copied floor unlinked until it is
            // saved under the new project.
            duplicate.setProjectId(null);
            duplicate.setDeviceNum(null);
            floorEntities.add(duplicate);
        }
        // Only floors are copied; the copy's child project list stays null and would be queried
        // once it is attached.
        newProject.setFloorsByDuplicate(floorEntities);

        return newProject;

    }
}
