/*
 * Shows a camera view for a call: it keeps the screen on, places a live-view fragment and a
 * history preview fragment in the layout, and ends the activity together with all Linphone calls.
 * initViews finishes at once when no LinphoneManager instance exists. Otherwise findViews runs
 * before setupFragments, because the fragment is handed the title view and sliding panel that
 * findViews looks up. The optional sliding panel is tied to orientation: opening it in portrait
 * locks portrait, and collapsing it gives rotation back to the sensor. The top-right button and
 * the back key both collapse an open panel before doing anything else.
 */
package com.zenrevo.welcome.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.BaseSurveillantActivity;
import com.zenrevo.welcome.callback.LifecycleListener;
import com.zenrevo.welcome.callback.StatusListener;
import com.zenrevo.welcome.callback2.SimpleCallback;
import com.zenrevo.welcome.customview.SlidingPanel;
import com.zenrevo.welcome.fragment.DesSurveillantFragment;
import com.zenrevo.welcome.fragment.DeviceHistoryFragment;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util2.ActivityUtil;

import org.linphone.LinphoneManager;
import org.linphone.core.Core;

public class GWDesSurveillantActivity extends BaseSurveillantActivity implements StatusListener, LifecycleListener, View.OnClickListener, SimpleCallback {
    private static final String TAG = GWDesSurveillantActivity.class.getSimpleName();

    /**
     * Text that findViews puts into the title view before the fragment receives that view.
     */
    private String titleName = "Camera";

    private DesSurveillantFragment cameraFragment;
    private DeviceHistoryFragment previewFragment;
    private TextView titleView;
    private ImageView logoView;
    public ImageButton backButton;
    private SlidingPanel slidingPanel;
    /**
     * Set from outside this class; it decides whether the left button removes the current camera
     * from favourites or adds it.
     */
    public boolean hasMultipleCameras = false;
    /**
     * Read from the "CameraCount" extra (0 when absent) and passed to the live-view fragment.
     */
    private int cameras = 0;

    @Override
    protected void initPreContent() {
        super.initPreContent();
    }

    @Override
    protected void onXmppConnected() {
    }

    @Override
    protected void initData() {
        LogUtil.logInfo(TAG, " pid =" + android.os.Process.myPid());
    }

    @Override
    protected void initListeners() {
        // Exceptions from wiring the two buttons are caught and printed, so a view left null by
        // the early finish in initViews only prints a stack trace instead of throwing out of this
        // method.
        try {
            backButton.setOnClickListener(this);
            logoView.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != slidingPanel) {
            // A long press on the panel is forwarded to the live-view fragment as a snapshot
            // request.
            slidingPanel.setOnLongPressListener(new SlidingPanel.OnLongPressListener() {
                @Override
                public void onLongPress() {
                    cameraFragment.onLongPressSnapshot();
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_Iv:
                Logger.log(TAG, "start finish");
                // When the panel is open, the first press only collapses it and, in portrait,
                // hands orientation back to the sensor, which undoes the portrait lock set in
                // onClosed; the activity stays open.
                if (null != slidingPanel) {
                    boolean result = slidingPanel.isExpanded();
                    if (result) {
                        slidingPanel.collapse();
                        if (!ActivityUtil.isLandscape(context)) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                        return;
                    }
                }
                // The fragment's call timer, when it exists, is stopped before the activity
                // finishes.
                if (null != cameraFragment.mTimeTextView) {
                    cameraFragment.mTimeTextView.stopTimer();
                }
                finish();
                // Calls are ended on a background thread after finish(), so the UI thread does not
                // wait on Linphone; a null core means there is nothing to end. Both logs measure
                // milliseconds from the same start value.
                ThreadPoolManager.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        long start = System.currentTimeMillis();
                        Core core = LinphoneManager.getCoreOrNull();
                        if (null != core) {
                            core.terminateAllCalls();
                        }
                        Logger.log(TAG, "teminateAll:" + (System.currentTimeMillis() - start));
                        Logger.log(TAG, " finish:" + (System.currentTimeMillis() - start));
                    }
                });
                break;
            case R.id.left_Iv:
                if (hasMultipleCameras) {
                    cameraFragment.removeFavourite();
                } else {
                    cameraFragment.addFavourite();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses GONE, so unlike setBackButtonVisible(false), which uses INVISIBLE, the button also
     * gives up its space in the layout.
     */
    @Override
    public void onCancel() {
        backButton.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Places the preview fragment again to suit the new orientation and device type.
        updateFragmentLayout();
        Logger.log(TAG, "onConfigurationChanged");
    }

    @Override
    protected void onDestroy() {
        // The panel's listeners are cleared first, so the panel holds no reference to this
        // activity or its fragment after destruction.
        if (null != slidingPanel) {
            slidingPanel.setOnLongPressListener(null);
            slidingPanel.setSlidingPanelTouchEvent(null);
        }
        super.onDestroy();
        Logger.log(TAG, "onDestroy()");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.logWarning("max VideoCallActivity keycode " + keyCode);
        // For volume keys, the ringtone is stopped on a background thread when the current call is
        // incoming with early media. The method returns false and skips super.onKeyDown, so it
        // does not report the key as consumed.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            ThreadPoolManager.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    if (CallUtils.isCurrentCallIncomingEarlyMedia()) {
                        LinphoneManager.getInstance().stopRinging();
                    }
                }
            });

            return false;
        }
        // Back collapses an open panel and, in portrait, restores sensor orientation. It returns
        // false without calling super.onKeyDown, so this handler does not close the activity
        // itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != slidingPanel && slidingPanel.isExpanded()) {
                slidingPanel.collapse();
                if (!ActivityUtil.isLandscape(context)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupFragments() {
        Intent intent = getIntent();
        // Missing extras default to -1 for "event" and 0 for "CameraCount"; the same event type
        // goes to both fragments.
        int eventType = intent.getIntExtra("event", -1);
        cameras = intent.getIntExtra("CameraCount", 0);
        cameraFragment = DesSurveillantFragment.newInstance(eventType, cameras);
        // The fragment gets this activity as its callback and shares the title view. When the
        // panel exists, the fragment also gets the panel, and the panel sends its touch events to
        // the fragment.
        cameraFragment.setCallback(this);
        cameraFragment.setDeviceNameView(titleView);
        if (null != slidingPanel) {
            cameraFragment.setSlidingPanel(slidingPanel);
            slidingPanel.setSlidingPanelTouchEvent(cameraFragment);
        }

        // The live view replaces whatever is in its container, while the preview is added to the
        // side container. The updateFragmentLayout call below then moves the preview if the
        // current orientation needs it.
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.Activity_Camera_SurveillantFragment, cameraFragment);
        tx.commit();

        previewFragment = DeviceHistoryFragment.newInstance(true, eventType, false);
        FragmentTransaction tx2 = getSupportFragmentManager().beginTransaction();
        tx2.add(R.id.Activity_Camera_RemoteFragment, previewFragment);
        tx2.commit();

        updateFragmentLayout();
    }

    private void findViews() {
        titleView = findViewById(R.id.Activity_Camera_Title_Text);
        titleView.setText(titleName);

        // The sliding panel is optional in this layout, which is why every use of it in this class
        // checks for null first.
        slidingPanel = findViewById(R.id.snapshot_sliding_panel);

        backButton = findViewById(R.id.left_Iv);
        logoView = findViewById(R.id.right_Iv);
        logoView.setImageResource(R.mipmap.img_logo);
        if (null == slidingPanel) {
            LinearLayout callToolbar = findViewById(R.id.Activity_VideoCall_ToolBar);
        }
    }

    @Override
    protected void initViews() {
        Logger.log(TAG, "findViews");
        //不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // When LinphoneManager.isInstanciated() is false the activity finishes and skips findViews and setupFragments.
        // Every field those set then stays null.
        if (!LinphoneManager.isInstanciated()) {
            LogUtil.logDebug("No service running: avoid crash by finishing ", getClass().getName());
            finish();
            return;
        }

        findViews();
        setupFragments();

        LogUtil.logInfo("GWDesSurveillantActivity init");
    }

    /**
     * In landscape, previewFragment is taken out and added again, to sidePanel's container on
     * tablets or to decoratedPreview on phones. In portrait on phones the fragment is moved back
     * from decoratedPreview and decoratedPreview is hidden; otherwise only sidePanel visibility changes.
     */
    private void updateFragmentLayout() {
        if (ActivityUtil.isLandscape(context)) {
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.remove(previewFragment);
            tx.commit();
            // The removal runs now, before the re-add, because a fragment that is still attached
            // cannot be added to another container. This also flushes the adds queued by
            // setupFragments.
            getSupportFragmentManager().executePendingTransactions();
            if (ActivityUtil.isTablet(context)) {
                findViewById(R.id.sidePanel).setVisibility(View.VISIBLE);
                findViewById(R.id.decoratedPreview).setVisibility(View.GONE);
                FragmentTransaction tx2 = getSupportFragmentManager().beginTransaction();
                tx2.add(R.id.Activity_Camera_RemoteFragment, previewFragment);
                tx2.commit();
            } else {
                findViewById(R.id.decoratedPreview).setVisibility(View.VISIBLE);
                FragmentTransaction tx2 = getSupportFragmentManager().beginTransaction();
                tx2.add(R.id.decoratedPreview, previewFragment);
                tx2.commit();
            }
        } else if (ActivityUtil.isTablet(context)) {
            findViewById(R.id.sidePanel).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.sidePanel).setVisibility(View.GONE);
            findViewById(R.id.decoratedPreview).setVisibility(View.GONE);
            // getId() gives the id of the container the fragment sits in. So the preview moves
            // back only if a phone's landscape layout left it there: rotating a phone to landscape
            // moves it into decoratedPreview, and rotating back to portrait matches here and
            // re-adds it to Activity_Camera_RemoteFragment.
            if (previewFragment.getId() == R.id.decoratedPreview) {
                FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
                tx.remove(previewFragment);
                tx.commit();
                getSupportFragmentManager().executePendingTransactions();
                FragmentTransaction tx2 = getSupportFragmentManager().beginTransaction();
                tx2.add(R.id.Activity_Camera_RemoteFragment, previewFragment);
                tx2.commit();
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.gw_activity_surveillant_des;
    }

    public void setBackButtonVisible(boolean visible) {
        backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public void finish() {
        super.finish();
        LogUtil.logInfo(TAG, "finish()");
    }

    @Override
    public void onReady() {
        Logger.log(TAG, "finishAC()");
        // The timer's finish listener is cleared and the timer stopped before finishing. Unlike
        // the top-right button, this path terminates no calls.
        if (null != cameraFragment.mTimeTextView) {
            cameraFragment.mTimeTextView.finishListener = null;
            cameraFragment.mTimeTextView.stopTimer();
        }
        finish();
    }

    @Override
    public void collapsePanel() {
        if (null != slidingPanel) {
            slidingPanel.collapse();
        }
    }

    @Override
    public void onClosed() {
        // Expanding the panel in portrait also locks the screen to portrait; the collapse paths in
        // onClick and onKeyDown later hand orientation back to the sensor.
        if (null != slidingPanel) {
            slidingPanel.expand();
            if (!ActivityUtil.isLandscape(context)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }
}
