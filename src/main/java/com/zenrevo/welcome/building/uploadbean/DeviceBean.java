/*
 * Holds one device for upload in private fields filled only through setters. Nothing in this class
 * reads them back, so the field names and types decide what a reflective reader sees.
 */
package com.zenrevo.welcome.building.uploadbean;

/**
 * A device of an uploaded room: where it is (building, floor, room), what it is and its place in the room layout.
 */
public class DeviceBean {
    /**
     * uid is a String here, while BuildingForUploadBean keeps its uid as an int.
     */
    private String uid;
    private String sn;
    private String type;
    private int deviceno;
    private String name;
    private int devicetype;
    private int installation;
    /**
     * Size and offsets are whole numbers here, unlike the double layout values of
     * BuildingForUploadBean.
     */
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private int buildingno;
    private int floorno;
    private int roomno;
    /**
     * flooruid and roomuid are boxed Long, so they stay null until set, while int numbers such as
     * floorno default to 0. An unset uid can therefore be told apart from zero.
     */
    private Long flooruid;
    private Long roomuid;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDeviceno(int deviceno) {
        this.deviceno = deviceno;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public void setInstallation(int installation) {
        this.installation = installation;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setBuildingno(int buildingno) {
        this.buildingno = buildingno;
    }

    public void setFloorno(int floorno) {
        this.floorno = floorno;
    }

    public void setRoomno(int roomno) {
        this.roomno = roomno;
    }

    public void setFlooruid(Long flooruid) {
        this.flooruid = flooruid;
    }

    public void setRoomuid(Long roomuid) {
        this.roomuid = roomuid;
    }
}
