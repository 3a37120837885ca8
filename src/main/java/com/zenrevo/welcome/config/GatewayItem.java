/*
 * Models one row of the gateway list. A paired gateway is built from its config, a discovered one
 * from its discovery item with a state passed in, and a heading from its title alone.
 */
package com.zenrevo.welcome.config;

import android.content.Context;

import org.linphone.abb.AbbGatewayItem;

/**
 * 网关列表中的一项: 已配对的网关(来自 ConfigParser)、发现的网关(来自 AbbGatewayItem),
 * 或 viewType 为 1 的分组标题
 */
public class GatewayItem {

    /**
     * 列表按声明顺序倒序排列, 已配对的在前
     */
    public enum GatewayState {
        PAIRABLE,
        REQUESTED,
        PAIRED
    }

    public String uuid;
    public String name;
    public String localIPAddress;
    public GatewayState state;
    public String title;
    /**
     * 0: 网关, 1: 标题
     */
    public int viewType = 0;

    /**
     * A config-built item is always PAIRED, and it is the only kind that gets a local IP address.
     */
    public GatewayItem(ConfigParser config, Context context) {
        this.uuid = config.getGatewayUuid();
        this.name = config.getGatewayName();
        this.localIPAddress = config.getLocalIPAddress();
        this.state = GatewayState.PAIRED;
    }

    /**
     * localIPAddress stays null for discovered gateways.
     */
    public GatewayItem(AbbGatewayItem item, GatewayState state, Context context) {
        this.uuid = item.uuid;
        this.name = item.name;
        this.state = state;
    }

    /**
     * A heading has a null uuid, so shortUUID returns "". viewType stays 0 until the caller sets
     * it to 1.
     */
    public GatewayItem(String title) {
        this.title = title;
    }

    /**
     * uuid 的第一段
     */
    public String shortUUID() {
        if (uuid == null) {
            return "";
        }
        // For "ab12-cd34" this returns "ab12". A uuid with no dash, or one that starts with a
        // dash, is returned whole.
        int index = uuid.indexOf('-');
        return index > 0 ? uuid.substring(0, index) : uuid;
    }
}
