/*
 * Builds a scan page in code: a title, an instruction line and a scan button. Tapping the button
 * checks the camera permission and, once it is granted, opens ScanQrcodeActivity. The scan result
 * comes back in onActivityResult, where the JSON payload is checked, cached in WifiScanCache and
 * handed to UsageReporter.startWifiConnect. Control runs from initViews to the button to
 * startScan, through the optional permission round trip in onRequestPermissionsResult, and ends in
 * onActivityResult. configType, read in initViews, picks which connect call is made.
 */
package com.zenrevo.welcome.fragment.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.ScanQrcodeActivity;
import com.zenrevo.welcome.activity.wifipanel.UsageReporter;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.WifiScanCache;
import com.zenrevo.welcome.wifipanelBean.WifiPanelScanBean;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the Wi-Fi panel guide. The user scans the QR code the panel shows; it holds the
 * panel's hotspot as JSON: {"ssid": ..., "password": ..., "uuid": ..., "st": ...} (st: the panel
 * type, kept in WifiScanCache for the panel screens). The panel is reached at the "deviceIp"
 * setting. On the hotspot page (config type 3) PanelWifiConnectActivity joins the panel's own
 * Wi-Fi (connect type 1, scan type 100001); on the common page (config type 1) the phone and the
 * panel are already on one network, so it connects, pairs and re-finds the panel at once (connect
 * type 7, scan type 100002).
 */
public class ScanFragment extends BaseFragment {

    private static final String TAG = ScanFragment.class.getSimpleName();
    public static final int CONFIG_COMMON = 1;
    public static final int CONFIG_HOTSPOT = 3;
    /**
     * Request codes match the permission answer and the scan result back to this fragment;
     * onRequestPermissionsResult and onActivityResult check for them.
     */
    private static final int REQUEST_CAMERA = 31;
    private static final int REQUEST_SCAN = 32;

    /**
     * Read from the arguments in initViews; CONFIG_COMMON is the value when no arguments are set.
     */
    private int configType;
    /**
     * Read from the arguments in initViews, falling back to 4 when the arguments are missing.
     */
    private int type;

    /**
     * The values travel in the arguments Bundle, which the framework restores when it re-creates
     * the fragment; fields set by a constructor would be lost.
     */
    public static ScanFragment newInstance(int configType, int type) {
        ScanFragment fragment = new ScanFragment();
        Bundle args = new Bundle();
        args.putInt("configType", configType);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Child order matters: initViews finds the title at index 0 and the scan button at index
        // 2.
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView title = new TextView(inflater.getContext());
        title.setGravity(Gravity.CENTER);
        layout.addView(title);
        TextView instructions = new TextView(inflater.getContext());
        instructions.setGravity(Gravity.CENTER);
        instructions.setText(R.string.scan_setup_instructions);
        layout.addView(instructions);
        Button scanButton = new Button(inflater.getContext());
        scanButton.setText(R.string.qrcode);
        layout.addView(scanButton);
        return layout;
    }

    @Override
    protected void initViews(View view) {
        LinearLayout layout = (LinearLayout) view;
        // Arguments are read here, before the title text is chosen, because the title depends on
        // configType.
        configType = getArguments() != null ? getArguments().getInt("configType", CONFIG_COMMON) : CONFIG_COMMON;
        type = getArguments() != null ? getArguments().getInt("type", 4) : 4;
        ((TextView) layout.getChildAt(0)).setText(configType == CONFIG_HOTSPOT ? R.string.hotspot_config : R.string.common_config);
        // Index 2 is the scan button, the last child added in createView.
        layout.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
    }

    @Override
    protected void initData() {
    }

    private void startScan() {
        // Without the permission the scan is not started. The request is made and startScan runs
        // again from onRequestPermissionsResult once it is granted.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The guide activity hands the answer back to onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        // The scanner's answer arrives in onActivityResult under REQUEST_SCAN.
        startActivityForResult(new Intent(getActivity(), ScanQrcodeActivity.class), REQUEST_SCAN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as on a cancelled request, or a denial does nothing, so the user
        // has to tap the button again.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled scans and a missing result intent.
        if (requestCode != REQUEST_SCAN || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String content = data.getStringExtra("scan_result");
        // Only the length is logged; the payload itself, which holds the hotspot password, is not
        // written to the log.
        Logger.info(TAG, "scan result length " + (content == null ? 0 : content.length()));
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(R.string.qrcode_is_null);
            return;
        }
        try {
            // Content that is not a JSON object throws JSONException and ends in the same failure
            // toast as a missing ssid.
            JSONObject json = new JSONObject(content);
            // optString returns an empty string for an absent key. A missing ssid is therefore
            // caught by the check below, while a missing password or uuid passes on as empty.
            String ssid = json.optString("ssid");
            String password = json.optString("password");
            String uuid = json.optString("uuid");
            if (TextUtils.isEmpty(ssid)) {
                ToastUtils.showToast(R.string.gw_scan_fail);
                return;
            }
            // The whole payload, including st, is parsed again with Gson into a WifiPanelScanBean
            // and cached before the connect call.
            WifiScanCache.getInstance().setScanBean(new Gson().fromJson(content, WifiPanelScanBean.class));
            // Reads the stored deviceIp setting, falling back to the built-in default when none is
            // stored.
            String ip = LoginPrefs.getString3("deviceIp", "192.168.2.116");
            // Only CONFIG_HOTSPOT takes the first call; every other configType, including
            // CONFIG_COMMON, takes the second.
            if (configType == CONFIG_HOTSPOT) {
                UsageReporter.startWifiConnect(getActivity(), 1, ssid, password, ip, uuid, 100001);
            } else {
                UsageReporter.startWifiConnect(getActivity(), 7, ssid, password, ip, uuid, 100002);
            }
        } catch (JSONException e) {
            ToastUtils.showToast(R.string.gw_scan_fail);
        }
    }
}
