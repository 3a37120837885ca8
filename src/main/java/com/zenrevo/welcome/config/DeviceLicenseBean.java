/*
 * Holds one row of the traffic/license screen. isCCTV tells which of the two license fields
 * describes the row: the remote entity for a CCTV device, or the list of access-control license
 * replies otherwise. All fields are null or false until their setters run.
 */
package com.zenrevo.welcome.config;

import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.xmpp.resp.AcGetLicenseResponse;

import java.util.List;

/**
 * A row of the traffic/license screen: a CCTV device with its remote entity, or an access-control
 * device with the licenses it reported.
 */
public class DeviceLicenseBean {
    private String serialno;
    private String deviceName;
    private boolean isCCTV;
    private CCTVRemoteDeviceEntity cctvLicense;
    /**
     * A device can report several licenses, so they are kept as a list. It stays null on CCTV rows
     * unless a caller sets it.
     */
    private List<AcGetLicenseResponse> acLicense;

    public String getSerialno() {
        return serialno;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isCCTV() {
        return isCCTV;
    }

    /**
     * Only flips the flag; nothing here checks that the matching license field was filled.
     */
    public void setCCTV(boolean CCTV) {
        isCCTV = CCTV;
    }

    public CCTVRemoteDeviceEntity getCctvLicense() {
        return cctvLicense;
    }

    public void setCctvLicense(CCTVRemoteDeviceEntity cctvLicense) {
        this.cctvLicense = cctvLicense;
    }

    public List<AcGetLicenseResponse> getAcLicense() {
        return acLicense;
    }

    public void setAcLicense(List<AcGetLicenseResponse> acLicense) {
        this.acLicense = acLicense;
    }
}
