package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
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
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.presenter.DeviceListManager;
import com.zenrevo.welcome.sdk.bean.DeviceBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.abb.PortalManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import standin.device.SmartApStandin;
import standin.device.SsdpStandin;

@RunWith(RobolectricTestRunner.class)
public class SmartApPairingTest {

    private SmartApCloud cloud;
    private SsdpStandin ssdp;

    @After
    public void stop() {
        if (ssdp != null) {
            ssdp.close();
        }
        if (cloud != null) {
            cloud.close();
        }
        DeviceListManager.getInstance(RuntimeEnvironment.getApplication()).onDestroy();
    }

    private static DeviceBean row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            DeviceBean dev = (DeviceBean) list.getAdapter().getItem(i);
            if (dev != null && name.equals(dev.getName())) {
                return dev;
            }
        }
        return null;
    }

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
        ssdp = new SsdpStandin().announce(SsdpStandin.SMARTAP_TYPE, "Lobby AP", "sap0002")
                .announce("urn:schemas-upnp-org:device:printer:1", "Printer", "prn0001");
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
        assertTrue("UPnP SmartAP listed", SmartApCloud.until(driver, () -> row(list, "Lobby AP") != null));
        driver.run(500);

        DeviceBean lobby = row(list, "Lobby AP");
        assertTrue(lobby.isLocal());
        assertEquals("127.0.0.1", lobby.getIp());
        assertEquals("sap0002", lobby.getSerialno());
        DeviceBean hall = row(list, "Hall AP");
        assertNotNull("cloud SmartAP listed", hall);
        assertFalse(hall.isLocal());
        assertEquals(2, hall.getPairState());
        assertEquals("other UPnP types are filtered out", null, row(list, "Printer"));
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
        SmartApStandin lobby = cloud.server.attach(jid, new SmartApStandin("sap0002", "Lobby AP"));
        // what the cloud discovery leaves for a SmartAP online but not paired with this phone
        DiscoveryDeviceEntity seen = new DiscoveryDeviceEntity();
        seen.setUuid("sap0002");
        seen.setSerialno("sap0002");
        seen.setName("Lobby AP");
        seen.setDeviceTypeId(1);
        seen.setJid(jid);
        seen.setIsPair(0);
        seen.setAvailable(true);
        new DiscoveryDeviceDAO().addDiscoveryDevice(seen);
        // as MainActivity does on start, so the gruu (and with it the invitation code) can be had
        PortalManager.getInstance().init(app.getFilesDir().getAbsolutePath());
        // MainActivity also starts the device list manager, whose model takes the pairing replies
        DeviceListManager.getInstance(app).onCreate();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("sip_username", "anna_" + PortalManager.getInstance().getGruu())
                .putString("own_portal_uuid", "portal-uuid-2").commit();

        ProgramDriver driver = new ProgramDriver();
        driver.start(GWACNetworkSettingsActivity.class, new Intent(app, GWACNetworkSettingsActivity.class)).run(500);
        final ListView list = driver.current.findViewById(R.id.gwpc_lv_device);
        assertTrue(SmartApCloud.until(driver, () -> row(list, "Lobby AP") != null));
        String shown = ((TextView) driver.current.findViewById(R.id.gwpc_validate_code)).getText().toString();
        lobby.pairingCode = shown.substring(shown.lastIndexOf(' ') + 1);

        click(list, "Lobby AP");
        driver.run(300);
        DialogFragment account = (DialogFragment) ((FragmentActivity) driver.current).getSupportFragmentManager().findFragmentByTag("pairACDialog");
        assertNotNull("local account asked", account);
        ((EditText) account.getDialog().findViewById(R.id.account)).setText(" Installer ");
        account.getDialog().findViewById(R.id.buttonDefaultNegative).performClick();

        assertTrue("paired on the SmartAP", SmartApCloud.until(driver, () -> lobby.clients.containsKey("portal-uuid-2")));
        assertTrue("paired row", SmartApCloud.until(driver, () -> row(list, "Lobby AP") != null && row(list, "Lobby AP").getPairState() == 2));
        assertEquals(2, new DiscoveryDeviceDAO().getDiscoveryDeviceSerialNo("sap0002").getIsPair());

        click(list, "Lobby AP");
        driver.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDefaultNegative).performClick();
        assertTrue("unpaired on the SmartAP", SmartApCloud.until(driver, () -> !lobby.clients.containsKey("portal-uuid-2")));
        assertTrue("row no longer paired", SmartApCloud.until(driver, () -> row(list, "Lobby AP") == null || row(list, "Lobby AP").getPairState() != 2));
    }
}
