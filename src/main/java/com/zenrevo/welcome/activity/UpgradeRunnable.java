/*
 * Background task that asks UpgradeManager to upgrade the gateway config of the status held by its
 * confirm listener.
 */
package com.zenrevo.welcome.activity;

import com.zenrevo.welcome.config.UpgradeManager;

class UpgradeRunnable implements Runnable {
    final UpgradeConfirmListener confirmListener;
    UpgradeRunnable(UpgradeConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
    @Override
    public void run() {
        UpgradeManager.getInstance().startUpgrade(confirmListener.status.getConfigParser());
    }
}
