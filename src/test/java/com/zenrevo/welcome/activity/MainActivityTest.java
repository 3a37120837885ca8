package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util2.LicenseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.abb.PortalStandIn;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.http.GeoStandinServer;
import standin.http.UpdateStandinServer;

/**
 * A9 licence agreement, A12 new app version, A13 push target sent to the portal, A14 start-up
 * prompts: MainActivity as
 * the program reaches it from SplashActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private GeoStandinServer geo;
    private UpdateStandinServer updates;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PortalStandIn.reset();
        geo = GeoStandinServer.start()
                .service(GeoStandinServer.DEFAULT_REGION, "api", "127.0.0.1:9443")
                .service(GeoStandinServer.DEFAULT_REGION, "xmpp", "localhost");
        CallUtils.saveGeoUrl(app, geo.url());
        updates = UpdateStandinServer.start();
        LoginPrefs.putString("key_app_upgrade_url", updates.releaseListUrl("welcome_android"));
    }

    @After
    public void tearDown() {
        geo.close();
        updates.close();
    }

    /** A phone whose user skipped login with an older version's licence agreement. */
    private ProgramDriver startSkippedLogin() {
        app.getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit().putBoolean("skiplogin", true).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(MainActivity.agreeLicenseKey, true).commit();
        LicenseUtil.setLicenseAgreeVersion(app, "0.9");
        ProgramDriver driver = new ProgramDriver().start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        driver.runUntil("MainActivity", 20000);
        assertEquals("MainActivity", driver.current.getClass().getSimpleName());
        return driver;
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static Dialog shownDialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView(), new ArrayList<String>()).toString().contains(text)) return d;
        }
        return null;
    }

    @Test
    public void decliningTheLicenceClosesTheApp() {
        ProgramDriver driver = startSkippedLogin();
        Dialog licence = shownDialogWith(app.getString(R.string.license_usage_leagal_text));
        assertNotNull(licence);

        licence.findViewById(R.id.rl_cancel).performClick();

        assertTrue(driver.current.isFinishing());
        assertEquals("0.9", LicenseUtil.getLicenseAgreeVersion(app));
    }

    @Test
    public void acceptingTheLicenceStoresTheAgreedVersion() throws Exception {
        ProgramDriver driver = startSkippedLogin();
        Dialog licence = shownDialogWith(app.getString(R.string.license_usage_leagal_text));
        // both agreements must be ticked first
        licence.findViewById(R.id.rl_confirm).performClick();
        assertTrue(licence.isShowing());
        ((CheckBox) licence.findViewById(R.id.cb_eula)).setChecked(true);
        ((CheckBox) licence.findViewById(R.id.cb_invasion)).setChecked(true);
        licence.findViewById(R.id.rl_confirm).performClick();

        assertFalse(licence.isShowing());
        assertFalse(driver.current.isFinishing());
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, LicenseUtil.getLicenseAgreeVersion(app));
    }

    @Test
    public void startUpPromptsBackgroundHintOnceAndStoragePermission() {
        startSkippedLogin();
        assertNotNull(shownDialogWith(app.getString(R.string.key_keepalive_alert)));
        assertNotNull(shownDialogWith(app.getString(R.string.alarm_request_permission_msg)));
        assertTrue(LoginPrefs.getBoolean("key_show_background_run", false));

        ShadowDialog.reset();
        startSkippedLogin();
        assertEquals(null, shownDialogWith(app.getString(R.string.key_keepalive_alert)));
    }

    @Test
    public void newerAppVersionOnTheUpdateServerIsAnnounced() {
        updates.publish("welcome_android", "1.0.0", "2024-01-10", "cn", "de", "first release", "https://play.example/welcome");
        updates.publish("welcome_android", "1.2.0", "2024-06-01", "cn", "de", "door video in HD", "https://play.example/welcome");

        startSkippedLogin().run(3000);

        Dialog announcement = shownDialogWith("welcome_android 1.2.0\n2024-06-01\ndoor video in HD");
        assertNotNull(announcement);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getString("app_upgrade_request_time", "").isEmpty());
        assertTrue(updates.getRequests().contains("GET /updates/GlobalIP/App/welcome_android_upgrade.json"));
    }

    @Test
    public void loggedInPhoneSendsItsPushTargetToThePortal() {
        FirebaseInstanceId.getInstance().setToken("fcm-token-1");
        PortalStandIn.getInstance().addAccount("alice", "s3cret");
        ProgramDriver driver = new ProgramDriver().start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        driver.runUntil("SystemSelectionActivity", 20000);
        driver.current.findViewById(R.id.welcome_system_button).performClick();
        driver.runUntil("LoginActivity", 5000);
        ((EditText) driver.current.findViewById(R.id.userNameEdit)).setText("alice");
        ((EditText) driver.current.findViewById(R.id.passwordEdit)).setText("s3cret");
        ((EditText) driver.current.findViewById(R.id.device_name_edit)).setText("Kitchen phone");
        ((CheckBox) driver.current.findViewById(R.id.license_checkbox_eula)).setChecked(true);
        ((CheckBox) driver.current.findViewById(R.id.license_checkbox_oss)).setChecked(true);
        driver.current.findViewById(R.id.btn_login).performClick();
        driver.runUntil("MainActivity", 20000);
        driver.run(1000);

        List<String> infos = PortalStandIn.getInstance().getDeviceInfos();
        assertEquals(infos.toString(), 1, infos.size());
        String info = infos.get(0).replace(" ", "");
        assertTrue(info, info.contains("\"push-id\":\"fcm-token-1\""));
        assertTrue(info, info.contains("\"pn-type\":\"google\""));
        assertTrue(info, info.contains("\"software-version\":\"Android_ACME_1.0\""));
    }
}
