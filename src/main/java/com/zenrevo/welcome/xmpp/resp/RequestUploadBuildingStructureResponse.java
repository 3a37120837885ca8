package com.zenrevo.welcome.xmpp.resp;

/**
 * data of the requestUploadBuildingStructure reply.
 */
public class RequestUploadBuildingStructureResponse {

    private String uid;
    private String projectuid;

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

}
