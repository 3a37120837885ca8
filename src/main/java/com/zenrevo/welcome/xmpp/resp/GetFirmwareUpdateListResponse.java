package com.zenrevo.welcome.xmpp.resp;

import com.zenrevo.welcome.cctv.bean.CCTVFirmwaresBean;

import java.util.List;

/**
 * data of the CCTV getFirmwareUpdateList reply.
 */
public class GetFirmwareUpdateListResponse {

    private String uuid;
    private String client;
    private List<CCTVFirmwaresBean> firmwares;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public List<CCTVFirmwaresBean> getFirmwares() {
        return firmwares;
    }

    public void setFirmwares(List<CCTVFirmwaresBean> firmwares) {
        this.firmwares = firmwares;
    }

}
