/*
 * Holds one alarm record for a CCTV device: device, source, type codes and start and end times.
 * The plain getters and the IAlarm accessors read the same fields. Equality and hashing use the
 * same eight fields. When no display name is set, one is built through CCTVDeviceManager. Alarms
 * sort with the newest start time first.
 */
package com.zenrevo.welcome.cctv.bean;

import android.text.TextUtils;

import java.util.Arrays;

import com.zenrevo.welcome.rpc.CCTVDeviceManager;

public class CCTVSDKAlarmBean implements IAlarm{

    /**
     * Main-type codes go in main_type and sub-type codes go in sub_type. Both unknown codes are 0,
     * the default int value, so a bean whose types were never set reads as unknown.
     */
    public static final int MAIN_TYPE_DISK = 4;
    public static final int MAIN_TYPE_IVS = 6;
    public static final int MAIN_TYPE_SECURITY = 1;
    public static final int MAIN_TYPE_UN_KNOW = 0;
    public static final int MAIN_TYPE_VIDEO = 5;
    public static final int SUB_TYPE_CAMERA_KEEP_OUT = 3;
    public static final int SUB_TYPE_DOWNWARD_FLOW_FULL = 0xc;
    public static final int SUB_TYPE_IO = 1;
    public static final int SUB_TYPE_MOVE = 2;
    public static final int SUB_TYPE_NETWORK_DISCONNECT = 5;
    public static final int SUB_TYPE_NEW_KEEP_OUT = 8;
    public static final int SUB_TYPE_NEW_MOVE = 7;
    public static final int SUB_TYPE_NVR = 10;
    public static final int SUB_TYPE_OUT_OF_BOUNDS = 6;
    public static final int SUB_TYPE_PIR = 9;
    public static final int SUB_TYPE_STORAGE_SPACE_FULL = 11;
    public static final int SUB_TYPE_UN_KNOW = 0;
    public static final int SUB_TYPE_VIDEO_LOST = 4;
    /**
     * Not part of equals or hashCode; only used as the suffix of the generated display name.
     */
    private int channelId;
    private int dev_type;
    private String end_time;
    private int main_type;
    private int sub_type;
    private String start_time;

    private String dev_ip;
    /**
     * Optional; when null or empty, getDisplayName builds a name instead.
     */
    private String displayName;
    private int src_type;
    private int src_id;
    private String dev_id;

    public boolean equals(Object o) {
        if (o instanceof CCTVSDKAlarmBean) {
            CCTVSDKAlarmBean alarm = (CCTVSDKAlarmBean) o;
            // Compares the same eight fields that hashCode hashes, so alarms that differ only in
            // channelId, end_time or displayName count as equal.
            if (dev_ip.equals(alarm.getDev_ip()) && src_type == alarm.getSrc_type() && src_id == alarm.getSrc_id() &&
                    dev_id.equals(alarm.getDev_id()) && dev_type == alarm.getDev_type() && main_type == alarm.getMain_type() &&
                    sub_type == alarm.getSub_type() && start_time.equals(alarm.getStart_time())) {
                return  true;
            }
        }

        // Without a field match this falls back to Object identity, so a non-bean argument is
        // unequal.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Boxes the fields into an array, so a null field hashes as 0; this list must stay in step
        // with equals.
        return Arrays.hashCode(new Object[]{dev_ip, src_type, src_id, dev_id, dev_type, main_type, sub_type, start_time});
    }

    public int getChannelId() {
        return this.channelId;
    }

    /**
     * Alias of getDev_id; several getters below also read one field under different names, so one
     * setter changes all of them.
     */
    public String getDevId() {
        return this.dev_id;
    }

    public String getDev_id() {
        return this.dev_id;
    }

    public String getDev_ip() {
        return this.dev_ip;
    }

    public int getDev_type() {
        return this.dev_type;
    }

    public int getDeviceType() {
        return this.dev_type;
    }

    @Override
    public String getDisplayName() {
        // With dev_type 3, channelId 2 and no name set, this calls buildDeviceName("3", dev_id,
        // "_2"); the result is not stored, so each call builds it again.
        return TextUtils.isEmpty(this.displayName) ? CCTVDeviceManager.getInstance().buildDeviceName(dev_type + "", dev_id,"_"+channelId) : displayName;
    }

    public String getEnd_time() {
        return this.end_time;
    }

    /**
     * compareTo reads the other alarm through these IAlarm accessors, so it works against any
     * IAlarm, not only this bean.
     */
    @Override
    public int getIDeviceType() {
        return this.dev_type;
    }

    @Override
    public String getIEndTime() {
        return this.end_time;
    }

    @Override
    public int getIMainType() {
        return this.main_type;
    }

    @Override
    public int getISrcId() {
        return this.src_id;
    }

    @Override
    public int getISrcType() {
        return this.src_type;
    }

    @Override
    public String getIStartTime() {
        return this.start_time;
    }

    @Override
    public int getISubType() {
        return this.sub_type;
    }

    public int getMainType() {
        return this.main_type;
    }

    public int getMain_type() {
        return this.main_type;
    }

    public int getSrcId() {
        return this.src_id;
    }

    public int getSrcType() {
        return this.src_type;
    }

    public int getSrc_id() {
        return this.src_id;
    }

    public int getSrc_type() {
        return this.src_type;
    }

    public String getStart_time() {
        return this.start_time;
    }

    public int getSubType() {
        return this.sub_type;
    }

    public int getSub_type() {
        return this.sub_type;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public void setDev_ip(String dev_ip) {
        this.dev_ip = dev_ip;
    }

    public void setDev_type(int dev_type) {
        this.dev_type = dev_type;
    }

    public void setDisplayName(String str) {
        this.displayName = str;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setMain_type(int main_type) {
        this.main_type = main_type;
    }

    public void setSrc_id(int src_id) {
        this.src_id = src_id;
    }

    public void setSrc_type(int src_type) {
        this.src_type = src_type;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setSub_type(int sub_type) {
        this.sub_type = sub_type;
    }

    /**
     * Prints the raw displayName field, not the fallback from getDisplayName, and leaves out
     * channelId.
     */
    public String toString() {
        return "CCTVSDKAlarmBean{dev_ip='" + this.dev_ip + '\'' + ", displayName=" + this.displayName + ", src_type=" + this.src_type + ", src_id=" + this.src_id + ", dev_id='" + this.dev_id + '\'' + ", dev_type=" + this.dev_type + ", main_type=" + this.main_type + ", sub_type=" + this.sub_type + ", start_time='" + this.start_time + '\'' + ", end_time='" + this.end_time + '\'' + '}';
    }

    // Newest start time first; alarms without a start time go last
    @Override
    public int compareTo(IAlarm o) {
        // When both start times are empty, the result is 0. Start times compare as plain strings,
        // so the order is chronological only when every start time uses the same fixed-width
        // format.
        if (TextUtils.isEmpty(start_time) || TextUtils.isEmpty(o.getIStartTime())) {
            if (TextUtils.isEmpty(start_time) && TextUtils.isEmpty(o.getIStartTime())) {
                return 0;
            }
            // Exactly one start time is empty here: an empty own start time returns 1 so this
            // alarm sorts after the other; otherwise -1 puts it first.
            return TextUtils.isEmpty(start_time) ? 1 : -1;
        } else {
            // Negating the ascending string comparison reverses it: with "B" here and "A" there,
            // compareTo is positive, negated to negative, so "B" sorts first.
            return -start_time.compareTo(o.getIStartTime());
        }
    }
}
