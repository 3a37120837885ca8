/*
 * Base activity layered on BaseXMPPTabActivity that adds runtime permission requests, an
 * orientation rule applied in onCreate, and a destroyed flag. It also implements touch and gesture
 * listener callbacks that consume nothing. Non-tablets are locked to portrait. A tablet also
 * reported as a phone is left unchanged, and any other tablet follows ActivityUtil.getOrientation.
 */
package com.zenrevo.welcome.activity.base;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util2.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends BaseXMPPTabActivity implements View.OnTouchListener,
        GestureDetector.OnGestureListener {

    /**
     * Becomes true in onDestroy and is never reset.
     */
    protected boolean destroyed;

    protected boolean isPhoneDevice() {
        return ActivityUtil.isPhone(this);
    }

    /**
     * Returns true below API 23 or when all permissions are granted, and also for a null array.
     * Otherwise it requests only the missing permissions under requestCode and returns false; the
     * outcome then comes through onRequestPermissionsResult.
     */
    protected boolean checkPermissions(String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        List<String> needGrantPermissions = new ArrayList<String>();
        for (int i = 0; permissions != null && i < permissions.length; i++) {
            if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                needGrantPermissions.add(permissions[i]);
            }
        }
        int length = needGrantPermissions.size();
        if (length != 0) {
            requestPermissions(needGrantPermissions.toArray(new String[length]), requestCode);
            return false;
        }

        return true;
    }

    /**
     * Uses request code 0 and ignores whether everything was already granted.
     */
    protected void requestAppPermissions() {
        String[] permissions = { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE };

        checkPermissions(permissions, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // The system only calls this overload when the activity's persistableMode is
        // persistAcrossReboots. Its super call runs the single-argument onCreate below, which
        // applies the orientation rule.
        super.onCreate(savedInstanceState, persistentState);
    }

    private void applyOrientation() {

        // A device reported as both tablet and phone gets no requested orientation.
        if (ActivityUtil.isTablet(this)) {
            if (!ActivityUtil.isPhone(this)) {
                int orientation = ActivityUtil.getOrientation();
                // Portrait or undefined locks portrait; any other value, such as landscape, allows
                // both landscape directions via the sensor.
                if (Configuration.ORIENTATION_PORTRAIT == orientation
                        || Configuration.ORIENTATION_UNDEFINED == orientation) {

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                } else {

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so the flag is already true while the superclass teardown
        // runs.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyOrientation();

    }

    /**
     * Has an empty body and does not call super, so subclasses receive no base behaviour on
     * connect.
     */
    @Override
    protected void onXmppConnected() {

    }

    /**
     * Returning false from these gesture callbacks leaves each event unconsumed.
     */
    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {

    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {

        return false;
    }

    /**
     * Skips this class's onTouchEvent and calls the superclass version directly.
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);

    }

}
