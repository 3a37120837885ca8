package com.zenrevo.welcome.wifipanelBean;

/**
 * The Wi-Fi panel found by the last scan. st is the panel's type: null or 1 for the panel that
 * offers every function.
 */
public class WifiPanelScanBean {
    private Integer st;

    public Integer getSt() {
        return st;
    }

    public WifiPanelScanBean copy() {
        WifiPanelScanBean bean = new WifiPanelScanBean();
        bean.st = st;
        return bean;
    }
}
