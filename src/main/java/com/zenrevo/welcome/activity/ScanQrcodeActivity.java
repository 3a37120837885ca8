/*
 * Opens the camera to read a single QR code and returns its text to the caller. initData builds a
 * CaptureHelper on the surface and viewfinder views and limits it to QR formats. onResume, onPause
 * and onDestroy are forwarded to the helper. When a code is decoded, the text goes back under the
 * "scan_result" extra with RESULT_OK and the screen closes. The back button closes the screen
 * without a result.
 */
package com.zenrevo.welcome.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.util.Logger;
import com.king.zxing.ViewfinderView;
import com.king.zxing.CaptureHelper;
import com.king.zxing.DecodeFormatManager;
import com.king.zxing.OnCaptureCallback;

public class ScanQrcodeActivity extends Base2Activity implements View.OnClickListener, OnCaptureCallback {

    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private View backButton;
    private CaptureHelper scanner;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gw_scan_qrcord;
    }

    @Override
    protected void initViews() {
        surfaceView = findViewById(R.id.scanner_sv);
        viewfinderView = findViewById(R.id.viewfinderView);
        backButton = findViewById(R.id.back);
    }

    @Override
    protected void initData() {
        // Create the scanner, register this activity for its results and set its options
        scanner = new CaptureHelper(this, surfaceView, viewfinderView);
        scanner.setOnCaptureCallback(this);
        scanner.onCreate();
        scanner.vibrate(true);
        scanner.fullScreenScan(true);
        scanner.supportVerticalCode(true);
        scanner.decodeFormats(DecodeFormatManager.QR_CODE_FORMATS);
        // With continuous scanning off, the helper stops after the first decoded code instead of
        // reporting every frame.
        scanner.continuousScan(false);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            // Closing here without setResult leaves the caller with the default canceled result
            // and no "scan_result" extra.
            finish();
        }
    }

    // Hands the scanned text back to the calling activity
    @Override
    public boolean onResultCallback(String result) {
        Logger.log(TAG, "scan qrcode, result return " + result);
        Intent data = new Intent();
        data.putExtra("scan_result", result);
        setResult(Activity.RESULT_OK, data);
        finish();
        // Returning true tells the helper that the result was handled in this callback.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper after the activity's own teardown has run.
        scanner.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with scanner.onResume() in onResume, so the scanner stops while the activity is not in front.
        scanner.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        scanner.onResume();
    }
}
