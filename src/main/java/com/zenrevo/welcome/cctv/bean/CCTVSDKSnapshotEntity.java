/*
 * Describes one captured snapshot: its row id, image URI, device id, channel number and capture
 * time. The URI and timestamp are exposed through the IGridPhoto getters. Objects are built empty
 * and filled by setters, built by the all-fields constructor, or rebuilt from a Parcel.
 */
package com.zenrevo.welcome.cctv.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrevo.welcome.config.IGridPhoto;

/***
 * CCTV抓拍的实体
 */
public class CCTVSDKSnapshotEntity implements IGridPhoto {
    /**
     * Boxed Long, so the id can be null, for example before the record is stored. The parcel code
     * keeps that null.
     */
    private Long id;
    private String uri;
    private String dev_id;
    private int channel;
    private long timestamp;

    public CCTVSDKSnapshotEntity() {
    }

    public int getChannel() {
        return channel;
    }

    public String getDev_id() {
        return dev_id;
    }

    public Long getId() {
        return id;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getUri() {
        return uri;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records the value's type along with it, so a null id survives the round trip,
        // which a plain writeLong could not carry.
        dest.writeValue(this.id);
        dest.writeString(this.uri);
        dest.writeString(this.dev_id);
        dest.writeInt(this.channel);
        dest.writeLong(this.timestamp);
    }

    /**
     * Field order must mirror writeToParcel exactly (id, uri, dev_id, channel, timestamp); a
     * mismatch would shift every following field.
     */
    protected CCTVSDKSnapshotEntity(Parcel in) {
        // readValue returns an Object that is cast back to Long; a null written earlier comes back
        // as null.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.uri = in.readString();
        this.dev_id = in.readString();
        this.channel = in.readInt();
        this.timestamp = in.readLong();
    }

    public static final Parcelable.Creator<CCTVSDKSnapshotEntity> CREATOR = new Parcelable.Creator<CCTVSDKSnapshotEntity>() {
        @Override
        public CCTVSDKSnapshotEntity createFromParcel(Parcel source) {
            return new CCTVSDKSnapshotEntity(source);
        }

        @Override
        public CCTVSDKSnapshotEntity[] newArray(int size) {
            return new CCTVSDKSnapshotEntity[size];
        }
    };

    public CCTVSDKSnapshotEntity(Long id, String uri, String dev_id, int channel, long timestamp) {
        this.id = id;
        this.uri = uri;
        this.dev_id = dev_id;
        this.channel = channel;
        this.timestamp = timestamp;
    }

}
