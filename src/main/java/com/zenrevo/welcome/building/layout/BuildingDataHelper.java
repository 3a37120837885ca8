/*
 * Checks device serial numbers and works out the values the building editor needs: device type
 * choices from a type code, floor labels, and the free or missing name indexes of rooms, projects
 * and floors. One lazily created instance holds no state, and the methods use only their arguments
 * and the context from GatewayCommander, which supplies localized strings. Serial checks flow from
 * isValidSerialNo into isValidDeviceTypeCode and isValidSystemCode. The free-index methods return
 * the first unused number counting up from 1, or down from -1 for basements. The missing-index
 * methods list every gap.
 */
package com.zenrevo.welcome.building.layout;

import android.text.TextUtils;

import com.zenrevo.welcome.building.uploadbean.DeviceType;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;
import com.zenrevo.welcome.sdk.bean.FloorEntity;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class BuildingDataHelper {

    /**
     * Marked volatile so that double-checked locking in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile BuildingDataHelper instance;

    private BuildingDataHelper() {
    }

    /**
     * The outer check avoids locking once the instance exists. The inner check, made under the
     * lock, stops two threads that both saw null from each creating one.
     */
    public static BuildingDataHelper getInstance() {
        if (instance == null) {
            synchronized (BuildingDataHelper.class) {
                if (instance == null) {
                    instance = new BuildingDataHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns an empty string for null or empty input. Otherwise it returns the second and third
     * characters of what CallUtils.lastFifteenChars gives back, and substring throws if that
     * result is shorter than three characters.
     */
    public String extractTypeCode(String sn) {
        String typeCode = "";
        if (TextUtils.isEmpty(sn))
            return typeCode;
        typeCode = CallUtils.lastFifteenChars(sn);
        typeCode = typeCode.substring(1, 3);
        return typeCode;
    }

    public List<DeviceType> getDeviceTypes(String deviceTypeCode) {
        List<DeviceType> deviceTypes = new ArrayList<>();
        // The first character is the system id and the next two are the type code, so the input
        // needs at least three characters. For example, "101" gives system "1" and type "01",
        // which yields three localized types.
        String systemId = deviceTypeCode.substring(0, 1);
        String typeCode = deviceTypeCode.substring(1, 3);
        // Type codes not listed here, including "08" and "09", which isValidDeviceTypeCode
        // accepts, return an empty list.
        switch (typeCode) {
            case "01":
                // Only system "1" with type "01" gets the three localized types. Any other system
                // with "01" gets a single type-1 entry.
                if ("1".equals(systemId)) {
                    deviceTypes.add(new DeviceType(116, GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_door_station")))); // 对讲门口机
                    deviceTypes.add(new DeviceType(118, GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_second_door")))); // 门内机
                    deviceTypes.add(new DeviceType(115, GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_door_wall")))); // 围墙机
                } else {
                    deviceTypes.add(new DeviceType(1, "AC"));
                }
                break;
            case "02":
                deviceTypes.add(new DeviceType(117, GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_indoor_station")))); // 室内机
                break;
            case "03":
                deviceTypes.add(new DeviceType(113, GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_guard_unit")))); // 管理机
                break;
            case "04":
                deviceTypes.add(new DeviceType(128, GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_ipa_network")))); // 网络广播
                deviceTypes.add(new DeviceType(130, GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_ipa_private")))); // 私密广播
                deviceTypes.add(new DeviceType(129, GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_ipa_unit")))); // 单元广播
                break;
            case "05":
                deviceTypes.add(new DeviceType(114, "PCM")); // 背景音乐
                break;
            case "06":
                deviceTypes.add(new DeviceType(6, "IPC")); // 视频监控 IPC
                break;
            case "07":
                deviceTypes.add(new DeviceType(7, "NVR")); // 视频监控 NVR
                break;
            case "41":
                deviceTypes.add(new DeviceType(1, "AC_REPEATER")); // 中继器
                break;
            case "42":
                deviceTypes.add(new DeviceType(1, "RF/IP Gateway")); // RF/IP 网关
                break;
            case "50":
                deviceTypes.add(new DeviceType(1, "AC_LOCK")); // 锁驱动器
                break;
        }
        return deviceTypes;
    }

    public String formatFloorLabel(boolean showName, int floorType, int floorNamedIndex) {
        // Floor type 1 always gives the index, a dot and the floor label, so (true, 1, 3) gives
        // "3." plus the label. Type 2 gives the same form only when showName is true, and
        // otherwise the ground-floor label. Any other type throws IllegalStateException.
        String floorlabel = GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("label_floor"));
        String groundfloorlabel = GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("label_ground_floor"));
        if (1 == floorType)
            return floorNamedIndex + "." + floorlabel;
        else if (2 == floorType) {

            return showName ? floorNamedIndex + "." + floorlabel : groundfloorlabel;
        }
        throw new IllegalStateException("unknow room type");
    }

    /**
     * Walks the list in the order given, so the result is the lowest gap only if the list is
     * sorted ascending. Indexes 1, 2, 4 give 3; 1, 2, 3 give 4; an empty list gives 1.
     */
    public int findFreeRoomIndex(List<BuildingRoomEntity> deviceList) {
        int index = -1;
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getNameIndex() != i + 1) {
                index = i + 1;
                break;
            }
        }
        if (index == -1) {
            index = deviceList.size();
            index++;
        }
        return index;
    }

    /**
     * Works like findFreeRoomIndex but reads project name indexes. The list order given is taken
     * as is.
     */
    public int findFreeProjectIndex(List<ProjectEntity> deviceList) {
        int index = -1;
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getProjectNameIndex() != i + 1) {
                index = i + 1;
                break;
            }
        }
        if (index == -1) {
            index = deviceList.size();
            index++;
        }
        return index;
    }

    public int findFreeFloorIndex(List<FloorEntity> deviceList) {
        int index = -1;
        // Sorts a copy, so the caller's list keeps its order.
        List<FloorEntity> deviceList_ = new ArrayList<>();
        deviceList_.addAll(deviceList);
        Collections.sort(deviceList_, new Comparator<FloorEntity>() {
            @Override
            public int compare(FloorEntity o1, FloorEntity o2) {
                return o1.getNameIndex() < o2.getNameIndex() ? -1 : (
                        o1.getNameIndex() == o2.getNameIndex() ? 0 : 1
                );
            }
        });
        // After the ascending sort, floors 5, 1, 2 give 3, because position 2 holds 5 instead of
        // 3.
        for (int i = 0; i < deviceList_.size(); i++) {
            if (deviceList_.get(i).getNameIndex() != i + 1) {
                index = i + 1;
                break;
            }
        }
        if (index == -1) {
            index = deviceList_.size();
            index++;
        }
        return index;
    }

    /**
     * Sorts a copy in descending order and looks for the first missing value in -1, -2, -3 and so
     * on. Floors -1, -2, -4 give -3, and an empty list gives -1.
     */
    public int findFreeFloorIndexDescending(List<FloorEntity> deviceList) {
        // 1 marks "no gap found", since every result here is negative
        int index = 1;
        List<FloorEntity> deviceList_ = new ArrayList<>();
        deviceList_.addAll(deviceList);
        // The comparator is reversed, so basement indexes line up as -1, -2, -3 and can be checked
        // against -(i + 1).
        Collections.sort(deviceList_, new Comparator<FloorEntity>() {
            @Override
            public int compare(FloorEntity o1, FloorEntity o2) {
                return o1.getNameIndex() < o2.getNameIndex() ? 1 : (
                        o1.getNameIndex() == o2.getNameIndex() ? 0 : -1
                );
            }
        });
        for (int i = 0; i < deviceList_.size(); i++) {
            if (deviceList_.get(i).getNameIndex() != -(i + 1)) {
                index = -(i + 1);
                break;
            }
        }
        // When there is no gap, a list of n entries gives -(n + 1). For example, -1 and -2 give
        // -3.
        if (index == 1) {
            index = deviceList_.size();
            index = -(++index);
        }
        return index;
    }

    /**
     * First lists every number from 1 up to one below the first entry's index. It then lists every
     * number strictly between neighbouring entries. The list is not sorted here, so the result
     * depends on the caller's order: 3, 4, 7 gives 1, 2, 5, 6, and an empty list gives an empty
     * result.
     */
    public List<Integer> getMissingRoomIndexes(List<BuildingRoomEntity> deviceList) {
        List<Integer> results = new ArrayList<>();
        int endIndex = deviceList.size();
        if (endIndex > 0) {
            // If the first index is 1 or less, rangValue is zero or negative and nothing is added.
            int rangValue = deviceList.get(0).getNameIndex().intValue() - 1;

            for (int i = 1; i <= rangValue; i++)
                results.add(i);
        }
        for (int i = 0; i < deviceList.size(); i++) {
            if (i + 1 < deviceList.size()) {
                long bvvalue = deviceList.get(i).getNameIndex();
                long bvvalue_next = deviceList.get(i + 1).getNameIndex();
                // Neighbours that are consecutive, equal or descending give a difference of 1 or
                // less and add nothing.
                long rangValue = bvvalue_next - bvvalue;
                if (rangValue > 1)
                    for (int jj = 1; jj < rangValue; jj++)
                        results.add((int) (bvvalue + jj));
            }
        }

        return results;
    }


    /**
     * Works like getMissingRoomIndexes but reads project name indexes, again in the caller's
     * order.
     */
    public List<Integer> getMissingProjectIndexes(List<ProjectEntity> deviceList) {
        List<Integer> results = new ArrayList<>();
        int endIndex = deviceList.size();
        if (endIndex > 0) {
            int rangValue = deviceList.get(0).getProjectNameIndex().intValue() - 1;

            for (int i = 1; i <= rangValue; i++)
                results.add(i);
        }
        for (int i = 0; i < deviceList.size(); i++) {
            if (i + 1 < deviceList.size()) {
                long bvvalue = deviceList.get(i).getProjectNameIndex();
                long bvvalue_next = deviceList.get(i + 1).getProjectNameIndex();
                long rangValue = bvvalue_next - bvvalue;
                if (rangValue > 1)
                    for (int jj = 1; jj < rangValue; jj++)
                        results.add((int) (bvvalue + jj));
            }
        }

        return results;
    }

    public List<Integer> getMissingFloorIndexes(List<FloorEntity> deviceListArg) {
        List<Integer> results = new ArrayList<>();
        List<FloorEntity> deviceList = new ArrayList<>();
        deviceList.addAll(deviceListArg);
        // Unlike the room and project versions, this sorts a copy first, so input order does not
        // matter. For example, 5, 2 gives 1, 3, 4.
        Collections.sort(deviceList, new Comparator<FloorEntity>() {
            @Override
            public int compare(FloorEntity o1, FloorEntity o2) {
                return o1.getNameIndex() < o2.getNameIndex() ? -1 : (
                        o1.getNameIndex() == o2.getNameIndex() ? 0 : 1
                );
            }
        });

        int endIndex = deviceList.size();
        if (endIndex > 0) {
            // When the lowest floor is a basement, this is negative and the leading loop adds
            // nothing. Gaps between basements are still found, so -3, -1 gives -2.
            int rangValue = (int) deviceList.get(0).getNameIndex() - 1;

            for (int i = 1; i <= rangValue; i++)
                results.add(i);
        }
        for (int i = 0; i < deviceList.size(); i++) {
            if (i + 1 < deviceList.size()) {
                long bvvalue = deviceList.get(i).getNameIndex();
                long bvvalue_next = deviceList.get(i + 1).getNameIndex();
                long rangValue = bvvalue_next - bvvalue;
                if (rangValue > 1)
                    for (int jj = 1; jj < rangValue; jj++)
                        results.add((int) (bvvalue + jj));
            }
        }

        return results;
    }

    /**
     * Accepts exactly twelve two-character codes: "01" to "09", "41", "42" and "50". Matching is
     * exact and case-sensitive, and a null argument makes the switch throw NullPointerException.
     */
    public boolean isValidDeviceTypeCode(String deviceTypeCode) {
        boolean bool = true;
        switch (deviceTypeCode) {
            case "01": // 对讲设备
                break;
            case "02": // 室内机
                break;
            case "03": // 管理机
                break;
            case "04": // 广播
                break;
            case "05": // 背景音乐
                break;
            case "06": // 视频监控 IPC
                break;
            case "07": // 视频监控 NVR
                break;
            case "08":
                break;
            case "09":
                break;
            case "41": // 中继器
                break;
            case "42": // RF/IP 网关
                break;
            case "50": // 锁驱动器
                break;
            default:
                bool = false;
                break;
        }
        return bool;
    }

    /**
     * Only "1", "2" and "3" pass.
     */
    public boolean isValidSystemCode(String systemCode) {
        boolean bool = true;
        switch (systemCode) {
            case "1": // 门口机
                break;
            case "2":
                break;
            case "3":
                break;
            default:
                bool = false;
                break;
        }
        return bool;
    }

    /**
     * A serial passes only when it is exactly 15 letters or digits, its first character is a known
     * system code and its second and third characters are a known type code. For example, "101"
     * followed by twelve alphanumerics passes.
     */
    public boolean isValidSerialNo(String serialNo) {
        String regex = "^[A-Za-z0-9]+$"; // 设备序列号只允许英文和数字
        Pattern pattern = Pattern.compile(regex);
        Logger.log("DeviceManager", "serialNo = " + serialNo);
        // The length check comes first so that the substring calls below always have enough
        // characters.
        if (serialNo.length() != 15 || !pattern.matcher(serialNo).matches()) {
            return false;
        }
        String deviceTypeCode = serialNo.substring(1, 3); // 取第2、3位
        String systemCode = serialNo.substring(0, 1); // 取第一位
        if (!isValidDeviceTypeCode(deviceTypeCode) || !isValidSystemCode(systemCode)) {
            return false;
        }
        return true;
    }

    /**
     * Non-numeric deviceNo throws NumberFormatException. Type 116 allows 1 to 64 and every other
     * type allows 1 to 32, so (116, "50") is valid and (117, "50") is not.
     */
    public boolean isValidDeviceNumber(int deviceTypeValue, String deviceNo) {
        int typeValue = Integer.parseInt(deviceNo);

        if (deviceTypeValue == 116) {//对讲门口机
            if (typeValue < 1 || typeValue > 64) {
                return false;
            }
        } else {
            if (typeValue < 1 || typeValue > 32) {
                return false;
            }
        }

        return true;
    }
}
