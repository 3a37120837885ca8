/*
 * Holds a list of recordings for one device channel, along with its serial number, source and
 * uuid. Each RecordsBean keeps its start and end as numeric strings defaulting to "0", derives its
 * display name from the start value through CommonUtils, and sorts by start. It can also be
 * written to and rebuilt from a Parcel in one fixed field order.
 */
package com.zenrevo.welcome.xmpp.resp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenrevo.welcome.cctv.bean.IVideoHistory;
import com.zenrevo.welcome.util.CommonUtils;

import java.util.List;

public class GetRecordListResponse {


    private String channelid;
    private String serialno;
    private String source;
    private String uuid;
    private List<RecordsBean> records;

    public String getChannelid() {
        return channelid;
    }

    public List<RecordsBean> getRecords() {
        return records;
    }

    public String getSerialno() {
        return serialno;
    }

    public String getSource() {
        return source;
    }

    public String getUuid() {
        return uuid;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public static class RecordsBean implements Comparable<RecordsBean>, IVideoHistory {

        private String channelid;
        /**
         * The "0" defaults mean getDisplayname and compareTo never see null when start was never
         * set, though setStart can still store null.
         */
        private String start = "0";
        private String end = "0";
        private String source;
        private String streamtype;
        private String recordingId;
        private String type;
        private String desc;
        private String imageUrl;

        public String getChannelid() {
            return channelid;
        }

        public String getDesc() {
            return desc;
        }

        @Override
        public String getDisplayname() {
            // start must parse as a long, or Long.parseLong throws NumberFormatException.
            String dateStr = CommonUtils.formatTimestampSecondsDateTime(Long.parseLong(start));
            if (!TextUtils.isEmpty(dateStr)) {
                // Returns the part after the first space of the formatted text, and an empty
                // string when formatting yields nothing.
                return dateStr.split(" ")[1];
            }
            return "";
        }

        public String getEnd() {
            return end;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getRecordingId() {
            return recordingId;
        }

        public String getSource() {
            return source;
        }

        public String getStart() {
            return start;
        }

        public String getStreamtype() {
            return streamtype;
        }

        public String getType() {
            return type;
        }

        public void setChannelid(String channelid) {
            this.channelid = channelid;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setRecordingId(String recordingId) {
            this.recordingId = recordingId;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public void setStreamtype(String streamtype) {
            this.streamtype = streamtype;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Used by Android to rebuild RecordsBean instances from a Parcel through the protected
         * constructor.
         */
        public static final Parcelable.Creator<RecordsBean> CREATOR = new Parcelable.Creator<RecordsBean>() {
            @Override
            public RecordsBean createFromParcel(Parcel source) {
                return new RecordsBean(source);
            }

            @Override
            public RecordsBean[] newArray(int size) {
                return new RecordsBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order must match the read order in the Parcel constructor field for
            // field.
            dest.writeString(this.channelid);
            dest.writeString(this.start);
            dest.writeString(this.end);
            dest.writeString(this.source);
            dest.writeString(this.streamtype);
            dest.writeString(this.recordingId);
            dest.writeString(this.type);
            dest.writeString(this.desc);
        }

        /**
         * No-argument constructor for building an instance field by field through the setters.
         */
        public RecordsBean() {
        }

        @Override
        public int compareTo(RecordsBean another) {
            // Plain ascending string comparison: "100" sorts before "200", and digit strings of
            // equal length sort like their numbers.
            return start.compareTo(another.getStart());
        }

        /**
         * Reads the fields back in exactly the order writeToParcel wrote them.
         */
        protected RecordsBean(Parcel in) {
            this.channelid = in.readString();
            this.start = in.readString();
            this.end = in.readString();
            this.source = in.readString();
            this.streamtype = in.readString();
            this.recordingId = in.readString();
            this.type = in.readString();
            this.desc = in.readString();
        }

    }
}
