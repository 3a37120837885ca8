/*
 * Lazily created singleton holding the latest Wi-Fi scan result. Get and set are synchronized, so
 * readers and writers see one consistent reference.
 */
package com.zenrevo.welcome.util2;

import com.zenrevo.welcome.wifipanelBean.WifiPanelScanBean;

public class WifiScanCache {

    private WifiPanelScanBean scanBean;
    private static WifiScanCache instance;

    public static WifiScanCache getInstance() {
        if (instance == null) {
            instance = new WifiScanCache();
        }
        return instance;
    }

    public synchronized WifiPanelScanBean getScanBean() {
        return scanBean;
    }

    public synchronized void setScanBean(WifiPanelScanBean scanBean) {
        // Stores what copy() returns instead of the caller's object, and null clears the cache.
        if (scanBean == null) {
            this.scanBean = null;
        } else {
            this.scanBean = scanBean.copy();
        }
    }
}
