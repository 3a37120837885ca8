/*
 * Handles taps on upgrade list rows. onDeleteClick drives the upgrade flow, while onUpgradeClick
 * does nothing.
 */
package com.zenrevo.welcome.activity;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.adapter.UpgradeListAdapter;
import com.zenrevo.welcome.config.UpgradeManager;
import com.zenrevo.welcome.dialog.UpgradeDialog;
import com.zenrevo.welcome.util2.DialogHelper;

class UpgradeItemClickListener implements UpgradeListAdapter.OnItemClickListener{
    final OldDeviceOTAUpgradeActivity activity;
    UpgradeItemClickListener(OldDeviceOTAUpgradeActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onUpgradeClick(int position) {
    }

    @Override
    public void onDeleteClick(int position) {
        // The position indexes the activity's upgradeStatuses, so it must match the list last
        // given to the adapter. Unsupported gateways get an error dialog. Otherwise a dialog
        // naming the new version and the gateway confirms through UpgradeConfirmListener.
        UpgradeManager.IPGWUpgradeStatus status = activity.upgradeStatuses.get(position);
        if (!status.isSupportUpgrade()) {
            DialogHelper.showTitledDialog(activity, activity.getString(R.string.error), activity.getString(R.string.upgrade_dialog_title), R.string.button_negative_default, null);
            return;
        }
        UpgradeDialog dialog = new UpgradeDialog(activity, activity.context.getString(R.string.upgrade_dialog_message1, status.mNewVer, status.getConfigParser().getGatewayName()),
                R.string.button_negative_default, new UpgradeConfirmListener(UpgradeItemClickListener.this,status),
                false, true);
        dialog.show();
    }
}
