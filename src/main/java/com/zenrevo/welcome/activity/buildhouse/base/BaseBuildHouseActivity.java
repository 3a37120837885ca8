/*
 * Base activity for the house-building screens: it chooses the screen orientation from the device
 * type and fills a shared title bar with a title and a back button that finishes the activity. A
 * subclass calls setTitle or a setTitleRes variant after its layout is set, because initTitleBar
 * finds its views by id.
 */
package com.zenrevo.welcome.activity.buildhouse.base;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.util2.ActivityUtil;

public abstract class BaseBuildHouseActivity extends Base2Activity {

    /**
     * Assigned only by initTitleBar, so these stay null until a title method has run.
     */
    protected ImageView backButton;
    protected TextView titleView;

    @Override
    protected void lockOrientation() {
        // A tablet not also reported as a phone follows getOrientation: 0 or 1 gives portrait, any
        // other value gives sensor landscape. A device that is both gets no request here.
        if (ActivityUtil.isTablet(context)) {//平板设备
            if (!ActivityUtil.isPhone(context)) {
                int orientation = ActivityUtil.getOrientation();
                if (1 == orientation || 0 == orientation) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        } else {//手机设备
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected void setTitleRes(int strRes) {
        setTitleRes(strRes, true);
    }

    protected void setTitleRes(int strRes, boolean showBack) {
        String title = getResources().getString(strRes);
        initTitleBar(title, showBack);
    }

    protected void setTitle(String title) {
        initTitleBar(title, true);
    }

    /**
     * findViewById returns null when the layout lacks these ids, and the first call on a missing
     * view then throws NullPointerException.
     */
    protected void initTitleBar(String title, boolean showBack) {
        findViewById(R.id.widget_main_title_content).setBackgroundResource(R.color.widget_n_home_main);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setImageResource(R.drawable.widget_n_main_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The click listener is attached even when the button is hidden; GONE also removes its
        // space from the layout.
        if (!showBack) {
            backButton.setVisibility(View.GONE);
        }
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
    }
}
