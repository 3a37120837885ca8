/*
 * Logs in to one CCTV device passed in the "CCTV_DEVICE" extra and hands the updated device back
 * to the caller as the activity result. The base class calls doLogin with the typed credentials,
 * and DeviceConnectPresenter reports progress through the ConnectionListener2 callbacks.
 * onConnected and onDisconnected show and hide the progress dialog, and onDeviceError re-enables
 * the button and may start a lock. onDeviceSelected stores an alarm read time, resets the attempt
 * counter and finishes with RESULT_OK. The presenter gets the XMPP binder in onXmppConnected,
 * before the base handling continues.
 */
package com.zenrevo.welcome.activity;

import android.content.Intent;
import android.os.Parcelable;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.BaseCCTVLoginActivity;
import com.zenrevo.welcome.callback.ConnectionListener2;
import com.zenrevo.welcome.presenter.DeviceConnectPresenter;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.SharedPrefs;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.db.CCTVAlarmReadTimeDAO;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.sdk.bean.CCTVAlarmReadTimeEntity;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;

public class GWCCTVSDKLoginActivity extends BaseCCTVLoginActivity implements ConnectionListener2 {

    private DeviceConnectPresenter loginPresenter;
    private CCTVDevicesEntity device;

    @Override
    protected String getTitleText() {
        return device.getDisplayName();
    }

    @Override
    protected void preInit() {
        super.preInit();
        Intent intent = getIntent();
        device = intent.getParcelableExtra("CCTV_DEVICE");
        // This defaults to true, so onDestroy disconnects the presenter unless the caller passes
        // false.
        stopHandle = intent.getBooleanExtra("IS_STOP_HANDLE", true);
    }

    @Override
    protected void initData() {
        super.initData();
        loginPresenter = new DeviceConnectPresenter(this, this);
        // Both inherited fields get strings with the device id appended, so each device has its
        // own values. For example, id "A1" gives "ERRORTIMES_A1" and "ERRORDATA_A1".
        serverPort = "ERRORTIMES_" + device.getDev_id();
        lockKey = "ERRORDATA_" + device.getDev_id();
    }

    @Override
    protected void onXmppConnected() {
        // The binder is handed to the presenter before the base class continues its own connected
        // handling.
        loginPresenter.setRemoteParams(xmppBinder);
        super.onXmppConnected();
    }

    @Override
    protected void doLogin(String account, String password) {
        Logger.log(tag, "Login in");
        loginPresenter.connect(device, true, account, password);
    }

    @Override
    public void onConnected() {
        progressHud = LoadingDialogs.createLoadingDialog(context, getString(R.string.verify_password));
        progressHud.show();
    }

    @Override
    public void onDisconnected() {
        progressHud.dismiss();
    }

    @Override
    public void onDeviceError(int error, String errorMsg) {
        loginButton.setEnabled(true);
        showToast(errorMsg);
        // Only this error code starts the inherited five-minute lock. Any other code just
        // re-enables the button and shows the message.
        if (error == -527) {
            lockForFiveMinutes();
        }
    }

    @Override
    public void onDeviceSelected(CCTVDevicesEntity cctvDevicesEntity) {
        // The device kind sets the channel stored with the read time: kind 5 gives -1, kind 1
        // gives 1, and every other kind keeps 0.
        int d_type = CCTVDeviceManager.getInstance().getDeviceKind(cctvDevicesEntity.getType() + "");
        String lastReadAlarmTime = CommonUtils.currentDateTime();
        int channel = 0;
        if (d_type == 5) {
            channel = -1;
        } else if (d_type == 1) {
            channel = 1;
        }
        new CCTVAlarmReadTimeDAO().add(new CCTVAlarmReadTimeEntity(null, cctvDevicesEntity.getDev_id(), channel, lastReadAlarmTime));
        loginButton.setEnabled(true);
        // A successful login clears the attempt counter stored under getAttemptKey.
        SharedPrefs.putInt(this, getAttemptKey(), 0);
        Intent i = new Intent();
        // The device from the intent is what goes back to the caller, not the callback's entity.
        // It is marked with pair state 2 and takes that entity's user name and password.
        device.setIsPair(2);
        device.setUserName(cctvDevicesEntity.getUserName());
        device.setPassword(cctvDevicesEntity.getPassword());
        i.putExtra("CCTV_DEVICE", (Parcelable) device);
        setResult(RESULT_OK, i);
        finish();
    }

    private boolean stopHandle;

    @Override
    protected void onDestroy() {
        if (stopHandle) {
            loginPresenter.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public boolean isValid() {
        return destroyed;
    }
}
