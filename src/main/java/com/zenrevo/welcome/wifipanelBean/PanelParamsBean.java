package com.zenrevo.welcome.wifipanelBean;

import java.io.Serializable;

/**
 * Parameters of a programmed button: the name, and for calls by address or switch actuators the
 * address.
 */
public class PanelParamsBean implements Serializable {
    private String name;
    private String addr;

    public PanelParamsBean(String name) {
        this.name = name;
    }

    public PanelParamsBean(String name, String addr) {
        this.name = name;
        this.addr = addr;
    }

    public String getName() {
        return name;
    }

    public String getAddr() {
        return addr;
    }
}
