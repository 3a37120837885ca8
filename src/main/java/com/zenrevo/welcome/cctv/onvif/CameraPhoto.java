/*
 * Holds one stored photo reference: a database id, a URI and the devId of the device it belongs
 * to, exposed through IGridPhoto. It is Parcelable, and its three fields are written and read in
 * the same order.
 */
package com.zenrevo.welcome.cctv.onvif;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrevo.welcome.config.IGridPhoto;

public class CameraPhoto implements IGridPhoto {
    private Long id;
    private String uri;
    private Long devId;

    public Long getDevId() {
        return devId;
    }

    public void setDevId(Long devId) {
        this.devId = devId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public long getTimestamp() {
        // No time is stored, so every photo reports 0.
        return 0;
    }

    @Override
    public String toString() {
        return "CameraPhoto{" +
                "id=" + id +
                ", uri='" + uri + '\'' +
                ", devId=" + devId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps null ids and devIds distinct from zero; the parcel constructor below
        // must read in this same order.
        dest.writeValue(id);
        dest.writeString(uri);
        dest.writeValue(devId);
    }

    protected CameraPhoto(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        uri = in.readString();
        devId = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<CameraPhoto> CREATOR = new Parcelable.Creator<CameraPhoto>() {
        @Override
        public CameraPhoto createFromParcel(Parcel in) {
            return new CameraPhoto(in);
        }

        @Override
        public CameraPhoto[] newArray(int size) {
            return new CameraPhoto[size];
        }
    };

    /**
     * Full constructor used when loading a row; the no-argument form leaves every field null.
     */
    public CameraPhoto(Long id, String uri, Long devId) {
        this.id = id;
        this.uri = uri;
        this.devId = devId;
    }

    public CameraPhoto() {
    }
}
