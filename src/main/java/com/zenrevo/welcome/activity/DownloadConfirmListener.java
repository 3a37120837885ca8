/*
 * Serves as the confirm button of the dialog that DeviceActionListener shows, and on click moves
 * StartDownloadTask to a background thread. That task reads the bean and the listener held here,
 * both set once at construction.
 */
package com.zenrevo.welcome.activity;

import android.content.DialogInterface;

import com.zenrevo.welcome.sdk.bean.OTADeviceBean;
import com.zenrevo.welcome.util.ThreadPoolManager;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final OTADeviceBean bean;
    final DeviceActionListener listener;

    DownloadConfirmListener(DeviceActionListener deviceActionListener, OTADeviceBean otaDeviceBean) {
        this.listener = deviceActionListener;
        this.bean = otaDeviceBean;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ThreadPoolManager.runOnBackground(new StartDownloadTask(this));
    }
}
