/*
 * Shows one row per device: its name and two license lines, each made of a title text and an
 * expiry text tinted with okColor or alertColor. CCTV devices fill the two lines from the storage
 * and avss parts of their CCTVRemoteDeviceEntity. Other devices take their lines from the
 * AcGetLicenseResponse entries whose sub contains the ac or remote marker. Missing data is shown
 * as fixed placeholder text instead. The storage and AC lines write one pair of view ids, and the
 * avss and remote lines write the other pair, so the two row kinds share a layout.
 */
package com.zenrevo.welcome.adapter;

import android.text.TextUtils;

import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.config.DeviceLicenseBean;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.xmpp.resp.AcGetLicenseResponse;
import com.chad.library.a.a.b_2;
import com.chad.library.a.a.c_2;

import java.util.List;

public class DeviceLicenseAdapter extends b_2<DeviceLicenseBean, c_2> {

    public DeviceLicenseAdapter(List<DeviceLicenseBean> licenseData) {
        super(2131558608, licenseData);
    }

    /**
     * 0 doubles as "not yet loaded", so both colours are fetched from y_2 on the first bind; a
     * colour resource that actually resolves to 0 would be fetched again on every bind.
     */
    private int okColor = 0;
    private int alertColor = 0;

    @Override
    protected void J(c_2 holder, DeviceLicenseBean bean) {
        if (okColor == 0) {
            okColor = y_2.getResources().getColor(2131099784);
        }
        if (alertColor == 0) {
            alertColor = y_2.getResources().getColor(2131099957);
        }
        // A null or empty name is bound as an empty string.
        holder.Y(2131362835, TextUtils.isEmpty(bean.getDeviceName()) ? "" : bean.getDeviceName());
        if (bean.isCCTV()) {
            bindAvssLicense(holder, bean.getCctvLicense());
            bindStorageLicense(holder, bean.getCctvLicense());
        } else {
            List<AcGetLicenseResponse> acLicenses = bean.getAcLicense();
            // A null or empty list shows placeholders for both lines, the same result as a list in
            // which neither marker is found.
            if (acLicenses == null || acLicenses.isEmpty()) {
                bindEmptyAcLicense(holder);
                bindEmptyRemoteLicense(holder);
            } else {
                bindAccessControlLicenses(holder, acLicenses);
            }
        }
    }

    /**
     * Scans every license and keeps the last one whose sub contains the ac marker and the last one
     * whose sub contains the remote marker, skipping entries with an empty sub; the ac test runs
     * first, so a sub containing both markers counts only as ac.
     */
    private void bindAccessControlLicenses(c_2 holder, List<AcGetLicenseResponse> licenses) {
        AcGetLicenseResponse acLicense = null, remoteLicense = null;
        for (AcGetLicenseResponse license : licenses) {
            if (TextUtils.isEmpty(license.getSub())) {
                continue;
            }
            if (license.getSub().contains("urn:X-COM-ABB-ISPF-LICENSE:ac")) {
                acLicense = license;
            } else if (license.getSub().contains("urn:X-COM-ABB-ISPF-LICENSE:remote")) {
                remoteLicense = license;
            }
        }
        if (acLicense != null) {
            holder.Y(2131362742, GatewayCommander.getInstance().getContext().getString(2131821486) + ":");
            // An exp of 0 shows the placeholder string instead of a date; any other value is
            // formatted by CommonUtils.formatSecondsAsDateTime.
            holder.Y(2131362743, GatewayCommander.getInstance().getContext().getString(2131821169) + ": " + (acLicense.getExp() == 0 ? GatewayCommander.getInstance().getContext().getString(2131821703) : CommonUtils.formatSecondsAsDateTime(acLicense.getExp())));
            // okColor when CommonUtils.isNotAfterNow holds for exp, alertColor otherwise; an exp
            // of 0 goes through the same test.
            if (CommonUtils.isNotAfterNow(acLicense.getExp())) {
                holder.Z(2131362743, okColor);
            } else {
                holder.Z(2131362743, alertColor);
            }
        } else {
            bindEmptyAcLicense(holder);
        }
        if (remoteLicense != null) {
            holder.Y(2131362770, GatewayCommander.getInstance().getContext().getString(2131821704) + ":");
            holder.Y(2131362771, GatewayCommander.getInstance().getContext().getString(2131821169) + ": " + (remoteLicense.getExp() == 0 ? GatewayCommander.getInstance().getContext().getString(2131821703) : CommonUtils.formatSecondsAsDateTime(remoteLicense.getExp())));
            if (CommonUtils.isNotAfterNow(remoteLicense.getExp())) {
                holder.Z(2131362771, okColor);
            } else {
                holder.Z(2131362771, alertColor);
            }
        } else {
            bindEmptyRemoteLicense(holder);
        }
    }

    /**
     * Placeholder for a missing AC license: the title gets okColor and the expiry line alertColor;
     * its separator is " :" rather than the ": " used when a license exists.
     */
    private void bindEmptyAcLicense(c_2 holder) {
        holder.Y(2131362742, GatewayCommander.getInstance().getContext().getString(2131821486) + ":");
        holder.Z(2131362742, okColor);
        holder.Y(2131362743, GatewayCommander.getInstance().getContext().getString(2131821169) + " :" + GatewayCommander.getInstance().getContext().getString(2131821703));
        holder.Z(2131362743, alertColor);
    }

    private void bindEmptyRemoteLicense(c_2 holder) {
        holder.Y(2131362770, GatewayCommander.getInstance().getContext().getString(2131821704) + ":");
        holder.Z(2131362770, okColor);
        holder.Y(2131362771, GatewayCommander.getInstance().getContext().getString(2131821169) + " :" + GatewayCommander.getInstance().getContext().getString(2131821703));
        holder.Z(2131362771, alertColor);
    }

    private void bindAvssLicense(c_2 holder, CCTVRemoteDeviceEntity cctvLicense) {
        if (cctvLicense != null && cctvLicense.getLicense() != null && cctvLicense.getLicense().getAvss() != null) {
            // Shows usage over quota in MB, with a quota of -1 replaced by a string in place of
            // the number, e.g. usage 120 and quota 500 give "120/500MB ".
            holder.Y(2131362770, GatewayCommander.getInstance().getContext().getString(2131821704) + ": \n" + cctvLicense.getLicense().getAvss().getUsqge() + "/" + (cctvLicense.getLicense().getAvss().getQuota() == -1 ? GatewayCommander.getInstance().getContext().getString(2131821702) : cctvLicense.getLicense().getAvss().getQuota()) + "MB ");
            // Alerts only when a positive quota is reached or exceeded: 500/500 alerts, while
            // 499/500, 600 with quota 0 and any usage with quota -1 use okColor.
            if (cctvLicense.getLicense().getAvss().getQuota() == 0 || cctvLicense.getLicense().getAvss().getUsqge() < cctvLicense.getLicense().getAvss().getQuota() || cctvLicense.getLicense().getAvss().getQuota() == -1) {
                holder.Z(2131362770, okColor);
            } else {
                holder.Z(2131362770, alertColor);
            }

            holder.Y(2131362771, GatewayCommander.getInstance().getContext().getString(2131821169) + ": " + (cctvLicense.getLicense().getAvss().getExp() == 0 ? GatewayCommander.getInstance().getContext().getString(2131821703) : CommonUtils.formatSecondsAsDateTime(cctvLicense.getLicense().getAvss().getExp())));
            if (CommonUtils.isNotAfterNow(cctvLicense.getLicense().getAvss().getExp())) {
                holder.Z(2131362771, okColor);
            } else {
                holder.Z(2131362771, alertColor);
            }
        } else {
            // Without avss data the line reads 0/0MB in okColor, and the expiry line shows the
            // placeholder in alertColor.
            holder.Y(2131362770, GatewayCommander.getInstance().getContext().getString(2131821704) + ": \n0/0MB");
            holder.Z(2131362770, okColor);
            holder.Y(2131362771, GatewayCommander.getInstance().getContext().getString(2131821169) + " :" + GatewayCommander.getInstance().getContext().getString(2131821703));
            holder.Z(2131362771, alertColor);
        }
    }

    /**
     * Same rules as bindAvssLicense, applied to the storage part and written to the id pair that
     * non-CCTV rows use for the AC license.
     */
    private void bindStorageLicense(c_2 holder, CCTVRemoteDeviceEntity cctvLicense) {
        if (cctvLicense != null && cctvLicense.getLicense() != null && cctvLicense.getLicense().getStorage() != null) {
            holder.Y(2131362742, GatewayCommander.getInstance().getContext().getString(2131821701) + ": \n" + cctvLicense.getLicense().getStorage().getUsqge() + "/" + (cctvLicense.getLicense().getStorage().getQuota() == -1 ? GatewayCommander.getInstance().getContext().getString(2131821702) : cctvLicense.getLicense().getStorage().getQuota()) + "MB ");
            if (cctvLicense.getLicense().getStorage().getQuota() == 0 || cctvLicense.getLicense().getStorage().getUsqge() < cctvLicense.getLicense().getStorage().getQuota() || cctvLicense.getLicense().getStorage().getQuota() == -1) {
                holder.Z(2131362742, okColor);
            } else {
                holder.Z(2131362742, alertColor);
            }
            holder.Y(2131362743, GatewayCommander.getInstance().getContext().getString(2131821169) + ": " + (cctvLicense.getLicense().getStorage().getExp() == 0 ? GatewayCommander.getInstance().getContext().getString(2131821703) : CommonUtils.formatSecondsAsDateTime(cctvLicense.getLicense().getStorage().getExp())));
            if (CommonUtils.isNotAfterNow(cctvLicense.getLicense().getStorage().getExp())) {
                holder.Z(2131362743, okColor);
            } else {
                holder.Z(2131362743, alertColor);
            }
        } else {
            holder.Y(2131362742, GatewayCommander.getInstance().getContext().getString(2131821701) + ": \n0/0MB");
            holder.Z(2131362742, okColor);
            holder.Y(2131362743, GatewayCommander.getInstance().getContext().getString(2131821169) + " :" + GatewayCommander.getInstance().getContext().getString(2131821703));
            holder.Z(2131362743, alertColor);
        }
    }
}
