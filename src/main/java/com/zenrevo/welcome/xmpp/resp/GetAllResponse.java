/*
 * Plain data holder that groups several results in one reply. It holds a ProjectBean with an
 * access token and wipap serial number, an int mode, a sessionjwt string, lists of ACDeviceEntity
 * and ParingsEntity, and a PubliclanBean carrying a single nip string. Each field is null or 0
 * until its setter runs, and the getters return the stored list objects themselves, so changes
 * made through them show up in this object.
 */
package com.zenrevo.welcome.xmpp.resp;

import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.sdk.bean.ParingsEntity;

import java.util.List;

public class GetAllResponse {

    private ProjectBean project;
    private int mode;
    private String sessionjwt;
    /**
     * Acdevices list
     **/

    private List<ACDeviceEntity> devices;
    private List<ParingsEntity> pairings;
    private PubliclanBean publiclan;

    public List<ACDeviceEntity> getDevices() {
        return devices;
    }

    public int getMode() {
        return mode;
    }

    public List<ParingsEntity> getPairings() {
        return pairings;
    }

    public ProjectBean getProject() {
        return project;
    }

    public PubliclanBean getPubliclan() {
        return publiclan;
    }

    public String getSessionjwt() {
        return sessionjwt;
    }

    public void setDevices(List<ACDeviceEntity> acDevices) {
        this.devices = acDevices;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPairings(List<ParingsEntity> pairings) {
        this.pairings = pairings;
    }

    public void setProject(ProjectBean project) {
        this.project = project;
    }

    public void setPubliclan(PubliclanBean publiclan) {
        this.publiclan = publiclan;
    }

    public void setSessionjwt(String sessionjwt) {
        this.sessionjwt = sessionjwt;
    }

    /**
     * Pairs the access token with the wipap serial number that it belongs to.
     */
    public static class ProjectBean {

        private String accesstoken;
        private String wipapSerialNumber;

        public String getAccesstoken() {
            return accesstoken;
        }

        public String getWipapSerialNumber() {
            return wipapSerialNumber;
        }

        public void setAccesstoken(String accesstoken) {
            this.accesstoken = accesstoken;
        }

        public void setWipapSerialNumber(String wipapSerialNumber) {
            this.wipapSerialNumber = wipapSerialNumber;
        }

        @Override
        public String toString() {
            return "ProjectBean{" +
                "accesstoken='" + accesstoken + '\'' +
                ", wipapSerialNumber='" + wipapSerialNumber + '\'' +
                '}';
        }
    }

    public static class PubliclanBean {
        private String nip;

        public String getNip() {
            return nip;
        }

        public void setNip(String nip) {
            this.nip = nip;
        }
    }

    @Override
    public String toString() {
        // Prints project, mode, devices and pairings; sessionjwt and publiclan are left out.
        return "GetAllResponse{" +
            "project=" + project +
            ", mode=" + mode +
            ", devices=" + devices +
            ", pairings=" + pairings +
            '}';
    }
}
