/*
 * Shows one row per device with two license slots, each made of a name line and an expiry line.
 * For CCTV devices the storage license fills the first slot and the AVSS license fills the second.
 * For other devices the list of access-control license responses is scanned by subject, and an
 * "ac" match fills the first slot and a "remote" match the second. Any slot without data gets
 * fixed default text. Colours are loaded lazily and shared across rows, while label strings come
 * from GatewayCommander's context.
 */
package com.zenrevo.welcome.adapter;

import android.text.TextUtils;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.config.DeviceLicenseBean;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.xmpp.resp.AcGetLicenseResponse;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class DeviceLicenseAdapter extends BaseQuickAdapter<DeviceLicenseBean, BaseViewHolder> {

    public DeviceLicenseAdapter(List<DeviceLicenseBean> licenseData) {
        super(R.layout.item_device_license, licenseData);
    }

    /**
     * A value of 0 means the colour has not been loaded yet; convert fills it on the first bind. A
     * colour that really resolves to 0 would be looked up again on every bind.
     */
    private int okColor = 0;
    private int alertColor = 0;

    @Override
    protected void convert(BaseViewHolder holder, DeviceLicenseBean bean) {
        if (okColor == 0) {
            okColor = mContext.getResources().getColor(R.color.license_ok_text);
        }
        if (alertColor == 0) {
            alertColor = mContext.getResources().getColor(R.color.license_alert_text);
        }
        // A null or empty device name is shown as an empty string.
        holder.setText(R.id.tv_name, TextUtils.isEmpty(bean.getDeviceName()) ? "" : bean.getDeviceName());
        if (bean.isCCTV()) {
            // Both CCTV binders check for null themselves, so a missing CCTV license still fills
            // both slots with their defaults.
            bindAvssLicense(holder, bean.getCctvLicense());
            bindStorageLicense(holder, bean.getCctvLicense());
        } else {
            List<AcGetLicenseResponse> acLicenses = bean.getAcLicense();
            // A null or empty list puts default text in both slots.
            if (acLicenses == null || acLicenses.isEmpty()) {
                bindEmptyAcLicense(holder);
                bindEmptyRemoteLicense(holder);
            } else {
                bindAccessControlLicenses(holder, acLicenses);
            }
        }
    }

    private void bindAccessControlLicenses(BaseViewHolder holder, List<AcGetLicenseResponse> licenses) {
        // If several responses match the same marker, the last one in the list wins.
        AcGetLicenseResponse acLicense = null, remoteLicense = null;
        for (AcGetLicenseResponse license : licenses) {
            // Entries with no subject are skipped.
            if (TextUtils.isEmpty(license.getSub())) {
                continue;
            }
            // The match uses a substring test, and the ac marker is checked first, so a subject
            // containing both markers counts as ac.
            if (license.getSub().contains("urn:X-COM-ABB-ISPF-LICENSE:ac")) {
                acLicense = license;
            } else if (license.getSub().contains("urn:X-COM-ABB-ISPF-LICENSE:remote")) {
                remoteLicense = license;
            }
        }
        if (acLicense != null) {
            holder.setText(R.id.license_first_name, GatewayCommander.getInstance().getContext().getString(R.string.license_ac) + ":");
            // An exp of 0 shows the "never expires" string; any other value is treated as seconds
            // and formatted as a date and time.
            holder.setText(R.id.license_first_expire, GatewayCommander.getInstance().getContext().getString(R.string.license_expire_date) + ": " + (acLicense.getExp() == 0 ? GatewayCommander.getInstance().getContext().getString(R.string.license_never_expires) : CommonUtils.formatSecondsAsDateTime(acLicense.getExp())));
            // CommonUtils.isNotAfterNow on exp picks the colour: true gives okColor and false
            // gives alertColor. An exp of 0 goes through the same check.
            if (CommonUtils.isNotAfterNow(acLicense.getExp())) {
                holder.setTextColor(R.id.license_first_expire, okColor);
            } else {
                holder.setTextColor(R.id.license_first_expire, alertColor);
            }
        } else {
            // A non-empty list with no ac match still falls back to the default text for the first
            // slot.
            bindEmptyAcLicense(holder);
        }
        if (remoteLicense != null) {
            holder.setText(R.id.license_second_name, GatewayCommander.getInstance().getContext().getString(R.string.license_remote) + ":");
            holder.setText(R.id.license_second_expire, GatewayCommander.getInstance().getContext().getString(R.string.license_expire_date) + ": " + (remoteLicense.getExp() == 0 ? GatewayCommander.getInstance().getContext().getString(R.string.license_never_expires) : CommonUtils.formatSecondsAsDateTime(remoteLicense.getExp())));
            if (CommonUtils.isNotAfterNow(remoteLicense.getExp())) {
                holder.setTextColor(R.id.license_second_expire, okColor);
            } else {
                holder.setTextColor(R.id.license_second_expire, alertColor);
            }
        } else {
            bindEmptyRemoteLicense(holder);
        }
    }

    /**
     * Default first slot: the ac label in okColor, and the "never expires" text in alertColor.
     */
    private void bindEmptyAcLicense(BaseViewHolder holder) {
        holder.setText(R.id.license_first_name, GatewayCommander.getInstance().getContext().getString(R.string.license_ac) + ":");
        holder.setTextColor(R.id.license_first_name, okColor);
        holder.setText(R.id.license_first_expire, GatewayCommander.getInstance().getContext().getString(R.string.license_expire_date) + " :" + GatewayCommander.getInstance().getContext().getString(R.string.license_never_expires));
        holder.setTextColor(R.id.license_first_expire, alertColor);
    }

    private void bindEmptyRemoteLicense(BaseViewHolder holder) {
        holder.setText(R.id.license_second_name, GatewayCommander.getInstance().getContext().getString(R.string.license_remote) + ":");
        holder.setTextColor(R.id.license_second_name, okColor);
        holder.setText(R.id.license_second_expire, GatewayCommander.getInstance().getContext().getString(R.string.license_expire_date) + " :" + GatewayCommander.getInstance().getContext().getString(R.string.license_never_expires));
        holder.setTextColor(R.id.license_second_expire, alertColor);
    }

    /**
     * Fills the second slot from the AVSS part of the CCTV license.
     */
    private void bindAvssLicense(BaseViewHolder holder, CCTVRemoteDeviceEntity cctvLicense) {
        if (cctvLicense != null && cctvLicense.getLicense() != null && cctvLicense.getLicense().getAvss() != null) {
            // Shows usage over quota in MB, with a quota of -1 shown as the "unlimited" string;
            // for example, usage 120 and quota 500 gives "120/500MB ".
            holder.setText(R.id.license_second_name, GatewayCommander.getInstance().getContext().getString(R.string.license_remote) + ": \n" + cctvLicense.getLicense().getAvss().getUsqge() + "/" + (cctvLicense.getLicense().getAvss().getQuota() == -1 ? GatewayCommander.getInstance().getContext().getString(R.string.license_unlimited) : cctvLicense.getLicense().getAvss().getQuota()) + "MB ");
            // okColor is used when the quota is 0 or -1, or when usage is below the quota. For
            // example, 120/500 is ok, and both 500/500 and 600/500 get alertColor.
            if (cctvLicense.getLicense().getAvss().getQuota() == 0 || cctvLicense.getLicense().getAvss().getUsqge() < cctvLicense.getLicense().getAvss().getQuota() || cctvLicense.getLicense().getAvss().getQuota() == -1) {
                holder.setTextColor(R.id.license_second_name, okColor);
            } else {
                holder.setTextColor(R.id.license_second_name, alertColor);
            }

            holder.setText(R.id.license_second_expire, GatewayCommander.getInstance().getContext().getString(R.string.license_expire_date) + ": " + (cctvLicense.getLicense().getAvss().getExp() == 0 ? GatewayCommander.getInstance().getContext().getString(R.string.license_never_expires) : CommonUtils.formatSecondsAsDateTime(cctvLicense.getLicense().getAvss().getExp())));
            if (CommonUtils.isNotAfterNow(cctvLicense.getLicense().getAvss().getExp())) {
                holder.setTextColor(R.id.license_second_expire, okColor);
            } else {
                holder.setTextColor(R.id.license_second_expire, alertColor);
            }
        } else {
            // With no AVSS data, the slot shows "0/0MB" in okColor and "never expires" in
            // alertColor.
            holder.setText(R.id.license_second_name, GatewayCommander.getInstance().getContext().getString(R.string.license_remote) + ": \n0/0MB");
            holder.setTextColor(R.id.license_second_name, okColor);
            holder.setText(R.id.license_second_expire, GatewayCommander.getInstance().getContext().getString(R.string.license_expire_date) + " :" + GatewayCommander.getInstance().getContext().getString(R.string.license_never_expires));
            holder.setTextColor(R.id.license_second_expire, alertColor);
        }
    }

    /**
     * Fills the first slot from the storage part of the CCTV license, with the same quota, colour
     * and expiry rules as bindAvssLicense.
     */
    private void bindStorageLicense(BaseViewHolder holder, CCTVRemoteDeviceEntity cctvLicense) {
        if (cctvLicense != null && cctvLicense.getLicense() != null && cctvLicense.getLicense().getStorage() != null) {
            holder.setText(R.id.license_first_name, GatewayCommander.getInstance().getContext().getString(R.string.license_storage) + ": \n" + cctvLicense.getLicense().getStorage().getUsqge() + "/" + (cctvLicense.getLicense().getStorage().getQuota() == -1 ? GatewayCommander.getInstance().getContext().getString(R.string.license_unlimited) : cctvLicense.getLicense().getStorage().getQuota()) + "MB ");
            if (cctvLicense.getLicense().getStorage().getQuota() == 0 || cctvLicense.getLicense().getStorage().getUsqge() < cctvLicense.getLicense().getStorage().getQuota() || cctvLicense.getLicense().getStorage().getQuota() == -1) {
                holder.setTextColor(R.id.license_first_name, okColor);
            } else {
                holder.setTextColor(R.id.license_first_name, alertColor);
            }
            holder.setText(R.id.license_first_expire, GatewayCommander.getInstance().getContext().getString(R.string.license_expire_date) + ": " + (cctvLicense.getLicense().getStorage().getExp() == 0 ? GatewayCommander.getInstance().getContext().getString(R.string.license_never_expires) : CommonUtils.formatSecondsAsDateTime(cctvLicense.getLicense().getStorage().getExp())));
            if (CommonUtils.isNotAfterNow(cctvLicense.getLicense().getStorage().getExp())) {
                holder.setTextColor(R.id.license_first_expire, okColor);
            } else {
                holder.setTextColor(R.id.license_first_expire, alertColor);
            }
        } else {
            holder.setText(R.id.license_first_name, GatewayCommander.getInstance().getContext().getString(R.string.license_storage) + ": \n0/0MB");
            holder.setTextColor(R.id.license_first_name, okColor);
            holder.setText(R.id.license_first_expire, GatewayCommander.getInstance().getContext().getString(R.string.license_expire_date) + " :" + GatewayCommander.getInstance().getContext().getString(R.string.license_never_expires));
            holder.setTextColor(R.id.license_first_expire, alertColor);
        }
    }
}
