/*
 * Holds one device's over-the-air firmware upgrade record: its identifiers, current, hardware and
 * offered versions, an icon status, an upgrade state and a progress value. Callers move the state
 * forward with the setState methods and read it back through the is methods, which compare against
 * the STATE_ constants. compareTo orders devices for display, equals and hashCode identify a
 * device by bcdid plus domain, and the Parcelable members carry the record between Android
 * components.
 */
package com.zenrevo.welcome.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class OTADeviceBean implements Parcelable, IOTADevice<OTADeviceBean> {
    /**
     * Values meant for iconStatus. They are only stored and returned through setIconStatus and
     * getIconStatus; nothing in this class acts on them.
     */
    public static final int ICON_STATUS_NONE = 0;
    public static final int ICON_STATUS_DOWNLOAD = 1;
    public static final int ICON_STATUS_UPGRADE = 2;

    private String bcdid;
    /**
     * 当前设备的sw_ver版本号
     */
    private String sw_ver;
    private String hw_ver;
    private String new_ver;
    private String name;
    private String localid;
    private String domain;

    private int iconStatus;

    /**
     * Holds one of the STATE_ constants below and defaults to STATE_NORMAL (0). It is not written
     * to a Parcel, so an unparceled copy always starts at STATE_NORMAL.
     */
    private int state;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_UPGRADING = 2;
    public static final int STATE_UPGRADE_SUCCESS = 3;
    public static final int STATE_UPGRADE_FAIL = 4;

    private int progress;

    public OTADeviceBean() {
    }

    @Override
    public boolean isDownloading() {
        return state == STATE_DOWNLOADING;
    }

    @Override
    public boolean isUpgrading() {
        return state == STATE_UPGRADING;
    }

    @Override
    public boolean isUpgradeSuccess() {
        return state == STATE_UPGRADE_SUCCESS;
    }

    @Override
    public boolean isUpgradeFailed() {
        return state == STATE_UPGRADE_FAIL;
    }

    @Override
    public void setStateDownloading() {
        state = STATE_DOWNLOADING;
    }

    @Override
    public void setStateUpgrading() {
        state = STATE_UPGRADING;
    }

    @Override
    public void setStateUpgradeSuccess() {
    }

    @Override
    public void setStateUpgradeFailed() {
    }

    public String getBcdid() {
        return bcdid;
    }

    public void setBcdid(String bcdid) {
        this.bcdid = bcdid;
    }

    @Override
    public int compareTo(OTADeviceBean o) {
        // The first sort key is whether an upgrade version is offered. A negative result puts this
        // device first, so a device with new_ver "2.0" sorts before one whose new_ver is null or
        // empty.
        boolean a = TextUtils.isEmpty(new_ver);
        boolean b = TextUtils.isEmpty(o.getNew_ver());
        int result = 0;
        if (a && !b) {
            result = 1;
        } else if (!a && b) {
            result = -1;
        }
        //可升级状态相同时，按bcdid是否以75开头、01结尾排序
        if (result == 0) {
            // For example, with equal upgrade status, bcdid "7512301" matches and other bcdid
            // "7412301" does not, so a is true, b is false and result is 1, placing this device
            // after the other.
            a = bcdid.startsWith("75") && bcdid.endsWith("01");
            b = o.getBcdid().startsWith("75") && o.getBcdid().endsWith("01");
            if (a && !b) {
                result = 1;
            } else if (!a && b) {
                result = -1;
            }
        }
        // Zero means neither key separates the two devices, so a stable sort keeps their incoming
        // order.
        return result;
    }

    @Override
    public String getSw_ver() {
        return sw_ver;
    }

    @Override
    public void setSw_ver(String sw_ver) {
        this.sw_ver = sw_ver;
    }

    public String getHw_ver() {
        return hw_ver;
    }

    public void setHw_ver(String hw_ver) {
        this.hw_ver = hw_ver;
    }

    public String getNew_ver() {
        return new_ver;
    }

    @Override
    public void setNew_ver(String new_ver) {
        this.new_ver = new_ver;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalid() {
        return localid;
    }

    public void setLocalid(String localid) {
        this.localid = localid;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public int getIconStatus() {
        return iconStatus;
    }

    @Override
    public void setIconStatus(int iconStatus) {
        this.iconStatus = iconStatus;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public boolean isProgressEnable() {
        // Always false, whatever progress holds. Callers that check it get no progress display
        // from this type.
        return false;
    }

    // 重写该方法，按bcdid和domain比较
    @Override
    public boolean equals(Object obj) {
        // Both bcdid and domain must be non-empty and equal. A bean with an empty bcdid or domain
        // is therefore never equal to anything, including itself.
        if (obj instanceof OTADeviceBean) {
            OTADeviceBean otaDeviceBean = (OTADeviceBean) obj;
            if (!TextUtils.isEmpty(bcdid) && bcdid.equals(otaDeviceBean.getBcdid())) {
                if (!TextUtils.isEmpty(domain) && domain.equals(otaDeviceBean.getDomain())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields equals compares, so equal beans hash alike. Null fields
        // count as 0.
        int result = bcdid != null ? bcdid.hashCode() : 0;
        result = 31 * result + (domain != null ? domain.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "OTADeviceBean{" +
                "bcdid='" + bcdid + '\'' +
                ", sw_ver='" + sw_ver + '\'' +
                ", hw_ver='" + hw_ver + '\'' +
                ", new_ver='" + new_ver + '\'' +
                ", name='" + name + '\'' +
                ", localid='" + localid + '\'' +
                ", domain='" + domain + '\'' +
                ", iconStatus=" + iconStatus +
                ", progress=" + progress +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly. Adding
        // or reordering a field means changing both places. state is not written.
        dest.writeString(this.bcdid);
        dest.writeString(this.sw_ver);
        dest.writeString(this.hw_ver);
        dest.writeString(this.new_ver);
        dest.writeString(this.name);
        dest.writeString(this.localid);
        dest.writeString(this.domain);
        dest.writeInt(this.iconStatus);
        dest.writeInt(this.progress);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. state is left at its default,
     * STATE_NORMAL.
     */
    protected OTADeviceBean(Parcel in) {
        this.bcdid = in.readString();
        this.sw_ver = in.readString();
        this.hw_ver = in.readString();
        this.new_ver = in.readString();
        this.name = in.readString();
        this.localid = in.readString();
        this.domain = in.readString();
        this.iconStatus = in.readInt();
        this.progress = in.readInt();
    }

    /**
     * Android uses this to rebuild beans from a Parcel, and to size arrays for lists of them.
     */
    public static final Creator<OTADeviceBean> CREATOR = new Creator<OTADeviceBean>() {
        @Override
        public OTADeviceBean createFromParcel(Parcel source) {
            return new OTADeviceBean(source);
        }

        @Override
        public OTADeviceBean[] newArray(int size) {
            return new OTADeviceBean[size];
        }
    };
}
