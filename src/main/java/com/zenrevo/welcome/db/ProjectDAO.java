/*
 * Keeps a local SQLite store of a project, building, floor, room and device hierarchy through
 * greenDAO, reached via DBManager's shared DaoSession. A root project has a null parent id, and
 * buildings are project rows whose parent id points at it. Floors, rooms and devices refer back to
 * their owners by id columns. Insert and delete helpers also keep counters stored on the owning
 * rows (floor, room and device counts) in step, and multi-step changes run inside
 * callInTxNoException so the writes and counter changes commit together. Bulk inserts assign
 * primary keys by hand, starting after the table's last value in sqlite_sequence.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;

import com.zenrevo.welcome.sdk.bean.BuildingDeviceEntity;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;
import com.zenrevo.welcome.sdk.bean.FloorEntity;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;
import com.zenrevo.welcome.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;

public class ProjectDAO {

    private static final String TAG = "ProjectDAO";

    /**
     * Lazily created singleton; volatile makes the double-checked creation in getInstance publish
     * a fully built object to other threads.
     */
    public static volatile ProjectDAO instance;

    public static ProjectDAO getInstance() {
        // The first check skips locking once the instance exists, and the second, under the class
        // lock, stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (ProjectDAO.class) {
                if (instance == null) {
                    instance = new ProjectDAO();
                }
            }
        }
        return instance;
    }

    /**
     * Inserts a root project only when no root project (null parent id) already has the same name;
     * returns false for a duplicate name, so the caller can tell nothing was written.
     */
    public boolean addProject(ProjectEntity pro) {
        if (getRootProjectByName(pro.getProjectName()) == null) {
            DBManager.getInstance().getDaoSession().getProjectEntityDao().insert(pro);
            return true;
        }
        return false;
    }

    /**
     * Every building must carry a parent id, and the check runs over the whole list before the
     * batch insert, so one bad entry fails the call with nothing inserted.
     */
    private void addBuildings(List<ProjectEntity> complexBuildEntities) {
        for (ProjectEntity building : complexBuildEntities) {
            Objects.requireNonNull(building.getParentId(), "ParentId must not be empty");
        }
        DBManager.getInstance().getDaoSession().getProjectEntityDao().insertInTx(complexBuildEntities);
    }

    public boolean updateProject(ProjectEntity pro) {
        DBManager.getInstance().getDaoSession().getProjectEntityDao().update(pro);
        return true;
    }

    /**
     * Saves an edited device and, if its room changed, moves one from the old room's device count
     * to the new room's, inside one transaction.
     */
    public void updateDevice(final BuildingDeviceEntity device) {
        DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Detaching first evicts the passed object from the session's identity cache, so
                // the load below reads the stored row; otherwise load would hand back this same
                // object and the room ids would always compare equal.
                DBManager.getInstance().getDaoSession().getBuildingDeviceEntityDao().detach(device);
                BuildingDeviceEntity loaded = getDeviceById(device.getId());
                // Objects.equals handles null room ids on either side. Only room counters move
                // here: the project id passed is null, so project device counts are not touched.
                if (!Objects.equals(loaded.getRoomId(), device.getRoomId())) {
                    addDeviceCount(null, device.getRoomId(), 1);
                    reduceDeviceCount(null, loaded.getRoomId(), 1);
                }
                DBManager.getInstance().getDaoSession().getBuildingDeviceEntityDao().update(device);
                return null;
            }
        });
    }

    public void updateRoom(final BuildingRoomEntity buildingRoom) {
        DBManager.getInstance().getDaoSession().getBuildingRoomEntityDao().update(buildingRoom);
    }

    /**
     * The flag picks the duplicate rule: true looks for an existing device with the same number
     * and type in the same room, false in the same building. Returns false if such a device
     * exists, else inserts through the single-argument overload, which also bumps counters.
     */
    public boolean addDevice(BuildingDeviceEntity device, boolean bi) {
        BuildingDeviceEntity loadDevice = getDeviceByNumber(device.getNumber(), device.getBuildingId(), device.getRoomId(),
                device.getDeviceType(), bi);
        if (loadDevice == null) {
            return addDevice(device);
        }
        return false;
    }

    /**
     * Inserts without a duplicate check, then adds one to the owning building's room count
     * (ignored when that id is a root project, which has no parent id).
     */
    public boolean addRoom(BuildingRoomEntity room) {
        DBManager.getInstance().getDaoSession().getBuildingRoomEntityDao().insert(room);
        addRoomCount(room.getBuildingId(), 1L);
        return true;
    }

    /**
     * Rejects a floor whose name already exists under the same project id, returning false;
     * otherwise inserts it and adds one to that building's floor count.
     */
    public boolean addFloor(FloorEntity floor) {
        FloorEntity queryFloor = getFloorByName(floor.getFloorName(), floor.getProjectId());
        if (queryFloor != null) {
            return false;
        }
        DBManager.getInstance().getDaoSession().getFloorEntityDao().insert(floor);
        addFloorCount(floor.getProjectId(), 1L);
        return true;
    }

    /**
     * Bulk SQL delete of the project row itself plus every row whose parent id is that project,
     * i.e. its buildings. The "WithoutDetaching" variant leaves any cached entity objects in the
     * session untouched.
     */
    private void deleteProjectAndBuilding(Long pro) {
        DBManager.getInstance().getDaoSession().getProjectEntityDao().queryBuilder()
                .whereOr(ProjectEntityDao.Properties.Id.eq(pro),
                    ProjectEntityDao.Properties.ParentId.eq(pro))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    private void deleteRoomByBuildingId(Long buildingId) {
        DBManager.getInstance().getDaoSession().getBuildingRoomEntityDao().queryBuilder()
                .where(BuildingRoomEntityDao.Properties.BuildingId.eq(buildingId))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    private void deleteRoomByProId(Long proId) {
        DBManager.getInstance().getDaoSession().getBuildingRoomEntityDao().queryBuilder()
                .where(BuildingRoomEntityDao.Properties.ProId.eq(proId))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    private void deleteRoomsByFloorId(Long floorId) {
        DBManager.getInstance().getDaoSession().getBuildingRoomEntityDao().queryBuilder()
                .where(BuildingRoomEntityDao.Properties.FloorId.eq(floorId))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    private void deleteDeviceByBuildingId(Long buildingId) {
        DBManager.getInstance().getDaoSession().getBuildingDeviceEntityDao().queryBuilder()
                .where(BuildingDeviceEntityDao.Properties.BuildingId.eq(buildingId))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    private void deleteDeviceByProId(Long proId) {
        DBManager.getInstance().getDaoSession().getBuildingDeviceEntityDao().queryBuilder()
                .where(BuildingDeviceEntityDao.Properties.ProjectId.eq(proId))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    private void deleteDeviceByRoomId(Long roomId) {
        DBManager.getInstance().getDaoSession().getBuildingDeviceEntityDao().queryBuilder()
                .where(BuildingDeviceEntityDao.Properties.RoomId.eq(roomId))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    private void deleteDeviceByFloorId(Long proId) {
        DBManager.getInstance().getDaoSession().getBuildingDeviceEntityDao().queryBuilder()
                .where(BuildingDeviceEntityDao.Properties.FloorId.eq(proId))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    private void deleteFloorByProId(Long proId) {
        DBManager.getInstance().getDaoSession().getFloorEntityDao().queryBuilder()
                .where(FloorEntityDao.Properties.ProId.eq(proId))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    private void deleteFloorByProjectId(Long proId) {
        DBManager.getInstance().getDaoSession().getFloorEntityDao().queryBuilder()
                .where(FloorEntityDao.Properties.ProjectId.eq(proId))
                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes a project and everything under it in one transaction and always returns true when
     * the transaction completes. A build type of "1" treats the row as a single building and
     * removes floors, rooms and devices keyed by its id as project or building id; any other type
     * removes the root and its child buildings plus everything keyed by the root's id as proId.
     */
    public boolean deleteProjectAndBuildingAndFloorAndRoomAndDevice(final ProjectEntity pro) {
        Boolean result = DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if ("1".equals(pro.getBuildType())) {
                    deleteProject(pro.getId());
                    deleteFloorByProjectId(pro.getId());
                    deleteRoomByBuildingId(pro.getId());
                    deleteDeviceByBuildingId(pro.getId());
                } else {
                    deleteProjectAndBuilding(pro.getId());
                    deleteFloorByProId(pro.getId());
                    deleteRoomByProId(pro.getId());
                    deleteDeviceByProId(pro.getId());
                }
                return true;
            }
        });
        return result;
    }

    /**
     * Removes one building and its floors, rooms and devices, then lowers the parent project's
     * device count by how many devices the building had.
     */
    public void deleteBuildingAndFloorAndRoomAndDevice(final ProjectEntity building) {
        DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Devices are counted before the bulk delete below removes them, since afterwards
                // the count would be zero.
                long deviceCount = countDeviceByBuildingId(building.getId());
                deleteProject(building.getId());
                deleteFloorByProjectId(building.getId());
                deleteRoomByBuildingId(building.getId());
                deleteDeviceByBuildingId(building.getId());
                reduceDeviceCount(building.getParentId(), deviceCount);
                return null;
            }
        });
        DBManager.getInstance().getDaoSession().getProjectEntityDao().delete(building);
    }

    private void deleteProject(Long pro) {
        DBManager.getInstance().getDaoSession().getProjectEntityDao().deleteByKey(pro);
    }

    /**
     * Both steps share one transaction; deleteRoom must run first because it counts the room's
     * devices for the counter update before deleteDeviceByRoomId removes them.
     */
    public void deleteRoomAndDevice(final BuildingRoomEntity room) {
        DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                deleteRoom(room);
                deleteDeviceByRoomId(room.getId());
                return null;
            }
        });
    }

    /**
     * After deleting the row, lowers both the project's and the room's device counts by one,
     * mirroring the counter increment in addDevice.
     */
    public void deleteDevice(BuildingDeviceEntity device) {
        DBManager.getInstance().getDaoSession().getBuildingDeviceEntityDao().delete(device);
        reduceDeviceCount(device.getProjectId(), device.getRoomId(), 1L);
    }

    public ProjectEntity getProjectById(Long id) {
        return DBManager.getInstance().getDaoSession().getProjectEntityDao().load(id);
    }

    private BuildingDeviceEntity getDeviceById(Long id) {
        return DBManager.getInstance().getDaoSession().getBuildingDeviceEntityDao().load(id);
    }

    /**
     * The newest children first by id, capped at the given limit.
     */
    private List<ProjectEntity> getBuildingsLimit(Long pId, int limit) {
        return DBManager.getInstance().getDaoSession().getProjectEntityDao().queryBuilder()
                .where(ProjectEntityDao.Properties.ParentId.eq(pId))
                .orderDesc(ProjectEntityDao.Properties.Id)
                .limit(limit)
                .build().forCurrentThread().list();
    }

    public List<BuildingDeviceEntity> getDeviceByProjectId(Long pId) {
        return DBManager.getInstance().getDaoSession().getBuildingDeviceEntityDao().queryBuilder()
                .where(BuildingDeviceEntityDao.Properties.ProjectId.eq(pId))
                .orderDesc(BuildingDeviceEntityDao.Properties.Id)
                .build().forCurrentThread().list();
    }

    /**
     * Children of a parent, ordered by their name index ascending; a null parent id fails fast
     * with NullPointerException.
     */
    public List<ProjectEntity> getBuildingsByParentId(Long pId) {
        Objects.requireNonNull(pId, "ParentId must not be empty");
        return DBManager.getInstance().getDaoSession().getProjectEntityDao().queryBuilder()
                .where(ProjectEntityDao.Properties.ParentId.eq(pId))
                .orderAsc(ProjectEntityDao.Properties.ProjectNameIndex)
                .build().forCurrentThread().list();
    }

    /**
     * greenDAO's unique() returns null when nothing matches and throws if more than one root
     * project has the name.
     */
    public ProjectEntity getRootProjectByName(String name) {
        return DBManager.getInstance().getDaoSession().getProjectEntityDao().queryBuilder()
                .where(ProjectEntityDao.Properties.ProjectName.eq(name), ProjectEntityDao.Properties.ParentId.isNull())
                .build().unique();
    }

    public ProjectEntity getBuildingByName(String name, Long parentId) {
        Objects.requireNonNull(parentId, "ParentId must not be empty");
        return DBManager.getInstance().getDaoSession().getProjectEntityDao().queryBuilder()
                .where(ProjectEntityDao.Properties.ProjectName.eq(name), ProjectEntityDao.Properties.ParentId.eq(parentId))
                .build().forCurrentThread().unique();
    }

    /**
     * Despite the name, returns the single child with that name index (or null), not a count.
     */
    public ProjectEntity countBuildingByNameIndexAndParentId(Long duplicateIndex, Long parentId) {
        return DBManager.getInstance().getDaoSession().getProjectEntityDao().queryBuilder()
                .where(ProjectEntityDao.Properties.ParentId.eq(parentId),
                    ProjectEntityDao.Properties.ProjectNameIndex.eq(duplicateIndex))
                .build().forCurrentThread().unique();
    }

    /**
     * Matches sibling buildings whose name starts with the name minus its number, via SQL LIKE
     * with a trailing %, and picks the one with the highest name index.
     */
    public ProjectEntity getMaxNameIndexBuilding(ProjectEntity building) {
        String likeCaulse = building.getProjectNameNoNumber() + "%";
        return DBManager.getInstance().getDaoSession().getProjectEntityDao().queryBuilder()
                .where(ProjectEntityDao.Properties.ProjectName.like(likeCaulse),
                    ProjectEntityDao.Properties.ParentId.eq(building.getParentId()))
                .orderDesc(ProjectEntityDao.Properties.ProjectNameIndex)
                .limit(1)
                .build().forCurrentThread().unique();
    }

    /**
     * Returns the copy made from the given source row that has the highest duplicate index, or
     * null when none exist.
     */
    public ProjectEntity getBuildingMaxDuplicateIndex(Long duplicateFromId) {
        return DBManager.getInstance().getDaoSession().getProjectEntityDao().queryBuilder()
                .where(ProjectEntityDao.Properties.DuplicatedFromId.eq(duplicateFromId))
                .orderDesc(ProjectEntityDao.Properties.DuplicateIndex)
                .limit(1)
                .build().unique();
    }

    public List<ProjectEntity> getBuildingsWithRoomCountByParentId(final Long pId) {
        Objects.requireNonNull(pId, "ParentId must not be empty");
        return DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<List<ProjectEntity>>() {
            @Override
            public List<ProjectEntity> call() throws Exception {
                List<ProjectEntity> buildings = getBuildingsByParentId(pId);
                return buildings;
            }
        });
    }

    /**
     * Adds to the room's device count and, when a project id is given, to the project's as well,
     * in one transaction. Both rows are loaded by id, so an id with no row makes the call fail.
     */
    private void addDeviceCount(Long proId, Long roomId, long deviceCount) {
        DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (proId != null) {
                    ProjectEntity pro = getProjectById(proId);
                    pro.setDeviceCount(pro.getDeviceCount() + deviceCount);
                    updateProject(pro);
                }
                BuildingRoomEntity room = getRoomById(roomId);
                room.setDeviceCount(room.getDeviceCount() + deviceCount);
                updateRoom(room);
                return null;
            }
        });

    }

    /**
     * Mirror of addDeviceCount that subtracts; the project part is skipped when the project id is
     * null.
     */
    private void reduceDeviceCount(Long proId, Long roomId, long deviceCount) {
        DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (proId != null) {
                    ProjectEntity pro = getProjectById(proId);
                    pro.setDeviceCount(pro.getDeviceCount() - deviceCount);
                    updateProject(pro);
                }
                BuildingRoomEntity room = getRoomById(roomId);
                room.setDeviceCount(room.getDeviceCount() - deviceCount);
                updateRoom(room);
                return null;
            }
        });
    }

    /**
     * Project-only variant: lowers just the project's device count and does nothing when the id is
     * null.
     */
    private void reduceDeviceCount(Long proId, long deviceCount) {
        DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (proId != null) {
                    ProjectEntity pro = getProjectById(proId);
                    pro.setDeviceCount(pro.getDeviceCount() - deviceCount);
                    updateProject(pro);
                }
                return null;
            }
        });
    }

    /**
     * Only rows with a parent id, i.e. buildings, carry floor counts; for a root project the call
     * loads the row and changes nothing.
     */
    public void addFloorCount(Long buildingId, long floorCount) {
        DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ProjectEntity ProjectEntity = getProjectById(buildingId);
                if (ProjectEntity.getParentId() != null) {
                    ProjectEntity.setFloorCount(ProjectEntity.getFloorCount() + floorCount);
                    updateProject(ProjectEntity);
                }
                return null;
            }
        });
    }

    public void reduceFloorCount(Long buildingId, long floorCount) {
        DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ProjectEntity ProjectEntity = getProjectById(buildingId);
                if (ProjectEntity.getParentId() != null) {
                    ProjectEntity.setFloorCount(ProjectEntity.getFloorCount() - floorCount);
                    updateProject(ProjectEntity);
                }
                return null;
            }
        });
    }

    /**
     * Same building-only rule as the floor counter: a root project's room count is left as is.
     */
    private void addRoomCount(Long buildingId, long roomCount) {
        DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ProjectEntity ProjectEntity = getProjectById(buildingId);
                if (ProjectEntity.getParentId() != null) {
                    ProjectEntity.setRoomCount(ProjectEntity.getRoomCount() + roomCount);
                    updateProject(ProjectEntity);
                }
                return null;
            }
        });
    }

    private void reduceRoomCount(Long buildingId, long roomCount) {
        DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ProjectEntity ProjectEntity = getProjectById(buildingId);
                if (ProjectEntity.getParentId() != null) {
                    ProjectEntity.setRoomCount(ProjectEntity.getRoomCount() - roomCount);
                    updateProject(ProjectEntity);
                }
                return null;
            }
        });
    }

    /**
     * Counts the room's devices before deleting the room so the project's device count can drop by
     * that number; the room's own devices are not deleted here.
     */
    private void deleteRoom(BuildingRoomEntity room) {
        long deviceCount = countDeviceByRoomId(room.getId());
        DBManager.getInstance().getDaoSession().getBuildingRoomEntityDao().delete(room);
        reduceRoomCount(room.getBuildingId(), 1L);
        reduceDeviceCount(room.getProId(), deviceCount);
    }

    /**
     * Deletes only the floor row, then lowers floor, room and device counters; the room count drop
     * uses the size of the floor's rooms list and the device drop uses the count taken before
     * deletion.
     */
    private void deleteFloor(FloorEntity floor) {
        long deviceCount = countDeviceByFloorId(floor.getId());
        DBManager.getInstance().getDaoSession().delete(floor);
        reduceFloorCount(floor.getProjectId(), 1L);
        reduceRoomCount(floor.getProjectId(), floor.getRooms().size());
        reduceDeviceCount(floor.getProId(), deviceCount);
    }

    public long countRootProject() {
        return DBManager.getInstance().getDaoSession().getProjectEntityDao().queryBuilder()
                .where(ProjectEntityDao.Properties.ParentId.isNull()).count();
    }

    /**
     * All root projects, those with a null parent id, read inside a transaction.
     */
    public List<ProjectEntity> getRootProjectEntitys() {
        return DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<List<ProjectEntity>>() {
            @Override
            public List<ProjectEntity> call() throws Exception {
                return DBManager.getInstance().getDaoSession().getProjectEntityDao().queryBuilder()
                        .where(ProjectEntityDao.Properties.ParentId.isNull()).build().forCurrentThread().list();
            }
        });

    }

    /**
     * Bulk import of buildings with their floors and rooms in one transaction, returning the same
     * list with ids filled in.
     */
    public List<ProjectEntity> addBuildingsAndFloorsAndRooms(final List<ProjectEntity> complexBuildEntities) {
        return DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<List<ProjectEntity>>() {
            @Override
            public List<ProjectEntity> call() throws Exception {
                // Ids are assigned by hand: one past the table's last AUTOINCREMENT value.
                // Example: if sqlite_sequence holds 40, three buildings get ids 41, 42 and 43.
                long maxProjectId = getMaxId("PROJECT_ENTITY");
                maxProjectId += 1;
                Logger.log(TAG, "maxProjectId:" + maxProjectId);
                for (int i = 0; i < complexBuildEntities.size(); i++) {
                    complexBuildEntities.get(i).setId(maxProjectId + i);
                }

                addBuildings(complexBuildEntities);
                // Clearing the identity cache after the batch insert drops the session's
                // references to the inserted objects.
                DBManager.getInstance().getDaoSession().getProjectEntityDao().detachAll();

                Logger.log(TAG, "addBuildings finish");

                List<FloorEntity> floorToAddList = new ArrayList<>();
                // Each building's floors get its new id as project id and are gathered into one
                // list; the building's floor list is then emptied and reset so a later getFloors
                // reads from the database instead of holding the imported objects.
                for (ProjectEntity complexBuild : complexBuildEntities) {
                    List<FloorEntity> floors = complexBuild.getFloors();
                    for (FloorEntity floor : floors) {
                        floor.setProjectId(complexBuild.getId());
                    }
                    floorToAddList.addAll(floors);
                    floors.clear();
                    complexBuild.resetFloors();
                }
                Logger.log(TAG, "floorToAddList.size():" + floorToAddList.size());

                addFloorsAndRooms(floorToAddList);
                return complexBuildEntities;
            }
        });
    }

    /**
     * Inserts floors and their rooms with hand-assigned ids in one transaction; it does not change
     * any floor or room counters itself.
     */
    public List<FloorEntity> addFloorsAndRooms(final List<FloorEntity> floorList) {

        return DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<List<FloorEntity>>() {
            @Override
            public List<FloorEntity> call() throws Exception {

                long maxFloorId = getMaxId("FLOOR_ENTITY");
                long maxRoomId = getMaxId("BUILDING_ROOM_ENTITY");

                Logger.log(TAG, "maxFloorId:" + maxFloorId);
                Logger.log(TAG, "maxRoomId:" + maxRoomId);

                // Example: with floor seq 5 and room seq 20, two floors holding three and two
                // rooms get floor ids 6 and 7, rooms 21 to 23 on floor 6 and 24 to 25 on floor 7.
                long currentFloorId = maxFloorId + 1;
                long currentRoomId = maxRoomId + 1;

                List<BuildingRoomEntity> allRooms = new ArrayList<>();
                for (FloorEntity floorEntity : floorList) {
                    floorEntity.setId(currentFloorId++);
                    for (BuildingRoomEntity room : floorEntity.getRooms()) {
                        // Each room takes its building id from the floor's project id and its
                        // floor id from the floor's freshly assigned id, so floor ids must be set
                        // before this loop reads them.
                        room.setBuildingId(floorEntity.getProjectId());
                        room.setFloorId(floorEntity.getId());
                        room.setFloor(floorEntity);
                        room.setId(currentRoomId++);
                    }
                    allRooms.addAll(floorEntity.getRooms());
                    // Rooms are copied into allRooms before the floor's room list is reset, so
                    // they are still inserted below.
                    floorEntity.resetRooms();
                }

                Logger.log(TAG, "start");
                // Floors go in before rooms, each batch in a single transaction, and the cache is
                // cleared after each batch.
                addFloors(floorList);
                DBManager.getInstance().getDaoSession().getFloorEntityDao().detachAll();

                Logger.log(TAG, "add floor finish");

                Logger.log(TAG, "select floor start");

                Logger.log(TAG, "select floor finish");


                Logger.log(TAG, "set room flooorId buildingId start");
                Logger.log(TAG, "set room flooorId buildingId finish");

                Logger.log(TAG, "add room start");
                addRooms(allRooms);
                DBManager.getInstance().getDaoSession().getBuildingRoomEntityDao().detachAll();
                Logger.log(TAG, "add room finish");


                return floorList;
            }
        });
    }

    /**
     * All rooms are counted against the first room's building, so the list must be non-empty
     * (get(0) throws otherwise) and belong to one building.
     */
    public void addRoomsAndUpdateRoomCount(List<BuildingRoomEntity> rooms) {
        addRooms(rooms);
        addRoomCount(rooms.get(0).getBuildingId(), rooms.size());
    }

    private void addFloors(List<FloorEntity> floors) {
        DBManager.getInstance().getDaoSession().getFloorEntityDao().insertInTx(floors);
    }

    private void addRooms(List<BuildingRoomEntity> rooms) {
        DBManager.getInstance().getDaoSession().getBuildingRoomEntityDao().insertInTx(rooms);
    }

    /**
     * Inserts without a duplicate check, then adds one to the project's and the room's device
     * counts.
     */
    public boolean addDevice(BuildingDeviceEntity buildingDeviceEntity) {
        DBManager.getInstance().getDaoSession().getBuildingDeviceEntityDao().insert(buildingDeviceEntity);
        addDeviceCount(buildingDeviceEntity.getProjectId(), buildingDeviceEntity.getRoomId(), 1L);
        return true;
    }

    public List<FloorEntity> getFloorsByProjectId(Long projectId) {
        return DBManager.getInstance().getDaoSession().getFloorEntityDao().queryBuilder()
                .where(FloorEntityDao.Properties.ProjectId.eq(projectId)).build().forCurrentThread().list();
    }

    /**
     * A true flag searches by room, false by building; either way greenDAO's unique() throws if
     * more than one row matches.
     */
    public BuildingDeviceEntity getDeviceByNumber(String number, Long buildingId, Long trueRoomId, int deviceType, boolean function) {
        return function ? getDeviceByNumberFunctional(number, trueRoomId, deviceType)
                : getDeviceByNumberResidential(number, buildingId, deviceType);
    }

    public BuildingDeviceEntity getDeviceByNumberFunctional(String number, Long trueRoomId, int deviceType) {
        return DBManager.getInstance().getDaoSession().getBuildingDeviceEntityDao().queryBuilder()
                .where(BuildingDeviceEntityDao.Properties.Number.eq(number)
                        , BuildingDeviceEntityDao.Properties.RoomId.eq(trueRoomId)
                        , BuildingDeviceEntityDao.Properties.DeviceType.eq(deviceType))
                .build().forCurrentThread().unique();
    }


    public BuildingDeviceEntity getDeviceByNumberResidential(String number, Long buildingId, int deviceType) {
        return DBManager.getInstance().getDaoSession().getBuildingDeviceEntityDao().queryBuilder()
                .where(BuildingDeviceEntityDao.Properties.Number.eq(number)
                        , BuildingDeviceEntityDao.Properties.BuildingId.eq(buildingId)
                        , BuildingDeviceEntityDao.Properties.DeviceType.eq(deviceType))
                .build().forCurrentThread().unique();
    }

    /**
     * Finds the next free numeric suffix for copies of a building among its siblings. Example: for
     * "Tower" with siblings "Tower2", "Tower10" and "TowerA", only the first two match, the max is
     * 10 and 11 is returned; with no match it returns 1.
     */
    public int getNextDuplicateIndexBuildingName(final String originBuildingName, final Long parentId) {
        return DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Pattern.quote makes any regex characters in the name literal, and the suffix is
                // one to three digits, so parseInt below cannot overflow.
                String regex = Pattern.quote(originBuildingName) + "[0-9]{1,3}";
                int maxDuplicateIndex = 0;
                List<ProjectEntity> buildings = getBuildingsByParentId(parentId);
                for (ProjectEntity building : buildings) {
                    if (building.getProjectName().matches(regex)) {
                        // The part after the origin name is exactly the digits, because the
                        // full name matched the pattern above.
                        String suffix = building.getProjectName().substring(originBuildingName.length());
                        int duplicateIndex = Integer.parseInt(suffix);
                        if (duplicateIndex > maxDuplicateIndex) {
                            maxDuplicateIndex = duplicateIndex;
                        }
                    }
                }
                return maxDuplicateIndex + 1;
            }
        });
    }

    /**
     * 查询增量主键id。
     *
     * @param tableName 查询的表名
     */
    private long getMaxId(String tableName) {
        // Stays 0 when sqlite_sequence has no row for the table, so numbering then starts at 1.
        long id = 0;
        String sql = "select * from sqlite_sequence where name=?";
        Cursor cursor =
                DBManager.getInstance().getDaoSession().getDatabase().rawQuery(sql,
                        new String[]{tableName});
        // The cursor is closed in finally so it is released even if the seq column lookup throws.
        try {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndexOrThrow("seq"));
            }
        } finally {
            cursor.close();
        }
        return id;
    }

    /**
     * Same suffix search as for buildings, run over the rooms on one floor: for "Room" with
     * "Room1" and "Room3" present it returns 4.
     */
    public int getNextDuplicateIndexRoomName(final String originRoomName, final Long originFloorId) {
        return DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                String regex = Pattern.quote(originRoomName) + "[0-9]{1,3}";
                int maxDuplicateIndex = 0;
                List<BuildingRoomEntity> rooms = getRoomsByFloorId(originFloorId);
                for (BuildingRoomEntity room : rooms) {
                    if (room.getName().matches(regex)) {
                        String suffix = room.getName().substring(originRoomName.length());
                        int duplicateIndex = Integer.parseInt(suffix);
                        if (duplicateIndex > maxDuplicateIndex) {
                            maxDuplicateIndex = duplicateIndex;
                        }
                    }
                }
                return maxDuplicateIndex + 1;
            }
        });
    }

    /**
     * Looks up a floor by exact name within one project; unique() throws if that pair is
     * duplicated.
     */
    public FloorEntity getFloorByName(String floorName, Long projectId) {
        return DBManager.getInstance().getDaoSession().getFloorEntityDao().queryBuilder()
                .where(FloorEntityDao.Properties.FloorName.eq(floorName),
                    FloorEntityDao.Properties.ProjectId.eq(projectId))
                .build().unique();
    }

    /**
     * Floors whose name is in the given names and whose project id is in the given ids; both lists
     * become SQL IN clauses.
     */
    public List<FloorEntity> getFloorsIn(String[] floorName, Long... projectIds) {
        return DBManager.getInstance().getDaoSession().getFloorEntityDao().queryBuilder()
                .where(FloorEntityDao.Properties.FloorName.in(Arrays.asList(floorName)),
                        FloorEntityDao.Properties.ProjectId.in(Arrays.asList(projectIds))).build().forCurrentThread().list();
    }

    private long countDeviceByRoomId(Long roomId) {
        return DBManager.getInstance().getDaoSession().getBuildingDeviceEntityDao().queryBuilder()
                .where(BuildingDeviceEntityDao.Properties.RoomId.eq(roomId)).count();
    }

    private long countDeviceByFloorId(Long floorId) {
        return DBManager.getInstance().getDaoSession().getBuildingDeviceEntityDao().queryBuilder()
                .where(BuildingDeviceEntityDao.Properties.FloorId.eq(floorId)).count();
    }

    private long countDeviceByBuildingId(Long buildingId) {
        return DBManager.getInstance().getDaoSession().getBuildingDeviceEntityDao().queryBuilder()
                .where(BuildingDeviceEntityDao.Properties.BuildingId.eq(buildingId)).count();
    }

    public long countDeviceByQRCode(String sn) {
        return DBManager.getInstance().getDaoSession().getBuildingDeviceEntityDao().queryBuilder()
                .where(BuildingDeviceEntityDao.Properties.Sn.eq(sn)).count();
    }

    /**
     * Newest floors across all projects, by descending id.
     */
    public List<FloorEntity> getFloorsLimit(int limit) {
        return DBManager.getInstance().getDaoSession().getFloorEntityDao().queryBuilder()
                .orderDesc(FloorEntityDao.Properties.Id)
                .limit(limit)
                .build().forCurrentThread().list();
    }

    /**
     * Next floor number: the numeric prefix before "." of the floor with the highest name index, plus one.
     */
    public int getNextFloorNameIndex(Long projectId) {
        // Only floors with a positive name index in the project are considered, and the one with
        // the highest index is taken.
        QueryBuilder<FloorEntity> builder = DBManager.getInstance().getDaoSession().getFloorEntityDao().queryBuilder();
        Property nameIndex = FloorEntityDao.Properties.NameIndex;
        FloorEntity lastFloor = builder.where(nameIndex.gt(0), FloorEntityDao.Properties.ProjectId.eq(projectId))
                .orderDesc(nameIndex)
                .limit(1)
                .unique();
        if (lastFloor == null) {
            return 1;
        }
        String floorName = lastFloor.getFloorName();
        // The floor name must begin with digits followed by "."; for example "12.Lobby" gives 12
        // and returns 13, while a name without "." makes substring throw.
        return Integer.parseInt(floorName.substring(0, floorName.indexOf("."))) + 1;
    }

    /**
     * deleteFloor runs first so its device count is taken before the bulk delete of the floor's
     * devices; rooms and devices are then removed by floor id.
     */
    public void deleteFloorAndRooms(final FloorEntity floor) {
        DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                deleteFloor(floor);
                deleteRoomsByFloorId(floor.getId());
                deleteDeviceByFloorId(floor.getId());
                return true;
            }
        });
    }

    /**
     * Inserts copied floors and rooms, then raises the building's floor and room counts, all in
     * one transaction. The first floor's project id is used for the whole list, and the room total
     * assumes every floor has as many rooms as the first.
     */
    public List<FloorEntity> duplicateFloor(final List<FloorEntity> floorList) {
        return DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<List<FloorEntity>>() {
            @Override
            public List<FloorEntity> call() throws Exception {
                List<FloorEntity> floors = addFloorsAndRooms(floorList);
                addFloorCount(floorList.get(0).getProjectId(), floorList.size());
                addRoomCount(floorList.get(0).getProjectId(), floorList.size() * floorList.get(0).getRooms().size());
                return floors;
            }
        });
    }

    public List<BuildingRoomEntity> getRoomsByFloorId(Long floorId) {
        return DBManager.getInstance().getDaoSession().getBuildingRoomEntityDao().queryBuilder()
                .where(BuildingRoomEntityDao.Properties.FloorId.eq(floorId)).build().forCurrentThread().list();
    }

    /**
     * Returns one room from the building's highest floor id, or null when the building has no
     * rooms.
     */
    public BuildingRoomEntity getRoomByNewestFloorId(Long buildingId) {
        return DBManager.getInstance().getDaoSession().getBuildingRoomEntityDao().queryBuilder()
                .where(BuildingRoomEntityDao.Properties.BuildingId.eq(buildingId))
                .orderDesc(BuildingRoomEntityDao.Properties.FloorId)
                .limit(1)
                .build().unique();
    }

    /**
     * Picks the newest child building (highest id) whose stored room count is above zero and
     * returns any one of its rooms; null if no such building exists.
     */
    public BuildingRoomEntity getRoomByNewestBuildingId(Long buildingId) {
        ProjectEntity building = DBManager.getInstance().getDaoSession().getProjectEntityDao().queryBuilder()
                .where(ProjectEntityDao.Properties.ParentId.eq(buildingId), ProjectEntityDao.Properties.RoomCount.gt(0))
                .orderDesc(ProjectEntityDao.Properties.Id)
                .limit(1)
                .build().unique();
        if (building == null) {
            return null;
        }
        return DBManager.getInstance().getDaoSession().getBuildingRoomEntityDao().queryBuilder()
                .where(BuildingRoomEntityDao.Properties.BuildingId.eq(building.getId()))
                .limit(1)
                .build().unique();
    }

    /**
     * Returns the room with the highest id on the floor, or null if the floor is empty.
     */
    public BuildingRoomEntity getRoomMaxId(Long floorId) {
        return DBManager.getInstance().getDaoSession().getBuildingRoomEntityDao().queryBuilder()
                .where(BuildingRoomEntityDao.Properties.FloorId.eq(floorId))
                .orderDesc(BuildingRoomEntityDao.Properties.Id)
                .limit(1)
                .build().forCurrentThread().unique();
    }

    public long countBuildingByParentId(Long proId) {
        return DBManager.getInstance().getDaoSession().getProjectEntityDao().queryBuilder()
                .where(ProjectEntityDao.Properties.ParentId.eq(proId)).count();
    }

    public long countFloorsByProjectId(Long projectId) {
        return DBManager.getInstance().getDaoSession().getFloorEntityDao().queryBuilder()
                .where(FloorEntityDao.Properties.ProjectId.eq(projectId)).count();
    }

    public long countRoomByFloorId(Long floorId) {
        return DBManager.getInstance().getDaoSession().getBuildingRoomEntityDao().queryBuilder()
                .where(BuildingRoomEntityDao.Properties.FloorId.eq(floorId)).count();
    }

    public BuildingRoomEntity getRoomById(Long roomId) {
        return DBManager.getInstance().getDaoSession().getBuildingRoomEntityDao().load(roomId);
    }

    public long countRooms(final Long floorId) {
        return DBManager.getInstance().getDaoSession().getBuildingRoomEntityDao().queryBuilder()
                .where(BuildingRoomEntityDao.Properties.FloorId.eq(floorId)).count();
    }

    /**
     * Inserts with no duplicate or parent check and no counter changes, unlike addProject and
     * addBuildingsAndFloorsAndRooms.
     */
    public boolean addBuilding(ProjectEntity pro) {
        DBManager.getInstance().getDaoSession().getProjectEntityDao().insert(pro);
        return true;
    }

}
