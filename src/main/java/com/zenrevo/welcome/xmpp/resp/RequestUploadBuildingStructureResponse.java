package com.zenrevo.welcome.xmpp.resp;

/**
 * data of the requestUploadBuildingStructure reply.
 */
public class RequestUploadBuildingStructureResponse {

    private String uid;
    private String projectuid;
    /** 1: the account may not upload. */
    private int auth;
    private int projectid;
    /** Most devices one uploadDevices call may carry. */
    private int maxdevicenum;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getProjectuid() {
        return projectuid;
    }

    public void setProjectuid(String projectuid) {
        this.projectuid = projectuid;
    }

    public int getAuth() {
        return auth;
    }

    public int getProjectid() {
        return projectid;
    }

    public int getMaxdevicenum() {
        return maxdevicenum;
    }

}
