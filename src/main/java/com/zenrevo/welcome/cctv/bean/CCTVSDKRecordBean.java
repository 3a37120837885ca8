/*
 * Holds one stored video record with an alarm flag and start and end time strings, and passes it
 * through an Android Parcel. The start time also drives the display name and the sort order:
 * descending by start string, with empty starts last.
 */
package com.zenrevo.welcome.cctv.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/***
 * 存储时录像对象
 */
public class CCTVSDKRecordBean implements Comparable<CCTVSDKRecordBean>, IVideoHistory {
    private boolean is_alarm;
    /**
     * 开始时间
     */
    private String s_time;
    /**
     * 结束时间
     */
    private String e_time;

    @Override
    public String getDisplayname() {
    	if (!TextUtils.isEmpty(s_time)) {
			// Splits on single spaces and needs exactly two parts, so "day 12:30:00" gives
			// "12:30:00". Null comes back when the start is empty or has any other number of
			// parts, such as one with two spaces.
			String []timeArray = s_time.split(" ");
			if (timeArray != null && timeArray.length==2) {
				return timeArray[1];
			}
		}
		return null;
    }
    
    public CCTVSDKRecordBean() {
        super();
    }

    public String getE_time() {
        return e_time;
    }

    public String getS_time() {
        return s_time;
    }

    public boolean isIs_alarm() {
        return is_alarm;
    }

    public void setE_time(String e_time) {
        this.e_time = e_time;
    }

    public void setIs_alarm(boolean is_alarm) {
        this.is_alarm = is_alarm;
    }

    public void setS_time(String s_time) {
        this.s_time = s_time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as byte 1 or 0. The write order must match the reads in the Parcel
        // constructor, or the fields would be read in the wrong slots.
        dest.writeByte(this.is_alarm ? (byte) 1 : (byte) 0);
        dest.writeString(this.s_time);
        dest.writeString(this.e_time);
    }

    protected CCTVSDKRecordBean(Parcel in) {
        this.is_alarm = in.readByte() != 0;
        this.s_time = in.readString();
        this.e_time = in.readString();
    }

    /**
     * Android uses this to rebuild records and arrays of records from a Parcel.
     */
    public static final Parcelable.Creator<CCTVSDKRecordBean> CREATOR = new Parcelable.Creator<CCTVSDKRecordBean>() {
        @Override
        public CCTVSDKRecordBean createFromParcel(Parcel source) {
            return new CCTVSDKRecordBean(source);
        }

        @Override
        public CCTVSDKRecordBean[] newArray(int size) {
            return new CCTVSDKRecordBean[size];
        }
    };

    @Override
    public int compareTo(CCTVSDKRecordBean another) {
        // Records with an empty start time sort after those that have one. When both are empty,
        // they rank as equal.
        if (TextUtils.isEmpty(this.s_time) || (TextUtils.isEmpty(another.getS_time()))) {
            if (TextUtils.isEmpty(this.s_time)) {
                return TextUtils.isEmpty(another.getS_time()) ? 0 : 1;
            } else {
                return -1;
            }
        } else {
            // Negating the plain string comparison sorts in descending lexical order, so "10:00"
            // comes before "09:00".
            return -this.s_time.compareTo(another.getS_time());
        }
    }
}
