/*
 * Lets the user pick which system the app works with: the welcome button stores false and the
 * other button stores true under the "isWelcomeIp" login preference, then the login screen opens
 * and this screen closes. Text passed in the intent under MainActivity.gcmContentKey is shown in a
 * confirmation dialog, and on tablets the content column is limited to a centered 400dp width.
 */
package com.zenrevo.welcome.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.util.DimensionUtil;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.zenrevo.welcome.util2.DialogHelper;

public class SystemSelectionActivity extends Base2Activity implements View.OnClickListener{

    private LinearLayout container;
    private TextView titleView;
    private Button welcomeButton;
    private Button otherButton;
    private LinearLayout contentLayout;
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_selection2;
    }

    /**
     * Starts the screen without extras, so no dialog is shown.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SystemSelectionActivity.class));
    }

    @Override
    protected void initViews() {
        container = (LinearLayout) findViewById(R.id.root_layout);
        titleView = (TextView) findViewById(R.id.title_text);
        welcomeButton = (Button) findViewById(R.id.welcome_system_button);
        otherButton = (Button) findViewById(R.id.other_system_button);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        setupLayout();
    }

    @Override
    protected void initData() {
        
    }

    @Override
    protected void readIntentArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            String content = intent.getStringExtra(MainActivity.gcmContentKey);
            // Null or empty text shows nothing.
            if (!TextUtils.isEmpty(content)) {
                DialogHelper.showConfirm(this, content, null);
            }
        }
    }

    private void setupLayout() {
        titleView.setText(R.string.selectMainApplication);
        // The root is shown so the title and both buttons can be chosen.
        container.setVisibility(View.VISIBLE);
        if (ActivityUtil.isTablet(this)) {
            // On tablets the column is fixed at 400dp and centered; FrameLayout params are used,
            // so the parent of content_layout is expected to be a FrameLayout.
            int width = DimensionUtil.dpToPx(400);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            contentLayout.setLayoutParams(params);
        }
    }

    @Override
    protected void initListeners() {
        welcomeButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two buttons are ignored.
        switch (v.getId()) {
            case R.id.welcome_system_button:
                saveWelcomeIpSetting(false);
                break;
            case R.id.other_system_button:
                saveWelcomeIpSetting(true);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //change select system
    public void saveWelcomeIpSetting(boolean b) {
        // finish removes this screen, so pressing back on the login screen does not return to the
        // choice.
        LoginPrefs.putBoolean("isWelcomeIp", b);
        LoginActivity.launch(this);
        finish();
    }
}
