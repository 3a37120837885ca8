/*
 * Gives its subclasses a phone logged in as alice before each test's own steps. setUp resets the
 * shared PortalStandIn, adds the account, starts a geo server with api and xmpp services and saves
 * its URL in the app. logIn then walks the app from SplashActivity through system selection and
 * LoginActivity to MainActivity. The helpers shownDialogWith and loginInfo let tests inspect
 * dialogs and the LOGININFO preferences afterwards. tearDown closes the geo server that setUp
 * opened.
 */
package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.CallUtils;

import org.junit.After;
import org.junit.Before;
import org.linphone.abb.PortalStandIn;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.http.GeoStandinServer;

/**
 * A phone logged in as alice through LoginActivity against the portal and geo stand-ins, for the tests
 * of what happens to a logged-in account (A10, A11) and to its next start (A2, A8).
 */
public abstract class LoggedInPhoneFixture {

    /**
     * The Robolectric application, reassigned in each setUp.
     */
    protected Application app;
    /**
     * Holds the requests the app sent, so tests can compare against them.
     */
    protected GeoStandinServer geo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // PortalStandIn is reached through getInstance, so its accounts and pairing carry over
        // between tests unless reset before the account is added.
        PortalStandIn.reset();
        PortalStandIn.getInstance().addAccount("alice", "s3cret");
        geo = GeoStandinServer.start()
                .service(GeoStandinServer.DEFAULT_REGION, "api", "127.0.0.1:9443")
                .service(GeoStandinServer.DEFAULT_REGION, "xmpp", "localhost");
        // Points the app at this test's server before any activity starts.
        CallUtils.saveGeoUrl(app, geo.url());
    }

    @After
    public void tearDown() {
        // Closes the server started in setUp so the next test can start its own.
        geo.close();
    }

    protected ProgramDriver logIn() {
        // Starts from SplashActivity as a launcher would, so the login takes the real path through
        // the app.
        ProgramDriver driver = new ProgramDriver().start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        driver.runUntil("SystemSelectionActivity", 20000);
        // Chooses the welcome system, whose login asks the geo server and the portal.
        driver.current.findViewById(R.id.welcome_system_button).performClick();
        driver.runUntil("LoginActivity", 5000);
        ((EditText) driver.current.findViewById(R.id.userNameEdit)).setText("alice");
        ((EditText) driver.current.findViewById(R.id.passwordEdit)).setText("s3cret");
        ((EditText) driver.current.findViewById(R.id.device_name_edit)).setText("Kitchen phone");
        ((CheckBox) driver.current.findViewById(R.id.license_checkbox_eula)).setChecked(true);
        ((CheckBox) driver.current.findViewById(R.id.license_checkbox_oss)).setChecked(true);
        // The user name, password, device name and both licence boxes are filled in before the
        // click.
        driver.current.findViewById(R.id.btn_login).performClick();
        driver.runUntil("MainActivity", 20000);
        // Gives MainActivity another second of work after it appears.
        driver.run(1000);
        // Fails the test here if the login fell short of a paired phone with a written
        // certificate.
        assertEquals("MainActivity", driver.current.getClass().getSimpleName());
        assertTrue(PortalStandIn.getInstance().isPaired());
        assertTrue(new File(app.getFilesDir(), "rsa_cert.pem").exists());
        return driver;
    }

    /**
     * Collects the non-empty text of v and of every descendant, depth first, into out and returns
     * out.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    protected static Dialog shownDialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The whole text of one view must equal text; a dialog that only contains text inside
            // a longer string does not match.
            if (d.isShowing() && texts(d.getWindow().getDecorView(), new ArrayList<String>()).contains(text)) return d;
        }
        // null when no dialog still showing has that text, which tests can assert on.
        return null;
    }

    protected SharedPreferences loginInfo() {
        return app.getSharedPreferences("LOGININFO", Context.MODE_PRIVATE);
    }
}
