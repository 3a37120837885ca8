/*
 * Background job that asks GlobalUpgradeManager for one device's update details, reaching the
 * username through the listener's activity at run time rather than at construction.
 */
package com.zenrevo.welcome.activity;

import com.zenrevo.welcome.config.GlobalUpgradeManager;
import com.zenrevo.welcome.sdk.bean.OTADeviceBean;

class GetDetailTask implements Runnable {
    final OTADeviceBean bean;
    final DeviceActionListener listener;

    GetDetailTask(DeviceActionListener deviceActionListener, OTADeviceBean otaDeviceBean) {
        this.listener = deviceActionListener;
        this.bean = otaDeviceBean;
    }

    @Override
    public void run() {
        GlobalUpgradeManager.getInstance().getDetail(bean, this.listener.activity.username);
    }
}
