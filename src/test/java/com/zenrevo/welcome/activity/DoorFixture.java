package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.SmartApCloud;
import com.zenrevo.welcome.config.AcConfig;

import org.junit.After;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** A SmartAP's locks over the cloud XMPP stand-in, for the door tests of area F (DoorAccessTest, DoorEventsTest). */
public abstract class DoorFixture {
    protected SmartApCloud cloud;
    protected ServiceController<LinphoneService> linphone;
    protected final ProgramDriver driver = new ProgramDriver();

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        AcConfig.lockByMyself = false;
        if (linphone != null) {
            linphone.destroy();
        }
        if (cloud != null) {
            cloud.close();
        }
    }

    /** The app as after login: SIP service running, then MainActivity (which binds the connected XMPP service and hands the locks' reports on). */
    protected void startMain() {
        app().getSharedPreferences("LOGININFO", Context.MODE_PRIVATE).edit().putBoolean("skiplogin", true).commit();
        linphone = Robolectric.buildService(LinphoneService.class, new Intent(Intent.ACTION_MAIN).setClass(app(), LinphoneService.class)).create();
        driver.start(MainActivity.class, new Intent(app(), MainActivity.class)).runUntil("MainActivity", 20000).run(500);
        assertEquals("MainActivity", driver.current.getClass().getSimpleName());
    }

    /** The access-control tab as the user opens it: once the lock's cell shows in the grid (found by a text view's whole text: "name - SmartAP", or the name alone in a camera-bound lock's cell), a tap on it opens the lock's door screen. */
    protected void openFromGrid(String cell) {
        driver.start(AccessControlActivity.class, new Intent(app(), AccessControlActivity.class)).run(500);
        View[] item = new View[1];
        assertTrue("lock in the grid", SmartApCloud.until(driver, () -> (item[0] = named(driver.current.getWindow().getDecorView(), cell)) != null));
        View v = item[0];
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        assertTrue(SmartApCloud.until(driver, () -> driver.current instanceof GWACDeviceTypeDoorActivity));
        driver.run(500);
    }

    /** The text view that reads the whole text. */
    private static View named(View v, String name) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(name)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = named(((ViewGroup) v).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Drags the slider's block to the far end, as a finger does. */
    protected static void slide(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        boolean vertical = h > w;
        float x0 = vertical ? w / 2f : 1;
        float y0 = vertical ? h - 1 : h / 2f;
        float x1 = vertical ? w / 2f : w;
        float y1 = vertical ? 0 : h / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
