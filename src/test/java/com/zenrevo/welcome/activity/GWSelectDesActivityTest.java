/*
 * Checks GWSelectDesActivity's network menu when the login preferences mark the system as not
 * Welcome IP: two rows must be visible, two hidden, and a click on the gateway row must start
 * NetworkSettingsActivity.
 */
package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GWSelectDesActivityTest {

    /** D1: without isWelcomeIp the menu shows IP gateway and Wi-Fi panel discovery; the gateway row opens NetworkSettingsActivity. */
    @Test
    public void networkMenuShowsRowsOfTheChosenSystem() {
        // commit() writes the flag synchronously, so it is already stored when the activity is
        // created on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit()
                .putBoolean("isWelcomeIp", false).commit();
        ProgramDriver driver = new ProgramDriver().start(GWSelectDesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GWSelectDesActivity.class));
        assertEquals(View.VISIBLE, driver.current.findViewById(R.id.select_des_gw).getVisibility());
        assertEquals(View.VISIBLE, driver.current.findViewById(R.id.select_des_discovery).getVisibility());
        assertEquals(View.GONE, driver.current.findViewById(R.id.select_des_ac).getVisibility());
        assertEquals(View.GONE, driver.current.findViewById(R.id.select_des_onvif).getVisibility());
        driver.current.findViewById(R.id.select_des_gw).performClick();
        // Under Robolectric the click does not launch anything; getNextStartedActivity hands back
        // the intent the activity passed to startActivity, so only the target class is compared.
        Intent next = shadowOf(driver.current).getNextStartedActivity();
        assertEquals(NetworkSettingsActivity.class.getName(), next.getComponent().getClassName());
    }
}
