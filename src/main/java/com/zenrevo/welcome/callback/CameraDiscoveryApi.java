/*
 * Starts and stops a camera discovery scan, resolves a camera's RTSP address from an IP and port,
 * and lists paired cameras. Each result comes back through a DataCallback.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.callback2.DataCallback;
import com.zenrevo.welcome.cctv.onvif.CameraDevice;

import java.util.List;

public interface CameraDiscoveryApi {
    void startDiscoveryCameras(DataCallback<List<CameraDevice>> callback);
    void stopDiscoveryCameras();
    /**
     * The callback carries no data, since it is typed Void, so success is only a signal.
     */
    void getRtspUrl(CameraDevice device, String ip, String port, DataCallback<Void> callback);
    void getAllPairedDevice(DataCallback<List<CameraDevice>> callback);
}
