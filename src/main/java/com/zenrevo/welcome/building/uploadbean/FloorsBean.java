package com.zenrevo.welcome.building.uploadbean;

import java.util.List;

/**
 * A floor of an uploaded building with its rooms. levelflag is 0 for the first floor, 2 for the last and 1 between.
 */
public class FloorsBean {
    private int uid;
    private String name;
    private String duplicatefrom;
    private String levelType;
    private String type;
    private int level;
    private int levelflag;
    private List<RoomsBean> rooms;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDuplicatefrom(String duplicatefrom) {
        this.duplicatefrom = duplicatefrom;
    }

    public void setLevelType(String levelType) {
        this.levelType = levelType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevelflag(int levelflag) {
        this.levelflag = levelflag;
    }

    public void setRooms(List<RoomsBean> rooms) {
        this.rooms = rooms;
    }
}
