package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;
import com.zenrevo.welcome.config.HistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.abb.AbbResponseListenerEx;
import org.linphone.abb.PortalStandIn;
import org.robolectric.RobolectricTestRunner;

import java.io.File;


/**
 * A11 forced removal after the portal revoked the certificate: a phone logged in through
 * LoginActivity (portal stand-in) gets three "certificate revoked" replies. (A class of its own:
 * the app keeps its services in static fields.)
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedRemovalTest extends LoggedInPhoneFixture {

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
