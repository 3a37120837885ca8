/*
 * Builds the device list from two sources: gateway records from ACGatewayDAO and paired discovery
 * records from DiscoveryDeviceDAO. Discovery records are converted with toDeviceBean so that both
 * sources yield DeviceBean. The static isAcGatewayEnabled switch decides which source wins when
 * both hold the same serial number, in getMergedDevices as well as in getDeviceBySerialNo.
 * getAllDevices concatenates the two sources without removing duplicates.
 */
package com.zenrevo.welcome.request;

import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.db.ACGatewayDAO;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
    private static final String TAG = "a";
    private static boolean isAcGatewayEnabled = false;

    /**
     * Appends the converted entries to devList, creating a new list when devList is null, so a
     * caller that passes a list has it modified in place. The discovery list must be non-null.
     */
    private static List<DeviceBean> convertDiscoveryDevices(List<DiscoveryDeviceEntity> discoveryDeviceEntityList, List<DeviceBean> devList) {
        Logger.log(TAG, "convertDevFromDiscoveryDev devList:" + devList);
        if (devList == null) {
            devList = new ArrayList<>();
        }

        for (DiscoveryDeviceEntity dde : discoveryDeviceEntityList) {
            DeviceBean deviceBean = dde.toDeviceBean();
            devList.add(deviceBean);
        }
        return devList;
    }

    public static List<DeviceBean> getGatewayDevices() {
        return ACGatewayDAO.getDeviceList();
    }

    /**
     * Adds the discovery entries to the list returned by getGatewayDevices, so that list must be
     * non-null and modifiable. A serial present in both sources appears twice.
     */
    public static List<DeviceBean> getAllDevices() {
        //discovery pairedDevice
        List<DiscoveryDeviceEntity> ddeList = getDiscoveryPairedDevices();

        //gateway devices
        List<DeviceBean> deviceBeanList = getGatewayDevices();

        //combine 2 device
        deviceBeanList.addAll(convertDiscoveryDevices(ddeList, null));

        return deviceBeanList;
    }

    public static List<DiscoveryDeviceEntity> getDiscoveryPairedDevices() {
        return new DiscoveryDeviceDAO().getDesAPPairedDevice();
    }

    public static List<DeviceBean> getMergedDevices() {
        // DiscoveryDevice/GW device distribute with 4 cases
        //case 1:gateway/discovery： 2null
        //case 2:gateway： null
        //case 3:discovery:null
        //case 4:gateway/discovery: 2 not null

        //discovery pairedDevice
        List<DiscoveryDeviceEntity> ddeList = getDiscoveryPairedDevices();

        //gateway devices
        List<DeviceBean> deviceBeanList = getGatewayDevices();

        List<DeviceBean> totalList = new ArrayList<>();
        // Gateway-first branch: gateway beans come first, then only those discovery records whose
        // serial is not already listed. Example: gateway A,B and discovery B,C give A, B
        // (gateway), C.
        if (isAcGatewayEnabled) {
            totalList.addAll(deviceBeanList);
            if (ddeList == null || ddeList.isEmpty()) {

            } else {
                // Removes from a copy so that the loop over ddeList is not disturbed.
                List<DiscoveryDeviceEntity> result = new ArrayList<>(ddeList);
                for (DiscoveryDeviceEntity dde : ddeList) {
                    // At this point totalList holds only the gateway beans.
                    for (DeviceBean db : totalList) {
                        if (dde.getSerialno().equals(db.getSerialno())) {
                            result.remove(dde);
                            break;
                        }
                    }
                }
                totalList = convertDiscoveryDevices(result, totalList);
            }
        } else {

            // Discovery-first branch; ddeList must be non-null here. Example: discovery B,C and
            // gateway A,B give B (discovery), C, A.
            for (DiscoveryDeviceEntity dde : ddeList) {
                DeviceBean deviceBean = dde.toDeviceBean();
                totalList.add(deviceBean);
            }

            if (deviceBeanList == null || deviceBeanList.isEmpty()) {

            } else {
                // Filters a copy of the gateway list, keeping only serials that no discovery entry
                // already covers.
                List<DeviceBean> result = new ArrayList<>(deviceBeanList);
                for (DeviceBean db : totalList) {
                    for (DeviceBean gw : deviceBeanList) {
                        if (db.getSerialno().equals(gw.getSerialno())) {
                            result.remove(gw);
                            break;
                        }
                    }
                }
                totalList.addAll(result);
            }
        }

        return totalList;
    }

    public static DeviceBean getDeviceBySerialNo(String serialNo) {
        // When gateway-first is on, a gateway hit is returned before the discovery table is
        // checked.
        if (isAcGatewayEnabled) {
            DeviceBean deviceBean = ACGatewayDAO.getDeviceBySerialNo(serialNo);
            if (deviceBean != null) return deviceBean;
        }
        DiscoveryDeviceEntity discoveryDeviceEntity = new DiscoveryDeviceDAO().getDiscoveryDeviceSerialNo(serialNo);
        // A discovery record is used only when its getIsPair() value is 2; otherwise the lookup
        // falls back to the gateway table.
        if (discoveryDeviceEntity != null && discoveryDeviceEntity.getIsPair() == 2) {
            return discoveryDeviceEntity.toDeviceBean();
        } else {
            DeviceBean deviceBean = ACGatewayDAO.getDeviceBySerialNo(serialNo);
            if (deviceBean != null) return deviceBean;
        }

        return null;
    }
}
