package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.PopupWindow;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.abb.PortalStandIn;
import org.robolectric.RobolectricTestRunner;

import java.io.File;


/**
 * A10 log out from the home menu: a phone logged in through LoginActivity (portal stand-in) leaves
 * its account. (A class of its own: the app keeps its services in static fields.)
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends LoggedInPhoneFixture {

    @Test
    public void logoutFromTheHomeMenuRevokesAtThePortalAndStartsOver() {
        ProgramDriver driver = logIn();
        driver.start(HomeActivity.class, new Intent(app, HomeActivity.class)).run(500);
        driver.current.findViewById(R.id.ring_ibtn).performClick();
        driver.run(300);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.logout).performClick();
        Dialog confirm = shownDialogWith(app.getString(R.string.dialog_exit_all_devices));
        assertNotNull(confirm);

        // the dialog's one shown button (with the OK text) carries the listener
        confirm.findViewById(R.id.buttonDefaultNegative).performClick();
        driver.runUntil("SystemSelectionActivity", 20000);

        assertEquals("SystemSelectionActivity", driver.current.getClass().getSimpleName());
        assertFalse(PortalStandIn.getInstance().isPaired());
        assertFalse(loginInfo().getBoolean("IsLogin", true));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("sip_username", "?"));
        assertFalse(new File(app.getFilesDir(), "rsa_cert.pem").exists());
    }
}
