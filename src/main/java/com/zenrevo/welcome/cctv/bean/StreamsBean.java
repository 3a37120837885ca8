/*
 * Describes one stream of a channel: its id, description, device serial number and owning channel
 * id. Through IResolution it offers a display name cut from the description. It is Serializable so
 * it can travel inside a serialized ChannelsBean list.
 */
package com.zenrevo.welcome.cctv.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class StreamsBean implements IResolution, Serializable {
    private static final long serialVersionUID = 6752332485862267340L;
    private String streamid;
    private String desc;
    private String device_serialno;

    public String getDesc() {
        return desc;
    }

    public String getDevice_serialno() {
        return device_serialno;
    }

    /**
     * 取desc中第一个冒号后的部分作为显示名
     */
    @Override
    public String getDisplayName() {
    	// The result is the text between the first and second colons, not everything after the
    	// first one: "a:b:c" gives "b". Because split drops trailing empty strings, "a:" has one
    	// piece and falls through.
    	if (!TextUtils.isEmpty(desc) && desc.split(":") != null && desc.split(":").length > 1) {
			return desc.split(":")[1];
		}
    	// Reached for a null or empty description, or one without a usable second piece, which is
    	// returned unchanged.
    	return desc;
    }

    public Long getId() {
        return id;
    }

    public String getStreamid() {
        return streamid;
    }

    public String getStreams_Channelid() {
        return Streams_Channelid;
    }


    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDevice_serialno(String device_serialno) {
        this.device_serialno = device_serialno;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStreamid(String streamid) {
        this.streamid = streamid;
    }

    public void setStreams_Channelid(String streams_Channelid) {
        Streams_Channelid = streams_Channelid;
    }

    /**
     * Declared after the methods but used like the others: set by the full constructor and the
     * setters.
     */
    private Long id;
    private String Streams_Channelid;
    public StreamsBean() {
        super();
    }

    /**
     * The argument order (id, stream id, channel id, serial number, description) differs from the
     * field order, so callers must match it positionally.
     */
    public StreamsBean(Long id, String streamid, String streams_Channelid,
                       String device_serialno, String desc) {
        super();
        this.id = id;
        this.streamid = streamid;
        Streams_Channelid = streams_Channelid;
        this.device_serialno = device_serialno;
        this.desc = desc;
    }
}
