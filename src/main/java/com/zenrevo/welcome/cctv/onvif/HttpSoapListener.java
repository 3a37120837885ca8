package com.zenrevo.welcome.cctv.onvif;

/**
 * Result of a SoapLoginTask: the device, the stream URI the camera answered, whether
 * authentication succeeded, and the error if it failed.
 */
interface HttpSoapListener {
    void onResult(CameraDevice device, String deviceUri, boolean authSuccess, Exception exception);
}
