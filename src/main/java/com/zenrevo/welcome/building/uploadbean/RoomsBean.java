/*
 * Carries one room of a floor in the upload. It is filled only through setters and has no getters,
 * so nothing in this class reads the fields back.
 */
package com.zenrevo.welcome.building.uploadbean;

/**
 * A room of an uploaded floor with its place and size in the SmartAP layout.
 */
public class RoomsBean {
    private int uid;
    private String name;
    private int roomno;
    private String levelType;
    private String type;
    /**
     * Width and height are doubles, so fractional sizes are kept, while the offsets and cut
     * positions below are whole numbers.
     */
    private double width;
    private double height;
    private int offsetX;
    private int offsetY;
    /**
     * The cut position is held twice, as the X/Y integers and as the cutPosition string. Each
     * setter fills only its own field, so a caller wanting both forms must set both.
     */
    private int cutPositionX;
    private int cutPositionY;
    private String cutPosition;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRoomno(int roomno) {
        this.roomno = roomno;
    }

    public void setLevelType(String levelType) {
        this.levelType = levelType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setCutPositionX(int cutPositionX) {
        this.cutPositionX = cutPositionX;
    }

    public void setCutPositionY(int cutPositionY) {
        this.cutPositionY = cutPositionY;
    }

    public void setCutPosition(String cutPosition) {
        this.cutPosition = cutPosition;
    }
}
