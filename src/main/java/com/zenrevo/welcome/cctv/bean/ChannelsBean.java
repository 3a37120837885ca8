/*
 * Models one camera channel and the list of streams it offers. It satisfies IChannel by returning
 * channelid as the channel id and channelname as the display name, while getStatus reports a fixed
 * 0. It is Serializable, which works because its stream elements are Serializable too.
 */
package com.zenrevo.welcome.cctv.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 每个ChanelBean内包含很多Streams
 */
public class ChannelsBean implements IChannel, Serializable {
    /**
     * A fixed serial version keeps stored or passed instances readable as long as the field set
     * stays compatible.
     */
    private static final long serialVersionUID = 6009459692784881187L;
    /**
     * The five-argument constructor leaves this null; it is filled only through setStreams.
     */
    private List<StreamsBean> streams;
    private Long id;
    private String channelid;
    private String desc;
    private String channelname;
    private String Channels_Serialno;

    public ChannelsBean() {
        super();
    }

    public String getChannelid() {
        return channelid;
    }

    public String getChannelname() {
        return channelname;
    }

    public String getChannels_Serialno() {
        return Channels_Serialno;
    }

    /**
     * Returns the same value as getChannelid.
     */
    @Override
    public String getChnID() {
        return channelid;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String getDisplayName() {
        return channelname;
    }

    public Long getId() {
        return id;
    }

    public List<StreamsBean> getStreams() {
        return streams;
    }

    /**
     * Always 0, whatever the fields hold.
     */
    @Override
    public int getStatus() {
        return 0;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }

    public void setChannels_Serialno(String channels_Serialno) {
        Channels_Serialno = channels_Serialno;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStreams(List<StreamsBean> streams) {
        this.streams = streams;
    }
    
    /**
     * Sets every field except streams, which stays null.
     */
    public ChannelsBean(Long id, String channelid, String desc,
                        String channelname, String channels_Serialno) {
        super();
        this.id = id;
        this.channelid = channelid;
        this.desc = desc;
        this.channelname = channelname;
        Channels_Serialno = channels_Serialno;
    }
}
