/*
 * Receives discovered cameras in batches, pairing events with sn and IP, and an end-of-list
 * signal.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.cctv.onvif.CameraDevice;

import java.util.List;

public interface CameraListListener  extends Validatable{
    void onCameras(List<CameraDevice> newCameras);
    void onCameraPaired(String sn,String ip);
    void onCameraListEnd();
}
