/*
 * Singleton that repeatedly sends a keepDeviceSettingAlive request to the panel over the XMPP
 * service. start posts a Runnable to the main-thread Handler; it sends once and reschedules itself
 * every INTERVAL until stop clears running and removes it. setXmppService must be called before
 * start for anything to be sent; otherwise each tick only logs a warning and keeps rescheduling.
 */
package com.zenrevo.welcome.util2;

import android.os.Handler;
import android.os.Looper;

import com.zenrevo.welcome.panel.request.PanelRequests;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

/**
 * While the Wi-Fi panel's settings are open, sends keepDeviceSettingAlive to the panel every
 * INTERVAL ms on the panel's local connection, so the panel keeps its setting mode.
 */
public class KeepAliveManager {
    private static final String TAG = "KeepAliveManager";
    private static final long INTERVAL = 10 * 1000L;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile KeepAliveManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RoosterConnectionService.RoosterServiceApi xmppService;
    private boolean running;

    private final Runnable keepAlive = new Runnable() {
        @Override
        public void run() {
            // A run that starts after stop neither sends nor reschedules, which ends the chain.
            if (!running)
                return;
            sendKeepAlive();
            handler.postDelayed(this, INTERVAL);
        }
    };

    private KeepAliveManager() {
    }

    public static KeepAliveManager getInstance() {
        if (instance == null) {
            synchronized (KeepAliveManager.class) {
                if (instance == null)
                    instance = new KeepAliveManager();
            }
        }
        return instance;
    }

    public void setXmppService(RoosterConnectionService.RoosterServiceApi xmppService) {
        this.xmppService = xmppService;
    }

    /**
     * Starts the periodic keep-alive; a second start while running restarts the period.
     */
    public void start() {
        // Removing any pending run first keeps two self-rescheduling chains from running side by
        // side. The first send happens immediately through post, not after INTERVAL.
        handler.removeCallbacks(keepAlive);
        running = true;
        handler.post(keepAlive);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(keepAlive);
    }

    private void sendKeepAlive() {
        if (xmppService == null) {
            Logger.warn(TAG, "keepDeviceSettingAlive, but xmpp service is null");
            return;
        }
        // The panel's IP address is read from the login preferences each time, so a changed
        // address takes effect on the next tick.
        String host = LoginPrefs.getString3("deviceIp", "192.168.2.116");
        // The request arguments are the method name followed by the request body built for that
        // method.
        String[] args = new String[]{"keepDeviceSettingAlive", PanelRequests.buildMethodRequest("keepDeviceSettingAlive")};
        xmppService.sendIQMessage("qxmpp@device.example/desaprpc", "CommonInterface.sendStringRequest", args, host);
    }
}
