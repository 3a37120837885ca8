/*
 * Records a device found during discovery: its identity, pairing state, local account, access
 * token and availability. toDeviceBean turns it into the DeviceBean type used elsewhere, and
 * toString prints all ten fields for logging.
 */
package com.zenrevo.welcome.cctv.bean;

import com.zenrevo.welcome.sdk.bean.DeviceBean;

import java.io.Serializable;

/***
 * 搜索到的设备信息
 */
public class DiscoveryDeviceEntity implements Serializable {
    private static final long serialVersionUID = -7221737568833294128L;

	private String uuid;//设备UUID
	//名称
	private String name;
	//序列号
	private String serialno;
	//软件版本
	private String softver;
	//设备类型
	private int deviceTypeId;
	//JID
	private String jid;
	//是否配对
	public int isPair;
	//本地连接账户
	private String localAccount;
	//连接token
	private String accessToken;
	//是否可用
	private boolean isAvailable;

	public DiscoveryDeviceEntity() {
	}
	public DiscoveryDeviceEntity(String uuid, String name, String serialno,
			String softver, int deviceTypeId, String jid, int isPair,
			String localAccount, String accessToken, boolean isAvailable) {
		super();
		this.uuid = uuid;
		this.name = name;
		this.serialno = serialno;
		this.softver = softver;
		this.deviceTypeId = deviceTypeId;
		this.jid = jid;
		this.isPair = isPair;
		this.localAccount = localAccount;
		this.accessToken = accessToken;
		this.isAvailable = isAvailable;
	}
	public String getAccessToken() {
		return accessToken;
	}
	
	public int getDeviceTypeId() {
		return deviceTypeId;
	}
	
	public boolean getIsAvailable() {
		return isAvailable;
	}

	public int getIsPair() {
		return isPair;
	}

	public String getJid() {
		return jid;
	}

	public String getLocalAccount() {
		return localAccount;
	}

	public String getName() {
		return name;
	}
	
	public String getSerialno() {
		return serialno;
	}
	
	public String getSoftver() {
		return softver;
	}

	public String getUuid() {
		return uuid;
	}
	
	public boolean isAvailable() {
		return isAvailable;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}

	public void setDeviceTypeId(int deviceTypeId) {
		this.deviceTypeId = deviceTypeId;
	}

	public void setIsAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}
	public void setIsPair(int isPair) {
		this.isPair = isPair;
	}
	
	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setLocalAccount(String localAccount) {
		this.localAccount = localAccount;
	}
	
	
	public void setName(String name) {
		this.name = name;
	}

	public void setSerialno(String serialno) {
		this.serialno = serialno;
	}
	
	public void setSoftver(String softver) {
		this.softver = softver;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	/**
	 * Passes pair state, name, jid, uuid, serial number and local account positionally, together
	 * with the fixed values false, 0 and null. Software version, device type and access token are
	 * not carried over. Online state is set after construction from isAvailable.
	 */
	public DeviceBean toDeviceBean() {
    	DeviceBean device = new DeviceBean(this.getIsPair(),false,this.getName(),0,null,this.getJid(),this.getUuid(),this.getSerialno(),this.getLocalAccount());	
		device.setOnline(this.isAvailable);
    	return device;
	}
	@Override
	public String toString() {
		return "CCTVDiscoveryDeviceEntity{" +
				"uuid='" + uuid + '\'' +
				", name='" + name + '\'' +
				", serialno='" + serialno + '\'' +
				", softver='" + softver + '\'' +
				", deviceTypeId=" + deviceTypeId +
				", jid='" + jid + '\'' +
				", isPair=" + isPair +
				", localAccount='" + localAccount + '\'' +
				", accessToken='" + accessToken + '\'' +
				", isAvailable=" + isAvailable + '}';
	}
}
