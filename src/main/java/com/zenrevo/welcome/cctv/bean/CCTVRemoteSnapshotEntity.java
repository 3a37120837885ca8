/*
 * Holds one remote snapshot of a CCTV channel: an optional Long id, the image uri, the device
 * serial, the channel and a timestamp. It supplies uri and timestamp to the photo-grid contract.
 * It is written to a Parcel field by field, and the Parcel constructor reads the fields back in
 * the same order.
 */
package com.zenrevo.welcome.cctv.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrevo.welcome.config.IGridPhoto;

public class CCTVRemoteSnapshotEntity implements IGridPhoto {
    /**
     * Boxed, so it may be null; writeToParcel uses writeValue, which tags the value's type so that
     * a null id survives the round trip.
     */
    private Long id;
    private String uri;
    private String serialno;
    private String channel;
    private long timestamp;

    public String getChannel() {
        return channel;
    }

    public Long getId() {
        return id;
    }

    public String getSerialno() {
        return serialno;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getUri() {
        return uri;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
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
        // Order is id, uri, serialno, channel, timestamp, and the Parcel constructor must keep
        // this order.
        dest.writeValue(this.id);
        dest.writeString(this.uri);
        dest.writeString(this.serialno);
        dest.writeString(this.channel);
        dest.writeLong(this.timestamp);
    }

    public CCTVRemoteSnapshotEntity() {
    }

    protected CCTVRemoteSnapshotEntity(Parcel in) {
        // readValue reads the type tag written by writeValue and returns either null or a Long, so
        // the cast holds in both cases.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.uri = in.readString();
        this.serialno = in.readString();
        this.channel = in.readString();
        this.timestamp = in.readLong();
    }

    /**
     * Takes all values in field order and performs no checks on any argument.
     */
    public CCTVRemoteSnapshotEntity(Long id, String uri, String serialno, String channel, long timestamp) {
        this.id = id;
        this.uri = uri;
        this.serialno = serialno;
        this.channel = channel;
        this.timestamp = timestamp;
    }

    public static final Parcelable.Creator<CCTVRemoteSnapshotEntity> CREATOR = new Parcelable.Creator<CCTVRemoteSnapshotEntity>() {
        @Override
        public CCTVRemoteSnapshotEntity createFromParcel(Parcel source) {
            return new CCTVRemoteSnapshotEntity(source);
        }

        @Override
        public CCTVRemoteSnapshotEntity[] newArray(int size) {
            return new CCTVRemoteSnapshotEntity[size];
        }
    };
}
