/*
 * Holds the discovered CCTV devices, a list of extra devices, ONVIF cameras, and lists of blocked
 * and ignored device ids. Every public method is synchronized on the instance, so one thread can
 * replace a list while another reads it. Setters clear and refill the internal lists, and a null
 * argument leaves the list empty. Getters return new ArrayLists, so callers can change the result
 * without touching internal state, although the elements themselves are shared. getFilteredDevices
 * merges the extra devices into the main list and then applies both id filters.
 */
package com.zenrevo.welcome.discovery;

import com.zenrevo.welcome.cctv.onvif.CameraDevice;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理器
 */
public class DiscoveryDeviceManager {
    private List<CCTVDevicesEntity> devices;

    /**
     * A device whose id is in this list is always left out of getFilteredDevices.
     */
    private List<String> blockedIds;

    /**
     * Ignored ids are skipped only for devices whose isPair value is not 2; a device with isPair 2
     * stays in the result even when its id is ignored.
     */
    private List<String> ignoredIds;
    private List<CameraDevice> onvifDevices;
    private List<CCTVDevicesEntity> extraDevices;

    public DiscoveryDeviceManager() {
        devices = new ArrayList<CCTVDevicesEntity>();
        blockedIds = new ArrayList<String>();
        ignoredIds = new ArrayList<String>();
        onvifDevices = new ArrayList<CameraDevice>();
        extraDevices = new ArrayList<CCTVDevicesEntity>();
    }

    /**
     * This is a shallow copy: the new list holds the same entity references.
     */
    private List<CCTVDevicesEntity> copyDevices(List<CCTVDevicesEntity> s) {
        List<CCTVDevicesEntity> cpy = new ArrayList<CCTVDevicesEntity>();
        cpy.addAll(s);
        return cpy;
    }

    /**
     * The target list is cleared first, so passing null empties it instead of keeping old entries.
     */
    private void replaceContents(List<CCTVDevicesEntity> contents, List<CCTVDevicesEntity> s) {
        contents.clear();
        if (s != null) {
            contents.addAll(s);
        }
    }

    synchronized public List<CCTVDevicesEntity> getFilteredDevices() {
        List<CCTVDevicesEntity> l = new ArrayList<CCTVDevicesEntity>();
        l.addAll(devices);
        // extraDevices 中的设备替换 devices 中相同的设备
        if(extraDevices != null) {
            // removeAll and addAll depend on CCTVDevicesEntity.equals. For example, with devices
            // [A, B] and extra [B2], where B2 equals B, the result is [A, B2], with the extra
            // entries appended at the end.
            l.removeAll(extraDevices);
            l.addAll(extraDevices);
        }
        List<CCTVDevicesEntity> l1 = new ArrayList<>();
        // 过滤被屏蔽的设备；忽略列表对 isPair 为 2 的设备无效
        for (CCTVDevicesEntity e : l) {
            // For example, with a device whose id is in ignoredIds and not in blockedIds, it is
            // kept if isPair is 2 and dropped otherwise; a blocked id is dropped in both cases.
            if (!blockedIds.contains(e.getDev_id())
                    && (e.getIsPair() == 2 || !ignoredIds.contains(e.getDev_id()))) {
                l1.add(e);
            }
        }
        return l1;
    }

    synchronized public List<CCTVDevicesEntity> getDevices() {
        List<CCTVDevicesEntity> l1 = new ArrayList<>();
        l1.addAll(devices);
        return l1;
    }

    synchronized public List<CCTVDevicesEntity> getExtraDevices() {
        return copyDevices(extraDevices);
    }

    synchronized public List<CameraDevice> getOnvifDevices() {
        List<CameraDevice> l1 = new ArrayList<>();
        // The log records the list size each time the ONVIF list is read.
        Logger.log("DiscoveryDeviceManager", "mOnvifDeviceList = " + onvifDevices.size());
        l1.addAll(onvifDevices);
        return l1;
    }

    synchronized public void setIgnoredIds(List<String> s) {
        ignoredIds.clear();
        if (s != null) {
            ignoredIds.addAll(s);
        }
    }

    synchronized public void setExtraDevices(List<CCTVDevicesEntity> l) {
        replaceContents(extraDevices, l);
    }

    synchronized public void setDevices(List<CCTVDevicesEntity> devices) {
        this.devices.clear();
        if (devices != null) {
            this.devices.addAll(devices);
        }
    }

    synchronized public void setOnvifDevices(List<CameraDevice> list) {
        this.onvifDevices.clear();
        if (list != null) {
            this.onvifDevices.addAll(list);
        }
        // The size is logged after the list has been replaced, so it shows the new count.
        Logger.log("DiscoveryDeviceManager", "mOnvifDeviceList 2 = " + onvifDevices.size());
    }

    synchronized public void setBlockedIds(List<String> blockedIds) {
        this.blockedIds.clear();
        if (blockedIds != null) {
            this.blockedIds.addAll(blockedIds);
        }
    }

}
