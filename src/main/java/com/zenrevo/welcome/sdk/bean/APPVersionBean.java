/*
 * Holds the published-app-version reply as read-only nested data: platform and update date at the
 * top, then a list of versions, each with a per-language description and a download link. There
 * are only getters, so the fields are filled from outside.
 */
package com.zenrevo.welcome.sdk.bean;

import java.util.List;

/**
 * The published app versions: the device (platform), the update date and the versions, newest
 * first, each with its description per language and download address.
 */
public class APPVersionBean {
    private String device;
    private String updatedate;
    /**
     * Newest first, so the latest version is at index 0. The field is null if nothing fills it.
     */
    private List<VersionsBean> versions;

    public String getDevice() {
        return device;
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public List<VersionsBean> getVersions() {
        return versions;
    }

    /**
     * One published release: its version text, its notes and where to get it.
     */
    public static class VersionsBean {
        private String version;
        private DecriptionBean decription;
        private DownloadurlBean downloadurl;

        public String getVersion() {
            return version;
        }

        public DecriptionBean getDecription() {
            return decription;
        }

        public DownloadurlBean getDownloadurl() {
            return downloadurl;
        }

        /**
         * One String per language. Any of them stays null if it is not filled.
         */
        public static class DecriptionBean {
            private String cn;
            private String de;
            private String en;

            public String getCn() {
                return cn;
            }

            public String getDe() {
                return de;
            }

            public String getEn() {
                return en;
            }
        }

        /**
         * Holds a single store link and has no field for any other source.
         */
        public static class DownloadurlBean {
            private String googleplay;

            public String getGoogleplay() {
                return googleplay;
            }
        }
    }
}
