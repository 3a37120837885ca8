/*
 * Plain record tying a device serial number and channel number to a read-time string, with an
 * optional Long id; it has only accessors, two constructors and a toString listing every field.
 */
package com.zenrevo.welcome.sdk.bean;

public class CCTVAlarmReadTimeEntity {
    private Long id;
    private String serialno;
    private int channelId;
    private String readTime;


    /**
     * Stores the values as given; readTime is kept as a string with no parsing or format check.
     */
    public CCTVAlarmReadTimeEntity(Long id, String serialno, int channelId, String readTime) {
        this.id = id;
        this.serialno = serialno;
        this.channelId = channelId;
        this.readTime = readTime;
    }
    public int getChannelId() {
        return channelId;
    }
    public Long getId() {
        return id;
    }
    public String getReadTime() {
        return readTime;
    }
    public String getSerialno() {
        return serialno;
    }
    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }
    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }

    @Override
    public String toString() {
        return "CCTVAlarmReadTimeEntity{" +
                "id=" + id +
                ", serialno='" + serialno + '\'' +
                ", channelId=" + channelId +
                ", readTime='" + readTime + '\'' +
                '}';
    }

    /**
     * Leaves id, serialno and readTime null and channelId 0 until the setters fill them.
     */
    public CCTVAlarmReadTimeEntity() {
    }

}
