/*
 * Holds one building for upload in private fields filled one setter at a time. There are no
 * getters, so any reader of these values must reach the private fields reflectively. Renaming or
 * retyping a field can therefore change the uploaded data without any compile error.
 */
package com.zenrevo.welcome.building.uploadbean;

import java.util.List;

/**
 * Payload of uploadBuildings: a building (project) with its floors, its place and size in the SmartAP layout.
 */
public class BuildingForUploadBean {
    /**
     * The int fields default to 0, and the String and List fields to null, when their setter is
     * never called.
     */
    private int projectid;
    private int uid;
    private int buildingno;
    private String name;
    private String type;
    private String levelType;
    private String access;
    private String duplicatefrom;
    private String curPosition;
    private int curPositionX;
    private int curPositionY;
    /**
     * Sizes and offsets are doubles here, so fractional layout values are kept.
     */
    private double height;
    private double offsetX;
    private double offsetY;
    private double width;
    private List<FloorsBean> floors;

    public void setProjectid(int projectid) {
        this.projectid = projectid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setBuildingno(int buildingno) {
        this.buildingno = buildingno;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLevelType(String levelType) {
        this.levelType = levelType;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public void setDuplicatefrom(String duplicatefrom) {
        this.duplicatefrom = duplicatefrom;
    }

    public void setCurPosition(String curPosition) {
        this.curPosition = curPosition;
    }

    public void setCurPositionX(int curPositionX) {
        this.curPositionX = curPositionX;
    }

    public void setCurPositionY(int curPositionY) {
        this.curPositionY = curPositionY;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    /**
     * The list is stored as given, not copied, so later changes to it show up in this payload.
     */
    public void setFloors(List<FloorsBean> floors) {
        this.floors = floors;
    }
}
