/*
 * Receives configured device lists and camera device lists separately, plus an error text when
 * loading fails.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.cctv.onvif.CameraDevice;
import com.zenrevo.welcome.config.IDevice;

import java.util.List;

public interface DeviceListListener extends Validatable {
    void onDevices(List<IDevice> list);
    void onCameraDevices(List<CameraDevice> devices);
    void onDeviceError(String error);
}
