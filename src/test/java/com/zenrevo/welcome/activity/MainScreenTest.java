package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.db.DESDeviceDAO;
import com.zenrevo.welcome.db.CCTVRemoteDeviceDao;
import com.zenrevo.welcome.favorite.FavoriteBean;
import com.zenrevo.welcome.favorite.FavoriteManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.HashSet;

/** Areas C and M: the tabbed main screen and the device, favourite and access-control tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ServiceController<LinphoneService> linphone;

    @After
    public void tearDown() {
        if (linphone != null) linphone.destroy();
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private void storeNvr(String serial, String name) {
        CCTVRemoteDeviceEntity nvr = new CCTVRemoteDeviceEntity(null, "u-" + serial, "nvr@xmpp/sunell",
                serial, "1.0", name, "", "", "");
        CCTVRemoteDeviceDao.getInstance().addAllDevicesBean(Arrays.asList(nvr));
    }

    /** C1: after skipping login the launcher leads to MainActivity with its four tabs, Home first. */
    @Test
    public void c1_mainScreenHasFourTabs() {
        app().getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit().putBoolean("skiplogin", true).commit();
        ProgramDriver driver = new ProgramDriver().start(MainActivity.class, new Intent(app(), MainActivity.class));
        // MainActivity first hands over to LinphoneLauncherActivity, which starts the SIP service and comes back.
        driver.runUntil("LinphoneLauncherActivity", 5000).runUntil("MainActivity", 20000);
        assertEquals("MainActivity", driver.current.getClass().getSimpleName());
        TabHost tabs = driver.current.findViewById(android.R.id.tabhost);
        // Robolectric's TabHost keeps the added tabs in its shadow (the tab widget stays empty)
        for (int i = 0; i < 4; i++) {
            assertTrue("tab " + i, shadowOf(tabs).getSpecByTag(String.valueOf(i)) != null);
        }
        assertEquals(null, shadowOf(tabs).getSpecByTag("4"));
        assertEquals("0", tabs.getCurrentTabTag());
    }

    /** C2 + C3: a stored remote NVR shows in the device grid; tapping it opens its channel list. */
    @Test
    public void c2_c3_deviceGridShowsAndOpensRemoteNvr() {
        storeNvr("X007000000000001", "NVR hall");
        ProgramDriver driver = new ProgramDriver().start(SurveillanceActivity.class,
                new Intent(app(), SurveillanceActivity.class)).run(1000);
        assertTrue(driver.texts().toString(), driver.texts().contains("NVR hall"));
        RecyclerView grid = driver.current.findViewById(R.id.recyclerView);
        boolean clicked = false;
        for (int i = 0; i < grid.getChildCount() && !clicked; i++) {
            android.view.View cell = grid.getChildAt(i);
            android.widget.TextView name = cell.findViewById(R.id.device_name);
            if (name != null && name.getText().toString().startsWith("NVR hall")) {
                cell.performClick();
                clicked = true;
            }
        }
        assertTrue(clicked);
        Intent next = shadowOf(driver.current).getNextStartedActivity();
        assertEquals(GWCCTVSelectChannelActivity.class.getName(), next.getComponent().getClassName());
    }

    /** M1 + C5: a camera marked as favourite shows in the favourites tab; unmarked it is gone. */
    @Test
    public void m1_c5_favouriteCameraShowsInFavouritesTab() {
        storeNvr("X007000000000003", "NVR door");
        FavoriteManager.getInstance().insertOrReplace2(new FavoriteBean("X007000000000003", FavoriteBean.TYPE_DEVICE, null));
        ProgramDriver driver = new ProgramDriver().start(FavoritesActivity.class,
                new Intent(app(), FavoritesActivity.class)).run(1000);
        // groups start collapsed: tapping the camera header shows its devices
        RecyclerView grid = driver.current.findViewById(R.id.device_recyclerview);
        grid.getChildAt(0).performClick();
        driver.run(300);
        assertTrue(driver.texts().toString(), driver.texts().contains("NVR door"));

        FavoriteManager.getInstance().deleteByDevUUID("X007000000000003");
        driver = new ProgramDriver().start(FavoritesActivity.class,
                new Intent(app(), FavoritesActivity.class)).run(1000);
        assertFalse(driver.texts().toString(), driver.texts().contains("NVR door"));
    }

    /** M2: a door station kept as favourite by an older version (uuid in prefs) moves to the favourites table at start. */
    @Test
    public void m2_oldDoorFavouriteMigratesAtStart() {
        String station = "sip:100000001@villa.local";
        app().getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit().putBoolean("skiplogin", true).commit();
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putStringSet("favority_uuids", new HashSet<>(Arrays.asList(station, "sip:100000009@gone.local"))).commit();
        ConfigParser.init(app());
        ConfigParser gateway = new ConfigParser();
        gateway.parseRawContent("[network]\nuuid=gw-villa\nname=Villa\ndomain=villa.local\n"
                + "local-address=127.0.0.1\nglobal-address=127.0.0.1\nsystemtype=mrange\nlocalid=7500000001\n"
                + "[outdoorstation_1]\nname=Gate\naddress=" + station + "\ntype=1\nsurveillance=yes\n"
                + ConfigParser.createCredentialsSection("sip-pw"));
        ConfigParser.updateStore(gateway);
        linphone = Robolectric.buildService(LinphoneService.class, new Intent(Intent.ACTION_MAIN).setClass(app(), LinphoneService.class)).create();
        new ProgramDriver().start(MainActivity.class, new Intent(app(), MainActivity.class)).runUntil("MainActivity", 20000).run(500);

        assertEquals(1, DESDeviceDAO.getInstance().getAll().size());
        assertEquals("Gate", DESDeviceDAO.getInstance().getAll().get(0).getName());
        // the uuid that matched no paired device stays for a later start
        assertEquals(new HashSet<>(Arrays.asList("sip:100000009@gone.local")),
                PreferenceManager.getDefaultSharedPreferences(app()).getStringSet("favority_uuids", null));
    }

    /** C6: the access-control tab opens with its title. */
    @Test
    public void c6_accessControlTabOpens() {
        ProgramDriver driver = new ProgramDriver().start(AccessControlActivity.class,
                new Intent(app(), AccessControlActivity.class)).run(500);
        assertTrue(driver.texts().toString(), driver.texts().contains(app().getString(R.string.access_control)));
    }
}
