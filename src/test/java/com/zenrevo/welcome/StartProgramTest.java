package com.zenrevo.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenrevo.welcome.activity.SplashActivity;
import com.zenrevo.welcome.activity.SystemSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A1: the program's start. On a fresh install MyApp and the launcher SplashActivity lead through
 * LinphoneLauncherActivity to SystemSelectionActivity. Also the README's start command:
 * `mvn -B -q test -Dtest=StartProgramTest -Dstart.activity=NAME` prints the screen reached and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgramTest {

    @Test
    public void freshInstallReachesSystemSelection() {
        String target = System.getProperty("start.activity", "SystemSelectionActivity");
        ProgramDriver driver = new ProgramDriver().start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        driver.runUntil(target, 20000);
        System.out.println("Screen: " + driver.current.getClass().getName());
        for (String text : driver.texts()) {
            System.out.println("  " + text);
        }
        assertEquals(target, driver.current.getClass().getSimpleName());
        if (driver.current instanceof SystemSelectionActivity) {
            assertTrue("choices shown", driver.current.findViewById(R.id.root_layout).isShown());
        }
    }
}
