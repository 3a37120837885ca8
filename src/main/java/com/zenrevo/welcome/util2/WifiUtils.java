/*
 * Singleton wrapper over WifiManager and ConnectivityManager, created from the application
 * context. connect branches by SDK level: from API 29 it requests a specifier network and binds
 * the process to it, reporting asynchronously on the main thread. Below API 29 it adds and enables
 * a WifiConfiguration and reports before returning. requestCallback and requestedSsid track the
 * one outstanding API 29+ request; removeNetwork for that SSID unbinds and unregisters it, and a
 * new connect releases the previous request first. Results go to whichever ConnectListener was set
 * last.
 */
package com.zenrevo.welcome.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenrevo.welcome.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins, leaves and scans Wi-Fi networks through WifiManager. From Android 10 a network is joined
 * by requesting it from ConnectivityManager with a WifiNetworkSpecifier, and the app's traffic is
 * bound to it while the request lasts; below Android 10 a WifiConfiguration is added and enabled.
 */
public class WifiUtils {

    private static final String TAG = "WifiUtils";
    private static WifiUtils instance;

    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private ConnectListener connectListener;
    /**
     * Non-null only while an API 29+ request is registered; it is always set and cleared together
     * with requestedSsid.
     */
    private ConnectivityManager.NetworkCallback requestCallback;
    private String requestedSsid;

    public interface ConnectListener {
        /**
         * status is false when the network could not be joined.
         */
        void onResult(boolean status);
    }

    private WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized WifiUtils getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the singleton does not hold an activity.
            instance = new WifiUtils(context.getApplicationContext());
        }
        return instance;
    }

    public void setConnectListener(ConnectListener listener) {
        connectListener = listener;
    }

    /**
     * The SSID the phone is on, without the quotes WifiInfo adds; "" when it is on none.
     */
    public String getCurrentSsid() {
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info != null ? info.getSSID() : null;
        // "<unknown ssid>" is what WifiInfo reports when the SSID is not available, so it is
        // treated like no network.
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        // Strips the quotes around a UTF-8 SSID, so "\"Home\"" becomes Home; an unquoted SSID is
        // kept as is. The length check stops a lone quote character from being cut to an invalid
        // substring.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public void startScan() {
        // Results appear later through getScanResults; whether the scan request was accepted is
        // not checked.
        wifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        List<ScanResult> results = wifiManager.getScanResults();
        // A null result becomes an empty list so callers can iterate safely.
        return results != null ? results : new ArrayList<ScanResult>();
    }

    public void connectNoPassword(String ssid, String bssid) {
        connect(ssid, bssid, null);
    }

    public void connectWithPassword(String ssid, String bssid, String password) {
        connect(ssid, bssid, password);
    }

    /**
     * Leaves the network with this SSID and forgets it. Nothing happens for a null SSID.
     */
    public void removeNetwork(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        Logger.info(TAG, "removeNetwork " + ssid);
        if (Build.VERSION.SDK_INT >= 29) {
            // On API 29+ only the network this class requested can be released; any other SSID is
            // a no-op here.
            if (requestCallback != null && ssid.equals(requestedSsid)) {
                // Unbinding before unregistering returns the app's traffic to the default network.
                connectivityManager.bindProcessToNetwork(null);
                connectivityManager.unregisterNetworkCallback(requestCallback);
                requestCallback = null;
                requestedSsid = null;
            }
            return;
        }
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        for (WifiConfiguration config : configs) {
            // Configured SSIDs are stored quoted, so the plain name is quoted before comparing.
            // Every matching entry is removed, not just the first.
            if (quote(ssid).equals(config.SSID)) {
                wifiManager.removeNetwork(config.networkId);
            }
        }
        wifiManager.saveConfiguration();
    }

    private void connect(final String ssid, String bssid, String password) {
        Logger.info(TAG, "connect " + ssid + " bssid:" + bssid);
        if (Build.VERSION.SDK_INT >= 29) {
            // A new request replaces the one made before.
            if (requestCallback != null) {
                // requestedSsid matches the registered request, so this unbinds and unregisters it
                // before the new one is made.
                removeNetwork(requestedSsid);
            }
            WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid);
            if (!TextUtils.isEmpty(bssid)) {
                specifier.setBssid(MacAddress.fromString(bssid));
            }
            if (!TextUtils.isEmpty(password)) {
                // Only a WPA2 passphrase is set; with no password the specifier describes an open
                // network.
                specifier.setWpa2Passphrase(password);
            }
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier.build())
                    .build();
            // Recorded before requestNetwork so that removeNetwork can match and release this
            // request even before any callback runs.
            requestedSsid = ssid;
            requestCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Binding the process routes all of the app's sockets over this network until
                    // removeNetwork unbinds it.
                    connectivityManager.bindProcessToNetwork(network);
                    notifyResult(true);
                }

                @Override
                public void onUnavailable() {
                    notifyResult(false);
                }
            };
            // The main-looper Handler makes both callbacks, and so the listener, run on the main
            // thread.
            connectivityManager.requestNetwork(request, requestCallback, new Handler(Looper.getMainLooper()));
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // Removing an existing entry with the same SSID first makes the new password and BSSID
        // take effect.
        removeNetwork(ssid);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quote(ssid);
        if (!TextUtils.isEmpty(bssid)) {
            config.BSSID = bssid;
        }
        if (TextUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            // The quoted form marks the key as an ASCII passphrase.
            config.preSharedKey = quote(password);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int networkId = wifiManager.addNetwork(config);
        // The steps short-circuit: -1 from addNetwork fails at once, and enableNetwork with true
        // disables the other networks. true means the commands were accepted, not that association
        // has completed.
        boolean joined = networkId != -1 && wifiManager.enableNetwork(networkId, true) && wifiManager.reconnect();
        notifyResult(joined);
    }

    private void notifyResult(boolean status) {
        Logger.info(TAG, "connect result " + status);
        // Copied to a local so a listener replaced between the null check and the call does not
        // cause a NullPointerException.
        ConnectListener listener = connectListener;
        if (listener != null) {
            listener.onResult(status);
        }
    }

    private static String quote(String text) {
        return "\"" + text + "\"";
    }
}
