/*
 * Keeps one process-wide manager that, on API 23 and up, asks the system for a Wi-Fi network with
 * internet capability and binds the whole process to it once it becomes available. A listener can
 * hold off the bind through isReadyToBind and hears onNetworkBound afterwards. The callback is
 * registered only while connectivityManager is null. resetPreferredNetwork unbinds, unregisters
 * and clears both fields, so a later preferWifiNetwork registers again.
 */
package com.zenrevo.welcome.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import com.zenrevo.welcome.util.Logger;

public class NetworkPreferenceManager {

    private static NetworkPreferenceManager instance;
    private static final Object instanceLock = new Object();

    private ConnectivityManager.NetworkCallback networkCallback;
    private ConnectivityManager connectivityManager;
    private NetworkBindListener listener;
    private String listenerLock = "";

    /**
     * Created lazily under instanceLock, so concurrent first calls share one instance.
     */
    public static NetworkPreferenceManager getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new NetworkPreferenceManager();
            }
            return instance;
        }
    }

    /**
     * Does nothing if no callback is registered. The binding is cleared first, so traffic returns
     * to the system default network before the callback is dropped.
     */
    public void resetPreferredNetwork(Context context) {
        Logger.log("NetworkUtilsWelcome", "resetNetworkPrefer");
        if (connectivityManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            connectivityManager.bindProcessToNetwork(null);
        } else {
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
        connectivityManager.unregisterNetworkCallback(networkCallback);
        connectivityManager = null;
        networkCallback = null;
    }

    /**
     * Below API 23 this call does nothing at all.
     */
    public void preferWifiNetwork(Context context) {
        Logger.log("NetworkUtilsWelcome", "setNetworkPreferWifi");
        int[] capabilities = {NetworkCapabilities.NET_CAPABILITY_INTERNET};
        int[] transports = {NetworkCapabilities.TRANSPORT_WIFI};
        if (Build.VERSION.SDK_INT >= 23) {
            requestNetwork(capabilities, transports, context);
        }
    }

    public void setListener(NetworkBindListener listener) {
        synchronized (listenerLock) {
            this.listener = listener;
        }
    }

    private void requestNetwork(int[] capabilities, int[] transports, Context context) {
        NetworkRequest.Builder request = new NetworkRequest.Builder();
        for (int capability : capabilities) {
            request.addCapability(capability);
        }
        for (int transport : transports) {
            request.addTransportType(transport);
        }
        // A second call while a callback is registered builds the request but registers nothing,
        // so the first request stays in force.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    try {
                        // With no listener set, the bind goes ahead. listenerLock keeps
                        // setListener from swapping the listener in the middle of the check.
                        boolean isReady = true;
                        synchronized (listenerLock) {
                            if (listener != null) {
                                isReady = listener.isReadyToBind();
                            }
                        }
                        if (isReady) {
                            Logger.log("NetworkUtilsWelcome", "bind to network " + network);
                            if (Build.VERSION.SDK_INT < 23) {
                                ConnectivityManager.setProcessDefaultNetwork(network);
                            } else {
                                // Read into a local because resetPreferredNetwork may null the
                                // field on another thread between the check and the call.
                                ConnectivityManager manager = connectivityManager;
                                if (manager != null) {
                                    manager.bindProcessToNetwork(network);
                                }
                            }
                            synchronized (listenerLock) {
                                if (listener != null) {
                                    listener.onNetworkBound();
                                }
                            }
                        }
                    } catch (IllegalStateException e) {
                        // An IllegalStateException from the bind or the listener is logged and
                        // swallowed, so onNetworkBound may not run.
                        Log.e("NetworkUtilsWelcome", "ConnectivityManager.NetworkCallback.onAvailable: ", e);
                    }
                }
            };
            connectivityManager.registerNetworkCallback(request.build(), networkCallback);
        }
    }

    public interface NetworkBindListener {
        boolean isReadyToBind();

        void onNetworkBound();
    }
}
