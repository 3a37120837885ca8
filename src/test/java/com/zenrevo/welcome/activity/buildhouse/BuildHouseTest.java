package com.zenrevo.welcome.activity.buildhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.db.ProjectDAO;
import com.zenrevo.welcome.sdk.bean.BuildingDeviceEntity;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;
import com.zenrevo.welcome.sdk.bean.FloorEntity;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuildHouseTest {

    private static ProjectEntity root(String name) {
        for (ProjectEntity p : ProjectDAO.getInstance().getRootProjectEntitys()) {
            if (name.equals(p.getProjectName())) {
                return p;
            }
        }
        return null;
    }

    /** E1: add a project from the list screen, see it listed, delete it after confirming. */
    @Test
    public void projectIsAddedListedAndDeleted() {
        ProgramDriver driver = new ProgramDriver().start(GWProjectsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GWProjectsListActivity.class)).run(300);
        driver.current.findViewById(R.id.project_add_button).performClick();
        driver.run(300);
        assertEquals("GWAddProjectActivity", driver.current.getClass().getSimpleName());
        ((EditText) driver.current.findViewById(R.id.project_name)).setText("Tower A");
        driver.current.findViewById(R.id.confirm_view).performClick();
        driver.run(1000);
        assertTrue("the add screen closes once stored", driver.current.isFinishing());
        ProjectEntity stored = root("Tower A");
        assertEquals("1", stored.getBuildType());

        ProgramDriver list = new ProgramDriver().start(GWProjectsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GWProjectsListActivity.class)).run(1000);
        assertTrue(list.texts().toString(), list.texts().contains("00 Tower A"));
        ListView listView = list.current.findViewById(R.id.project_listview);
        View row = listView.getAdapter().getView(0, null, listView);
        row.findViewById(R.id.device_action_d).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.buttonDefaultNegative).performClick();
        list.run(300);
        assertEquals(null, root("Tower A"));
        assertFalse(list.texts().contains("00 Tower A"));
    }

    /**
     * E2 + E4 + E5: a building project opens its structure detail; a floor added there is stored and
     * listed; opening the floor and adding a room (fixed names for buildings) stores the room.
     */
    @Test
    public void floorAndRoomAreAddedInProjectDetail() {
        ProjectEntity villa = new ProjectEntity();
        villa.setProjectName("Villa");
        villa.setProjectNameIndex(0L);
        villa.setBuildType("1");
        ProjectDAO.getInstance().addProject(villa);

        ProgramDriver driver = new ProgramDriver().start(GWProjectsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GWProjectsListActivity.class)).run(1000);
        ListView projects = driver.current.findViewById(R.id.project_listview);
        projects.performItemClick(projects.getAdapter().getView(0, null, projects), 0, 0);
        driver.run(500);
        assertEquals("GWProjectDetailActivity", driver.current.getClass().getSimpleName());
        Intent detail = driver.current.getIntent();
        driver.current.findViewById(R.id.add_button).performClick();
        driver.run(300);
        assertEquals("GWAddFloorActivity", driver.current.getClass().getSimpleName());
        driver.current.findViewById(R.id.confirm_layout).performClick();
        driver.run(1000);
        assertTrue("the add screen closes once stored", driver.current.isFinishing());
        List<FloorEntity> floors = ProjectDAO.getInstance().getFloorsByProjectId(villa.getId());
        assertEquals(1, floors.size());
        String floorName = floors.get(0).getFloorName();

        ProgramDriver structure = new ProgramDriver().start(GWProjectDetailActivity.class, detail).run(1000);
        assertTrue(structure.texts().toString(), structure.texts().contains(floorName));
        ListView ground = structure.current.findViewById(R.id.ground_list);
        ground.performItemClick(ground.getAdapter().getView(0, null, ground), 0, 0);
        structure.run(500);
        assertEquals("GWFloorDetailActivity", structure.current.getClass().getSimpleName());
        structure.current.findViewById(R.id.device_add_btn_id).performClick();
        structure.run(300);
        assertEquals("GWAddRoomActivity", structure.current.getClass().getSimpleName());
        structure.current.findViewById(R.id.confirm_view).performClick();
        structure.run(1000);
        List<BuildingRoomEntity> rooms = ProjectDAO.getInstance().getRoomsByFloorId(floors.get(0).getId());
        assertEquals(1, rooms.size());
        assertEquals("Bathroom", rooms.get(0).getName());
    }

    /**
     * E4 in a building-type project (it has no parent): a floor duplicated twice from the structure
     * screen is copied into that project itself.
     */
    @Test
    public void floorIsDuplicatedInBuildingTypeProject() {
        ProjectEntity harbour = new ProjectEntity();
        harbour.setProjectName("Harbour House");
        harbour.setProjectNameIndex(0L);
        harbour.setBuildType("1");
        ProjectDAO.getInstance().addProject(harbour);
        ProjectDAO.getInstance().addFloor(new FloorEntity(null, "1.Floor", 1L, harbour.getId(), harbour.getId(), "0"));

        ProgramDriver driver = new ProgramDriver().start(GWProjectsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GWProjectsListActivity.class)).run(1000);
        ListView projects = driver.current.findViewById(R.id.project_listview);
        projects.performItemClick(projects.getAdapter().getView(0, null, projects), 0, 0);
        driver.run(1000);
        ListView ground = driver.current.findViewById(R.id.ground_list);
        ground.getAdapter().getView(0, null, ground).findViewById(R.id.content_second_button).performClick();
        driver.run(1000);
        assertEquals("GWDuplicateFloorActivity", driver.current.getClass().getSimpleName());
        ((EditText) driver.current.findViewById(R.id.duplicate_count)).setText("2");
        driver.current.findViewById(R.id.confirm_button).performClick();
        driver.run(1000);
        assertTrue("the duplicate screen closes once stored", driver.current.isFinishing());
        List<String> names = new java.util.ArrayList<>();
        for (FloorEntity f : ProjectDAO.getInstance().getFloorsByProjectId(harbour.getId())) {
            names.add(f.getFloorName());
        }
        java.util.Collections.sort(names);
        assertEquals("[1.Floor, 2.Floor, 3.Floor]", names.toString());
    }

    /**
     * E3: in a functional project a building is added (name, index), renamed from its row, and
     * duplicated twice; the copies get the free indexes and "name_n" names on the batch-rename screen.
     */
    @Test
    public void buildingIsAddedRenamedAndDuplicated() {
        ProjectEntity park = new ProjectEntity();
        park.setProjectName("Park");
        park.setProjectNameIndex(0L);
        park.setBuildType("2");
        ProjectDAO.getInstance().addProject(park);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GWProjectDetailForFunctionalActivity.class);
        open.putExtra("project", park);

        ProgramDriver driver = new ProgramDriver().start(GWProjectDetailForFunctionalActivity.class, open).run(1000);
        driver.current.findViewById(R.id.add_button).performClick();
        driver.run(300);
        assertEquals("GWAddBuildingActivity", driver.current.getClass().getSimpleName());
        ((EditText) driver.current.findViewById(R.id.project_name)).setText("Block");
        ((EditText) driver.current.findViewById(R.id.name_index_edit)).setText("3");
        driver.current.findViewById(R.id.confirm_view).performClick();
        driver.run(1000);
        assertTrue("the add screen closes once stored", driver.current.isFinishing());
        List<ProjectEntity> buildings = ProjectDAO.getInstance().getBuildingsByParentId(park.getId());
        assertEquals(1, buildings.size());
        assertEquals(3L, (long) buildings.get(0).getProjectNameIndex());

        ProgramDriver detail = new ProgramDriver().start(GWProjectDetailForFunctionalActivity.class, open).run(1000);
        ListView list = detail.current.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.device_action_b).performClick();
        detail.run(300);
        assertEquals("GWRenameProjectActivity", detail.current.getClass().getSimpleName());
        ((EditText) detail.current.findViewById(R.id.gw2_et_name)).setText("Block A");
        ((EditText) detail.current.findViewById(R.id.gw2_et_index)).setText("3");
        detail.current.findViewById(R.id.gw2_bt_save).performClick();
        detail.run(1000);
        assertEquals("Block A", ProjectDAO.getInstance().getBuildingsByParentId(park.getId()).get(0).getProjectName());

        ProgramDriver copy = new ProgramDriver().start(GWProjectDetailForFunctionalActivity.class, open).run(1000);
        list = copy.current.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.device_action_c).performClick();
        copy.run(500);
        assertEquals("GWDuplicateBuildingActivity", copy.current.getClass().getSimpleName());
        ((EditText) copy.current.findViewById(R.id.duplicate_count)).setText("2");
        copy.current.findViewById(R.id.confirm_button).performClick();
        copy.run(1000);
        assertEquals("GWRenameBuildingsActivity", copy.current.getClass().getSimpleName());
        copy.current.findViewById(R.id.gw2_bt_confirm).performClick();
        copy.run(1000);
        assertTrue("the rename screen closes once stored", copy.current.isFinishing());
        List<String> names = new java.util.ArrayList<>();
        for (ProjectEntity b : ProjectDAO.getInstance().getBuildingsByParentId(park.getId())) {
            names.add(b.getProjectNameIndex() + " " + b.getProjectName());
        }
        java.util.Collections.sort(names);
        assertEquals("[1 Block A_1, 2 Block A_2, 3 Block A]", names.toString());
    }

    /**
     * E6: on a room's device list a code is typed on the add screen's manual tab; a malformed code is
     * refused, a valid one opens the edit screen, which stores the device in the room; the same code
     * typed again is refused as a duplicate.
     */
    @Test
    public void deviceIsAddedByTypedCode() {
        BuildingRoomEntity kitchen = storeVillaKitchen();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GWDeviceListActivity.class);
        open.putExtra("room", kitchen);

        ProgramDriver driver = new ProgramDriver().start(GWDeviceListActivity.class, open).run(500);
        driver.current.findViewById(R.id.add_button).performClick();
        driver.run(300);
        assertEquals("GWAddDeviceActivity", driver.current.getClass().getSimpleName());
        driver.current.findViewById(R.id.device_tab_button).performClick();
        driver.run(300);
        EditText code = driver.current.findViewById(R.id.code_input);
        code.setText("906ABCDEF012345");
        driver.current.findViewById(R.id.confirm_btn).performClick();
        driver.run(300);
        assertEquals(driver.current.getString(R.string.gw_scan_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("GWAddDeviceActivity", driver.current.getClass().getSimpleName());
        code.setText("206abcdef012345");
        driver.current.findViewById(R.id.confirm_btn).performClick();
        driver.run(500);
        assertEquals("GWEditDeviceActivity", driver.current.getClass().getSimpleName());
        ((EditText) driver.current.findViewById(R.id.et_input)).setText("2");
        driver.current.findViewById(R.id.bt_ok).performClick();
        driver.run(1000);
        assertTrue("the edit screen closes once stored", driver.current.isFinishing());
        List<BuildingDeviceEntity> devices = ProjectDAO.getInstance().getDeviceByProjectId(kitchen.getBuildingId());
        assertEquals(1, devices.size());
        assertEquals("206ABCDEF012345", devices.get(0).getSn());
        assertEquals("IPC", devices.get(0).getTypeName());
        assertEquals(kitchen.getId(), devices.get(0).getRoomId());

        ProgramDriver again = new ProgramDriver().start(GWAddDeviceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GWAddDeviceActivity.class).putExtra("room", kitchen)).run(300);
        again.current.findViewById(R.id.device_tab_button).performClick();
        again.run(300);
        ((EditText) again.current.findViewById(R.id.code_input)).setText("206abcdef012345");
        again.current.findViewById(R.id.confirm_btn).performClick();
        again.run(500);
        assertEquals(again.current.getString(R.string.gw_code_exists), ShadowToast.getTextOfLatestToast());
        assertEquals("GWAddDeviceActivity", again.current.getClass().getSimpleName());
    }

    /**
     * E6: a stored device opened from its row on the room's device list and saved unchanged on the
     * edit screen keeps its name. The device reaches the edit screen through a Parcel, as the intent
     * does between two activities on a device.
     */
    @Test
    public void deviceSavedUnchangedOnEditScreenKeepsItsName() {
        BuildingRoomEntity kitchen = storeVillaKitchen();
        ProjectDAO.getInstance().addDevice(new BuildingDeviceEntity(null, "2", "206ABCDEF012345", "206", "IPC",
                kitchen.getId(), kitchen.getFloorId(), kitchen.getBuildingId(), kitchen.getBuildingId(), 6, "2", 1));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GWDeviceListActivity.class);
        open.putExtra("room", kitchen);

        ProgramDriver list = new ProgramDriver().start(GWDeviceListActivity.class, open).run(500);
        ListView listView = list.current.findViewById(R.id.building_list_view);
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.device_action_b).performClick();
        Intent edit = shadowOf(list.current).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        edit.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        ProgramDriver driver = new ProgramDriver().start(GWEditDeviceActivity.class, delivered).run(500);
        assertEquals("2", ((EditText) driver.current.findViewById(R.id.et_input)).getText().toString());
        driver.current.findViewById(R.id.bt_ok).performClick();
        driver.run(1000);
        assertTrue("the edit screen closes once stored", driver.current.isFinishing());
        List<BuildingDeviceEntity> devices = ProjectDAO.getInstance().getDeviceByProjectId(kitchen.getBuildingId());
        assertEquals(1, devices.size());
        assertEquals("2", devices.get(0).getName());
    }

    /** Stores the project "Villa" (build type 1) with the floor "1.Floor" and its room "Kitchen"; returns the room. */
    private static BuildingRoomEntity storeVillaKitchen() {
        ProjectEntity villa = new ProjectEntity();
        villa.setProjectName("Villa");
        villa.setProjectNameIndex(0L);
        villa.setBuildType("1");
        ProjectDAO.getInstance().addProject(villa);
        FloorEntity floor = new FloorEntity(null, "1.Floor", 1L, villa.getId(), villa.getId(), "0");
        ProjectDAO.getInstance().addFloor(floor);
        BuildingRoomEntity kitchen = new BuildingRoomEntity(null, "Kitchen", 1L, villa.getId(), villa.getId(), floor.getId(), 0L);
        ProjectDAO.getInstance().addRoom(kitchen);
        return kitchen;
    }
}
