/*
 * Robolectric tests that drive the Wi-Fi panel guide and the paired-panel settings screen,
 * checking which screen each tap starts and with which extras. Before each test a
 * RoosterConnectionService is created and its binder is registered with the shadow application, so
 * the screens' bindService calls connect to it. After each test that service is destroyed. The QR
 * test runs guide, then hotspot page, scan screen, returned result and connect screen. Each row
 * test starts PanelPanePairedActivity through pairedScreen, with a scan bean already cached in
 * WifiScanCache.
 */
package com.zenrevo.welcome.activity.wifipanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.ScanQrcodeActivity;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util2.WifiScanCache;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/** Area L: the Wi-Fi panel guide and the panel's setting screens. */
@RunWith(RobolectricTestRunner.class)
public class WifiPanelScreensTest {

    /**
     * The Robolectric application, used both to build intents and to reach its shadow; JUnit makes
     * a new test instance per method, so each test reads it afresh.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created in bindXmpp and kept so tearDown can destroy the same service.
     */
    private ServiceController<RoosterConnectionService> xmpp;

    @Before
    public void bindXmpp() {
        // The panel screens bind RoosterConnectionService; the panel itself is at the deviceIp setting.
        LoginPrefs.putString("deviceIp", "127.0.0.1");
        // The same intent is used to create the service and to call onBind, so onBind sees the
        // "ui" action set here.
        Intent intent = new Intent(app, RoosterConnectionService.class).setAction("ui");
        xmpp = Robolectric.buildService(RoosterConnectionService.class, intent).create();
        // Robolectric's bindService does not call the service itself, so onBind is called directly
        // to obtain the binder to hand out.
        IBinder binder = xmpp.get().onBind(intent);
        // After this, any bindService for this component name is connected with this binder;
        // without it the panel screens would get no connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RoosterConnectionService.class), binder);
    }

    @After
    public void tearDown() {
        // Destroyed here so the created service does not stay alive into the next test.
        xmpp.destroy();
    }

    /** L2: on the hotspot page the panel's QR code is scanned and the connect screen opens for that hotspot. */
    @Test
    public void l2_scannedPanelQrOpensTheConnectScreen() {
        // The camera permission is already held when the hotspot page asks for the scan.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // run(200) lets the driver advance the guide; driver.current is then read as the activity
        // on top.
        ProgramDriver driver = new ProgramDriver().start(PanelConfigWifiGuideActivity.class,
                new Intent(app, PanelConfigWifiGuideActivity.class).putExtra("type", 4)).run(200);
        FragmentActivity guide = (FragmentActivity) driver.current;
        Fragment hotspot = null;
        // Keeps the last fragment whose configType argument is 3; fragments without arguments are
        // skipped so getInt is never called on null.
        for (Fragment f : guide.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("configType") == 3) {
                hotspot = f;
            }
        }
        assertNotNull(hotspot);
        android.view.ViewGroup page = (android.view.ViewGroup) hotspot.getView();
        // Clicks the third child of the hotspot page's root view group, so the test depends on
        // that layout position.
        page.getChildAt(2).performClick();
        // getNextStartedActivityForResult removes the started intent from the shadow's queue; the
        // same intent is passed to receiveResult below so the result reaches the code that asked
        // for it.
        ShadowActivity.IntentForResult scan = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(ScanQrcodeActivity.class.getName(), scan.intent.getComponent().getClassName());

        // The payload's fields come back as extras: "ssid" as ssid, "password" as wifipwd, and
        // "st" (1) as the st of the bean cached in WifiScanCache.
        shadowOf(guide).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("scan_result", "{\"ssid\":\"WP-1234\",\"password\":\"panelpw1\",\"uuid\":\"wp-uuid\",\"st\":1}"));
        Intent connect = shadowOf(guide).getNextStartedActivity();
        assertEquals(PanelWifiConnectActivity.class.getName(), connect.getComponent().getClassName());
        assertEquals("WP-1234", connect.getStringExtra("ssid"));
        assertEquals("panelpw1", connect.getStringExtra("wifipwd"));
        // This value is the deviceIp that bindXmpp put into LoginPrefs, not anything from the scan
        // result.
        assertEquals("127.0.0.1", connect.getStringExtra("deviceIp"));
        assertEquals(1, connect.getIntExtra("type", 0));
        // The connect screen is expected to carry scanType 100001 exactly as the guide sets it.
        assertEquals(100001, connect.getIntExtra("scanType", 0));
        assertEquals(1, (int) WifiScanCache.getInstance().getScanBean().getSt());
    }

    /**
     * Caches a WifiPanelScanBean parsed from {"st":1} before starting the paired screen, so that
     * screen finds a bean with st 1. It then starts the screen titled "Hall panel" with type 1 and
     * returns the activity on top after run(200).
     */
    private Activity pairedScreen() {
        WifiScanCache.getInstance().setScanBean(new com.google.gson.Gson().fromJson("{\"st\":1}",
                com.zenrevo.welcome.wifipanelBean.WifiPanelScanBean.class));
        return new ProgramDriver().start(PanelPanePairedActivity.class,
                new Intent(app, PanelPanePairedActivity.class).putExtra("title", "Hall panel").putExtra("type", 1)).run(200).current;
    }

    /** L5: the paired panel's prompt row opens the programmable buttons. */
    @Test
    public void l5_promptRowOpensProgrammableButtons() {
        Activity paired = pairedScreen();
        // getNextStartedActivity on the paired screen returns the intent that the row click
        // started.
        paired.findViewById(R.id.rl_panel_setting_prompt).performClick();
        assertEquals(PanelProgramButtonActivity.class.getName(), shadowOf(paired).getNextStartedActivity().getComponent().getClassName());
    }

    /** L6: the sort-out row (full-function panels only) opens the outdoor-station password. */
    @Test
    public void l6_sortOutRowOpensOutdoorPassword() {
        // Uses the same paired screen with st 1 as the other row tests.
        Activity paired = pairedScreen();
        paired.findViewById(R.id.rl_panel_setting_sort_out).performClick();
        assertEquals(PanelSetOutdoorPwdActivity.class.getName(), shadowOf(paired).getNextStartedActivity().getComponent().getClassName());
    }

    /** L7: the about row opens the panel's camera list. */
    @Test
    public void l7_aboutRowOpensTheCameraList() {
        // Clicking the about row is expected to start PanelCameraListActivity.
        Activity paired = pairedScreen();
        paired.findViewById(R.id.rl_panel_setting_about).performClick();
        assertEquals(PanelCameraListActivity.class.getName(), shadowOf(paired).getNextStartedActivity().getComponent().getClassName());
    }
}
