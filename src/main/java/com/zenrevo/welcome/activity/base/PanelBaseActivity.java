/*
 * Base activity for screens paired with a presenter that holds a weak reference to the view type
 * V. onCreate runs a fixed setup sequence (theme, orientation, pre-content hook, layout, views,
 * data, listeners, observers), attaches the presenter after initViews and detaches it in
 * onDestroy. Every touch goes through a GestureDetector whose single-tap handler hides the soft
 * keyboard when the tap lands outside the focused EditText. The XMPP service binding comes from
 * BaseXMPPActivity, and onXmppConnected is empty by default.
 */
package com.zenrevo.welcome.activity.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.panel.request.WeakReferenceHolder;
import com.zenrevo.welcome.util2.ActivityUtil;

public abstract class PanelBaseActivity<V, T extends WeakReferenceHolder<V>> extends BaseXMPPActivity {
    public Context context;
    public String tag = this.getClass().getSimpleName();
    protected boolean destroyed;
    private GestureDetector gestureDetector;
    /**
     * Must be assigned by the subclass no later than initViews for setReference to attach it; if
     * it is left null, nothing is attached or cleared.
     */
    protected T presenter;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();

    protected abstract void initObservers();




    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every event first, but its result is ignored, so normal dispatch
        // always goes ahead afterwards.
        gestureDetector.onTouchEvent(event);
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        // Reached only when no view in the window consumed the event.
        return onTouchEvent(event);
    }

    /**
     * Returns true when v is an EditText and the event lies outside its on-window box, and false
     * for null or any other view. Example: a field at left 100, top 200, with size 300x50, spans x
     * 100–400 and y 200–250, so a tap at (50, 220) is outside. The bounds are strict, so a tap
     * exactly on an edge counts as outside.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !((ev.getX() > left) && (ev.getX() < right)
                    && (ev.getY() > top) && (ev.getY() < bottom));
        }
        return false;
    }


    /**
     * A device reported as both tablet and phone keeps its current orientation. A non-tablet is
     * locked to portrait here rather than following the sensor as in BaseSurveillantActivity.
     */
    protected void applyOrientation() {
        boolean isTablet = ActivityUtil.isTablet(context);
        if (isTablet) {
            boolean isPhone = ActivityUtil.isPhone(context);
            if (!isPhone) {

                int orientionStatus = ActivityUtil.getOrientation();
                int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                if (Surface.ROTATION_90 == orientionStatus ||
                        Surface.ROTATION_0 == orientionStatus) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                }
                setRequestedOrientation(orientation);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected void showToast(int tip) {
        ToastUtils.showToast(tip);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_ColorAccent);

        // context must be set before applyOrientation reads it.
        context = this;
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 点击事件：点在输入框外时收起软键盘
                View v = getCurrentFocus();
                // v is null when nothing has focus; isTouchOutsideEditText then returns false, so
                // getWindowToken is never called on null.
                if (isTouchOutsideEditText(v, e)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // 滑动
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // 长按
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 快速滑动
                return false;
            }
        });
        applyOrientation();

        PreferenceManager.getDefaultSharedPreferences(this);

        initPreContent();

        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }

        initViews();
        // The cast to V is unchecked, so a subclass that does not implement V fails only later,
        // where the presenter uses the reference.
        if(null != presenter){
            presenter.setReference((V)this);
        }

        initData();

        initListeners();

        initObservers();
    }

    protected void initPreContent() {
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();

        if(null != presenter){
            // Clearing the reference stops the presenter from calling back into a destroyed
            // activity.
            presenter.clearReference();
        }
    }

    @Override
    public void onLowMemory() {
        Logger.log(tag, "cc---"+"onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.log(tag, "cc---"+level);
        switch (level) {
            case TRIM_MEMORY_BACKGROUND:
                Logger.log(tag, "cc---"+"TRIM_MEMORY_BACKGROUND");
                break;
            case TRIM_MEMORY_COMPLETE:
                Logger.log(tag, "cc---"+"TRIM_MEMORY_COMPLETE");
                break;
            case TRIM_MEMORY_MODERATE:
                Logger.log(tag, "cc---"+"TRIM_MEMORY_MODERATE");
                break;
        }
        super.onTrimMemory(level);
    }

    @Override
    protected void onXmppConnected() {

    }
}
