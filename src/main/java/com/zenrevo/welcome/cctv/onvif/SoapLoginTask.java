package com.zenrevo.welcome.cctv.onvif;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.zenrevo.welcome.util.Logger;

import org.ksoap2.serialization.SoapObject;

/**
 * Logs into an ONVIF camera off the main thread: asks its media service for the stream URI of
 * the device's profile, signed with the device's user name and password. An answer means the
 * credentials were accepted; the URI and the outcome go to the HttpSoapListener on the main
 * thread.
 */
class SoapLoginTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "SoapLoginTask";
    private static final String MEDIA_NS = "http://www.onvif.org/ver10/media/wsdl";
    private static final String SCHEMA_NS = "http://www.onvif.org/ver10/schema";

    private final CameraDevice cameraDevice;
    private HttpSoapListener listener;
    private boolean quiet;
    private Exception exception;

    SoapLoginTask(CameraDevice cameraDevice) {
        this.cameraDevice = cameraDevice;
    }

    void setOnHttpSoapListener(HttpSoapListener listener) {
        this.listener = listener;
    }

    /**
     * Same as execute(), but writes nothing to the log.
     */
    void executeQuiet() {
        quiet = true;
        execute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        String url = TextUtils.isEmpty(cameraDevice.getMediaURL()) ? cameraDevice.getServiceURL() : cameraDevice.getMediaURL();
        SoapObject request = new SoapObject(MEDIA_NS, "GetStreamUri");
        SoapObject transport = new SoapObject(SCHEMA_NS, "Transport");
        transport.addProperty(SCHEMA_NS, "Protocol", "RTSP");
        SoapObject setup = new SoapObject(MEDIA_NS, "StreamSetup");
        setup.addProperty(SCHEMA_NS, "Stream", "RTP-Unicast");
        setup.addProperty(SCHEMA_NS, "Transport", transport);
        request.addProperty(MEDIA_NS, "StreamSetup", setup);
        request.addProperty(MEDIA_NS, "ProfileToken", cameraDevice.getToken());
        try {
            SoapAuthClient client = SoapAuthClient.getInstance();
            client.setCamera(cameraDevice);
            SoapObject response = (SoapObject) client.callForSoapObject(request, url);
            if (response == null) {
                return null;
            }
            Object mediaUri = response.getProperty("MediaUri");
            Object uri = mediaUri instanceof SoapObject ? ((SoapObject) mediaUri).getProperty("Uri") : response.getProperty("Uri");
            return uri == null ? null : uri.toString();
        } catch (Exception e) {
            if (!quiet) {
                Logger.log(TAG, "login " + url + " failed: " + e);
            }
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String deviceUri) {
        boolean authSuccess = exception == null && !TextUtils.isEmpty(deviceUri);
        if (!quiet) {
            Logger.log(TAG, "login " + cameraDevice.getName() + " authSuccess:" + authSuccess);
        }
        if (listener != null) {
            listener.onResult(cameraDevice, deviceUri, authSuccess, exception);
        }
    }
}
