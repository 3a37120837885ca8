package com.zenrevo.welcome.cctv.onvif;

/**
 * Told when SoapAuthClient has logged into an ONVIF camera: the device, the stream URI with the
 * credentials added, whether authentication succeeded, and the error if it failed.
 */
public interface OnSoapDoneListener {
    void onSoapDone(CameraDevice device, String uri, boolean authSuccess, Exception exception);
}
