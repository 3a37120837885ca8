package com.zenrevo.welcome.building.uploadbean;

/**
 * Tells the SmartAP that the structure of a project has been uploaded: the project id.
 */
public class FinishUploadBuildingStructureBean {
    private int projectid;

    public FinishUploadBuildingStructureBean(int projectid) {
        this.projectid = projectid;
    }
}
