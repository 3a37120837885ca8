/*
 * Describes one channel of a CCTV device for the IChannel contract: an optional Long id, a channel
 * number, a state code, a name and an address. The display name falls back to a generated label
 * when the name is empty. The object is written to and read from a Parcel, with a presence byte in
 * front of the nullable id.
 */
package com.zenrevo.welcome.cctv.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class CCTVSDKChannelInfoBean implements IChannel, Parcelable {
    private String address;
    public static final int STATE_AUTH = 4099;
    public static final int STATE_IDLE = 0;
    public static final int STATE_OFFLINE = 4097;
    public static final int STATE_ONLINE = 4098;
    public static final int STATE_UNKONW = 4100;
    private int chn;
    private Long id;
    private String name;
    private int state;

    /**
     * Arguments are id, chn, state, name, address, in that order; none of them are checked.
     */
    public CCTVSDKChannelInfoBean(Long id, int chn, int state, String name, String address) {
        this.id = id;
        this.chn = chn;
        this.state = state;
        this.name = name;
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    public int getChn() {
        return this.chn;
    }

    public String getChnID() {
        // Returns the decimal text of chn, so chn 3 gives "3".
        return this.chn + "";
    }

    public String getDisplayName() {
        // A null or empty name gives "channel " plus the number, so chn 3 gives "channel 3".
        return !TextUtils.isEmpty(this.name) ? this.name : "channel " + this.chn;
    }

    public Long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Reads the same field as getState.
     */
    public int getStatus() {
        return this.state;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setChn(int chn) {
        this.chn = chn;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String toString() {
        return "CCTVSDKChannelInfoBean{chn=" + this.chn + ", state=" + this.state + ", address = " + this.address + ", name='" + this.name + '\'' + '}';
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel has no null long, so a presence byte comes first. A null id writes only 0; an
        // id of 7 writes 1 and then the long 7.
        if (this.id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.id.longValue());
        }
        // After the id come chn, state, name and address, which the Parcel constructor reads in
        // this order.
        dest.writeInt(this.chn);
        dest.writeInt(this.state);
        dest.writeString(this.name);
        dest.writeString(this.address);
    }

    public CCTVSDKChannelInfoBean() {
    }

    protected CCTVSDKChannelInfoBean(Parcel in) {
        // Reads the presence byte before anything else, matching writeToParcel. Any byte other
        // than 0 means a long follows.
        if (in.readByte() == (byte) 0) {
            this.id = null;
        } else {
            this.id = Long.valueOf(in.readLong());
        }
        this.chn = in.readInt();
        this.state = in.readInt();
        this.name = in.readString();
        this.address = in.readString();
    }

    public static final Parcelable.Creator<CCTVSDKChannelInfoBean> CREATOR = new Parcelable.Creator<CCTVSDKChannelInfoBean>() {
        @Override
        public CCTVSDKChannelInfoBean createFromParcel(Parcel source) {
            return new CCTVSDKChannelInfoBean(source);
        }

        @Override
        public CCTVSDKChannelInfoBean[] newArray(int size) {
            return new CCTVSDKChannelInfoBean[size];
        }
    };
}
