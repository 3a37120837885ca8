/*
 * Returns a per-install identifier. It checks an in-memory copy first, then the device_uuid entry
 * in the private device_info preferences, and otherwise creates a random UUID with its hyphens
 * stripped (32 hex characters) and saves it.
 */
package com.zenrevo.welcome.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 拿到手机唯一的ID
 */
public class DeviceUuidUtil {
    protected static volatile String cachedUuid;

    public DeviceUuidUtil() {
    }

    public static String getDeviceUuid(Context context) {
        if (cachedUuid != null) {
            return cachedUuid;
        } else {
            SharedPreferences sp = context.getSharedPreferences("device_info", 0);
            String sDeviceUuid = sp.getString("device_uuid", (String) (null));
            // An empty stored value counts as missing and is regenerated.
            if (sDeviceUuid != null && sDeviceUuid.length() > 0) {
                cachedUuid = sDeviceUuid;
                return cachedUuid;
            } else {
                sDeviceUuid = UUID.randomUUID().toString().replace("-", "");
                Logger.info("DeviceUtil", "device create device uuid:" + sDeviceUuid);
                if (sDeviceUuid == null) {
                    sDeviceUuid = "random_uuid_fail";
                }

                cachedUuid = sDeviceUuid;
                // apply() writes asynchronously, and meanwhile the cached copy serves later calls.
                sp.edit().putString("device_uuid", cachedUuid).apply();
                return cachedUuid;
            }
        }
    }
}
