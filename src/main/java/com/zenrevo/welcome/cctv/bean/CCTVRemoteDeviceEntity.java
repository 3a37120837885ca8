/*
 * Represents a remote CCTV device with its login credentials, serial number, software version,
 * channels and license. It works as both an IDevice and an ICamera and can be passed as a
 * Parcelable or a Serializable. Identity rests on the serial number, which also serves as the
 * device UUID. Parcelling writes only id and the eight string fields, so channels, license and the
 * online flag come back as their defaults after a round trip. Several interface methods are fixed
 * stubs returning null or a constant, and several setters do nothing.
 */
package com.zenrevo.welcome.cctv.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrevo.welcome.cctv.api.ICamera;
import com.zenrevo.welcome.config.IDevice;

import java.io.Serializable;
import java.util.List;

public class CCTVRemoteDeviceEntity implements Parcelable, IDevice, ICamera, Serializable {
    /**
     * Fixed so that Java serialization of stored instances keeps matching this class; changing it
     * makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = -3746600838459863263L;
    /**
     * Android needs this public static CREATOR to rebuild instances from a Parcel; it delegates to
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<CCTVRemoteDeviceEntity> CREATOR = new Parcelable.Creator<CCTVRemoteDeviceEntity>() {
        @Override
        public CCTVRemoteDeviceEntity createFromParcel(Parcel parcel) {
            return new CCTVRemoteDeviceEntity(parcel);
        }

        @Override
        public CCTVRemoteDeviceEntity[] newArray(int i) {
            return new CCTVRemoteDeviceEntity[i];
        }
    };
    private String Devices_uuid;
    private String ca;
    private List<ChannelsBean> channels;
    private Long id;
    /**
     * Set only through setOnline and not parcelled.
     */
    private boolean isOnline;
    private LicenseBean license;
    private String name;
    private String pass;
    private String serialno;
    private String softver;
    private String jid;
    private String user;

    public CCTVRemoteDeviceEntity() {
    }

    public CCTVRemoteDeviceEntity(Long l, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8) {
        this.id = l;
        this.Devices_uuid = str;
        this.jid = str2;
        this.serialno = str3;
        this.softver = str4;
        this.name = str5;
        this.user = str6;
        this.pass = str7;
        this.ca = str8;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A leading byte of 0 means id
     * was null; any other value means a long follows. A change on either side must be mirrored on
     * the other.
     */
    protected CCTVRemoteDeviceEntity(Parcel parcel) {
        if (parcel.readByte() == (byte) 0) {
            this.id = null;
        } else {
            this.id = Long.valueOf(parcel.readLong());
        }
        this.Devices_uuid = parcel.readString();
        this.jid = parcel.readString();
        this.serialno = parcel.readString();
        this.softver = parcel.readString();
        this.name = parcel.readString();
        this.user = parcel.readString();
        this.pass = parcel.readString();
        this.ca = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when the other object is this type with the same serial number, consistent
        // with hashCode; there is no identity shortcut.
        if ((obj instanceof CCTVRemoteDeviceEntity) && this.serialno.equals(((CCTVRemoteDeviceEntity) obj).getSerialno())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.serialno == null ? 0 : this.serialno.hashCode();
    }

    @Override
    public String getAddress() {
        return null;
    }

    public String getCa() {
        return this.ca;
    }

    public List<ChannelsBean> getChannels() {
        return this.channels;
    }

    @Override
    public String getDevUuid() {
        // The serial number doubles as the device UUID. setDevUuid does nothing, so the UUID can
        // change only through setSerialno.
        return this.serialno;
    }

    public String getDevices_uuid() {
        return this.Devices_uuid;
    }

    @Override
    public String getGetwayName() {
        return null;
    }

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public int getImageResId() {
        return 0;
    }

    @Override
    public Boolean getIsRelayincall() {
        return null;
    }

    @Override
    public int getItemType() {
        // Fixed item type 3, while getType reports 0 and both setType overloads ignore their
        // argument.
        return 3;
    }

    public String getJid() {
        return this.jid;
    }

    public LicenseBean getLicense() {
        return this.license;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public String getPass() {
        return this.pass;
    }

    public String getSerialno() {
        return this.serialno;
    }

    public String getSoftver() {
        return this.softver;
    }

    @Override
    public int getType() {
        return 0;
    }

    public String getUser() {
        return this.user;
    }

    /**
     * Same field as getUser; setUserName and setUser both write user, just as getUserPassword,
     * getPass, setUserPassword and setPass share pass.
     */
    @Override
    public String getUserName() {
        return this.user;
    }

    @Override
    public String getUserPassword() {
        return this.pass;
    }

    @Override
    public Boolean isAuthorized() {
        return null;
    }

    @Override
    public boolean isOnline() {
        return this.isOnline;
    }

    /**
     * The address is not stored: setAddress discards its value and getAddress returns null.
     * setGetwayName and getGetwayName behave the same way.
     */
    @Override
    public void setAddress(String str) {
    }

    public void setCa(String str) {
        this.ca = str;
    }

    public void setChannels(List<ChannelsBean> list) {
        this.channels = list;
    }

    @Override
    public void setDevUuid(String str) {
    }

    public void setDevices_uuid(String str) {
        this.Devices_uuid = str;
    }

    @Override
    public void setGetwayName(String str) {
    }

    @Override
    public void setId(Long l) {
        this.id = l;
    }

    public void setJid(String str) {
        this.jid = str;
    }

    public void setLicense(LicenseBean licenseBean) {
        this.license = licenseBean;
    }

    @Override
    public void setName(String str) {
        this.name = str;
    }

    @Override
    public void setOnline(boolean z) {
        this.isOnline = z;
    }

    public void setPass(String str) {
        this.pass = str;
    }

    public void setSerialno(String str) {
        this.serialno = str;
    }

    public void setSoftver(String str) {
        this.softver = str;
    }

    @Override
    public void setType(int i) {
    }

    @Override
    public void setType(String str) {
    }

    public void setUser(String str) {
        this.user = str;
    }

    @Override
    public void setUserName(String str) {
        this.user = str;
    }

    @Override
    public void setUserPassword(String str) {
        this.pass = str;
    }

    @Override
    public Boolean Secondunlock() {
        return null;
    }

    @Override
    public String toString() {
        // Includes channels but not license or the online flag.
        return "CCTVRemoteDeviceEntity{id=" + this.id + ", Devices_uuid='" + this.Devices_uuid + '\'' + ", jid='" + this.jid + '\'' + ", serialno='" + this.serialno + '\'' + ", softver='" + this.softver + '\'' + ", name='" + this.name + '\'' + ", user='" + this.user + '\'' + ", pass='" + this.pass + '\'' + ", ca='" + this.ca + '\'' + ", channels=" + this.channels + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A presence flag lets a null id survive the parcel: 0 for null, or 1 followed by the long
        // value.
        if (this.id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(this.id.longValue());
        }
        // The order of these strings is the contract that the Parcel constructor reads back.
        parcel.writeString(this.Devices_uuid);
        parcel.writeString(this.jid);
        parcel.writeString(this.serialno);
        parcel.writeString(this.softver);
        parcel.writeString(this.name);
        parcel.writeString(this.user);
        parcel.writeString(this.pass);
        parcel.writeString(this.ca);
    }
}
