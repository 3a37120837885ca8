/*
 * Describes one media stream profile of a camera: its token, resolution, rate, stream URI, owner
 * keys and user count. Cameras copy a chosen profile's settings through chooseProfile. Profiles
 * order by the sum of width and height through compareTo, and the display name is the resolution
 * text. The class is Parcelable, with the write and read orders matching field for field.
 */
package com.zenrevo.welcome.cctv.onvif;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrevo.welcome.cctv.bean.IResolution;

/**
 * stream profile
 */
public class CameraProfile implements Parcelable, IResolution, Comparable<CameraProfile> {
    private Long id;
    private String name;
    private String streamName;
    private String token;
    private int width;
    private int height;
    private int rate;
    private String uri;
    private Long devId;
    /**
     * Second owner key alongside devId; the profile query in CameraList filters on devId, not on
     * this field.
     */
    private Long cameraId;
    private int userCount;

    public CameraProfile(Long id, String name, String streamName, String token,
            int width, int height, int rate, String uri, Long devId, Long cameraId, int userCount) {
        this.id = id;
        this.name = name;
        this.streamName = streamName;
        this.token = token;
        this.width = width;
        this.height = height;
        this.rate = rate;
        this.uri = uri;
        this.devId = devId;
        this.cameraId = cameraId;
        this.userCount = userCount;
    }

    public CameraProfile() {
    }

    /**
     * Orders by width plus height. For example, 1920x1080 against 1280x720 gives 3000 minus 2000,
     * which is 1000, so the larger stream sorts after the smaller one in ascending order. Profiles
     * of different shapes with the same sum, such as 1600x900 and 1500x1000, compare as equal.
     */
    @Override
    public int compareTo(CameraProfile another) {
        return width + height - (another.width + another.height);
    }

    public Long getCameraId() {
        return cameraId;
    }

    public Long getDevId() {
        return devId;
    }

    public int getHeight() {
        return height;
    }

    public Long getId() {
        return id;
    }

    public int getRate() {
        return rate;
    }

    @Override
    public String getDisplayName() {
        // Resolution label such as "1280x720", built from the current width and height.
        return width + "x" + height;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getToken() {
        return token;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getWidth() {
        return width;
    }

    public void setCameraId(Long cameraId) {
        this.cameraId = cameraId;
    }

    public void setDevId(Long devId) {
        this.devId = devId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRate(int value) {
        this.rate = value;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setUserCount(int user_count) {
        this.userCount = user_count;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "CameraProfile{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", streamName='" + streamName + '\'' +
                ", token='" + token + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", rate=" + rate +
                ", uri='" + uri + '\'' +
                ", devId=" + devId +
                ", cameraId=" + cameraId +
                ", userCount=" + userCount +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the parcel constructor; the Long fields use writeValue so null stays
        // null rather than becoming zero.
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(streamName);
        dest.writeString(token);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(rate);
        dest.writeString(uri);
        dest.writeValue(devId);
        dest.writeValue(cameraId);
        dest.writeInt(userCount);
    }

    /**
     * Reads the eleven fields in the order writeToParcel wrote them.
     */
    protected CameraProfile(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        streamName = in.readString();
        token = in.readString();
        width = in.readInt();
        height = in.readInt();
        rate = in.readInt();
        uri = in.readString();
        devId = (Long) in.readValue(Long.class.getClassLoader());
        cameraId = (Long) in.readValue(Long.class.getClassLoader());
        userCount = in.readInt();
    }

    public static final Creator<CameraProfile> CREATOR = new Creator<CameraProfile>() {
        @Override
        public CameraProfile createFromParcel(Parcel in) {
            return new CameraProfile(in);
        }

        @Override
        public CameraProfile[] newArray(int size) {
            return new CameraProfile[size];
        }
    };
}
