/*
 * Logs in to an ONVIF camera passed in the "onvif_device" extra and, on success, returns it to the
 * caller with its credentials set. preInit reads the device first because getTitleText and
 * initData use it. doLogin hands the credentials to the presenter, which reports back through
 * onCameraListEnd on success or through onCameraPaired with an error message.
 */
package com.zenrevo.welcome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.zenrevo.welcome.activity.base.BaseCCTVLoginActivity;
import com.zenrevo.welcome.callback.CameraListListener;
import com.zenrevo.welcome.cctv.onvif.CameraDevice;
import com.zenrevo.welcome.presenter.OnvifCameraPresenter;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.SharedPrefs;

import java.util.List;

public class GWCCTVOnvifLoginActivity extends BaseCCTVLoginActivity implements
        CameraListListener {
    private CameraDevice cameraDevice;

    private OnvifCameraPresenter loginPresenter;

    @Override
    public boolean isValid() {
        return destroyed;
    }

    @Override
    protected void preInit() {
        super.preInit();
        Intent intent = getIntent();
        cameraDevice = intent.getParcelableExtra("onvif_device");
        Logger.log(tag, "mDevice Onvif Login = " + cameraDevice.toString());
    }


    @Override
    protected String getTitleText() {
        return cameraDevice.getName();
    }

    @Override
    protected void initData() {
        super.initData();
        // Both keys are built from the device uuid, so uuid "abc" gives "ERRORTIMES_abc" and
        // "ERRORDATA_abc" and each camera gets its own keys.
        serverPort = "ERRORTIMES_" + cameraDevice.getDevUuid();
        lockKey = "ERRORDATA_" + cameraDevice.getDevUuid();
        loginPresenter = new OnvifCameraPresenter(this, this);
        loginPresenter.setSelectedCamera(cameraDevice);
    }

    @Override
    public void onCameraListEnd() {
        loginButton.setEnabled(true);
        // A successful login resets the stored attempt count for this camera to 0.
        SharedPrefs.putInt(this, getAttemptKey(), 0);
        Intent data = new Intent();
        cameraDevice.setIsPair(true);
        cameraDevice.setUserName(account);
        cameraDevice.setPassword(password);
        // The caller receives the same device object marked as paired, with the entered account
        // and password.
        data.putExtra("onvif_device", (Parcelable) cameraDevice);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onCameras(List<CameraDevice> cameras) {

    }

    @Override
    public void onCameraPaired(String deviceId, String errMsg) {
        // Re-enabling the button lets the user try again after the error toast.
        loginButton.setEnabled(true);
        Logger.log(tag, "onvif Login error = " + errMsg);
        showToast(errMsg);
    }

    @Override
    protected void doLogin(String account, String password) {
        loginPresenter.loginCamera(account, password);
    }
}
