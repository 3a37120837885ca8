package com.zenrevo.welcome.activity.buildhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.SmartApCloud;
import com.zenrevo.welcome.db.ACDeviceDAO;
import com.zenrevo.welcome.db.ProjectDAO;
import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.presenter.DeviceListManager;
import com.zenrevo.welcome.sdk.bean.BuildingDeviceEntity;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;
import com.zenrevo.welcome.sdk.bean.FloorEntity;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.List;

import standin.device.SmartApStandin;
import standin.device.SsdpStandin;
import standin.http.StandinHttpsServer;
import standin.xmpp.XmppStandinServer;

@RunWith(RobolectricTestRunner.class)
public class BuildingUploadTest {

    private SsdpStandin ssdp;
    private StandinHttpsServer https;
    private XmppStandinServer local;
    private ServiceController<RoosterConnectionService> xmpp;

    @After
    public void stop() {
        GatewaySelector.serverPort = GatewaySelector.SIP_PORT;
        DeviceListManager.getInstance(RuntimeEnvironment.getApplication()).onDestroy();
        if (ssdp != null) ssdp.close();
        if (https != null) https.close();
        if (local != null) local.close();
        ProgramDriver.RUNNING.clear();
        if (xmpp != null) xmpp.destroy();
    }

    /**
     * E7: a project (floor, room, camera) is uploaded from its row in the project list: the SmartAP
     * found by UPnP is chosen, its local account entered (name, password), and the SmartAP then holds
     * the project's building with its floor and room, and the camera.
     */
    @Test
    public void projectIsUploadedToSmartAp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmartApStandin ap = new SmartApStandin("sap0009", "Site AP");
        // the XMPP login of the SmartAP edition is the SHA-256 of the typed password
        ap.localPassword = String.format("%064x", new BigInteger(1,
                MessageDigest.getInstance("SHA-256").digest("1234".getBytes(StandardCharsets.UTF_8))));
        ProgramDriver driver = uploadVilla(ap, SsdpStandin.SMARTAP_TYPE, false);

        JSONObject request = ap.uploads.get("requestUploadBuildingStructure").get(0);
        assertEquals("Villa", request.getString("projectname"));
        assertEquals("1", request.getString("buildingcount"));
        List<JSONObject> buildings = ap.uploads.get("uploadBuildings");
        assertEquals(1, buildings.size());
        JSONObject storey = buildings.get(0).getJSONArray("floors").getJSONObject(0);
        assertEquals("Kitchen", storey.getJSONArray("rooms").getJSONObject(0).getString("name"));
        JSONObject camera = ap.uploads.get("uploadDevices").get(0).getJSONArray("devices").getJSONObject(0);
        assertEquals("206ABCDEF012345", camera.getString("sn"));
        driver.run(500);
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.body_text);
        assertEquals(app.getString(R.string.build_upload_finish), shown.getText().toString());
    }

    /**
     * E7, PC manager: the same project goes to a PC manager found by UPnP: its query API names it a
     * PC manager, the app logs in to its XMPP server as "frontend", then as the user (loginUser), and
     * the PC manager then holds the building and the camera.
     */
    @Test
    public void projectIsUploadedToPcManager() throws Exception {
        SmartApStandin pc = new SmartApStandin("pcm0001", "PC manager");
        pc.loginType = "PCMGR";
        pc.localPassword = "1234";
        uploadVilla(pc, "urn:schemas-upnp-org:device:PCMgr:1", false);

        assertTrue("logged in as frontend", local.getClients().get(0).startsWith("frontend@"));
        JSONObject storey = pc.uploads.get("uploadBuildings").get(0).getJSONArray("floors").getJSONObject(0);
        assertEquals("Kitchen", storey.getJSONArray("rooms").getJSONObject(0).getString("name"));
        JSONObject camera = pc.uploads.get("uploadDevices").get(0).getJSONArray("devices").getJSONObject(0);
        assertEquals("206ABCDEF012345", camera.getString("sn"));
    }

    /**
     * E7, add button: the project goes to a SmartAP (with a lock behind it) whose IP is typed in the
     * dialog of the "+" button instead of chosen from the UPnP list; leaving the screen afterwards
     * clears the stored devices of the SmartAPs logged in to without a crash.
     */
    @Test
    public void projectIsUploadedThroughTheAddButtonAndTheScreenIsLeft() throws Exception {
        SmartApStandin ap = new SmartApStandin("sap0009", "Site AP");
        ap.localPassword = String.format("%064x", new BigInteger(1,
                MessageDigest.getInstance("SHA-256").digest("1234".getBytes(StandardCharsets.UTF_8))));
        ap.addLock("lock01", "Front door");
        ProgramDriver driver = uploadVilla(ap, SsdpStandin.SMARTAP_TYPE, true);
        assertTrue("lock stored", SmartApCloud.until(driver, () -> ACDeviceDAO.getInstance().getDeviceEntityBySerialNo("lock01") != null));

        Activity screen = driver.current;
        screen.findViewById(R.id.back_button).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        assertTrue(screen.isDestroyed());
    }

    /**
     * Stores the project "Villa" (floor, room Kitchen, camera), puts the host on the LAN (UPnP as
     * deviceType, HTTPS query API, own XMPP server), uploads the project from its row in the project
     * list with the host's local account and password "1234", and waits for the upload to finish. With
     * fromAddButton the host's IP is typed in the dialog of the "+" button instead.
     */
    private ProgramDriver uploadVilla(SmartApStandin ap, String deviceType, boolean fromAddButton) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmartApCloud.resetEventBus();
        // as MainActivity does on start: the CA of the app's HTTPS hosts
        try (InputStream ca = app.getResources().openRawResource(R.raw.rootca)) {
            Files.copy(ca, new File(app.getFilesDir(), "rootca.pem").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ProjectEntity villa = new ProjectEntity();
        villa.setProjectName("Villa");
        villa.setProjectNameIndex(0L);
        villa.setBuildType("1");
        ProjectDAO.getInstance().addProject(villa);
        FloorEntity floor = new FloorEntity(null, "1.Floor", 1L, villa.getId(), villa.getId(), "0");
        ProjectDAO.getInstance().addFloor(floor);
        BuildingRoomEntity kitchen = new BuildingRoomEntity(null, "Kitchen", 1L, villa.getId(), villa.getId(), floor.getId(), 0L);
        ProjectDAO.getInstance().addRoom(kitchen);
        ProjectDAO.getInstance().addDevice(new BuildingDeviceEntity(null, "2", "206ABCDEF012345", "206", "IPC",
                kitchen.getId(), floor.getId(), villa.getId(), villa.getId(), 2, "Camera", 0), false);

        // the host on the LAN: UPnP answer, HTTPS query API and its own XMPP server
        ssdp = new SsdpStandin().announce(deviceType, ap.name, ap.serialNumber);
        c.c.a.b_2.SSDP_HOST = ssdp.host();
        c.c.a.b_2.SSDP_PORT = ssdp.port();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        https = ap.startHttps();
        LoginPrefs.putString("key_desap_query_url", "https://%s:" + https.url().substring(https.url().lastIndexOf(':') + 1) + "/queryapi/desap");
        local = ap.startLocal();
        GatewaySelector.serverPort = local.getPort();
        // the XMPP service the screens bind (and the login they start) runs once
        Intent ui = new Intent(app, RoosterConnectionService.class).setAction("ui");
        xmpp = Robolectric.buildService(RoosterConnectionService.class, ui).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RoosterConnectionService.class), (IBinder) xmpp.get().onBind(ui));
        ProgramDriver.RUNNING.put(RoosterConnectionService.class.getName(), xmpp.get());

        ProgramDriver driver = new ProgramDriver().start(GWProjectsListActivity.class,
                new Intent(app, GWProjectsListActivity.class)).run(1000);
        ListView projects = driver.current.findViewById(R.id.project_listview);
        projects.getAdapter().getView(0, null, projects).findViewById(R.id.device_action_a).performClick();
        driver.run(500);
        assertEquals("GWBuildingUpnpActivity", driver.current.getClass().getSimpleName());
        final ListView aps = driver.current.findViewById(R.id.smart_ac_device_list);
        assertTrue("host found by UPnP", SmartApCloud.until(driver, () -> aps.getAdapter().getCount() == 1));
        if (fromAddButton) {
            driver.current.findViewById(R.id.nav_right_img_view).performClick();
        } else {
            aps.performItemClick(aps.getAdapter().getView(0, null, aps), 0, 0);
        }
        driver.run(300);
        DialogFragment login = (DialogFragment) ((FragmentActivity) driver.current).getSupportFragmentManager().findFragmentByTag("loginDialog");
        assertNotNull("login asked", login);
        // the dialog hands its name field on as the account and its user-name field as the password
        ((EditText) login.getDialog().findViewById(R.id.deviceName)).setText(ap.localAccount);
        ((EditText) login.getDialog().findViewById(R.id.deviceUsername)).setText("1234");
        if (fromAddButton) {
            ((EditText) login.getDialog().findViewById(R.id.ip)).setText(ssdp.host());
        }
        login.getDialog().findViewById(R.id.buttonDefaultNegative).performClick();

        assertTrue("upload finished", SmartApCloud.until(driver, () -> ap.uploads.containsKey("finishUploadBuildingStructure")));
        return driver;
    }
}
