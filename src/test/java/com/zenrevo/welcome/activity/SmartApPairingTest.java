/*
 * Exercises the SmartAP list screen GWACNetworkSettingsActivity in three ways: listing devices
 * from SSDP answers and the cloud, pairing and unpairing through the cloud, and pairing a LAN
 * device through HTTPS and the device's own XMPP server. Each test starts only the servers it
 * needs, assigns the app's static host, port and URL settings to them, then clicks through the
 * screens and polls with SmartApCloud.until for asynchronous results. The servers are kept in
 * fields so stop() can close whichever ones were started and restore the static port. row() and
 * click() look rows up by device name, because the adapter's order depends on when answers arrive.
 */
package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.SmartApCloud;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.db.ACGatewayDAO;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.presenter.DeviceListManager;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.abb.PortalManager;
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

import standin.device.SmartApStandin;
import standin.device.SsdpStandin;
import standin.http.StandinHttpsServer;
import standin.xmpp.XmppStandinServer;

@RunWith(RobolectricTestRunner.class)
public class SmartApPairingTest {

    /**
     * Each server field stays null unless the test running sets it; stop() closes only the
     * non-null ones.
     */
    private SmartApCloud cloud;
    private SsdpStandin ssdp;
    private StandinHttpsServer apHttps;
    private XmppStandinServer apXmpp;
    private ServiceController<RoosterConnectionService> xmpp;

    @After
    public void stop() {
        // GatewaySelector.serverPort is static and the local pairing test changes it, so it is put
        // back to SIP_PORT for later tests.
        GatewaySelector.serverPort = GatewaySelector.SIP_PORT;
        if (xmpp != null) {
            // Destroys the RoosterConnectionService created by the local pairing test.
            xmpp.destroy();
        }
        if (apHttps != null) {
            apHttps.close();
        }
        if (apXmpp != null) {
            apXmpp.close();
        }
        if (ssdp != null) {
            ssdp.close();
        }
        if (cloud != null) {
            cloud.close();
        }
        // The DeviceListManager singleton outlives a test, so it is shut down even in tests that
        // never called onCreate on it.
        DeviceListManager.getInstance(RuntimeEnvironment.getApplication()).onDestroy();
    }

    /**
     * Scans the adapter in order and returns the first DeviceBean whose name matches, or null when
     * none does; null items are skipped, and an item that is not a DeviceBean would throw a
     * ClassCastException.
     */
    private static DeviceBean row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            DeviceBean dev = (DeviceBean) list.getAdapter().getItem(i);
            if (dev != null && name.equals(dev.getName())) {
                return dev;
            }
        }
        return null;
    }

    /**
     * Clicks the row whose item is the very object row() returns, compared by identity; for
     * example, with "Lobby AP" at position 1, position 0 fails the check and position 1 is
     * clicked. If no row matches, nothing is clicked.
     */
    private static void click(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == row(list, name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
    }

    /** D5: the SmartAP list joins the UPnP answers on the LAN (smartap type only) and the cloud's paired SmartAP. */
    @Test
    public void smartApsAreListedFromUpnpAndCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = SmartApCloud.start();
        // Announces one device of the SmartAP type and one printer, so the list can be checked for
        // filtering by device type.
        ssdp = new SsdpStandin().announce(SsdpStandin.SMARTAP_TYPE, "Lobby AP", "sap0002")
                .announce("urn:schemas-upnp-org:device:printer:1", "Printer", "prn0001");
        // The SsdpStandin host and port go into the static SSDP_HOST and SSDP_PORT fields before
        // the screen starts.
        c.c.a.b_2.SSDP_HOST = ssdp.host();
        c.c.a.b_2.SSDP_PORT = ssdp.port();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);

        ProgramDriver driver = new ProgramDriver();
        driver.start(GWACNetworkSettingsActivity.class, new Intent(app, GWACNetworkSettingsActivity.class)).run(500);
        final ListView list = driver.current.findViewById(R.id.gwpc_lv_device);
        // until polls while advancing the driver and returns whether the condition came true in
        // time.
        assertTrue("UPnP SmartAP listed", SmartApCloud.until(driver, () -> row(list, "Lobby AP") != null));
        // Extra time after the LAN row shows up, so the cloud row has also been merged in before
        // the checks.
        driver.run(500);

        DeviceBean lobby = row(list, "Lobby AP");
        assertTrue(lobby.isLocal());
        assertEquals("127.0.0.1", lobby.getIp());
        assertEquals("sap0002", lobby.getSerialno());
        // "Hall AP" is not announced over SSDP here, so its row can only come from the cloud.
        DeviceBean hall = row(list, "Hall AP");
        assertNotNull("cloud SmartAP listed", hall);
        assertFalse(hall.isLocal());
        // 2 is the pair state the other tests also treat as paired.
        assertEquals(2, hall.getPairState());
        assertEquals("other UPnP types are filtered out", null, row(list, "Printer"));
        // Confirms that the app itself sent at least one search to the SsdpStandin.
        assertFalse(ssdp.searches.isEmpty());
    }

    /**
     * D7 + D8: a SmartAP seen on the cloud is paired by entering the local account (the device takes
     * the invitation code the screen shows), then unpaired from its paired row.
     */
    @Test
    public void smartApIsPairedRemotelyAndUnpaired() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = SmartApCloud.start();
        String jid = "sap0002@localhost/wipap";
        // lobby is the device object whose pairingCode the test sets and whose clients map it
        // later checks.
        SmartApStandin lobby = cloud.server.attach(jid, new SmartApStandin("sap0002", "Lobby AP"));
        // what the cloud discovery leaves for a SmartAP online but not paired with this phone
        DiscoveryDeviceEntity seen = new DiscoveryDeviceEntity();
        seen.setUuid("sap0002");
        seen.setSerialno("sap0002");
        seen.setName("Lobby AP");
        seen.setDeviceTypeId(1);
        seen.setJid(jid);
        // isPair 0 with available true: online and not yet paired with this phone.
        seen.setIsPair(0);
        seen.setAvailable(true);
        new DiscoveryDeviceDAO().addDiscoveryDevice(seen);
        // as MainActivity does on start, so the gruu (and with it the invitation code) can be had
        PortalManager.getInstance().init(app.getFilesDir().getAbsolutePath());
        // MainActivity also starts the device list manager, whose model takes the pairing replies
        DeviceListManager.getInstance(app).onCreate();
        // getGruu() depends on the init call above, and the SIP user name embeds that value.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("sip_username", "anna_" + PortalManager.getInstance().getGruu())
                .putString("own_portal_uuid", "portal-uuid-2").commit();

        ProgramDriver driver = new ProgramDriver();
        driver.start(GWACNetworkSettingsActivity.class, new Intent(app, GWACNetworkSettingsActivity.class)).run(500);
        final ListView list = driver.current.findViewById(R.id.gwpc_lv_device);
        assertTrue(SmartApCloud.until(driver, () -> row(list, "Lobby AP") != null));
        String shown = ((TextView) driver.current.findViewById(R.id.gwpc_validate_code)).getText().toString();
        // Takes the last space-separated word of the shown text as the code; for example "Code:
        // 123456" gives "123456".
        lobby.pairingCode = shown.substring(shown.lastIndexOf(' ') + 1);

        click(list, "Lobby AP");
        driver.run(300);
        // The pairing dialog is found by its fragment tag "pairACDialog"; null here means the
        // click asked for no account.
        DialogFragment account = (DialogFragment) ((FragmentActivity) driver.current).getSupportFragmentManager().findFragmentByTag("pairACDialog");
        assertNotNull("local account asked", account);
        ((EditText) account.getDialog().findViewById(R.id.account)).setText(" Installer ");
        // The account is entered with surrounding spaces and submitted through the view with id
        // buttonDefaultNegative.
        account.getDialog().findViewById(R.id.buttonDefaultNegative).performClick();

        // The device records a pairing under the phone's own_portal_uuid, which was set to
        // "portal-uuid-2" above.
        assertTrue("paired on the SmartAP", SmartApCloud.until(driver, () -> lobby.clients.containsKey("portal-uuid-2")));
        assertTrue("paired row", SmartApCloud.until(driver, () -> row(list, "Lobby AP") != null && row(list, "Lobby AP").getPairState() == 2));
        // Pairing must also update the stored discovery entry to state 2, not just the list row.
        assertEquals(2, new DiscoveryDeviceDAO().getDiscoveryDeviceSerialNo("sap0002").getIsPair());

        click(list, "Lobby AP");
        driver.run(300);
        // A click on the now paired row opens a dialog, confirmed through buttonDefaultNegative,
        // which unpairs.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDefaultNegative).performClick();
        assertTrue("unpaired on the SmartAP", SmartApCloud.until(driver, () -> !lobby.clients.containsKey("portal-uuid-2")));
        // Passes when the row either disappears or leaves state 2.
        assertTrue("row no longer paired", SmartApCloud.until(driver, () -> row(list, "Lobby AP") == null || row(list, "Lobby AP").getPairState() != 2));
    }

    /**
     * D6: a SmartAP found on the LAN is paired by its local account: the entered name and the
     * password's SHA-256 get the dedicated XMPP user over HTTPS, the app logs in to the device's own
     * XMPP server, stores the gateway with those credentials and, on the device's getAll, returns it paired.
     */
    @Test
    public void smartApIsPairedLocally() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmartApCloud.resetEventBus();
        // as MainActivity does on start: the CA of the app's HTTPS hosts
        try (InputStream ca = app.getResources().openRawResource(R.raw.rootca)) {
            // REPLACE_EXISTING lets the copy overwrite a rootca.pem left in the files directory.
            Files.copy(ca, new File(app.getFilesDir(), "rootca.pem").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SmartApStandin office = new SmartApStandin("sap0003", "Office AP");
        // Lowercase hex of the SHA-256 of "1234"; %064x pads to 64 digits, keeping leading zeros
        // that BigInteger drops.
        office.localPassword = String.format("%064x", new BigInteger(1,
                MessageDigest.getInstance("SHA-256").digest("1234".getBytes(StandardCharsets.UTF_8))));
        office.addLock("lock03", "Office door");
        apHttps = office.startHttps();
        apXmpp = office.startLocal();
        LoginPrefs.putString("key_desap_query_url", "https://%s:" + apHttps.url().substring(apHttps.url().lastIndexOf(':') + 1) + "/queryapi/desap");
        // Static port used for the XMPP login, set to the device's local server and restored in
        // stop().
        GatewaySelector.serverPort = apXmpp.getPort();
        ssdp = new SsdpStandin().announce(office);
        c.c.a.b_2.SSDP_HOST = ssdp.host();
        c.c.a.b_2.SSDP_PORT = ssdp.port();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        Intent ui = new Intent(app, RoosterConnectionService.class).setAction("ui");
        // The service is created directly, and its binder is registered with the shadow
        // application so a bindService call for RoosterConnectionService receives it.
        xmpp = Robolectric.buildService(RoosterConnectionService.class, ui).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RoosterConnectionService.class), (IBinder) xmpp.get().onBind(ui));

        ProgramDriver driver = new ProgramDriver();
        driver.start(GWACNetworkSettingsActivity.class, new Intent(app, GWACNetworkSettingsActivity.class)).run(500);
        final ListView list = driver.current.findViewById(R.id.gwpc_lv_device);
        assertTrue("UPnP SmartAP listed", SmartApCloud.until(driver, () -> row(list, "Office AP") != null));
        click(list, "Office AP");
        // Advances the driver until GWPairACActivity is in front, for at most 3000 ms.
        driver.runUntil("GWPairACActivity", 3000);
        Activity pair = driver.current;
        assertEquals("GWPairACActivity", pair.getClass().getSimpleName());
        ((EditText) pair.findViewById(R.id.editText_Activity_addDevice_DeviceIP)).setText("Installer");
        ((EditText) pair.findViewById(R.id.editText_Activity_AddDevice_Password)).setText("1234");
        pair.findViewById(R.id.button_Activity_AddDevice_Next1).performClick();

        assertTrue("stored with its credentials", SmartApCloud.until(driver, () -> ACGatewayDAO.getDeviceBySerialNo("sap0003") != null));
        DeviceBean stored = ACGatewayDAO.getDeviceBySerialNo("sap0003");
        // "Installer" is entered but "installer" is expected, so the stored user name is
        // lowercased.
        assertEquals("installer", stored.getUserName());
        // The stored password is the SHA-256 hex, not the "1234" that was typed.
        assertEquals(office.localPassword, stored.getUserPassword());
        assertEquals("installer@vendor.example", stored.getJid());
        assertFalse("logged in to the SmartAP", apXmpp.getClients().isEmpty());
        // The screen finishes only after the device's getAll answer, which the result intent must
        // then mark as paired.
        assertTrue("getAll answered, screen done", SmartApCloud.until(driver, pair::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(pair).getResultCode());
        assertEquals(2, ((DeviceBean) shadowOf(pair).getResultIntent().getSerializableExtra("deviceBean")).getPairState());
        // The HTTPS server's request log must show the POST that fetched the XMPP user.
        assertTrue(apHttps.getRequests().contains("POST /queryapi/desap"));
    }
}
