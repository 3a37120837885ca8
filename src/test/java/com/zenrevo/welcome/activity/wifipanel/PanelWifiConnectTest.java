package com.zenrevo.welcome.activity.wifipanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.SmartApCloud;
import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util2.NetworkPreferenceManager;
import com.zenrevo.welcome.util2.WifiUtils;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.abb.PortalStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.device.SsdpStandin;
import standin.device.WifiPanelStandin;
import standin.xmpp.XmppStandinServer;

/** Area L: a Wi-Fi panel joined to the home Wi-Fi and logged in at the portal (L3). */
@RunWith(RobolectricTestRunner.class)
public class PanelWifiConnectTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private XmppStandinServer panelServer;
    private SsdpStandin ssdp;
    private ServiceController<RoosterConnectionService> xmpp;

    @After
    public void stop() throws ReflectiveOperationException {
        GatewaySelector.serverPort = GatewaySelector.SIP_PORT;
        if (xmpp != null) {
            xmpp.destroy();
        }
        if (panelServer != null) {
            panelServer.close();
        }
        if (ssdp != null) {
            ssdp.close();
        }
        PortalStandIn.reset();
        // each test is a new process: the app's singletons (event bus, Wi-Fi preference, Wi-Fi manager) start afresh
        SmartApCloud.resetEventBus();
        NetworkPreferenceManager.getInstance().resetPreferredNetwork(app);
        Field wifiUtils = WifiUtils.class.getDeclaredField("instance");
        wifiUtils.setAccessible(true);
        wifiUtils.set(null, null);
    }

    private static boolean until(ProgramDriver driver, BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            driver.run(200);
        }
        return condition.getAsBoolean();
    }

    /** The device's part: the phone is now on this Wi-Fi network, and Android reports it available. */
    private void joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(cm.getActiveNetwork());
        }
    }

    /**
     * L3: opened for the panel's hotspot (as the guide opens it after the QR scan), the screen joins
     * the hotspot, logs in to the panel, gets its device info, sends it to the chosen home Wi-Fi,
     * finds it again there by UPnP (serial number) and has it log in at the portal with the account.
     */
    @Test
    public void l3_panelJoinsHomeWifiAndLogsInAtThePortal() throws Exception {
        PortalStandIn portal = PortalStandIn.getInstance();
        portal.addAccount("anna", "secret");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sip_username", "anna").commit();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412)));
        // A panel not yet at the portal
        WifiPanelStandin panel = startPanel();

        Activity guide = Robolectric.buildActivity(Activity.class).setup().get();
        UsageReporter.startWifiConnect(guide, 1, "WP-1234", "panelpw1", LoginPrefs.getString3("deviceIp", "192.168.2.116"), "", 100001);
        ProgramDriver driver = new ProgramDriver().start(PanelWifiConnectActivity.class, shadowOf(guide).getNextStartedActivity()).run(500);

        joinWifi("WP-1234");
        RecyclerView list = driver.current.findViewById(R.id.pick_wifi_list);
        assertTrue("logged in to the panel, home Wi-Fi listed",
                until(driver, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        assertEquals("WP0001", LoginPrefs.getString3("Serialno", ""));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AlertDialog wifiDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(wifiDialog).getView()).getChildAt(0)).setText("homepw");
        wifiDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("panel told the home Wi-Fi, session left", until(driver, () -> panel.wifi != null && panelServer.getClients().isEmpty()));
        assertEquals("HomeNet", panel.wifi.getString("ssid"));
        assertEquals("homepw", panel.wifi.getString("password"));
        assertTrue(panel.wifi.getBoolean("dhcp"));

        // The panel is on the home network now, where UPnP finds it; the phone goes back there too.
        ssdp.announce("urn:schemas-upnp-org:device:wifipanel:1", panel.friendlyName, panel.serialno);
        joinWifi("HomeNet");
        EditText portalPassword = driver.current.findViewById(R.id.gateway_edt);
        assertTrue("panel found again, portal login asked", until(driver, portalPassword::isShown));
        assertEquals("anna", ((TextView) driver.current.findViewById(R.id.username_edt)).getText().toString());
        portalPassword.setText("secret");
        ((EditText) driver.current.findViewById(R.id.password_edt)).setText("Hall panel");
        driver.current.findViewById(R.id.layout_submit).performClick();

        TextView status = driver.current.findViewById(R.id.status_text);
        assertTrue("panel logged in at the portal", until(driver, () -> !panel.uuid.isEmpty()
                && app.getString(R.string.register).equals(status.getText().toString())));
        assertEquals("Hall panel", portal.getLoggedInGateways().get(panel.uuid));
        assertEquals("anna", panel.portal.getString("username"));
    }

    /**
     * L3, common page: the QR code of a panel already on the phone's network (connect type 7, scan
     * type 100002) has the screen log in to the panel at its IP and pair this phone with it
     * (pairClient with the phone's portal uuid).
     */
    @Test
    public void l3_panelOnTheNetworkIsPairedFromTheCommonPageQrCode() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("own_portal_uuid", "phone-uuid-1").commit();
        WifiPanelStandin panel = startPanel();

        Activity guide = Robolectric.buildActivity(Activity.class).setup().get();
        UsageReporter.startWifiConnect(guide, 7, "WP-1234", "panelpw1", LoginPrefs.getString3("deviceIp", "192.168.2.116"), "", 100002);
        ProgramDriver driver = new ProgramDriver().start(PanelWifiConnectActivity.class, shadowOf(guide).getNextStartedActivity());

        assertTrue("phone paired with the panel", until(driver, () -> panel.clients.length() == 1));
        assertEquals("phone-uuid-1", panel.clients.getJSONObject(0).getString("uuid"));
    }

    /**
     * Starts the panel (its local XMPP account is its hotspot's SSID and password) and UPnP on this
     * machine, at the panel IP 127.0.0.1, and binds the app's XMPP service.
     */
    private WifiPanelStandin startPanel() throws Exception {
        panelServer = XmppStandinServer.start("device.example").addAccount("wp1234", "panelpw1");
        WifiPanelStandin panel = panelServer.attachDefault("qxmpp@device.example/desaprpc", new WifiPanelStandin("", "WP0001", "Panel"));
        GatewaySelector.serverPort = panelServer.getPort();
        ssdp = new SsdpStandin();
        c.c.a.b_2.SSDP_HOST = ssdp.host();
        c.c.a.b_2.SSDP_PORT = ssdp.port();
        LoginPrefs.putString("deviceIp", "127.0.0.1");
        Intent bind = new Intent(app, RoosterConnectionService.class).setAction("ui");
        xmpp = Robolectric.buildService(RoosterConnectionService.class, bind).create();
        IBinder binder = xmpp.get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RoosterConnectionService.class), binder);
        return panel;
    }
}
