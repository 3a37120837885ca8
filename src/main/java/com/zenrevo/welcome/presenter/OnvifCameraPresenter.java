/*
 * Finds ONVIF cameras on the network and logs into one chosen camera, reporting through a
 * CameraListListener. onCreate must run before discoverCameras, because it creates cameraList.
 * Each discovery starts by clearing the list. Each successful result is then merged on a pool
 * thread: stored types of paired devices are copied onto the found devices, equal entries are
 * replaced, and a copy of the list goes to view.onCameras. setSelectedCamera must be called before
 * loginCamera, which reads the selected camera without a null check.
 */
package com.zenrevo.welcome.presenter;

import android.content.Context;
import android.os.Handler;

import com.zenrevo.welcome.callback.CameraDiscoveryApi;
import com.zenrevo.welcome.callback.CameraListListener;
import com.zenrevo.welcome.callback2.DataCallback;
import com.zenrevo.welcome.cctv.onvif.CameraDevice;
import com.zenrevo.welcome.db.OnvifCameraDAO;
import com.zenrevo.welcome.sdk.model.OnvifCameraOperationModel;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class OnvifCameraPresenter extends BasePresenter {
    private static final String TAG = "l";
    private final CameraListListener view;
    private CameraDiscoveryApi model;
    /**
     * Shared between the caller's thread and pool threads, and always touched while holding this
     * presenter's monitor.
     */
    private List<CameraDevice> cameraList;
    private CameraDevice selectedCamera;

    public OnvifCameraPresenter(CameraListListener view, Context context) {
        super(context);
        this.view = view;
        model = new OnvifCameraOperationModel();
        new Handler();
    }


    @Override
    public void onCreate() {
        cameraList = new ArrayList<>();
    }


    public CameraDevice getSelectedCamera() {
        return selectedCamera;
    }

    /**
     * A successful login ends with onCameraListEnd, and a failure passes version and errorMsg to
     * onCameraPaired. Both are skipped when isValid() returns true, and both run on the model's
     * callback thread.
     */
    public void loginCamera(String userName, String password) {
        Logger.log(TAG, "onvif login " + userName + " address:" + getSelectedCamera().serviceURL);
        model.getRtspUrl(getSelectedCamera(), userName, password, new DataCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (view.isValid()) {
                    return;
                }
                view.onCameraListEnd();
            }

            @Override
            public void onFail(String version, String errorMsg) {
                if (view.isValid()) {
                    return;
                }
                view.onCameraPaired(version, errorMsg);
            }
        });
    }

    public void setSelectedCamera(CameraDevice selectedCamera) {
        this.selectedCamera = selectedCamera;
    }

    public void discoverCameras() {
        // Locked so that clearing cannot interleave with a merge still running on the pool.
        synchronized (this) {
            cameraList.clear();
        }
        // Failed discoveries are ignored, and the cleared list stays empty until a success
        // arrives.
        model.startDiscoveryCameras(new DataCallback<List<CameraDevice>>() {
            @Override
            public void onSuccess(final List<CameraDevice> data) {
                if (view.isValid()) {
                    return;
                }
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Carry the stored type over to already paired devices
                        List<CameraDevice> paired = new OnvifCameraDAO().getPairedDeviceList();
                        for (CameraDevice cameraDevice : paired) {
                            for (CameraDevice device : data) {
                                if (cameraDevice.getDevUuid().equals(device.getDevUuid())) {
                                    device.setType(cameraDevice.getType());
                                }
                            }
                        }
                        Logger.log(TAG, "startDiscoveryCameras onSuccess " + Thread.currentThread().getName());
                        Logger.log(TAG, "data = " + data.size());
                        final List<CameraDevice> snapshot;
                        synchronized (OnvifCameraPresenter.this) {
                            Logger.log(TAG, "mCameraList 0 = " + cameraList.size());
                            // Matching relies on CameraDevice.equals. Example: the list holds A
                            // and B, and data holds B2 and C with B2 equal to B. The result is A,
                            // B2, C, so rediscovered cameras are replaced by their fresh objects.
                            cameraList.removeAll(data);
                            cameraList.addAll(data);
                            Logger.log(TAG, "mCameraList 1 = " + cameraList.size());
                            // The copy is taken inside the lock, so later merges cannot change the
                            // list the view holds. onCameras is called on the pool thread.
                            snapshot = new ArrayList<>(cameraList);
                        }
                        view.onCameras(snapshot);
                    }
                });
            }

            @Override
            public void onFail(String version, String errorMsg) {

            }
        });
    }


    /**
     * Only stops the model's discovery. The cameras already collected stay in the list.
     */
    public void stopDiscovery() {
        model.stopDiscoveryCameras();
    }
}
