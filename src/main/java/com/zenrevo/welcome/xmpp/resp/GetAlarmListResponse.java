/*
 * Holds one reply listing alarms: the channel, serial number, start, uuid and an is_more flag,
 * plus a list of AlarmsBean entries. Each entry keeps its fields as raw strings and converts them
 * on every read, so a setter call changes what the IAlarm getters return from then on. The IAlarm
 * view turns empty numeric strings into 0, builds a display name when none is set, and maps the
 * device type from digits or text. compareTo orders entries by their time string, latest first,
 * with entries lacking a time at the end.
 */
package com.zenrevo.welcome.xmpp.resp;

import android.text.TextUtils;

import com.zenrevo.welcome.cctv.bean.IAlarm;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.util.CommonUtils;

import java.util.List;

public class GetAlarmListResponse {


    private String channelid;
    private boolean is_more;
    public String serialno;
    private String start;
    private String uuid;
    private List<AlarmsBean> alarms;

    public List<AlarmsBean> getAlarms() {
        return alarms;
    }

    public String getChannelid() {
        return channelid;
    }

    public String getSerialno() {
        return serialno;
    }

    public String getStart() {
        return start;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isIs_more() {
        return is_more;
    }

    public void setAlarms(List<AlarmsBean> alarms) {
        this.alarms = alarms;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    public void setIs_more(boolean is_more) {
        this.is_more = is_more;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public static class AlarmsBean  implements IAlarm {
        /**
         * channelId : 1
         * devId : 1
         * devType : 摄像头
         * displayName : 随便写的
         * end : 12345678,
         * mainType : 11
         * recordingId : 11
         * serialNo : 1-2-3
         * srcId :2
         * srcType : ipc/空气盒子==
         * subType : 0
         * time : 1234566
         */

        private String channelId;
        private String devId;
        private String devType;
        private String displayName;
        private String end;
        private String mainType;
        private String recordingId;
        private String serialNo;
        private String srcId;
        private String srcType;
        private String subType;
        /**
         * time is the start time: getIStartTime returns it and compareTo sorts on it, while end
         * only feeds getEnd and getIEndTime.
         */
        private String time;

        public String getChannelId() {
            return channelId;
        }

        public String getDevId() {
            return devId;
        }

        public String getDevType() {
            return devType;
        }

        /**
         * Only the exact text "ipc" gives 5; any other text, such as "IPC" or "nvr", gives 0.
         * getIDeviceType reaches this branch only for non-empty text that is not all digits.
         */
        public int getDeviceType()
        {
            if (devType.equals("ipc"))
            {
                return 5;
            }
            return 0;
        }

        @Override
        public String getDisplayName() {
            // With an empty or null displayName, a name is built on each call from devType, devId
            // and channelId, with channelId prefixed by an underscore, so channel "1" is passed as
            // "_1". A set name is returned unchanged.
            if (TextUtils.isEmpty(displayName)){
                return CCTVDeviceManager.getInstance().buildDeviceName(devType, devId, "_" + channelId);
            }
            return displayName;
        }

        public String getEnd() {
            return end;
        }

        @Override
        public int getIDeviceType() {
            // Null or empty gives 0, decimal digits give their value, and a text type such as
            // "ipc" is mapped by getDeviceType.
            return TextUtils.isEmpty(devType) ? 0 : CommonUtils.isDigits(devType) ? Integer.parseInt(devType) : getDeviceType();
        }

        @Override
        public String getIEndTime() {
            // The end time comes back as the raw string, with no parsing, so any format the sender
            // used passes straight through.
            return end;
        }

        @Override
        public int getIMainType() {
            // Empty or null gives 0; other text goes straight to Integer.parseInt, so "11" gives
            // 11 but a value like "ipc" throws NumberFormatException. getISrcId, getISrcType and
            // getISubType follow the same rule.
            return TextUtils.isEmpty(mainType) ? 0:Integer.parseInt(mainType);
        }

        @Override
        public int getISrcId() {
            return TextUtils.isEmpty(srcId) ? 0:Integer.parseInt(srcId);
        }

        @Override
        public int getISrcType() {
            return TextUtils.isEmpty(srcType) ? 0:Integer.parseInt(srcType);
        }

        @Override
        public String getIStartTime() {
            return time;
        }

        @Override
        public int getISubType() {
            return TextUtils.isEmpty(subType) ? 0:Integer.parseInt(subType);
        }

        public String getMainType() {
            return mainType;
        }

        public String getRecordingId() {
            return recordingId;
        }

        public String getSerialNo() {
            return serialNo;
        }

        /**
         * Unlike getISrcId, a failed parse is caught here, so null, empty or non-numeric text such
         * as "2a" all give 0 and nothing is thrown.
         */
        public int getSrcId() {
            int srcIdNum = 0;
            try{
                 srcIdNum = Integer.parseInt(srcId);
            }catch (NumberFormatException e){

            }

            return srcIdNum;
        }

        public String getSrcType() {
            return srcType;
        }

        public String getSubType() {
            return subType;
        }

        public String getTime() {
            return time;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setDevId(String devId) {
            this.devId = devId;
        }

        public void setDevType(String devType) {
            this.devType = devType;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        public void setMainType(String mainType) {
            this.mainType = mainType;
        }

        public void setRecordingId(String recordingId) {
            this.recordingId = recordingId;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public void setSrcId(String srcId) {
            this.srcId = srcId;
        }

        public void setSrcType(String srcType) {
            this.srcType = srcType;
        }

        public void setSubType(String subType) {
            this.subType = subType;
        }

        public void setTime(String time) {
            this.time = time;
        }

        @Override
        public int compareTo(IAlarm another) {
            if (!TextUtils.isEmpty(time) && !TextUtils.isEmpty(another.getIStartTime())){
                // The result is negated, so larger times sort first: with time "1234567" against
                // "1234566", compareTo gives a positive number and the negation makes it negative.
                // The times are compared as strings, so only values of equal length order the same
                // way as numbers; "99" sorts before "100".
                return -time.compareTo(another.getIStartTime());
            }

            // An alarm with an empty time sorts after one that has a time. If only the other time
            // is empty, this one sorts first; two empty times rank as equal.
            if (TextUtils.isEmpty(time)){
                return TextUtils.isEmpty(another.getIStartTime()) ? 0 : 1;
            }
            return -1;
        }
    }
}
