package com.zenrevo.welcome.cctv.onvif;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.zenrevo.welcome.util.Logger;

import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Logs into an ONVIF camera off the main thread: asks its media service for its profiles and the
 * stream URI of each, signed with the device's user name and password. An answer means the
 * credentials were accepted; the camera then holds one channel with those profiles, and the URI
 * of the device's profile (else the first) and the outcome go to the HttpSoapListener on the main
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
        try {
            SoapAuthClient client = SoapAuthClient.getInstance();
            client.setCamera(cameraDevice);
            // One profile comes back as itself, several as a Vector.
            Object reply = client.invokeSoap(new SoapObject(MEDIA_NS, "GetProfiles"), url);
            List<?> items = reply instanceof Vector ? (Vector<?>) reply : Collections.singletonList(reply);
            List<CameraProfile> profiles = new ArrayList<>();
            CameraProfile chosen = null;
            for (Object item : items) {
                if (!(item instanceof SoapObject)) {
                    continue;
                }
                SoapObject p = (SoapObject) item;
                SoapObject video = (SoapObject) p.getProperty("VideoEncoderConfiguration");
                String token = p.getAttributeAsString("token");
                CameraProfile profile = new CameraProfile(null, String.valueOf(p.getProperty("Name")), null, token,
                        number(video, "Resolution", "Width"), number(video, "Resolution", "Height"),
                        number(video, "RateControl", "FrameRateLimit"), getStreamUri(client, url, token), null, null, 0);
                profiles.add(profile);
                if (chosen == null || token.equals(cameraDevice.getToken())) {
                    chosen = profile;
                }
            }
            if (chosen == null) {
                return null;
            }
            // The camera's one channel streams the chosen profile and offers all of them.
            CameraList channel = new CameraList(null, cameraDevice.getDevUuid(), cameraDevice.getServiceURL(), url,
                    cameraDevice.getUsername(), cameraDevice.getPassword(), null, 0, 0, 0, null, cameraDevice.getName(), null);
            channel.setProfiles(profiles);
            channel.chooseProfile(chosen);
            cameraDevice.setCameraLists(new ArrayList<>(Collections.singletonList(channel)));
            return chosen.getUri();
        } catch (Exception e) {
            if (!quiet) {
                Logger.log(TAG, "login " + url + " failed: " + e);
            }
            exception = e;
            return null;
        }
    }

    private String getStreamUri(SoapAuthClient client, String url, String token) throws Exception {
        SoapObject request = new SoapObject(MEDIA_NS, "GetStreamUri");
        SoapObject transport = new SoapObject(SCHEMA_NS, "Transport");
        transport.addProperty(SCHEMA_NS, "Protocol", "RTSP");
        SoapObject setup = new SoapObject(MEDIA_NS, "StreamSetup");
        setup.addProperty(SCHEMA_NS, "Stream", "RTP-Unicast");
        setup.addProperty(SCHEMA_NS, "Transport", transport);
        request.addProperty(MEDIA_NS, "StreamSetup", setup);
        request.addProperty(MEDIA_NS, "ProfileToken", token);
        SoapObject response = client.callForSoapObject(request, url);
        Object mediaUri = response == null ? null : response.getProperty("MediaUri");
        Object uri = mediaUri instanceof SoapObject ? ((SoapObject) mediaUri).getProperty("Uri")
                : response == null ? null : response.getProperty("Uri");
        return uri == null ? null : uri.toString();
    }

    /** The number in child/name of the video encoder settings, 0 when the camera gives none. */
    private static int number(SoapObject video, String child, String name) {
        Object group = video == null ? null : video.getProperty(child);
        Object value = group instanceof SoapObject ? ((SoapObject) group).getProperty(name) : null;
        return value == null ? 0 : Integer.parseInt(value.toString().trim());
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
