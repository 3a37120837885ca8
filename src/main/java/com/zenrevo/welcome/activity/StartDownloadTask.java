/*
 * Background job run after a download is confirmed: it starts the download for the confirmed bean
 * under the activity's username, then restarts the activity's 60-second periodic list refresh,
 * replacing any earlier timer.
 */
package com.zenrevo.welcome.activity;

import com.zenrevo.welcome.config.GlobalUpgradeManager;

class StartDownloadTask implements Runnable {
    final DownloadConfirmListener confirmListener;

    StartDownloadTask(DownloadConfirmListener downloadConfirmListener) {
        this.confirmListener = downloadConfirmListener;
    }

    @Override
    public void run() {
        GlobalUpgradeManager.getInstance().startDownload(confirmListener.bean, this.confirmListener.listener.activity.username);
        confirmListener.listener.activity.startPeriodicRefresh();
    }
}
