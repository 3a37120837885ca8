package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.abb.PortalManager;
import org.linphone.abb.PortalStandIn;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.http.GeoStandinServer;

/**
 * A3 choose system, A4 log in (geo lookup, CSR, pairing, files; wrong password counted and locked),
 * A5 skip login, A6 sign-up page, A7 hidden geo URL: from the program's start on a fresh install,
 * the geo server and the portal replaced by their stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;
    private GeoStandinServer geo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PortalStandIn.reset();
        geo = GeoStandinServer.start()
                .service(GeoStandinServer.DEFAULT_REGION, "api", "127.0.0.1:9443")
                .service(GeoStandinServer.DEFAULT_REGION, "xmpp", "localhost")
                .service(GeoStandinServer.DEFAULT_REGION, "portal_abb", "127.0.0.1:9443/register")
                .service(GeoStandinServer.DEFAULT_REGION, "portal_buschjaeger", "127.0.0.1:9444/register");
        CallUtils.saveGeoUrl(app, geo.url());
    }

    @After
    public void tearDown() {
        geo.close();
    }

    /** Start -> system selection -> tap one of the two systems (A3). */
    private ProgramDriver toLogin(boolean otherSystem) {
        ProgramDriver driver = new ProgramDriver().start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        driver.runUntil("SystemSelectionActivity", 20000);
        driver.current.findViewById(otherSystem ? R.id.other_system_button : R.id.welcome_system_button).performClick();
        driver.runUntil("LoginActivity", 5000);
        assertEquals("LoginActivity", driver.current.getClass().getSimpleName());
        return driver;
    }

    private static void enter(Activity login, String user, String password, String device) {
        ((EditText) login.findViewById(R.id.userNameEdit)).setText(user);
        ((EditText) login.findViewById(R.id.passwordEdit)).setText(password);
        ((EditText) login.findViewById(R.id.device_name_edit)).setText(device);
        ((CheckBox) login.findViewById(R.id.license_checkbox_eula)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.license_checkbox_oss)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Lets the looper and the background threads work until an activity start is recorded. */
    private static Intent waitForStart(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void choosingASystemStoresItAndOpensLogin() {
        ProgramDriver driver = toLogin(false);
        assertFalse(LoginPrefs.getBoolean2("isWelcomeIp", true));
        // the skip-login link exists only for the "other system"
        assertEquals(View.GONE, driver.current.findViewById(R.id.tv_forgot_password).getVisibility());
    }

    @Test
    public void loginPairsThisPhoneAndWritesTheClientCertificate() throws Exception {
        PortalStandIn.getInstance().addAccount("alice", "s3cret");
        ProgramDriver driver = toLogin(false);

        enter(driver.current, "Alice", "s3cret", "Kitchen phone");
        driver.runUntil("MainActivity", 20000);

        assertEquals("MainActivity", driver.current.getClass().getSimpleName());
        File files = app.getFilesDir();
        assertTrue(new File(files, "rsa_priv.pem").length() > 0);
        assertTrue(new File(files, "rsa_p12.pfx").length() > 0);
        X509Certificate cert;
        try (FileInputStream in = new FileInputStream(new File(files, "rsa_cert.pem"))) {
            cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        assertTrue(cert.getSubjectX500Principal().getName(), cert.getSubjectX500Principal().getName().contains("CN=alice"));
        // the geo server was asked by the hash of the lower-cased name; its api host became the portal
        assertTrue(geo.getRequests().toString(), geo.getRequests().contains(
                "GET /api/config/services?by_username_sha256=" + CommonUtils.sha256("alice")));
        assertEquals("https://127.0.0.1:9443", PortalManager.getPortalURL());
        assertEquals("alice_" + PortalManager.getInstance().getGruu(),
                PreferenceManager.getDefaultSharedPreferences(app).getString("sip_username", ""));
        assertTrue(app.getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).getBoolean("IsLogin", false));
        assertTrue(PortalStandIn.getInstance().isPaired());
    }

    @Test
    public void loginWithAGeoAnswerWithoutApiDoesNotCrash() throws Exception {
        PortalStandIn.getInstance().addAccount("bob", "s3cret");
        geo.service("noapi", "xmpp", "localhost").addUser("bob", "noapi");
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // as on a phone, an exception that no code catches on any thread ends the app
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ProgramDriver driver = toLogin(false);
            enter(driver.current, "bob", "s3cret", "Kitchen phone");
            driver.run(3000);
            assertTrue(geo.getRequests().toString(), geo.getRequests().contains(
                    "GET /api/config/services?by_username_sha256=" + CommonUtils.sha256("bob")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void threeWrongPasswordsLockTheLogin() throws Exception {
        PortalStandIn.getInstance().addAccount("alice", "s3cret");
        ProgramDriver driver = toLogin(false);
        Activity login = driver.current;

        for (int i = 1; i <= 3; i++) {
            enter(login, "alice", "wrong" + i, "Kitchen phone");
            driver.run(3000);
            assertEquals(i, SharedPrefs.getInt2(login, "ERRORTIMES"));
        }

        assertEquals(login.getString(R.string.credentials_incorrect_lockdown), ShadowToast.getTextOfLatestToast());
        assertFalse(login.findViewById(R.id.passwordEdit).isEnabled());
        assertTrue(SharedPrefs.getLong2(login, "ERRORDATA") > 0);
        assertFalse(new File(app.getFilesDir(), "rsa_cert.pem").exists());
        assertEquals("LoginActivity", driver.current.getClass().getSimpleName());
    }

    @Test
    public void skipLoginOpensMainWithoutCredentials() {
        ProgramDriver driver = toLogin(true);
        assertTrue(LoginPrefs.getBoolean2("isWelcomeIp", false));
        View skip = driver.current.findViewById(R.id.tv_forgot_password);
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_eula)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cb_invasion)).setChecked(true);
        dialog.findViewById(R.id.rl_confirm).performClick();
        driver.runUntil("MainActivity", 10000);

        assertEquals("MainActivity", driver.current.getClass().getSimpleName());
        assertTrue(app.getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).getBoolean("skiplogin", false));
        assertFalse(new File(app.getFilesDir(), "rsa_cert.pem").exists());
    }

    @Test
    public void signUpLinkOpensThePortalPageFromTheGeoServer() throws Exception {
        Activity login = toLogin(false).current;

        login.findViewById(R.id.tv_get_url).performClick();
        Intent browser = waitForStart(login, 10000);

        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://127.0.0.1:9443/register", browser.getDataString());
        assertTrue(geo.getRequests().contains("GET /api/config/services"));
    }

    @Test
    public void sixTapsOnTheUserLabelSetTheGeoServer() {
        FragmentActivity login = (FragmentActivity) toLogin(false).current;
        View label = login.findViewById(R.id.tv_username);
        for (int i = 0; i < 6; i++) {
            label.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment input = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("editdialog");
        assertNotNull(input);
        EditText url = input.getDialog().findViewById(R.id.wlanName);
        assertEquals(geo.url(), url.getText().toString());
        url.setText("https://127.0.0.1:8555");
        input.getDialog().findViewById(R.id.buttonDefaultNegative).performClick();

        assertEquals("https://127.0.0.1:8555", CallUtils.getGeoUrl(app));
    }
}
