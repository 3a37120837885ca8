package com.zenrevo.welcome.cctv.api;

import com.zenrevo.welcome.cctv.onvif.CameraList;

/**
 * Requests sent to an ONVIF camera.
 */
public interface CCTVApi {
    ApiResponse<String> snapshot(CameraList cameraList);
}
