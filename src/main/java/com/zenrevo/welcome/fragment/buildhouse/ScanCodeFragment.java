/*
 * Scans a QR code with CaptureHelper on a camera preview and viewfinder, and accepts only text
 * that passes isValidSerialNo. A valid code is upper-cased and checked against ProjectDAO on the
 * thread pool. The answer returns through a main-thread handler and either opens the device edit
 * screen for the "room" argument or restarts scanning. Scanning is paused and resumed with
 * onPause, onResume and onHiddenChanged, and onStart asks for the camera permission on API 23 and
 * above. A RESULT_OK from the edit screen is forwarded as the host activity's result.
 */
package com.zenrevo.welcome.fragment.buildhouse;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.GWEditDeviceActivity;
import com.zenrevo.welcome.building.layout.BuildingDataHelper;
import com.zenrevo.welcome.db.ProjectDAO;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;
import com.king.zxing.ViewfinderView;
import com.king.zxing.CaptureHelper;
import com.king.zxing.DecodeFormatManager;
import com.king.zxing.OnCaptureCallback;

public class ScanCodeFragment extends Fragment implements OnCaptureCallback {

    private static final String TAG = ScanCodeFragment.class.getSimpleName();

    private SurfaceView previewView;
    private ViewfinderView viewfinder;
    /**
     * Created in onViewCreated. onStart, onResume, onPause, onHiddenChanged and onDestroy all call
     * it, so they rely on onViewCreated having run.
     */
    private CaptureHelper capture;
    private BuildingRoomEntity room;
    private Handler handler;

    private void checkScannedCode(final String code) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. Zero means no stored device uses this code yet.
                final long countDeviceByQRCode = ProjectDAO.getInstance().countDeviceByQRCode(code);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result that arrives after onDestroyView is dropped.
                        if (getView() == null) {
                            return;
                        }
                        if (countDeviceByQRCode == 0) {
                            Intent intent = new Intent(getActivity(), GWEditDeviceActivity.class);
                            intent.putExtra("room", room);
                            intent.putExtra("qrcode", code);
                            startActivityForResult(intent, 1);
                        } else {
                            // Scanning is restarted before the toast, so the user can try another
                            // code straight away.
                            restartScanning();
                            ToastUtils.showToast(R.string.gw_code_exists);
                        }
                    }
                });
            }
        });
    }

    /**
     * Pauses and then resumes the helper. It is used after a rejected or duplicate code, in
     * onStart when the camera permission is already held, and after the permission is granted.
     */
    private void restartScanning() {
        capture.onPause();
        capture.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 10 is the request code used for the camera permission in onStart.
        if (requestCode == 10) {
            // Only the first grant result is checked, because only CAMERA was requested. A denial
            // leaves scanning not restarted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                restartScanning();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Below API 23, permissions are granted at install, so scanning restarts without a check.
        if (Build.VERSION.SDK_INT >= 23) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The permission is requested only when the user presses the dialog's button, with
                // request code 10.
                DialogHelper.showMessage(getActivity(), getActivity().getString(R.string.permission_camera_message), R.string.go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 10);
                    }
                });
            } else {
                restartScanning();
            }
        } else {
            restartScanning();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new Handler();
        previewView = view.findViewById(R.id.preview_view);
        viewfinder = view.findViewById(R.id.viewfinder_view);

        // The callback is set and onCreate is called before the scan options, which restrict
        // decoding to QR formats and turn continuous scanning off.
        capture = new CaptureHelper(this, previewView, viewfinder);
        capture.setOnCaptureCallback(this);
        capture.onCreate();
        capture.vibrate(true);
        capture.fullScreenScan(true);
        capture.supportVerticalCode(true);
        capture.decodeFormats(DecodeFormatManager.QR_CODE_FORMATS);
        capture.continuousScan(false);

        room = getArguments().getParcelable("room");
    }


    @Override
    public boolean onResultCallback(String result) {
        Logger.warn(TAG, "result:" + result);
        // An empty result is ignored. The method returns true in every case.
        if (!TextUtils.isEmpty(result)) {
            if (!BuildingDataHelper.getInstance().isValidSerialNo(result)) {
                // A code that fails validation shows a toast and restarts scanning without
                // touching the database.
                ToastUtils.showToast(R.string.gw_scan_fail1);
                restartScanning();
                return true;
            }

            checkScannedCode(result.toUpperCase());
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 1) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gw_fragment_scan_code, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy, so the helper is released last.
        capture.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removes pending duplicate-check results so none of them opens the edit screen or
        // restarts scanning after onDestroyView.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding pauses the capture and showing resumes it, since a hidden fragment gets no
        // onPause or onResume of its own.
        if (hidden) {
            capture.onPause();
        } else {
            capture.onResume();
        }
    }

}
