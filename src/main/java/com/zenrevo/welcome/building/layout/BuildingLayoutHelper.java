/*
 * Places devices and rooms on a layout grid by converting entities to upload beans through
 * BuildingBeanFactory and giving each bean an offset from LayoutConstants. Items fill a row left
 * to right and then start the next row. Only as many items as fit in the area get an offset; later
 * ones keep the bean's default. layoutRooms can switch on the factory's shared room mode, which
 * then stays on for later room conversions anywhere.
 */
package com.zenrevo.welcome.building.layout;

import com.zenrevo.welcome.building.uploadbean.DeviceBean;
import com.zenrevo.welcome.building.uploadbean.RoomsBean;
import com.zenrevo.welcome.sdk.bean.BuildingDeviceEntity;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;

import java.util.ArrayList;
import java.util.List;

public class BuildingLayoutHelper {

    public static List<DeviceBean> layoutDevices(int buildingNo, int floorNo, int roomNo, List<BuildingDeviceEntity> deviceList) {
        List<DeviceBean> resultBeans = new ArrayList<>();

        if (deviceList.size() == 0)
            return resultBeans;

        // With the current constants each device cell is 2 + 5 = 7 units. The spacing of 20 then
        // fits 20 / 7 = 2 per row and 2 rows, so only the first 4 devices get offsets. Device 3,
        // for example, lands at (7, 7).
        int deviceW = LayoutConstants.deviceWidth + LayoutConstants.deviceMarginX;
        int deviceH = LayoutConstants.deviceHeight + LayoutConstants.deviceMarginY;

        int itemNumPerRow = LayoutConstants.cellSpacingX / deviceW;
        int rowNum = LayoutConstants.cellSpacingY / deviceH;

        int itemNumPerType = itemNumPerRow * rowNum;
        for (int i = 0; i < deviceList.size(); i++) {
            BuildingDeviceEntity device = deviceList.get(i);

            DeviceBean deviceBean = BuildingBeanFactory.deviceFromEntity(device);

            if (i < itemNumPerType) {
                deviceBean.setOffsetX(((i % itemNumPerRow) * deviceW));
                deviceBean.setOffsetY(((i / itemNumPerRow) * deviceH));
            }
            // Building number 0 is mapped to 1, the same rule buildingFromProject applies.
            deviceBean.setBuildingno(buildingNo == 0 ? 1 : buildingNo);
            deviceBean.setFloorno(floorNo);
            deviceBean.setRoomno(roomNo);
            deviceBean.setFlooruid(device.getFloorId());

            deviceBean.setRoomuid(device.getRoomId());

            resultBeans.add(deviceBean);
        }
        return resultBeans;
    }

    public static List<RoomsBean> layoutRooms(List<BuildingRoomEntity> rooms, boolean isFloor) {
        List<RoomsBean> resultBeans = new ArrayList<>();

        if (rooms.size() == 0)
            return resultBeans;

        //已使用面积xy
        int roomWidth = LayoutConstants.roomWidth + LayoutConstants.cellSpacingX;
        int roomHeight = LayoutConstants.roomHeight + LayoutConstants.cellSpacingY;

        //总面积xy
        int w = LayoutConstants.gridWidth;
        int h = LayoutConstants.gridHeight;

        //可以容纳多少栋/房间
        int itemNumPerRow = w / roomWidth;
        int rowNum = h / roomHeight;

        int itemNumPerFloor = itemNumPerRow * rowNum;
        for (int i = 0; i < rooms.size(); i++) {

            // Room mode is only ever set to true here, never cleared. A call with isFloor false
            // does not undo an earlier true.
            if (isFloor) {//楼层设备布局时，对房间对特殊处理
                BuildingBeanFactory.setRoomMode(true);
            }

            BuildingRoomEntity room = rooms.get(i);
            RoomsBean roomsBean = BuildingBeanFactory.roomFromEntity(room);

            if (i < itemNumPerFloor) {
                roomsBean.setOffsetX(((i % itemNumPerRow) * roomWidth));
                roomsBean.setOffsetY(((i / itemNumPerRow) * roomHeight));
            }
            resultBeans.add(roomsBean);
        }

        return resultBeans;
    }
}
