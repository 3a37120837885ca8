/*
 * Holds a firmware-upgrade progress reply: a uuid, a client string and a list of CCTVFirmwaresBean
 * entries, as in the sample above. Fields stay null until set, and toString prints all three of
 * them.
 */
package com.zenrevo.welcome.xmpp.resp;

import com.zenrevo.welcome.cctv.bean.CCTVFirmwaresBean;

import java.util.List;

/**
 * get firmware update progress info response
 */

public class GetFirmwareUpdateProgressInfoResponse {

    /**
     * uuid : 1427961220
     * client : XMPP-Tool3100:ipc:TCP:192.168.245.237
     * firmwares : [{"devId":"ipc","devname":"ipc","fw_id":400,"fw_upgrade_serialno":"0","fw_version_new":"V1.0.0
     * Build 20190609","id":0,"progress":90,"progress_start_time":0,"status":4}]
     */

    private String uuid;
    private String client;
    /**
     * Kept exactly as passed to setFirmwares, and null until that setter runs.
     */
    private List<CCTVFirmwaresBean> firmwares;

    public String getClient() {
        return client;
    }

    public List<CCTVFirmwaresBean> getFirmwares() {
        return firmwares;
    }

    public String getUuid() {
        return uuid;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setFirmwares(List<CCTVFirmwaresBean> firmwares) {
        this.firmwares = firmwares;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "GetFirmwareUpdateProgressInfoResponse{" +
            "uuid='" + uuid + '\'' +
            ", client='" + client + '\'' +
            ", firmwares=" + firmwares +
            '}';
    }
}
