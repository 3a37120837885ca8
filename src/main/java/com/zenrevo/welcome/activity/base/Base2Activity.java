/*
 * Abstract base activity on BaseXMPPActivity that runs a fixed setup sequence in onCreate: theme,
 * gesture detector, orientation lock and default SharedPreferences, then the subclass hooks
 * preInit, setContentView when getLayoutId is non-zero, readIntentArgs, initViews, initData and
 * initListeners. Every touch goes first to a gesture detector that hides the soft keyboard when a
 * single tap lands outside the focused EditText. Lifecycle callbacks keep destroyed and stopped
 * flags, memory callbacks only log, and toast helpers forward to ToastUtils.
 */
package com.zenrevo.welcome.activity.base;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.ActivityUtil;

public abstract class Base2Activity extends BaseXMPPActivity {

    /**
     * Simple name of the runtime subclass, used as the log tag.
     */
    public String tag = getClass().getSimpleName();
    /**
     * Set to this in onCreate; it is null before that.
     */
    public Context context;
    public SharedPreferences prefs;
    public boolean destroyed;
    protected boolean stopped;
    private GestureDetector gestureDetector;

    /**
     * 隐藏输入法
     * */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event, but its result is ignored, so the keyboard check never
        // consumes a touch; the window gets the event next, and onTouchEvent only gets what the
        // window does not handle.
        gestureDetector.onTouchEvent(ev);
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    protected void showToast(String message) {
        ToastUtils.showToast(message);
    }

    /**
     * Returns true whenever ActivityUtil.isPortrait(context) is false; no network state is read
     * here.
     */
    public boolean isNoNetwork() {
        return !ActivityUtil.isPortrait(context);
    }

    /**
     * Returns CallUtils.isOnMainThread() as it is.
     */
    protected boolean isPhoneDevice() {
        return CallUtils.isOnMainThread();
    }

    /**
     * A null or non-EditText view returns false, so the keyboard is left alone. The bounds are
     * exclusive: for a field with left 100 and width 200, a touch at x 100 or x 300 counts as
     * outside, and x 150 counts as inside.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * A tablet that is not also a phone keeps its current orientation, with undefined treated as
     * portrait and landscape as sensor landscape; a non-tablet is forced to portrait; a device
     * that is both gets no request.
     */
    protected void lockOrientation() {
        ActivityUtil.isTablet(context);
        if (ActivityUtil.isTablet(context)) {
            if (!ActivityUtil.isPhone(context)) {
                int orientation = ActivityUtil.getOrientation();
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.XMTheme_base);
        Logger.d(tag, " onCreate");

        context = this;
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {

            // getCurrentFocus may return null, but isTouchOutsideEditText returns false for null,
            // so v.getWindowToken() is never reached on null.
            @Override public boolean onSingleTapUp(MotionEvent e) {
                View v = getCurrentFocus();
                if (isTouchOutsideEditText(v, e)) {
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (im != null) {
                        im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                // Returning false means the tap is never consumed here.
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }
        });
        lockOrientation();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Subclasses can override preInit to run code before the layout is set.
        preInit();
        // With a layout id of 0, no content view is set, so findViewById calls in initViews find
        // no views.
        if (getLayoutId() != 0) setContentView(getLayoutId());
        // Intent arguments are read before initViews, so views and listeners can use them.
        readIntentArgs();
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        Logger.d(tag, "cc---onLowMemory");
        super.onLowMemory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on resume and set on stop, so it is true while the activity is not in the
        // foreground.
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.d(tag, "cc---" + level);
        // Only logs the level; no memory is freed here.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                Logger.d(tag, "cc---TRIM_MEMORY_BACKGROUND");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                Logger.d(tag, "cc---TRIM_MEMORY_MODERATE");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                Logger.d(tag, "cc---TRIM_MEMORY_COMPLETE");
                break;

            default:
                break;
        }
        super.onTrimMemory(level);
    }

    public void showToastRes(int resid) {
        ToastUtils.showToast(resid);
    }

    protected void preInit() {
    }

    protected abstract int getLayoutId();

    protected void readIntentArgs() {
    }

    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void initData();

    /**
     * Empty default; subclasses override it to start work once XMPP connects.
     */
    @Override protected void onXmppConnected() {

    }
}
