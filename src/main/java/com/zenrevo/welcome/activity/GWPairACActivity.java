/*
 * Pairs a device from a typed IP address and password, then reports the outcome. The device
 * arrives as the "deviceBean" extra and is handed to a DeviceLoginHelper. The helper is built
 * before super.onCreate and follows this activity through start, stop and destroy. Submitting
 * sends the lowercased IP and a SHA-256 hex of the password and shows a blocking progress dialog.
 * The helper's replies through the RemoteStatusController methods hide the dialog and then show a
 * message or a toast, or return the device as a result.
 */
package com.zenrevo.welcome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.k.contract.RemoteStatusController;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.presenter.DeviceLoginHelper;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.DialogHelper;
import com.kaopiz.kprogresshud.KProgressHUD;

public class GWPairACActivity extends Base2Activity implements RemoteStatusController, View.OnClickListener {
    private ImageView logoImage;
    private Button submitButton;
    private KProgressHUD progressDialog;
    private DeviceLoginHelper pairManager;
    private DeviceBean device;
    private EditText ipField, passwordField;

    @Override
    protected int getLayoutId() {
        return R.layout.gw_activity_pair_ac;
    }

    /**
     * The dialog is created once, made non-cancellable so the user cannot dismiss it while a
     * request runs, and reused for later submits.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.createLoadingDialog(GWPairACActivity.this, getString(R.string.loading));
            progressDialog.setCancellable(false);
        }
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so every result handler can call
     * it.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onXmppConnected() {
        super.onXmppConnected();
    }

    @Override
    public boolean isReady() {
        return destroyed;
    }

    @Override
    public void setStatus(String action, boolean isError) {
      // With isError true, only an empty action hides the progress and shows the not-authorized
      // message; a non-empty action leaves the dialog showing. With isError false, the
      // internal-server-error message is shown.
      if(isError){
          if (TextUtils.isEmpty(action)) {
              hideProgress();
              DialogHelper.showMessage(GWPairACActivity.this, getResources().getString(R.string.not_authorized), R.string.device_not_reachable, null);
          }
      }else{
          hideProgress();
          DialogHelper.showMessage(GWPairACActivity.this, getResources().getString(R.string.internal_server_error), R.string.device_not_reachable, null);
      }
    }

    @Override
    public void notifyFailure(String from, String hostAddress) {
        Logger.log(tag, "handleBindDeviceResult action:" + from + " hostAddress:" + hostAddress);
        // Results for any other address are ignored, so replies about a different device leave
        // this screen unchanged.
        if (!device.getIp().equals(hostAddress)) {
            return;
        }
        switch (from) {
            case "com.zenrevo.welcome.uiconnectexception":
                DialogHelper.showConfirm(GWPairACActivity.this, getResources().getString(R.string.internal_server_error), null);
                hideProgress();
                break;
            case "com.zenrevo.welcome.not-authorized":
                DialogHelper.showConfirm(GWPairACActivity.this, getResources().getString(R.string.not_authorized), null);
                hideProgress();
                break;
            // Any other action string falls through here and leaves the progress dialog showing.
            default:
                break;
        }
    }

    @Override
    public void notifyComplete() {
        hideProgress();
        ToastUtils.show(getString(R.string.password_update_success));
    }

    @Override
    public void notifyCancel() {
        hideProgress();
        Intent intent1 = new Intent();
        Bundle b1 = new Bundle();
        // The device is marked with pair state 2 and returned under "deviceBean" with RESULT_OK
        // before the screen closes.
        device.setPairState(2);
        b1.putSerializable("deviceBean", device);
        intent1.putExtras(b1);
        setResult(RESULT_OK, intent1);
        finish();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        device = (DeviceBean) intent.getSerializableExtra("deviceBean");
        pairManager.setDevice(device);
        TextView tvTitle = findViewById(R.id.Activity_Camera_Title_Text);
        // Concatenating with "" makes a null name show as the text "null".
        tvTitle.setText("" + device.getName());
        logoImage = findViewById(R.id.right_Iv);
        logoImage.setImageResource(R.mipmap.img_logo);
        logoImage.setOnClickListener(this);

        submitButton = findViewById(R.id.button_Activity_AddDevice_Next1);
        ipField = findViewById(R.id.editText_Activity_addDevice_DeviceIP);
        passwordField = findViewById(R.id.editText_Activity_AddDevice_Password);
    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ip = ipField.getText().toString();
                String password = passwordField.getText().toString();
                if (TextUtils.isEmpty(ip)) {
                    showToastRes(R.string.please_enter_ip);
                } else if (TextUtils.isEmpty(password)) {
                    showToastRes(R.string.please_enter_passwd);
                } else {
                    // Empty fields stop at a toast before any request is made. Otherwise the IP is
                    // lowercased and the password replaced by its SHA-256 hex digest, so only the
                    // digest reaches requestJid.
                    ip = ip.toLowerCase();
                    password = CommonUtils.sha256Hex(password);
                    showProgress();
                    pairManager.requestJid(ip, password);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_Iv:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper is created and started before the base class's onCreate runs, so it already
        // exists when initViews calls setDevice on it.
        pairManager = new DeviceLoginHelper(this, this);
        pairManager.onCreate();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The helper is torn down and its reference dropped before super.onDestroy; no code here
        // may use it after this point.
        pairManager.onDestroy();
        pairManager = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        pairManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pairManager.onStop();
    }
}
