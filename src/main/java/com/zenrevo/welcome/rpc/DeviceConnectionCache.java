package com.zenrevo.welcome.rpc;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Process-wide map from a camera's address to the connect handle the camera SDK gave for it.
 */
public class DeviceConnectionCache {
    private static volatile DeviceConnectionCache instance;
    private final ConcurrentMap<String, Integer> connectMap = new ConcurrentHashMap<>();

    private DeviceConnectionCache() {
    }

    public static DeviceConnectionCache getInstance() {
        if (instance == null) {
            synchronized (DeviceConnectionCache.class) {
                if (instance == null) {
                    instance = new DeviceConnectionCache();
                }
            }
        }
        return instance;
    }

    /**
     * null when no connection to the address is cached (or the address is null).
     */
    public Integer getConnectId(String address) {
        if (address == null)
            return null;
        return connectMap.get(address);
    }

    public Integer getHandler(String address) {
        return getConnectId(address);
    }

    public void putConnect(String address, Integer handle) {
        if (address == null || handle == null)
            return;
        connectMap.put(address, handle);
    }

    public void removeConnect(String address) {
        if (address == null)
            return;
        connectMap.remove(address);
    }

    public void removeConnectId(String address) {
        removeConnect(address);
    }

    /**
     * The live map, so callers see and make changes directly.
     */
    public ConcurrentMap<String, Integer> getConnectMap() {
        return connectMap;
    }
}
