/*
 * Describes one recorded video by id, file path, thumbnail path and duration. It serves as an
 * IVideoHistory and can be written to and restored from an Android Parcel. The only derived value
 * is the display name, which is taken from the end of the path.
 */
package com.zenrevo.welcome.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenrevo.welcome.cctv.bean.IVideoHistory;

public class VideoHistoryBean implements IVideoHistory {

    private int    id;
    private String path;
    private String thumbnailPath;
    private long duration;

    public VideoHistoryBean(int id, String path, String thumbnailPath, long duration) {
        this.id = id;
        this.duration=duration;
        this.path = path;
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * 获取Displayname
     */
    @Override
    public String getDisplayname() {

        // A null or empty path gives null without searching.
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            int i = path.lastIndexOf("/");
            if (i != -1) {
                // The substring starts at the slash itself, so "/rec/a.mp4" gives "/a.mp4". A path
                // with no slash falls through and returns null.
                return path.substring(i);
            }
        }
        return null;
    }




    public long getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order id, path, thumbnail path, duration must match the reads in the Parcel
        // constructor; a mismatch would shift every later field.
        dest.writeInt(this.id);
        dest.writeString(this.path);
        dest.writeString(this.thumbnailPath);
        dest.writeLong(this.duration);
    }

    protected VideoHistoryBean(Parcel in) {
        this.id = in.readInt();
        this.path = in.readString();
        this.thumbnailPath = in.readString();
        this.duration=in.readLong();
    }

    /**
     * Android uses this creator to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<VideoHistoryBean> CREATOR = new Parcelable.Creator<VideoHistoryBean>() {
        @Override
        public VideoHistoryBean createFromParcel(Parcel source) {
            return new VideoHistoryBean(source);
        }

        @Override
        public VideoHistoryBean[] newArray(int size) {
            return new VideoHistoryBean[size];
        }
    };
}
