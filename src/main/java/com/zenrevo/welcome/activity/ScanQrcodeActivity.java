/*
 * Runs a camera QR code scanner screen and returns the decoded text to the activity that started
 * it. initData builds the scanner on the layout's surface and viewfinder views and registers this
 * activity as its result listener. The lifecycle callbacks forward resume, pause and destroy to
 * the scanner after the superclass call. The result callback sets RESULT_OK with the text and
 * closes the screen, while the back view closes it without a result.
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
import com.king.zxing.d_2;
import com.king.zxing.e_2;
import com.king.zxing.i_2;

public class ScanQrcodeActivity extends Base2Activity implements View.OnClickListener, i_2 {

    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private View backButton;
    private d_2 scanner;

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
        scanner = new d_2(this, surfaceView, viewfinderView);
        scanner.u(this);
        scanner.n();
        scanner.w(true);
        scanner.k(true);
        scanner.v(true);
        scanner.j(e_2.d);
        scanner.i(false);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        }
    }

    // Hands the scanned text back to the calling activity
    @Override
    public boolean c1(String result) {
        // The result is stored under the extra key "scan_result"; the starting activity receives
        // this intent in onActivityResult.
        Logger.log(TAG, "scan qrcode, result return " + result);
        Intent data = new Intent();
        data.putExtra("scan_result", result);
        setResult(Activity.RESULT_OK, data);
        finish();
        // Returns true after finish; finish only schedules the close, so the activity is still
        // alive when this returns.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scanner.o();
    }

    @Override
    public void onPause() {
        super.onPause();
        scanner.p();
    }

    @Override
    public void onResume() {
        super.onResume();
        scanner.r();
    }
}
