/*
 * Turns stored project, device, floor and room entities into upload beans for a building layout.
 * Fields the entities don't carry are filled with fixed shapes, positions and sizes. Two static
 * flags, set through the setters before conversion, decide whether floor and room beans get a
 * levelType. Because the flags are static and nothing here resets them, a value set by one caller
 * stays in force for every later call. BuildingLayoutHelper sets room mode and calls
 * roomFromEntity and deviceFromEntity while placing items on its grid.
 */
package com.zenrevo.welcome.building.layout;

import com.zenrevo.welcome.building.uploadbean.BuildingForUploadBean;
import com.zenrevo.welcome.building.uploadbean.DeviceBean;
import com.zenrevo.welcome.building.uploadbean.FloorsBean;
import com.zenrevo.welcome.building.uploadbean.RoomsBean;
import com.zenrevo.welcome.sdk.bean.BuildingDeviceEntity;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;
import com.zenrevo.welcome.sdk.bean.FloorEntity;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;

public class BuildingBeanFactory {
    /**
     * Shared by every caller. Once set true, each later roomFromEntity call tags its bean with
     * levelType "room" until setRoomMode(false) is called.
     */
    private static boolean roomMode = false;
    private static boolean floorMode = false;

    public static void setRoomMode(boolean roomMode) {
        BuildingBeanFactory.roomMode = roomMode;
    }

    public static void setFloorMode(boolean floorMode) {
        BuildingBeanFactory.floorMode = floorMode;
    }

    public static BuildingForUploadBean buildingFromProject(ProjectEntity project) {
        BuildingForUploadBean building = new BuildingForUploadBean();

        building.setUid(project.getId().intValue());
        // A stored name index of 0 becomes building number 1, and any other index is used as is.
        // For example, index 0 gives 1 and index 3 gives 3.
        building.setBuildingno(project.getProjectNameIndex().intValue() == 0 ? 1 : project.getProjectNameIndex().intValue());
        building.setName(project.getProjectName());
        building.setType("rectangle");
        building.setLevelType("building");

        building.setAccess("");
        building.setDuplicatefrom("");

        // Every building bean gets the same cursor position, offset and size, whatever project it
        // comes from.
        building.setCurPosition("top-right");
        building.setCurPositionX(300);
        building.setCurPositionY(200);

        building.setHeight(2.43);
        building.setOffsetX(745.8);
        building.setOffsetY(231.61);
        building.setWidth(4.2);

        return building;
    }

    public static DeviceBean deviceFromEntity(BuildingDeviceEntity device) {
        DeviceBean deviceBean = new DeviceBean();

        deviceBean.setUid(String.valueOf(device.getId()));
        deviceBean.setSn(device.getSn());
        deviceBean.setType(device.getType());
        // Device types 7, 6 and 1 always get device number 1. Every other type parses its stored
        // number text, so "12" gives 12, and text that is not an integer throws
        // NumberFormatException.
        if (device.getDeviceType() == 7 || device.getDeviceType() == 6 || device.getDeviceType() == 1) {
            deviceBean.setDeviceno(1);
        } else {
            deviceBean.setDeviceno(Integer.parseInt(device.getNumber()));
        }
        deviceBean.setName(device.getName());
        deviceBean.setDevicetype(device.getDeviceType());
        deviceBean.setInstallation(device.getInstallation());
        // Uses the same LayoutConstants device size (2 by 2) that
        // BuildingLayoutHelper.layoutDevices uses to work out its grid cells.
        deviceBean.setWidth(LayoutConstants.deviceWidth);
        deviceBean.setHeight(LayoutConstants.deviceHeight);

        return deviceBean;
    }

    public static FloorsBean floorFromEntity(FloorEntity floor) {
        FloorsBean floorsBean = new FloorsBean();

        floorsBean.setUid(floor.getId().intValue());
        floorsBean.setName(floor.getFloorName());
        floorsBean.setDuplicatefrom("");
        // Both branches pick the type the same way: a positive name index gives "floor", and zero
        // or a negative index gives "basement". Floor mode only adds the levelType.
        if (floorMode) {
            floorsBean.setLevelType("floor");
            floorsBean.setType(floor.getNameIndex() > 0 ? "floor" : "basement");
        } else {
            floorsBean.setType(floor.getNameIndex() > 0 ? "floor" : "basement");
        }

        // The level equals the name index. Passing it through text turns the index into an int, so
        // -2 becomes "-2" and then -2, and a value outside int range throws NumberFormatException.
        floorsBean.setLevel(Integer.parseInt(String.valueOf(floor.getNameIndex())));

        return floorsBean;
    }

    public static RoomsBean roomFromEntity(BuildingRoomEntity room) {
        RoomsBean roomsBean = new RoomsBean();

        roomsBean.setUid(room.getId().intValue());
        roomsBean.setName(room.getName());
        roomsBean.setRoomno(room.getNameIndex().intValue());
        // Without room mode, levelType keeps whatever default the bean has.
        if (roomMode) {
            roomsBean.setLevelType("room");
        }
        roomsBean.setType("rectangle");

        // Every room bean gets the same fixed size and cut position. Grid offsets are added later
        // by BuildingLayoutHelper.layoutRooms.
        roomsBean.setWidth(4.2);
        roomsBean.setHeight(2.7);
        roomsBean.setCutPositionX(200);
        roomsBean.setCutPositionY(200);
        roomsBean.setCutPosition("top-right");

        return roomsBean;
    }

}
