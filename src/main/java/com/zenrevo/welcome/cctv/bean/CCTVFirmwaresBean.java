/*
 * Carries one CCTV device's firmware upgrade state and exposes it through IOTADevice. The status
 * field drives isDownloading, isUpgrading and isUpgradeFailed. The interface's software version
 * maps onto curfwver, and its new version onto newfwver. Equality and hashing both use the serial
 * number. compareTo places devices with a pending new firmware version first and, among ties,
 * pushes type code "07" to the end.
 */
package com.zenrevo.welcome.cctv.bean;

import android.text.TextUtils;

import com.zenrevo.welcome.building.layout.BuildingDataHelper;
import com.zenrevo.welcome.sdk.bean.IOTADevice;

public class CCTVFirmwaresBean implements IOTADevice<CCTVFirmwaresBean> {
    /**
     * Values held in status; the predicates and setState methods compare and assign the literals
     * 1, 2, -1 and 0 directly rather than these constants.
     */
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_UPGRADE_FAIL = -1;
    public static final int STATE_UPGRADING = 2;
    private String Devices_uuid;
    private String changelog;
    private String curfwver;
    private int fwsize;
    private int iconStatus;
    private String jid;
    private String name;
    private String newfwver;
    private int progress;
    private String serialno;
    private int status;

    public CCTVFirmwaresBean() {
    }

    public CCTVFirmwaresBean(String str, int i, String str2, String str3, int i2, int i3, String str4, int i4, String str5, String str6, String str7) {
        this.serialno = str;
        this.status = i;
        this.curfwver = str2;
        this.newfwver = str3;
        this.fwsize = i2;
        this.progress = i3;
        this.changelog = str4;
        this.iconStatus = i4;
        this.name = str5;
        this.Devices_uuid = str6;
        this.jid = str7;
    }

    /**
     * Trims a version name to its base. Everything from the first underscore is dropped, then a
     * trailing ".img" is removed, so "V2.1_beta.img" and "V2.1.img" both become "V2.1". Null stays
     * null.
     */
    public static String handleNewVersion(String str) {
        if (str == null) {
            return null;
        }
        if (str.contains("_")) {
            str = str.substring(0, str.indexOf("_"));
        }
        return str.endsWith(".img") ? str.substring(0, str.length() - 4) : str;
    }

    @Override
    public boolean equals(Object obj) {
        // Two beans with the same serial number are equal regardless of their other fields, which
        // matches hashCode; otherwise only the same instance is equal.
        if (obj instanceof CCTVFirmwaresBean) {
            CCTVFirmwaresBean cCTVFirmwaresBean = (CCTVFirmwaresBean) obj;
            if (this.serialno.equals(cCTVFirmwaresBean.getSerialno())) {
                return true;
            }
        }
        return this == obj;
    }

    @Override
    public int hashCode() {
        return this.serialno != null ? this.serialno.hashCode() : 0;
    }

    public String getChangelog() {
        return this.changelog;
    }

    public String getCurfwver() {
        return this.curfwver;
    }

    public String getDevices_uuid() {
        return this.Devices_uuid;
    }

    public int getFwsize() {
        return this.fwsize;
    }

    @Override
    public int getIconStatus() {
        return this.iconStatus;
    }

    public String getJid() {
        return this.jid;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public String getNewfwver() {
        return this.newfwver;
    }

    @Override
    public int getProgress() {
        return this.progress;
    }

    public String getSerialno() {
        return this.serialno;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Same value as getCurfwver; setSw_ver writes the same field.
     */
    @Override
    public String getSw_ver() {
        return this.curfwver;
    }

    @Override
    public boolean isDownloading() {
        return this.status == 1;
    }

    @Override
    public boolean isProgressEnable() {
        // Constant false, whatever progress or status hold.
        return false;
    }

    @Override
    public boolean isUpgradeFailed() {
        return this.status == -1;
    }

    @Override
    public boolean isUpgradeSuccess() {
        // Constant false; setStateUpgradeSuccess only returns status to 0, and no predicate
        // reports 0 as success.
        return false;
    }

    @Override
    public boolean isUpgrading() {
        return this.status == 2;
    }

    public void setChangelog(String str) {
        this.changelog = str;
    }

    public void setCurfwver(String str) {
        this.curfwver = str;
    }

    public void setDevices_uuid(String str) {
        this.Devices_uuid = str;
    }

    public void setFwsize(int i) {
        this.fwsize = i;
    }

    @Override
    public void setIconStatus(int i) {
        this.iconStatus = i;
    }

    public void setJid(String str) {
        this.jid = str;
    }

    public void setName(String str) {
        this.name = str;
    }

    /**
     * Interface alias for setNewfwver; both write newfwver.
     */
    @Override
    public void setNew_ver(String str) {
        this.newfwver = str;
    }

    public void setNewfwver(String str) {
        this.newfwver = str;
    }

    @Override
    public void setProgress(int i) {
        this.progress = i;
    }

    public void setSerialno(String str) {
        this.serialno = str;
    }

    @Override
    public void setStateDownloading() {
        this.status = 1;
    }

    @Override
    public void setStateUpgradeFailed() {
        // A failed upgrade also sets iconStatus to 1, while the other state setters leave
        // iconStatus unchanged.
        this.status = -1;
        this.iconStatus = 1;
    }

    @Override
    public void setStateUpgradeSuccess() {
        this.status = 0;
    }

    @Override
    public void setStateUpgrading() {
        this.status = 2;
    }

    public void setStatus(int i) {
        this.status = i;
    }

    @Override
    public void setSw_ver(String str) {
        this.curfwver = str;
    }

    @Override
    public String toString() {
        return "CCTVFirmwaresBean{serialno='" + this.serialno + '\'' + ", status=" + this.status + ", curfwver='" + this.curfwver + '\'' + ", newfwver='" + this.newfwver + '\'' + ", fwsize=" + this.fwsize + ", progress=" + this.progress + ", changelog='" + this.changelog + '\'' + ", iconStatus=" + this.iconStatus + ", name='" + this.name + '\'' + ", Devices_uuid='" + this.Devices_uuid + '\'' + ", jid='" + this.jid + '\'' + '}';
    }

    @Override
    public int compareTo(CCTVFirmwaresBean cCTVFirmwaresBean) {
        boolean isEmpty = TextUtils.isEmpty(this.newfwver);
        boolean isEmpty2 = TextUtils.isEmpty(cCTVFirmwaresBean.getNewfwver());
        // Ranks by whether a new version is present. If this is empty and the other is set, the
        // result is 1; if this is set and the other is empty, it is -1; if both are empty or both
        // are set, it is 0. Beans with an available update therefore sort first.
        int i = (!isEmpty || isEmpty2) ? (isEmpty || !isEmpty2) ? 0 : -1 : 1;
        // The type code is consulted only on a tie; if both or neither have type "07", the result
        // stays 0.
        if (i == 0) {
            // devices of type "07" sort after the others
            boolean equals = "07".equals(BuildingDataHelper.getInstance().extractTypeCode(this.serialno));
            boolean equals2 = "07".equals(BuildingDataHelper.getInstance().extractTypeCode(cCTVFirmwaresBean.getSerialno()));
            if (equals && !equals2) {
                return 1;
            }
            if (!equals && equals2) {
                return -1;
            }
        }
        return i;
    }
}
