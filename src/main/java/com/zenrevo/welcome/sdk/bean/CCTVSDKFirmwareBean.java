package com.zenrevo.welcome.sdk.bean;

import java.util.List;

/**
 * The firmware updates offered for SDK cameras: per update the software version, the file size
 * and the release notes.
 */
public class CCTVSDKFirmwareBean {
    private List<UpdatesBean> updates;

    public List<UpdatesBean> getUpdates() {
        return updates;
    }

    public static class UpdatesBean {
        private String softWareVer;
        private int fileSize;
        private ReleaseNotesBean releaseNotes;

        public String getSoftWareVer() {
            return softWareVer;
        }

        public int getFileSize() {
            return fileSize;
        }

        public ReleaseNotesBean getReleaseNotes() {
            return releaseNotes;
        }

        public static class ReleaseNotesBean {
            private String en;

            public String getEn() {
                return en;
            }
        }
    }
}
