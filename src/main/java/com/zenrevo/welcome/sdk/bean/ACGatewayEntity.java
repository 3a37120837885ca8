/*
 * Stores a gateway's connection record (serial number, local flag, name, IP address, login
 * credentials and JID) and converts it to and from DeviceBean. fromDeviceBean and toDeviceBean
 * copy the same seven fields in opposite directions, and neither direction carries the id.
 * updateBasicInfo and updateCredential refresh an existing entity from a DeviceBean in two
 * separate groups and leave id and serial number untouched.
 */
package com.zenrevo.welcome.sdk.bean;

public class ACGatewayEntity {

    private Long id;

    private String serialNo;

    private boolean isLocal;

    private String name;

    /**
     * IP address
     */
    private String IPAddr;

    /**
     * username
     */
    private String username;

    /**
     * password
     */
    private String password;

    /**
     * JID
     */
    private String jid;

    public ACGatewayEntity(Long id, String serialNo, boolean isLocal, String name, String IPAddr,
                           String username, String password, String jid) {
        this.id = id;
        this.serialNo = serialNo;
        this.isLocal = isLocal;
        this.name = name;
        this.IPAddr = IPAddr;
        this.username = username;
        this.password = password;
        this.jid = jid;
    }

    /**
     * The id is not copied, so the returned entity's id is null; bean must be non-null because
     * each field is read from it directly.
     */
    public static ACGatewayEntity fromDeviceBean(DeviceBean bean) {
        ACGatewayEntity entity = new ACGatewayEntity();
        entity.setSerialNo(bean.getSerialno());
        entity.setLocal(bean.isLocal());
        entity.setName(bean.getName());
        entity.setIPAddr(bean.getIp());
        entity.setUsername(bean.getUserName());
        entity.setPassword(bean.getUserPassword());
        entity.setJid(bean.getJid());
        return entity;
    }

    /**
     * Besides copying the seven fields, this sets pair state 2 and view type 0 on every call,
     * whatever the entity holds.
     */
    public static DeviceBean toDeviceBean(ACGatewayEntity entity){
        DeviceBean device = new DeviceBean();
        device.setSerialno(entity.getSerialNo());
        device.setLocal(entity.isLocal());
        device.setName(entity.getName());
        device.setIp(entity.getIPAddr());
        device.setUserName(entity.getUsername());
        device.setUserPassword(entity.getPassword());
        device.setJid(entity.getJid());
        device.setPairState(2);
        device.setViewType(0);

        return device;
    }
    public String getIPAddr() {
        return this.IPAddr;
    }

    public Long getId() {
        return this.id;
    }

    /**
     * getIsLocal and isLocal return the same field, and setIsLocal and setLocal both write it.
     */
    public boolean getIsLocal() {
        return this.isLocal;
    }

    public String getJid() {
        return this.jid;
    }

    public String getName() {
        return this.name;
    }

    public String getPassword() {
        return this.password;
    }

    public String getSerialNo() {
        return this.serialNo;
    }

    public String getUsername() {
        return this.username;
    }

    public boolean isLocal() {
        return this.isLocal;
    }

    public void setIPAddr(String iPAddr) {
        this.IPAddr = iPAddr;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Refreshes only the local flag, name and IP; credentials change separately through
     * updateCredential.
     */
    public void updateBasicInfo(DeviceBean deviceBean) {
        setLocal(deviceBean.isLocal());
        setName(deviceBean.getName());
        setIPAddr(deviceBean.getIp());
    }

    /**
     * Refreshes only username, password and JID, so the network fields are untouched.
     */
    public void updateCredential(DeviceBean deviceBean) {
        setUsername(deviceBean.getUserName());
        setPassword(deviceBean.getUserPassword());
        setJid(deviceBean.getJid());
    }

    /**
     * fromDeviceBean uses this; every field starts as null or false.
     */
    public ACGatewayEntity() {
    }
}
