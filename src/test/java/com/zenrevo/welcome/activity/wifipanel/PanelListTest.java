package com.zenrevo.welcome.activity.wifipanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.PortalPairing;
import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.GWSelectDesActivity;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.GatewayItem;
import com.zenrevo.welcome.config.PollService;
import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util2.WifiScanCache;
import com.zenrevo.welcome.wifipanelBean.WifiPanelScanBean;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.linphone.abb.AbbDiscoveryPayload;
import org.linphone.abb.PortalStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.device.WifiPanelStandin;
import standin.xmpp.XmppStandinServer;

/** Area L: the panel list with its portal pairing (L1) and the panel's paired clients (L4). */
@RunWith(RobolectricTestRunner.class)
public class PanelListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<PollService> poll;
    private ServiceController<LinphoneService> linphone;
    private ServiceController<RoosterConnectionService> xmpp;
    private XmppStandinServer panelServer;

    /** A fresh EventBus each test: the default one keeps earlier tests' screens and a stale main poster. */
    @Before
    public void freshEventBus() throws ReflectiveOperationException {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stop() {
        GatewaySelector.serverPort = GatewaySelector.SIP_PORT;
        if (poll != null) {
            poll.destroy();
        }
        if (linphone != null) {
            linphone.destroy();
        }
        if (xmpp != null) {
            xmpp.destroy();
        }
        if (panelServer != null) {
            panelServer.close();
        }
        PortalStandIn.reset();
    }

    private static boolean until(ProgramDriver driver, BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            driver.run(200);
        }
        return condition.getAsBoolean();
    }

    private static void confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDefaultNegative).performClick();
    }

    private static GatewayItem rowOf(ListView list, String uuid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            GatewayItem item = (GatewayItem) list.getAdapter().getItem(i);
            if (uuid.equals(item.uuid)) {
                return item;
            }
        }
        return null;
    }

    private static void click(ListView list, String uuid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (uuid.equals(((GatewayItem) list.getAdapter().getItem(i)).uuid)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    /**
     * L1: a Wi-Fi panel the portal offers is listed on the panel list (opened from the discovery
     * row of GWSelectDesActivity) and paired through the portal: REQUESTED, then PAIRED once
     * PollService stores its acl-update; a second panel then pairs the same way.
     */
    @Test
    public void l1_panelListedAndPairedThroughThePortal() throws Exception {
        PortalStandIn portal = PortalPairing.pairPhone("anna", "secret");
        String ini = "[network]\nuuid=wp-hall\nname=Hall panel\ndomain=hall.local\nlocal-address=127.0.0.1\nglobal-address=127.0.0.1\n"
                + ConfigParser.createCredentialsSection("sip-pw");
        portal.addGateway("wp-hall", "wp-hall", "Hall panel", AbbDiscoveryPayload.ClientType_Welcome_Panel, ini, "sip-pw");
        portal.addGateway("wp-porch", "wp-porch", "Porch panel", AbbDiscoveryPayload.ClientType_Welcome_Panel,
                ini.replace("wp-hall", "wp-porch").replace("Hall", "Porch"), "sip-pw");

        linphone = Robolectric.buildService(LinphoneService.class, new Intent(Intent.ACTION_MAIN).setClass(app, LinphoneService.class)).create();
        ConfigParser.init(app);
        poll = Robolectric.buildService(PollService.class, new Intent(Intent.ACTION_MAIN).setClass(app, PollService.class)).create().startCommand(0, 1);
        ProgramDriver driver = new ProgramDriver();
        for (int i = 0; i < 50 && PreferenceManager.getDefaultSharedPreferences(app).getString("stored_discovery_payload", null) == null; i++) {
            driver.run(0);
            Thread.sleep(100);
        }

        driver.start(GWSelectDesActivity.class, new Intent(app, GWSelectDesActivity.class));
        driver.current.findViewById(R.id.select_des_discovery).performClick();
        driver.runUntil("PanelPanelListActivity", 5000).run(1000);
        ListView list = ((PanelPanelListActivity) driver.current).getGatewayList();
        assertTrue(until(driver, () -> rowOf(list, "wp-hall") != null));
        assertEquals("Hall panel", rowOf(list, "wp-hall").name);
        assertEquals(GatewayItem.GatewayState.PAIRABLE, rowOf(list, "wp-hall").state);

        click(list, "wp-hall");
        confirmLatestDialog();
        assertTrue(until(driver, () -> ConfigParser.findByUuid("wp-hall") != null
                && rowOf(list, "wp-hall") != null && rowOf(list, "wp-hall").state == GatewayItem.GatewayState.PAIRED));
        assertEquals("[wp-hall]", portal.getPairedGatewayUuids().toString());

        // a second panel pairs after the first: the acl poll goes on from the last event it handled
        click(list, "wp-porch");
        confirmLatestDialog();
        assertTrue(until(driver, () -> ConfigParser.findByUuid("wp-porch") != null
                && rowOf(list, "wp-porch") != null && rowOf(list, "wp-porch").state == GatewayItem.GatewayState.PAIRED));
    }

    /** L1: the panel list goes on following discovery after the screen was left and shown again. */
    @Test
    public void l1_listFollowsDiscoveryAfterTheScreenReturns() {
        ActivityController<PanelPanelListActivity> screen = Robolectric.buildActivity(PanelPanelListActivity.class,
                new Intent(app, PanelPanelListActivity.class)).setup();
        screen.pause().resume();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("stored_discovery_payload",
                "{\"wp-hall\":{\"type\":\"" + AbbDiscoveryPayload.ClientType_Welcome_Panel + "\",\"name\":\"Hall panel\"}}").commit();
        ListView list = screen.get().getGatewayList();
        assertTrue(until(new ProgramDriver(), () -> rowOf(list, "wp-hall") != null));
    }

    /**
     * L4: the paired-clients screen, opened as the connect screen opens it for a known panel, logs
     * in to the panel's own XMPP server, lists the apps paired with it and removes one there.
     */
    @Test
    public void l4_pairedClientsListedAndOneRemoved() throws Exception {
        panelServer = XmppStandinServer.start("device.example").addAccount("wp1234", "panelpw1");
        WifiPanelStandin panel = panelServer.attachDefault("qxmpp@device.example/desaprpc", new WifiPanelStandin("wp-uuid", "WP0001", "Hall panel"));
        panel.clients.put(new JSONObject().put("uuid", "phone-a").put("friendlyName", "Kitchen phone"));
        panel.clients.put(new JSONObject().put("uuid", "tablet-b").put("friendlyName", "Hall tablet"));
        GatewaySelector.serverPort = panelServer.getPort();
        // What the connect screen (L3) leaves behind: the panel's account, its address and the scan.
        LoginPrefs.putString("wifi_jid", "wp1234@device.example");
        LoginPrefs.putString("xmpppwd", "panelpw1");
        LoginPrefs.putString("deviceIp", "127.0.0.1");
        WifiScanCache.getInstance().setScanBean(new com.google.gson.Gson().fromJson("{\"st\":1}", WifiPanelScanBean.class));
        Intent bind = new Intent(app, RoosterConnectionService.class).setAction("ui");
        xmpp = Robolectric.buildService(RoosterConnectionService.class, bind).create();
        IBinder binder = xmpp.get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RoosterConnectionService.class), binder);

        final Intent[] opened = new Intent[1];
        UsageReporter.startPanelPaired(new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                opened[0] = intent;
            }
        }, "Hall panel", 1);
        ProgramDriver driver = new ProgramDriver().start(PanelPanePairedActivity.class, opened[0]);
        RecyclerView list = driver.current.findViewById(R.id.list);
        assertTrue(until(driver, () -> list.getAdapter().getItemCount() == 2));
        assertTrue(driver.texts().contains("Kitchen phone"));
        assertTrue(driver.texts().contains("Hall tablet"));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_action).performClick();
        confirmLatestDialog();
        assertTrue(until(driver, () -> list.getAdapter().getItemCount() == 1));
        assertEquals(1, panel.clients.length());
        assertEquals("phone-a", panel.clients.getJSONObject(0).getString("uuid"));
        assertTrue(driver.texts().contains("Kitchen phone"));
        assertTrue(!driver.texts().contains("Hall tablet"));
    }
}
