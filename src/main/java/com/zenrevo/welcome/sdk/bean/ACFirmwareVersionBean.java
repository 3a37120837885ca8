/*
 * Holds a firmware-version reply as read-only nested data: a list of devices, each with its type
 * ids and its own list of versions. There are only getters, so the private fields are filled from
 * outside this class.
 */
package com.zenrevo.welcome.sdk.bean;

import java.util.List;

/**
 * The newest firmware versions per device type of a SmartAP.
 */
public class ACFirmwareVersionBean {
    /**
     * This field has no setter or initializer, so it stays null unless something outside fills it.
     */
    private List<DevicesBean> devices;

    public List<DevicesBean> getDevices() {
        return devices;
    }

    public static class DevicesBean {
        private int deviceTypeId;
        private int type;
        /**
         * Versions are listed per device, so every device carries its own list.
         */
        private List<VersionsBean> versions;

        public int getDeviceTypeId() {
            return deviceTypeId;
        }

        public int getType() {
            return type;
        }

        public List<VersionsBean> getVersions() {
            return versions;
        }

        public static class VersionsBean {
            private String version;
            /**
             * A numeric build next to the version text.
             */
            private int build;
            private int softwareId;
            private int i;

            public String getVersion() {
                return version;
            }

            public int getBuild() {
                return build;
            }

            public int getSoftwareId() {
                return softwareId;
            }

            public int getI() {
                return i;
            }
        }
    }
}
