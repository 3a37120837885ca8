/*
 * Menu of network-related screens. The gateway network settings, AC network settings, device
 * discovery and ONVIF camera discovery rows each open their screen when tapped, and the back arrow
 * finishes the activity. initViews decides which rows appear from three sources:
 * IPGWCompatibility's CCTV support, the "isWelcomeIp" login preference and the need_discvoery
 * string resource. Discovery reads two default SharedPreferences values to choose between the
 * panel list and the Wi-Fi guide.
 */
package com.zenrevo.welcome.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.activity.wifipanel.UsageReporter;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.config.IPGWCompatibility;

public class GWSelectDesActivity extends Base2Activity implements View.OnClickListener {
    private ImageView backButton;
    private RelativeLayout discoveryLayout, acNetworkLayout;

    private void initTitleBar() {
        TextView textTitle = (TextView) findViewById(R.id.header2_tv_title);
        textTitle.setText(R.string.tag_network_setting);
        backButton = (ImageView) findViewById(R.id.header2_iv_back);
        backButton.setImageResource(R.drawable.ic_back_32dp_white);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

        RelativeLayout networkLayout = (RelativeLayout) findViewById(R.id.select_des_gw);
        networkLayout.setOnClickListener(this);
        acNetworkLayout = (RelativeLayout) findViewById(R.id.select_des_ac);
        acNetworkLayout.setOnClickListener(this);
        discoveryLayout = (RelativeLayout) findViewById(R.id.select_des_discovery);
        discoveryLayout.setOnClickListener(this);
        RelativeLayout cctvLayout = (RelativeLayout) findViewById(R.id.select_des_onvif);
        cctvLayout.setOnClickListener(this);
        // The camera row needs CCTV support, and the next check can hide it as well.
        if (!IPGWCompatibility.shareInstance().isSupportCCTV()) {
            cctvLayout.setVisibility(View.GONE);
        }
        // Without "isWelcomeIp" the camera and AC rows are hidden. With it the discovery row is
        // hidden instead, so discovery and the AC row never show together.
        if (!LoginPrefs.getBoolean2("isWelcomeIp", false)) {
            cctvLayout.setVisibility(View.GONE);
            acNetworkLayout.setVisibility(View.GONE);
        } else {
            discoveryLayout.setVisibility(View.GONE);
        }

        // The resource must hold an integer string; a non-numeric value makes Integer.valueOf
        // throw NumberFormatException. A value of 0 hides discovery whatever the login flag says.
        if (Integer.valueOf(context.getString(R.string.need_discvoery)) == 0) {
            discoveryLayout.setVisibility(View.GONE);
        }

        initTitleBar();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_discovery_gw;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_des_gw:
                Intent intent = new Intent(GWSelectDesActivity.this, NetworkSettingsActivity.class);
                startActivity(intent);

                break;
            case R.id.select_des_ac: {
                Intent intent3 = new Intent(GWSelectDesActivity.this, GWACNetworkSettingsActivity.class);
                startActivity(intent3);

                break;
            }
            case R.id.select_des_discovery: {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                String storedDiscoveryPayload = preferences.getString("stored_discovery_payload", null);
                String globalSetp = preferences.getString("timeout", "0");
                // A non-empty stored payload, or a "timeout" value of exactly "1", opens the panel
                // list. Otherwise the Wi-Fi guide starts, including when both values are absent,
                // since "timeout" defaults to "0".
                if (!TextUtils.isEmpty(storedDiscoveryPayload)) {
                    Logger.log("czb", "discoveryPayload no null.");
                    UsageReporter.startPanelList(context, "");
                } else {
                    Logger.log("czb", "discoveryPayload is null");
                    if ("1".equals(globalSetp)) {

                        UsageReporter.startPanelList(context, "");
                    } else {
                        UsageReporter.startWifiGuide(context, 4, 1);
                    }
                }
                break;
            }
            case R.id.select_des_onvif: {
                Intent intent2 = new Intent(GWSelectDesActivity.this, OnvifCameraDiscoveryActivity.class);
                startActivity(intent2);
                break;
            }
            case R.id.header2_iv_back: {
                finish();
                break;
            }
        }
    }
}
