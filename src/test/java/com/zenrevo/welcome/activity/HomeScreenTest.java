package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.SmartApCloud;
import com.zenrevo.welcome.api.GatewayStandIn;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.db.CCTVRemoteDeviceDao;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.dialog.LicenseDialog;
import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.k.model.BooleanHolder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.Core;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.device.CameraStandin;
import standin.device.DoorGatewayStandin;

/** Area B: the home tab as MainActivity opens it (new Intent(app, HomeActivity.class)). */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static final String GUARD = "sip:7100000001@villa.local";
    private ServiceController<LinphoneService> linphone;

    private SmartApCloud cloud;

    @After
    public void tearDown() {
        if (linphone != null) linphone.destroy();
        if (cloud != null) cloud.close();
        GatewayStandIn.reset();
    }

    /** The app after login with a paired mrange gateway holding a guard unit, the SIP service running, the home tab open. */
    private ProgramDriver homeWithGateway() {
        app().getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit().putBoolean("skiplogin", true).commit();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("sip_username", "anna").commit();
        ConfigParser.init(app());
        ConfigParser gateway = new ConfigParser();
        gateway.parseRawContent("[network]\nuuid=gw-villa\nname=Villa\ndomain=villa.local\n"
                + "local-address=127.0.0.1\nglobal-address=127.0.0.1\nsystemtype=mrange\nlocalid=7500000001\n"
                + "[guard_1]\nname=Guard\naddress=" + GUARD + "\ntype=4\nconversation=yes\n"
                + "[user_1]\nuser=anna\nconversation=yes\n"
                + ConfigParser.createCredentialsSection("sip-pw"));
        ConfigParser.updateStore(gateway);
        linphone = Robolectric.buildService(LinphoneService.class, new Intent(Intent.ACTION_MAIN).setClass(app(), LinphoneService.class)).create();
        ProgramDriver driver = new ProgramDriver().start(MainActivity.class, new Intent(app(), MainActivity.class));
        driver.runUntil("MainActivity", 20000).run(500);
        return driver.start(HomeActivity.class, new Intent(app(), HomeActivity.class)).run(500);
    }

    private View openMenu(ProgramDriver driver) {
        driver.current.findViewById(R.id.ring_ibtn).performClick();
        driver.run(300);
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    /** Picks the first entry of the gateway choice list. */
    private void pickFirst(ProgramDriver driver) {
        driver.run(100);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
    }

    private ProgramDriver home() {
        return new ProgramDriver().start(HomeActivity.class, new Intent(app(), HomeActivity.class)).run(500);
    }

    /** B1: no friendly name, no gateway, no alarms: the greeting says all systems are fine. */
    @Test
    public void b1_greetingWithoutAlarms() {
        ProgramDriver driver = home();
        assertTrue(driver.texts().toString(), driver.texts().contains(app().getString(R.string.str_all_system)));
    }

    /** B2: without isWelcomeIp only the first history tab is shown. */
    @Test
    public void b2_historyPagerShowsOnlyDeviceHistoryWithoutWelcomeIp() {
        app().getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit().putBoolean("isWelcomeIp", false).commit();
        ProgramDriver driver = home();
        assertEquals(View.VISIBLE, driver.current.findViewById(R.id.radio_home).getVisibility());
        assertEquals(View.GONE, driver.current.findViewById(R.id.radio_list).getVisibility());
        assertEquals(View.GONE, driver.current.findViewById(R.id.radio_history).getVisibility());
    }

    /** B4: SOS from the menu to the picked mrange gateway; its "91" answer shows the acknowledgement, no timeout error follows. */
    @Test
    public void b4_sosToGatewayIsAcknowledged() {
        ProgramDriver driver = homeWithGateway();
        openMenu(driver).findViewById(R.id.sos).performClick();
        pickFirst(driver);
        driver.run(500);
        assertTrue(GatewayStandIn.getInstance().commands().toString(),
                GatewayStandIn.getInstance().commands().contains("mrangeSos sip:villa.local sos"));
        assertTrue(ShadowToast.showedToast(app().getString(R.string.dialog_guard_full)));
        driver.run(11000);
        assertFalse(ShadowToast.showedToast(app().getString(R.string.ipgw_call_error)));
    }

    /** B5: the guard entry of the menu calls the picked guard unit through the SIP core. */
    @Test
    public void b5_guardUnitIsCalled() {
        ProgramDriver driver = homeWithGateway();
        openMenu(driver).findViewById(R.id.guard).performClick();
        pickFirst(driver);
        driver.run(1500);
        Core core = LinphoneManager.getCore();
        assertEquals(1, core.getCallsNb());
        assertEquals(GUARD, core.getCalls()[0].getRemoteAddress().asStringUriOnly());
    }

    /** B6 + B7: the ring button toggles and opens the menu; a CCTV upgrade event shows the badge on it. */
    @Test
    public void b6_b7_ringOpensMenuAndUpgradeShowsBadge() {
        ProgramDriver driver = home();
        driver.current.findViewById(R.id.ring_ibtn).performClick();
        driver.run(300);
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing());
        View badge = menu.getContentView().findViewById(R.id.upgrade_badge);
        assertEquals(View.GONE, badge.getVisibility());
        EventBus.getDefault().post(new BooleanHolder(true));
        driver.run(100);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    /** The latest dialog when it is a showing LicenseDialog. */
    private static boolean licenceReminderShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof LicenseDialog && dialog.isShowing();
    }

    /**
     * The broadcast the cloud connection sends once it has authenticated. Sent here on the connection
     * that stays up: the app's own reconnect can close its new connection again (the old one's
     * connectionClosed cleanup runs late), which would make the test depend on that race.
     */
    private void cloudAuthenticated() {
        app().sendBroadcast(new Intent("com.zenrevo.welcome.uiauthenticated")
                .putExtra("host", GatewaySelector.serverHost).setPackage(app().getPackageName()));
    }

    /**
     * B8 + G10: each time the cloud connection authenticates, the home asks the paired camera for its
     * devices and checks their licence: valid, no reminder; used up, the licence reminder opens.
     */
    @Test
    public void b8_g10_cameraLicenceCheckedOnAuthentication() throws Exception {
        CameraStandin camera = new CameraStandin("cam0007", "307000000000007", "Yard NVR");
        camera.setLicense(500, 20, System.currentTimeMillis() / 1000 + 30 * 86400);
        cloud = SmartApCloud.start("cam0007@localhost/sunell", camera);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("own_portal_uuid", "portal-uuid-1").commit();
        camera.acl.put("portal-uuid-1", new JSONObject().put("name", "phone").put("jid", "standin-user@localhost"));
        new DiscoveryDeviceDAO().addDiscoveryDevice(new DiscoveryDeviceEntity("cam0007", "Yard NVR", "307000000000007", "V2.1.0", 3,
                "cam0007@localhost/sunell", 2, null, null, true));
        ProgramDriver driver = home();

        cloudAuthenticated();
        assertTrue(SmartApCloud.until(driver, () -> !CCTVRemoteDeviceDao.getInstance().getAllDevicesBean().isEmpty()));
        driver.run(1000);
        assertFalse(licenceReminderShown());

        camera.setLicense(500, 500, System.currentTimeMillis() / 1000 + 30 * 86400);
        cloudAuthenticated();
        assertTrue(SmartApCloud.until(driver, HomeScreenTest::licenceReminderShown));
    }

    /**
     * B10: the QR row shows for a paired door gateway online at login; once the portal's discovery no
     * longer lists that gateway no paired device is left, and tapping the QR row or the menu's QR entry
     * leaves the home open.
     */
    @Test
    public void b10_qrUnlockWithoutPairedDeviceKeepsHome() throws Exception {
        app().getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit()
                .putBoolean("isWelcomeIp", true).putBoolean("isShowQrUnlock", true).commit();
        ConfigParser.init(app());
        ConfigParser gateway = new ConfigParser();
        gateway.parseRawContent("[network]\nuuid=des0001\nname=Front gate\ndomain=gate.local\n"
                + "local-address=127.0.0.1\nglobal-address=127.0.0.1\nsystemtype=mrange\nlocalid=7500000001\n"
                + ConfigParser.createCredentialsSection("sip-pw"));
        ConfigParser.updateStore(gateway);
        cloud = SmartApCloud.start("des0001@localhost/DES", new DoorGatewayStandin("des0001", "Front gate"));
        linphone = Robolectric.buildService(LinphoneService.class, new Intent(Intent.ACTION_MAIN).setClass(app(), LinphoneService.class)).create();
        ProgramDriver driver = new ProgramDriver().start(MainActivity.class, new Intent(app(), MainActivity.class));
        driver.start(HomeActivity.class, new Intent(app(), HomeActivity.class));
        View qr = driver.current.findViewById(R.id.qr_unlock_view);
        assertTrue("QR row shown", SmartApCloud.until(driver, () -> qr.getVisibility() == View.VISIBLE));

        // as PollService does for a gateway the portal's discovery no longer lists
        ConfigParser.removeByUuid("des0001");
        qr.performClick();
        openMenu(driver).findViewById(R.id.qr_entry).performClick();
        driver.run(300);
        assertTrue(driver.current instanceof HomeActivity);
        assertFalse(driver.current.isFinishing());
    }

    /** B9: the traffic screen lists the stored remote camera with its licence row. */
    @Test
    public void b9_trafficListsRemoteCamera() {
        CCTVRemoteDeviceEntity nvr = new CCTVRemoteDeviceEntity(null, "u2", "nvr2@xmpp/sunell",
                "X007000000000002", "1.0", "NVR garage", "", "", "");
        CCTVRemoteDeviceDao.getInstance().addAllDevicesBean(Arrays.asList(nvr));
        ProgramDriver driver = new ProgramDriver().start(TrafficActivity.class, new Intent(app(), TrafficActivity.class)).run(500);
        assertTrue(driver.texts().toString(), driver.texts().contains("NVR garage"));
    }
}
