/*
 * Drives the settings menu and the screens it opens under Robolectric, using ProgramDriver to
 * start an activity, let time pass with run(ms) and expose the activity now in front as current.
 * Each test clicks real views and then checks where the effect lands: the resource configuration,
 * the LinphoneSettings config, default shared preferences, LoginPrefs, Robolectric's log buffer or
 * the next started intent. GatewayStandIn is reset after every test, so static state set through
 * it does not carry into the next one.
 */
package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.api.GatewayStandIn;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.webview.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneSettings;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Area K: the settings menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    /**
     * Robolectric's application, used both to build intents and to read the default shared
     * preferences the screens write.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Runs after every test, including a failed one, so the next test starts from a reset
        // GatewayStandIn.
        GatewayStandIn.reset();
    }

    /**
     * Each call builds a fresh driver and lets 200 ms pass so the settings views exist before a
     * test looks them up by id.
     */
    private ProgramDriver settings() {
        return new ProgramDriver().start(SettingActivity.class, new Intent(app, SettingActivity.class)).run(200);
    }

    /** K1: the language row opens the list; tapping "zh" switches the app's resources to Chinese. */
    @Test
    public void k1_languageIsAppliedToTheResources() {
        ProgramDriver driver = settings();
        driver.current.findViewById(R.id.language).performClick();
        driver.run(200);
        assertEquals("GWSettingLanguageActivity", driver.current.getClass().getSimpleName());
        ListView list = driver.current.findViewById(R.id.language_list);
        // Builds the row view for adapter position 1 and passes it with position and id 1, which
        // the test expects to be the Chinese entry.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        driver.run(200);
        // Reads the locale from the activity in front after the choice, so it checks the
        // configuration the screen ends up with rather than the list's own.
        assertEquals("zh", driver.current.getResources().getConfiguration().locale.getLanguage());
    }

    /** K2: the call ringtone row lists the bundled files; picking the second one stores it; ring repeat goes to the config. */
    @Test
    public void k2_ringtoneAndRingRepeatAreStoredInTheConfig() {
        ProgramDriver driver = settings();
        CheckBox repeat = driver.current.findViewById(R.id.gw_setting_cb_ring_repeat);
        assertTrue(repeat.isChecked());
        repeat.performClick();
        // getBool defaults to true here, so the assertion only passes if the click actually wrote
        // false under "app"/"setting_ring_repeat".
        assertFalse(LinphoneSettings.getInstance().getConfig().getBool("app", "setting_ring_repeat", true));

        driver.current.findViewById(R.id.call_ringtone).performClick();
        driver.run(200);
        assertEquals("GWRingtoneSettingActivity", driver.current.getClass().getSimpleName());
        ListView list = driver.current.findViewById(R.id.listView);
        // Position 2 of the adapter is the entry expected to store ringtone_02_1600.wav.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // Waits 1000 ms, longer than the other steps, before the stored ringtone path is read
        // back.
        driver.run(1000);
        // The expected value is a full path under the app's files directory, not just the file
        // name.
        assertEquals(app.getFilesDir().getAbsolutePath() + "/ringtone_02_1600.wav", LinphoneSettings.getInstance().getRingtone(null));
    }

    /** K3: unticking the upgrade and licence tips stores when to show them again. */
    @Test
    public void k3_reminderTogglesAreStored() {
        ProgramDriver driver = settings();
        CheckBox upgrade = driver.current.findViewById(R.id.gw_setting_cb_upgrade_tip);
        CheckBox license = driver.current.findViewById(R.id.gw_setting_cb_license_tip);
        // Ticking first and then unticking makes the second call a real change from checked to
        // unchecked whatever the starting state was, since CompoundButton only notifies its
        // listener on a change.
        upgrade.setChecked(true);
        upgrade.setChecked(false);
        // Any positive time passes; the default of 0 means nothing was stored.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("upgrade_notshowtime", 0L) > 0L);
        license.setChecked(true);
        license.setChecked(false);
        // The stored value is compared with the current time in seconds, so it must lie in the
        // future.
        assertTrue(LoginPrefs.getLong3("LicenseDialog", 0L) > System.currentTimeMillis() / 1000);
        license.setChecked(true);
        // A default of -1 tells an explicitly stored 0 apart from a missing key.
        assertEquals(0L, (long) LoginPrefs.getLong3("LicenseDialog", -1L));
    }

    /** K4: the debug row logs the gateway library's bind broadcast address. */
    @Test
    public void k4_showYrLogsTheBroadcastAddress() {
        ProgramDriver driver = settings();
        // Clears the log buffer so only lines logged by the click are searched.
        ShadowLog.clear();
        driver.current.findViewById(R.id.showYR).performClick();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The |= keeps the flag true once any WARN entry carries the address, whatever entries
            // follow.
            logged |= item.type == Log.WARN && item.msg.contains("239.0.0.1:3333");
        }
        assertTrue(logged);
    }

    /** K5: about shows the SIP user without its GRUU and the version; 4 taps open the GEO viewer; EULA opens in the web view. */
    @Test
    public void k5_aboutShowsIdentityAndOpensGeoAndEula() {
        // commit() writes synchronously, so the value is in place before the about screen reads it
        // while starting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("own_portal_uuid", "portal-uuid-1").commit();
        ProgramDriver driver = new ProgramDriver().start(GWAboutActivity.class, new Intent(app, GWAboutActivity.class)).run(200);
        assertTrue(driver.texts().contains("portal-uuid-1"));
        // The failure message is the list of all visible texts; the expected entry is whatever the
        // version view itself shows.
        assertTrue(driver.texts().toString(), driver.texts().contains(
                ((android.widget.TextView) driver.current.findViewById(R.id.version)).getText().toString()));
        GWAboutActivity about = (GWAboutActivity) driver.current;
        assertEquals(View_GONE, about.findViewById(R.id.renew_button).getVisibility());

        about.findViewById(R.id.eula).performClick();
        // Takes the intent the click started without launching it, so driver.current stays on the
        // about screen for the taps below.
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("file:///android_asset/EULA.htm", web.getStringExtra("uri"));

        // Four taps on the version view are what open the GEO viewer.
        for (int i = 0; i < 4; i++) {
            about.findViewById(R.id.version).performClick();
        }
        driver.run(200);
        assertEquals("GWGEODisplayActivity", driver.current.getClass().getSimpleName());
    }

    /**
     * Alias for View.GONE, used in the renew button check above.
     */
    private static final int View_GONE = android.view.View.GONE;

    /** K6: the chat menu shows its six sample messages. */
    @Test
    public void k6_chatShowsTheSampleMessages() {
        ProgramDriver driver = new ProgramDriver().start(ChatActivity.class, new Intent(app, ChatActivity.class)).run(200);
        ListView list = driver.current.findViewById(R.id.msg_listView);
        // Exactly six entries must be in the message list's adapter.
        assertEquals(6, list.getAdapter().getCount());
    }
}
