package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;

import java.util.List;

/**
 * Posted once a getAll reply is stored: the door device lists as now saved, and the SmartAP
 * serial number and connection host the reply came from.
 */
public class GetAllEvent2 {
    public List<ACDeviceEntity> cylinderList;
    public List<ACDeviceEntity> cylinderBindWithIPCList;
    public List<ACDeviceEntity> ipcList;
    public List<ACDeviceEntity> nvrList;
    public String serialNumber;
    public String server;

    public GetAllEvent2(List<ACDeviceEntity> cylinderList, List<ACDeviceEntity> cylinderBindWithIPCList,
                        List<ACDeviceEntity> ipcList, List<ACDeviceEntity> nvrList, String serialNumber, String server) {
        this.cylinderList = cylinderList;
        this.cylinderBindWithIPCList = cylinderBindWithIPCList;
        this.ipcList = ipcList;
        this.nvrList = nvrList;
        this.serialNumber = serialNumber;
        this.server = server;
    }
}
