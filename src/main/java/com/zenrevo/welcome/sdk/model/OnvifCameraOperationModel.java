package com.zenrevo.welcome.sdk.model;

import android.preference.PreferenceManager;

import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.callback.CameraDiscoveryApi;
import com.zenrevo.welcome.callback2.DataCallback;
import com.zenrevo.welcome.cctv.onvif.CameraDevice;
import com.zenrevo.welcome.cctv.onvif.OnSoapDoneListener;
import com.zenrevo.welcome.cctv.onvif.SoapAuthClient;
import com.zenrevo.welcome.db.OnvifCameraDAO;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ONVIF camera operations: the paired cameras stored in the database, logging into a camera to
 * get its stream URI, and WS-Discovery of the cameras on the local network (a Probe sent to the
 * WS-Discovery multicast group; every ProbeMatch that answers is one camera).
 */
public class OnvifCameraOperationModel implements CameraDiscoveryApi {

    private static final String TAG = OnvifCameraOperationModel.class.getSimpleName();
    private static final String DISCOVERY_ADDRESS = "239.255.255.250";
    private static final int DISCOVERY_PORT = 3702;
    private static final int DISCOVERY_ROUNDS = 3;
    private static final int RECEIVE_TIMEOUT_MS = 2000;

    private static final Pattern XADDRS = Pattern.compile("<[^>]*XAddrs>\\s*([^<\\s]+)");
    private static final Pattern ADDRESS = Pattern.compile("<[^>]*Address>\\s*([^<\\s]+)\\s*</");
    private static final Pattern NAME_SCOPE = Pattern.compile("onvif://www\\.onvif\\.org/name/([^\\s<]+)");

    private volatile boolean discovering;
    private MulticastSocket discoverySocket;

    public void getAllPairedDevice(final DataCallback<List<CameraDevice>> callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new OnvifCameraDAO().getCameraDevices());
            }
        });
    }

    /**
     * Logs in with the given account; on success the camera holds its stream URI and its channel
     * with the profiles is stored.
     */
    public void getRtspUrl(CameraDevice camera, String userName, String password, final DataCallback<Void> callback) {
        // A camera just found by discovery has no row yet: it gets one, so its camera lists can be
        // read and the pairing the login returns can be saved on it.
        if (camera.getId() == null) {
            CameraDevice stored = new OnvifCameraDAO().getCameraByUUID(camera.getDevUuid());
            if (stored != null) {
                camera.setId(stored.getId());
            } else {
                new OnvifCameraDAO().addCamera(camera);
            }
        }
        camera.setSecurity(userName, password);
        SoapAuthClient.getInstance().login(camera, new OnSoapDoneListener() {
            @Override
            public void onSoapDone(CameraDevice device, String uri, boolean authSuccess, Exception exception) {
                if (authSuccess) {
                    device.setRtspUri(uri);
                    // Its channel and profiles, with their stream URIs, are what the live screen plays.
                    new OnvifCameraDAO().addCameraListAndProfiles(device);
                    callback.onSuccess(null);
                } else {
                    callback.onFail(exception == null ? "" : exception.getClass().getSimpleName(),
                            exception == null ? "" : String.valueOf(exception.getMessage()));
                }
            }
        });
    }

    /**
     * Probes a few times; the cameras answering each round are handed to callback.
     */
    public void startDiscoveryCameras(final DataCallback<List<CameraDevice>> callback) {
        stopDiscoveryCameras();
        discovering = true;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MulticastSocket socket = new MulticastSocket();
                    discoverySocket = socket;
                    socket.setSoTimeout(RECEIVE_TIMEOUT_MS);
                    // "onvif_discovery_address" (host or host:port) replaces the WS-Discovery group.
                    String target = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext)
                            .getString("onvif_discovery_address", DISCOVERY_ADDRESS + ":" + DISCOVERY_PORT);
                    int colon = target.lastIndexOf(':');
                    InetAddress group = InetAddress.getByName(colon < 0 ? target : target.substring(0, colon));
                    int port = colon < 0 ? DISCOVERY_PORT : Integer.parseInt(target.substring(colon + 1));
                    for (int round = 0; round < DISCOVERY_ROUNDS && discovering; round++) {
                        byte[] probe = buildProbe().getBytes(StandardCharsets.UTF_8);
                        socket.send(new DatagramPacket(probe, probe.length, group, port));
                        List<CameraDevice> found = new ArrayList<>();
                        byte[] buffer = new byte[16 * 1024];
                        while (discovering) {
                            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                            try {
                                socket.receive(packet);
                            } catch (SocketTimeoutException e) {
                                break;
                            }
                            CameraDevice device = parseProbeMatch(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                            if (device != null && !found.contains(device)) {
                                found.add(device);
                            }
                        }
                        if (discovering) {
                            callback.onSuccess(found);
                        }
                    }
                } catch (Exception e) {
                    Logger.warn(TAG, "discovery failed " + e);
                    if (discovering) {
                        callback.onFail("", String.valueOf(e.getMessage()));
                    }
                } finally {
                    discovering = false;
                    if (discoverySocket != null) {
                        discoverySocket.close();
                        discoverySocket = null;
                    }
                }
            }
        });
    }

    public void stopDiscoveryCameras() {
        discovering = false;
        MulticastSocket socket = discoverySocket;
        if (socket != null) {
            socket.close();
        }
    }

    private static String buildProbe() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<e:Envelope xmlns:e=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:w=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
                + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\""
                + " xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\">"
                + "<e:Header><w:MessageID>uuid:" + UUID.randomUUID() + "</w:MessageID>"
                + "<w:To e:mustUnderstand=\"true\">urn:schemas-xmlsoap-org:ws:2005:04:discovery</w:To>"
                + "<w:Action e:mustUnderstand=\"true\">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</w:Action>"
                + "</e:Header><e:Body><d:Probe><d:Types>dn:NetworkVideoTransmitter</d:Types></d:Probe></e:Body>"
                + "</e:Envelope>";
    }

    /**
     * A ProbeMatch gives the device's endpoint address (its uuid), its service URL (the first
     * XAddr) and, in its scopes, its name. Anything else is not a camera.
     */
    static CameraDevice parseProbeMatch(String xml) {
        if (xml == null || !xml.contains("ProbeMatch")) {
            return null;
        }
        Matcher xaddrs = XADDRS.matcher(xml);
        Matcher address = ADDRESS.matcher(xml);
        if (!xaddrs.find() || !address.find()) {
            return null;
        }
        String uuid = address.group(1);
        if (uuid.startsWith("urn:uuid:")) {
            uuid = uuid.substring("urn:uuid:".length());
        }
        Matcher name = NAME_SCOPE.matcher(xml);
        String displayName = name.find() ? name.group(1).replace("%20", " ") : uuid;
        return new CameraDevice(uuid, xaddrs.group(1), displayName);
    }
}
