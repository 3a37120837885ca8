/*
 * Confirms an upgrade from the dialog: a click queues an UpgradeRunnable on the background pool,
 * and that task reads the status held here to start the upgrade.
 */
package com.zenrevo.welcome.activity;

import android.content.DialogInterface;

import com.zenrevo.welcome.config.UpgradeManager;
import com.zenrevo.welcome.util.ThreadPoolManager;

class UpgradeConfirmListener implements DialogInterface.OnClickListener {
    final UpgradeManager.IPGWUpgradeStatus status;
    UpgradeConfirmListener(UpgradeItemClickListener upgradeItemClickListener, UpgradeManager.IPGWUpgradeStatus status) {
        this.status = status;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ThreadPoolManager.runOnBackground(new UpgradeRunnable(this));
    }
}
