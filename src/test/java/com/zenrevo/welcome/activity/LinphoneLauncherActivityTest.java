package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.abb.PortalManager;
import org.linphone.abb.PortalStandIn;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * A2 certificate renewal at start and A8 silent re-login of upgraded installs: a phone logged in
 * through the app (LoginActivity, portal stand-in) is started again from SplashActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LinphoneLauncherActivityTest extends LoggedInPhoneFixture {

    private static final long DAY = 86400000L;

    private ProgramDriver restart() {
        ProgramDriver driver = new ProgramDriver().start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        driver.runUntil("MainActivity", 20000);
        return driver;
    }

    private X509Certificate clientCert() throws Exception {
        try (FileInputStream in = new FileInputStream(new File(app.getFilesDir(), "rsa_cert.pem"))) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    @Test
    public void certificateExpiringWithinAMonthIsRenewedAtStart() throws Exception {
        PortalStandIn.getInstance().setCertificateValidityDays(10);
        logIn();
        X509Certificate old = clientCert();
        assertTrue(old.getNotAfter().getTime() < System.currentTimeMillis() + 11 * DAY);

        PortalStandIn.getInstance().setCertificateValidityDays(365);
        ProgramDriver driver = restart();

        assertEquals("MainActivity", driver.current.getClass().getSimpleName());
        X509Certificate renewed = clientCert();
        assertTrue(renewed.getNotAfter().getTime() > System.currentTimeMillis() + 300 * DAY);
        assertTrue(renewed.getSubjectX500Principal().getName().contains("CN=alice"));
        // the new key pair made for the renewal replaces the old one
        File files = app.getFilesDir();
        assertArrayEquals(Files.readAllBytes(new File(files, "renew/rsa_priv.pem").toPath()),
                Files.readAllBytes(new File(files, "rsa_priv.pem").toPath()));
        assertEquals("alice_" + PortalManager.getInstance().getGruu(),
                PreferenceManager.getDefaultSharedPreferences(app).getString("sip_username", ""));
    }

    @Test
    public void certificateOfASipUsernameWithoutGruuIsRenewedAtStart() throws Exception {
        PortalStandIn.getInstance().setCertificateValidityDays(10);
        logIn();
        // a SIP username stored without the "_" and gruu part
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sip_username", "alice").commit();

        PortalStandIn.getInstance().setCertificateValidityDays(365);
        ProgramDriver driver = restart();

        assertEquals("MainActivity", driver.current.getClass().getSimpleName());
        assertTrue(clientCert().getNotAfter().getTime() > System.currentTimeMillis() + 300 * DAY);
        assertEquals("alice_" + PortalManager.getInstance().getGruu(),
                PreferenceManager.getDefaultSharedPreferences(app).getString("sip_username", ""));
    }

    @Test
    public void upgradedInstallWithoutPortalVersionLooksUpItsServicesAgain() throws Exception {
        logIn();
        // an install from a version that stored no portal_version
        app.getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit().remove("portal_version").commit();
        PortalManager.setPortalURL("https://api.portal.example");
        int before = geo.getRequests().size();

        ProgramDriver driver = restart();

        assertEquals("MainActivity", driver.current.getClass().getSimpleName());
        assertEquals("GET /api/config/services?by_username_sha256=" + CommonUtils.sha256("alice"),
                geo.getRequests().get(before));
        assertEquals("https://127.0.0.1:9443", PortalManager.getPortalURL());
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                app.getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).getString("portal_version", ""));
    }
}
