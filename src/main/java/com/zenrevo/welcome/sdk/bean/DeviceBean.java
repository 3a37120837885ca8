/*
 * Describes one device as a serializable bean that implements ICCTVPair, IDevice and ICamera, so
 * the same object can be passed to code expecting any of them. State lives in public fields, plus
 * private ones for the online flag, username, password, device type and priority. Several methods
 * read the same field: getName and getDisplayName both return name, and pairState() and
 * getPairState() both return pairState. The three argument constructors differ only in how many of
 * ip, jid, uuid, serialno and localAccount they fill, and the rest keep their defaults.
 */
package com.zenrevo.welcome.sdk.bean;

import com.zenrevo.welcome.cctv.api.ICamera;
import com.zenrevo.welcome.config.ICCTVPair;
import com.zenrevo.welcome.config.IDevice;

import java.io.Serializable;

public class DeviceBean implements Serializable, ICCTVPair, IDevice, ICamera {
    /*
    PairState
    0 pairable
    1 requested
    2 paired
     */
    public static final int PAIR_STATE_PAIRABLE = 0;       //可用配对
    public static final int PAIR_STATE_REQUESTED = 1;      //配对已请求
    public static final int PAIR_STATE_PAIRED = 2;         //已配对

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 6446954906938012054L;
    /**
     * Public and mutable, so code can write it directly without setPairState. It is meant to hold
     * one of the PAIR_STATE constants, though nothing here checks that, and it starts at
     * PAIR_STATE_PAIRABLE (0).
     */
    public int pairState = 0;             //配对状态
    public boolean isLocal = false;  //是否在本地
    public String name;                   //设备使用的名称
    public int viewType;

    /**
     * These public fields can be reached both directly and through their getters and setters; both
     * routes touch the same value.
     */
    public String ip;
    public String jid;
    public String uuid;
    public String serialno;
    public String localAccount;

    /**
     * Reachable only through the accessors. isOnline starts false, priority starts 0 and the
     * strings start null.
     */
    private boolean isOnline;
    private String username;
    private String password;
    private String upnpDeviceType;
    private  int priority;

    /**
     * Fills every public field. isOnline, username, password, upnpDeviceType and priority keep
     * their defaults.
     */
    public DeviceBean(int pairState, boolean isLocal, String name, int viewType, String ip, String jid, String uuid, String serialno, String localAccount) {
        this.pairState = pairState;
        this.isLocal = isLocal;
        this.name = name;
        this.viewType = viewType;
        this.ip = ip;
        this.jid = jid;
        this.uuid = uuid;
        this.serialno = serialno;
        this.localAccount = localAccount;
    }

    @Override
    public Boolean Secondunlock() {
        return null;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getJid() {
        return jid;
    }

    public String getLocalAccount() {
        return localAccount;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getPairState() {
        return pairState;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    public String getSerialno() {
        return serialno;
    }

    public String getUpnpDeviceType() {
        return upnpDeviceType;
    }

    @Override
    public String getUserName() {
        return username;
    }

    @Override
    public String getUserPassword() {
        return password;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    public boolean isLocal() {
        return isLocal;
    }

    @Override
    public boolean isOnline() {
        return isOnline;
    }

    /**
     * Same value as getPairState; this one overrides an interface method.
     */
    @Override
    public int pairState() {
        return pairState;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    /**
     * The parameter is named local, so the unqualified isLocal here refers to the field.
     */
    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setLocalAccount(String localAccount) {
        this.localAccount = localAccount;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setPairState(int pairState) {
        this.pairState = pairState;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }

    public void setUpnpDeviceType(String upnpDeviceType) {
        this.upnpDeviceType = upnpDeviceType;
    }

    @Override
    public void setUserName(String username) {
        this.username = username;
    }

    @Override
    public void setUserPassword(String password) {
        this.password = password;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public String toString() {
        // Builds a multi-line block with one key=value per line, reading each value through its
        // getter. A subclass overriding a getter therefore changes what is printed, and Name shows
        // the name field through getDisplayName.
        return "{\n" +
                "UUID=" + getUuid() + "\n" +
                "IP=" + getIp() + "\n" +
                "SerialNo=" + getSerialno() + "\n" +
                "Name=" + getDisplayName() + "\n" +
                "PairState=" + getPairState() + "\n" +
                "isOnline=" + isOnline() + "\n" +
                "isLocal=" + isLocal() + "\n" +
                "jid=" + getJid() + "\n" +
                "password=" + getUserPassword() + "\n" +
                "username=" + getUserName() + "\n" +
                "deviceType=" + getUpnpDeviceType() + "\n" +
                "}";
    }

    /**
     * Leaves uuid, serialno and localAccount null, along with the private fields.
     */
    public DeviceBean(int pairState, boolean isLocal, String name, int viewType, String ip, String jid) {
        this.pairState = pairState;
        this.isLocal = isLocal;
        this.name = name;
        this.viewType = viewType;
        this.ip = ip;
        this.jid = jid;
    }

    /**
     * Also leaves jid null.
     */
    public DeviceBean(int pairState, boolean isLocal, String name, int viewType,String ip) {
        this.pairState = pairState;
        this.isLocal = isLocal;
        this.name = name;
        this.viewType = viewType;
        this.ip = ip;
    }

    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public void setAddress(String address) {

    }

    @Override
    public int getImageResId() {
        return 0;
    }

    @Override
    public String getGetwayName() {
        return null;
    }

    @Override
    public String getDevUuid() {
        return null;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void setType(String type) {

    }

    @Override
    public void setType(int typeOfDevice) {

    }

    @Override
    public void setDevUuid(String uuid) {

    }

    @Override
    public Boolean isAuthorized() {
        return null;
    }

    @Override
    public Boolean getIsRelayincall() {
        return null;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public void setGetwayName(String getwayName) {

    }


    @Override
    public void setId(Long id) {

    }

    @Override
    public Long getId() {
        return null;
    }

    /**
     * Leaves pairState at 0 and isLocal false through the field initialisers, and everything else
     * at its default.
     */
    public DeviceBean() {
    }
}
