/*
 * Represents one cloud recording segment on a channel: record and stream ids, with start and end
 * times held as longs. As a video-history entry, its label is the time part of the formatted
 * start. It sorts with later formatted start times first, and it parcels its five fields in a
 * fixed order.
 */
package com.zenrevo.welcome.cctv.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenrevo.welcome.util.CommonUtils;

@SuppressLint({"ParcelCreator"})
public class CCTVSDKCloudRecordBean implements Comparable<CCTVSDKCloudRecordBean>, IVideoHistory {
    private int RecordId;
    private int StreamId;
    private long StartTime;
    private long EndTime;
    private int chnId;

    public int getChnId() {
        return this.chnId;
    }

    // Returns only the time part of the formatted start time
    public String getDisplayname() {
        // Uses formatSecondsAsDateTime, a different formatter from the one compareTo uses.
        String s = CommonUtils.formatSecondsAsDateTime(this.StartTime);
        if (!TextUtils.isEmpty(s)) {
            String[] sp = s.split(" ");

            // Accepts only output containing exactly one space: "<date> <time>" yields "<time>".
            // An empty result, or a string with no space or with extra spaces, yields null, so
            // callers must handle null.
            if (sp != null && sp.length == 2) {
                return sp[1];
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public long getEndTime() {
        return this.EndTime;
    }

    public int getRecordId() {
        return this.RecordId;
    }

    public long getStartTime() {
        return this.StartTime;
    }

    public int getStreamId() {
        return this.StreamId;
    }

    public void setChnId(int chnId) {
        this.chnId = chnId;
    }

    public void setEndTime(long endTime) {
        this.EndTime = endTime;
    }

    public void setRecordId(int recordId) {
        this.RecordId = recordId;
    }

    public void setStartTime(long startTime) {
        this.StartTime = startTime;
    }

    public void setStreamId(int streamId) {
        this.StreamId = streamId;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Write order is chnId, RecordId, StreamId, StartTime, EndTime, and the Parcel constructor
        // reads them in the same sequence.
        dest.writeInt(this.chnId);
        dest.writeInt(this.RecordId);
        dest.writeInt(this.StreamId);
        dest.writeLong(this.StartTime);
        dest.writeLong(this.EndTime);
    }

    public CCTVSDKCloudRecordBean() {
    }

    protected CCTVSDKCloudRecordBean(Parcel in) {
        this.chnId = in.readInt();
        this.RecordId = in.readInt();
        this.StreamId = in.readInt();
        this.StartTime = in.readLong();
        this.EndTime = in.readLong();
    }

    public static final Parcelable.Creator<CCTVSDKCloudRecordBean> CREATOR = new Parcelable.Creator<CCTVSDKCloudRecordBean>() {
        public CCTVSDKCloudRecordBean createFromParcel(Parcel source) {
            return new CCTVSDKCloudRecordBean(source);
        }

        public CCTVSDKCloudRecordBean[] newArray(int size) {
            return new CCTVSDKCloudRecordBean[size];
        }
    };

    @Override
    public int compareTo(CCTVSDKCloudRecordBean o) {
        // If the other record's formatted start time is empty, the result is -1, which places this
        // record first.
        if (TextUtils.isEmpty(String.valueOf(this.StartTime)) || TextUtils.isEmpty(CommonUtils.formatTimestampSecondsDateTime(o.getStartTime()))) {
            return TextUtils.isEmpty(String.valueOf(this.StartTime)) ? 1 : -1;
        } else {
            String s_time = CommonUtils.formatTimestampSecondsDateTime(o.getStartTime());
            // Both start times go through formatTimestampSecondsDateTime, and the resulting
            // strings are compared with the sign flipped, so the later formatted string sorts
            // first. The order comes from the strings' characters, not from the raw long values.
            return -CommonUtils.formatTimestampSecondsDateTime(this.StartTime).compareTo(s_time);
        }
    }
}
