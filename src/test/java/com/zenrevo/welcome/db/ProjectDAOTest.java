package com.zenrevo.welcome.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenrevo.welcome.sdk.bean.BuildingDeviceEntity;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;
import com.zenrevo.welcome.sdk.bean.FloorEntity;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProjectDAOTest {

    @Test
    public void savesAProjectWithBuildingFloorRoomAndDeviceAndReadsItBack() {
        Application app = RuntimeEnvironment.getApplication();
        DBManager.getInstance().init(app);
        ProjectDAO dao = ProjectDAO.getInstance();

        ProjectEntity project = new ProjectEntity(null, "Site", 1L, null, null, 0, 0, 0, null, 0);
        assertTrue(dao.addProject(project));
        ProjectEntity building = new ProjectEntity(null, "Tower", 1L, ProjectEntity.BUILD_TYPE_RESIDENTIAL,
                project.getId(), 0, 0, 0, null, 0);
        dao.addBuilding(building);
        FloorEntity floor = new FloorEntity(null, "F1", 1, building.getId(), project.getId(), null);
        assertTrue(dao.addFloor(floor));
        BuildingRoomEntity room = new BuildingRoomEntity(null, "Lobby", 1L, project.getId(), building.getId(),
                floor.getId(), 0);
        dao.addRoom(room);
        BuildingDeviceEntity device = new BuildingDeviceEntity(null, "101", "SN-1", "1", "Door", room.getId(),
                floor.getId(), building.getId(), project.getId(), 1, "Front door", 0);
        assertTrue(dao.addDevice(device, false));

        // Forget the cached entities so everything below is read from the database.
        DBManager.getInstance().getDaoSession().clear();

        ProjectEntity loadedProject = dao.getProjectById(project.getId());
        assertEquals("Site", loadedProject.getProjectName());
        assertEquals(1, loadedProject.getDeviceCount());

        List<ProjectEntity> buildings = dao.getBuildingsByParentId(project.getId());
        assertEquals(1, buildings.size());
        ProjectEntity loadedBuilding = buildings.get(0);
        assertEquals("Tower", loadedBuilding.getProjectName());
        assertEquals(1, loadedBuilding.getFloorCount());
        assertEquals(1, loadedBuilding.getRoomCount());
        assertEquals(1, loadedProject.getChilds().size());

        List<FloorEntity> floors = loadedBuilding.getFloors();
        assertEquals(1, floors.size());
        assertEquals("F1", floors.get(0).getFloorName());

        List<BuildingRoomEntity> rooms = floors.get(0).getRooms();
        assertEquals(1, rooms.size());
        assertEquals("Lobby", rooms.get(0).getName());
        assertEquals(1, rooms.get(0).getDeviceCount());
        assertEquals("F1", rooms.get(0).getFloor().getFloorName());

        List<BuildingDeviceEntity> devices = rooms.get(0).getDevices();
        assertEquals(1, devices.size());
        assertEquals("SN-1", devices.get(0).getSn());
        assertEquals("Front door", devices.get(0).getName());
    }

    /** A root (building-type) project keeps no floor or room count: deleting its floor leaves both at 0. */
    @Test
    public void deletingARootProjectsFloorLeavesItsCountsAtZero() {
        DBManager.getInstance().init(RuntimeEnvironment.getApplication());
        ProjectDAO dao = ProjectDAO.getInstance();
        ProjectEntity project = new ProjectEntity(null, "Harbour House", 1L, "1", null, 0, 0, 0, null, 0);
        dao.addProject(project);
        FloorEntity floor = new FloorEntity(null, "1.Floor", 1, project.getId(), project.getId(), null);
        dao.addFloor(floor);
        dao.addRoom(new BuildingRoomEntity(null, "Hall", 1L, project.getId(), project.getId(), floor.getId(), 0));

        dao.deleteFloorAndRooms(floor);

        ProjectEntity loaded = dao.getProjectById(project.getId());
        assertEquals(0, loaded.getFloorCount());
        assertEquals(0, loaded.getRoomCount());
    }
}
