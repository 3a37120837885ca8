/*
 * Holds one remote playback record for a CCTV channel and moves it through Android Parcels. The
 * outer object keeps the device serial, channel, start and end times, stream type, recording id,
 * token and application name, plus an optional stream description and an optional recordings
 * block. The recordings block nests its own stream description and a list of recording files, and
 * those files sort so that the largest frame area comes first. Each type writes its fields to a
 * Parcel in a fixed order, and its protected Parcel constructor reads them back in that same
 * order, so the two must always be changed together.
 */
package com.zenrevo.welcome.cctv.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrevo.welcome.util.CommonUtils;

import java.util.List;

/**
 * Acts as a video-history entry: getDisplayname turns start into the label, and the Parcelable
 * methods below write the whole record, nested objects included, to a Parcel and rebuild it.
 */
public class CCTVRemotePlayRecordBean implements IVideoHistory {
    /**
     * serialno : SERIAL_NUMBER
     * channelid : 001
     * start : 1544078133
     * end : 1544078748
     * streamtype : 0
     * token : TOKEN_PLACEHOLDER
     * recordingId : 0
     * stream : {"id":0,"type":0,"name":"","host":"","port":0,"application":""}
     * recordings : {"id":0,"application":"","name":"","stream":{"id":0,"type":0,"name":"","host":"","port":0,"application":""},"recordingFiles":[{"id":0,"width":0,"height":0,"fileName":"","startTime":"","endTime":""}]}
     */

    private String serialno="";
    /**
     * String fields start as empty strings and numbers start as 0, so a new record returns "" and
     * 0 rather than null until a setter or the Parcel constructor overwrites them.
     */
    private String channelid="";
    /**
     * Passed unchanged to CommonUtils.formatTimestampSecondsDateTime by getDisplayname, so it must
     * be in the unit that formatter expects; the sample in the field list above shows a ten-digit
     * value.
     */
    private long start=0;
    private long end=0;
    private int streamtype=0;
    private int recordingId=0;
    private String token="";
    private String application="";
    /**
     * This is the outer StreamBean type, not RecordingsBean.StreamBean. It may stay null:
     * writeParcelable then stores a null marker and the Parcel constructor reads null back.
     */
    private StreamBean stream;
    /**
     * Null until set; it makes the same null round trip through the Parcel as stream.
     */
    private RecordingsBean recordings;

    @Override
    public String getDisplayname() {
        // The label depends only on start, rendered by the shared date-time formatter; end and all
        // other fields play no part in it.
        return  CommonUtils.formatTimestampSecondsDateTime(start);
    }

    public String getApplication() {
        return application;
    }

    public String getChannelid() {
        return channelid;
    }

    public long getEnd() {
        return end;
    }

    public int getRecordingId() {
        return recordingId;
    }

    public RecordingsBean getRecordings() {
        return recordings;
    }

    public String getSerialno() {
        return serialno;
    }

    public long getStart() {
        return start;
    }

    public StreamBean getStream() {
        return stream;
    }

    public int getStreamtype() {
        return streamtype;
    }

    public String getToken() {
        return token;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    /**
     * Takes an int and widens it into the long field, so only values in the int range can be set
     * here, while the Parcel constructor reads the full long.
     */
    public void setEnd(int end) {
        this.end = end;
    }

    public void setRecordingId(int recordingId) {
        this.recordingId = recordingId;
    }

    public void setRecordings(RecordingsBean recordings) {
        this.recordings = recordings;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }

    /**
     * Same int-to-long widening as setEnd.
     */
    public void setStart(int start) {
        this.start = start;
    }

    public void setStream(StreamBean stream) {
        this.stream = stream;
    }

    public void setStreamtype(int streamtype) {
        this.streamtype = streamtype;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Stream endpoint (id, type, name, host, port, application) for the outer record.
     * RecordingsBean declares its own StreamBean with the same layout, and the two are separate,
     * non-interchangeable types.
     */
    public static class StreamBean implements Parcelable {
        /**
         * id : 0
         * type : 0
         * name :
         * host :
         * port : 0
         * application :
         */

        private int id;
        /**
         * These fields have no initializers, unlike those in RecordingsBean.StreamBean, so a new
         * instance has null strings and zero numbers.
         */
        private int type;
        private String name;
        private String host;
        private int port;
        private String application;

        public String getApplication() {
            return application;
        }

        public String getHost() {
            return host;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getPort() {
            return port;
        }

        public int getType() {
            return type;
        }

        public void setApplication(String application) {
            this.application = application;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public int describeContents() {
            // Returns 0 because none of the written values are file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is id, type, name, host, port, application. The Parcel constructor reads
            // in exactly this sequence, and a swap on one side shifts every later value.
            dest.writeInt(this.id);
            dest.writeInt(this.type);
            dest.writeString(this.name);
            dest.writeString(this.host);
            dest.writeInt(this.port);
            dest.writeString(this.application);
        }

        public StreamBean() {
        }

        /**
         * Reads back what writeToParcel wrote, in the same order; CREATOR calls it to rebuild an
         * instance.
         */
        protected StreamBean(Parcel in) {
            this.id = in.readInt();
            this.type = in.readInt();
            this.name = in.readString();
            this.host = in.readString();
            this.port = in.readInt();
            this.application = in.readString();
        }

        /**
         * readParcelable uses this to rebuild instances from the class name stored beside the
         * data; newArray supplies typed arrays of the requested size.
         */
        public static final Creator<StreamBean> CREATOR = new Creator<StreamBean>() {
            @Override
            public StreamBean createFromParcel(Parcel source) {
                return new StreamBean(source);
            }

            @Override
            public StreamBean[] newArray(int size) {
                return new StreamBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel layout is eight primitive or string fields, followed by stream and recordings.
        // writeParcelable stores each object's class name before its contents, so the reader can
        // find the matching CREATOR.
        dest.writeString(this.serialno);
        dest.writeString(this.channelid);
        dest.writeLong(this.start);
        dest.writeLong(this.end);
        dest.writeInt(this.streamtype);
        dest.writeInt(this.recordingId);
        dest.writeString(this.token);
        dest.writeString(this.application);
        // When stream is null, writeParcelable writes a null marker, so a record with no stream
        // still round-trips.
        dest.writeParcelable(this.stream, flags);
        dest.writeParcelable(this.recordings, flags);
    }

    public CCTVRemotePlayRecordBean() {
    }

    /**
     * Mirrors writeToParcel field for field. start and end are read with readLong to match the
     * writeLong calls; reading them as ints would misalign every field after them.
     */
    protected CCTVRemotePlayRecordBean(Parcel in) {
        this.serialno = in.readString();
        this.channelid = in.readString();
        this.start = in.readLong();
        this.end = in.readLong();
        this.streamtype = in.readInt();
        this.recordingId = in.readInt();
        this.token = in.readString();
        this.application = in.readString();
        // The class loader passed here resolves the class name that writeParcelable stored for
        // this slot.
        this.stream = in.readParcelable(StreamBean.class.getClassLoader());
        this.recordings = in.readParcelable(RecordingsBean.class.getClassLoader());
    }

    /**
     * Entry point the framework uses to rebuild a record from a Parcel, or to allocate an array of
     * records.
     */
    public static final Parcelable.Creator<CCTVRemotePlayRecordBean> CREATOR = new Parcelable.Creator<CCTVRemotePlayRecordBean>() {
        @Override
        public CCTVRemotePlayRecordBean createFromParcel(Parcel source) {
            return new CCTVRemotePlayRecordBean(source);
        }

        @Override
        public CCTVRemotePlayRecordBean[] newArray(int size) {
            return new CCTVRemotePlayRecordBean[size];
        }
    };

    /**
     * Groups one recording: its id, application, name, a stream description and the list of files
     * that make it up.
     */
    public static class RecordingsBean implements Parcelable {
        /**
         * id : 0
         * application :
         * name :
         * stream : {"id":0,"type":0,"name":"","host":"","port":0,"application":""}
         * recordingFiles : [{"id":0,"width":0,"height":0,"fileName":"","startTime":"","endTime":""}]
         */

        private int id=0;
        private String application="";
        private String name="";
        private StreamBean stream;
        /**
         * Has no initializer, so it is null until set or read from a Parcel. writeTypedList and
         * createTypedArrayList keep null as null; otherwise they rebuild a list of new
         * RecordingFilesBean objects in the original order.
         */
        private List<RecordingFilesBean> recordingFiles;

        public String getApplication() {
            return application;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<RecordingFilesBean> getRecordingFiles() {
            return recordingFiles;
        }

        public StreamBean getStream() {
            return stream;
        }

        public void setApplication(String application) {
            this.application = application;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRecordingFiles(List<RecordingFilesBean> recordingFiles) {
            this.recordingFiles = recordingFiles;
        }

        public void setStream(StreamBean stream) {
            this.stream = stream;
        }


        /**
         * Shadows the outer StreamBean inside RecordingsBean, so every bare StreamBean reference
         * in RecordingsBean means this class, including the stream field and the class-loader
         * lookup in the Parcel constructor.
         */
        public static class StreamBean implements Parcelable{
            /**
             * id : 0
             * type : 0
             * name :
             * host :
             * port : 0
             * application :
             */

            private int id=0;
            /**
             * These fields start as 0 and "" here, so a new instance returns empty strings instead
             * of null.
             */
            private int type=0;
            private String name="";
            private String host="";
            private int port=0;
            private String application="";

            public String getApplication() {
                return application;
            }

            public String getHost() {
                return host;
            }

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public int getPort() {
                return port;
            }

            public int getType() {
                return type;
            }

            public void setApplication(String application) {
                this.application = application;
            }

            public void setHost(String host) {
                this.host = host;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPort(int port) {
                this.port = port;
            }

            public void setType(int type) {
                this.type = type;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Same write order as the outer StreamBean, which the Parcel constructor below
                // matches step for step.
                dest.writeInt(this.id);
                dest.writeInt(this.type);
                dest.writeString(this.name);
                dest.writeString(this.host);
                dest.writeInt(this.port);
                dest.writeString(this.application);
            }

            public StreamBean() {
            }

            protected StreamBean(Parcel in) {
                this.id = in.readInt();
                this.type = in.readInt();
                this.name = in.readString();
                this.host = in.readString();
                this.port = in.readInt();
                this.application = in.readString();
            }

            public static final Creator<StreamBean> CREATOR = new Creator<StreamBean>() {
                @Override
                public StreamBean createFromParcel(Parcel source) {
                    return new StreamBean(source);
                }

                @Override
                public StreamBean[] newArray(int size) {
                    return new StreamBean[size];
                }
            };
        }

        /**
         * One recorded file with its frame size and its start and end time strings. It is
         * Comparable so that a list of files can be ordered by frame area.
         */
        public static class RecordingFilesBean implements Parcelable,Comparable<RecordingFilesBean> {
            /**
             * id : 0
             * width : 0
             * height : 0
             * fileName :
             * startTime :
             * endTime :
             */

            private int id=0;
            private int width=0;
            private int height=0;
            private String fileName="";
            /**
             * startTime and endTime are kept exactly as set; nothing in this class parses them.
             */
            private String startTime="";
            private String endTime="";

            public String getEndTime() {
                return endTime;
            }

            public String getFileName() {
                return fileName;
            }

            public int getHeight() {
                return height;
            }

            public int getId() {
                return id;
            }

            public String getStartTime() {
                return startTime;
            }

            public int getWidth() {
                return width;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public void setFileName(String fileName) {
                this.fileName = fileName;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Write order is id, width, height, fileName, startTime, endTime, and the Parcel
                // constructor reads in the same order.
                dest.writeInt(this.id);
                dest.writeInt(this.width);
                dest.writeInt(this.height);
                dest.writeString(this.fileName);
                dest.writeString(this.startTime);
                dest.writeString(this.endTime);
            }

            public RecordingFilesBean() {
            }

            protected RecordingFilesBean(Parcel in) {
                this.id = in.readInt();
                this.width = in.readInt();
                this.height = in.readInt();
                this.fileName = in.readString();
                this.startTime = in.readString();
                this.endTime = in.readString();
            }

            public static final Creator<RecordingFilesBean> CREATOR = new Creator<RecordingFilesBean>() {
                @Override
                public RecordingFilesBean createFromParcel(Parcel source) {
                    return new RecordingFilesBean(source);
                }

                @Override
                public RecordingFilesBean[] newArray(int size) {
                    return new RecordingFilesBean[size];
                }
            };

            // Larger resolution sorts first
            @Override
            public int compareTo(RecordingFilesBean o) {
                // Subtracts this object's width times height from the other's. For this at
                // 1920x1080 (2073600) against o at 1280x720 (921600), the result is -1152000, so
                // this sorts first. Equal areas return 0 even when the shapes differ, e.g. 800x600
                // and 600x800.
                return o.getWidth()*o.getHeight()-this.getWidth()*this.getHeight();
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.application);
            dest.writeString(this.name);
            dest.writeParcelable(this.stream, flags);
            // writeTypedList writes the element count, then each element's fields without a class
            // name. The reader must therefore use createTypedArrayList with
            // RecordingFilesBean.CREATOR, as the constructor below does.
            dest.writeTypedList(this.recordingFiles);
        }

        public RecordingsBean() {
        }

        protected RecordingsBean(Parcel in) {
            this.id = in.readInt();
            this.application = in.readString();
            this.name = in.readString();
            // Because of the shadowing, StreamBean here is RecordingsBean.StreamBean, which is the
            // same type that writeToParcel wrote.
            this.stream = in.readParcelable(StreamBean.class.getClassLoader());
            // A null list was written as a count of -1 and comes back as null; otherwise each
            // element is rebuilt through RecordingFilesBean.CREATOR.
            this.recordingFiles = in.createTypedArrayList(RecordingFilesBean.CREATOR);
        }

        public static final Creator<RecordingsBean> CREATOR = new Creator<RecordingsBean>() {
            @Override
            public RecordingsBean createFromParcel(Parcel source) {
                return new RecordingsBean(source);
            }

            @Override
            public RecordingsBean[] newArray(int size) {
                return new RecordingsBean[size];
            }
        };
    }
}
