package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.config.HistoryManager;
import com.zenrevo.welcome.util.CallUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.abb.AbbResponseListenerEx;
import org.linphone.abb.PortalStandIn;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.http.GeoStandinServer;

/**
 * A11 forced removal after the portal revoked the certificate: a phone logged in through
 * LoginActivity (portal stand-in) gets three "certificate revoked" replies. (A class of its own:
 * the app keeps its services in static fields.)
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedRemovalTest {

    private Application app;
    private GeoStandinServer geo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PortalStandIn.reset();
        PortalStandIn.getInstance().addAccount("alice", "s3cret");
        geo = GeoStandinServer.start()
                .service(GeoStandinServer.DEFAULT_REGION, "api", "127.0.0.1:9443")
                .service(GeoStandinServer.DEFAULT_REGION, "xmpp", "localhost");
        CallUtils.saveGeoUrl(app, geo.url());
    }

    @After
    public void tearDown() {
        geo.close();
    }

    private ProgramDriver logIn() {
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
        assertEquals("MainActivity", driver.current.getClass().getSimpleName());
        assertTrue(PortalStandIn.getInstance().isPaired());
        assertTrue(new File(app.getFilesDir(), "rsa_cert.pem").exists());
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
            if (d.isShowing() && texts(d.getWindow().getDecorView(), new ArrayList<String>()).contains(text)) return d;
        }
        return null;
    }

    private SharedPreferences loginInfo() {
        return app.getSharedPreferences("LOGININFO", Context.MODE_PRIVATE);
    }

    @Test
    public void thirdCertificateRevokedReplyForcesTheAccountRemoval() {
        ProgramDriver driver = logIn();
        PortalStandIn.getInstance().revokeClientCertificate();
        String tips = app.getString(R.string.delete_account_tips);

        // history polls, one at a time (a poll while one is pending is skipped by the app)
        for (int i = 1; i <= 2; i++) {
            for (int t = 0; t < 50 && AbbResponseListenerEx.mWrongNumber < i; t++) {
                HistoryManager.getInstance().pollHistory(null);
                driver.run(300);
            }
        }
        assertEquals(2, AbbResponseListenerEx.mWrongNumber);
        assertNull(shownDialogWith(tips));
        for (int t = 0; t < 50 && shownDialogWith(tips) == null; t++) {
            HistoryManager.getInstance().pollHistory(null);
            driver.run(300);
        }
        Dialog remove = shownDialogWith(tips);
        assertNotNull(remove);

        remove.findViewById(R.id.buttonDefaultNegative).performClick();
        driver.run(2000);

        assertFalse(loginInfo().getBoolean("IsLogin", true));
        assertTrue(loginInfo().getBoolean("skiplogin", false));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("", prefs.getString("sip_username", "?"));
        assertTrue(prefs.getBoolean("delete_from_portal", false));
        assertFalse(new File(app.getFilesDir(), "rsa_cert.pem").exists());
    }
}
