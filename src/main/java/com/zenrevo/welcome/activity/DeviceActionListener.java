/*
 * Handles the two per-row buttons of the OTA device list, taking the row's bean from the
 * activity's devices list by position. Either click stops with a notice toast when
 * isDomainDeviceOnline finds a blocking device in that bean's domain.
 */
package com.zenrevo.welcome.activity;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.adapter.OtaDeviceAdapter;
import com.zenrevo.welcome.dialog.UpgradeDialog;
import com.zenrevo.welcome.sdk.bean.OTADeviceBean;
import com.zenrevo.welcome.util.ThreadPoolManager;

class DeviceActionListener implements OtaDeviceAdapter.OnItemClickListener {
    final DeviceOTAUpgradeActivity activity;

    DeviceActionListener(DeviceOTAUpgradeActivity deviceOTAUpgradeActivity) {
        this.activity = deviceOTAUpgradeActivity;
    }

    @Override
    public void onUpgradeClick(int upgradePos) {
        OTADeviceBean otaDeviceBean = (OTADeviceBean) this.activity.devices.get(upgradePos);
        if (this.activity.isDomainDeviceOnline(otaDeviceBean.getDomain(), true)) {
            return;
        }
        // The update details for this bean are requested off the main thread.
        ThreadPoolManager.runOnBackground(new GetDetailTask(this, otaDeviceBean));
    }

    @Override
    public void onDeleteClick(int deletePos) {
        OTADeviceBean otaDeviceBean = (OTADeviceBean) this.activity.devices.get(deletePos);
        if (this.activity.isDomainDeviceOnline(otaDeviceBean.getDomain(), true)) {
            return;
        }
        // The confirmation names the new version and the device; its button hands the bean to
        // DownloadConfirmListener, which starts the download.
        new UpgradeDialog(this.activity, activity.getString(R.string.upgrade_device_confirm, new Object[]{otaDeviceBean.getNew_ver(), otaDeviceBean.getName()})
                , R.string.btn_i_know, new DownloadConfirmListener(this, otaDeviceBean), false, true).show();
    }
}
