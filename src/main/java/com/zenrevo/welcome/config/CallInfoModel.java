/*
 * Resolves a SIP address for the current call to a known device and its gateway configuration, and
 * derives what the call screen may offer: the device type, whether the user can scroll through
 * stations, and whether opening the door, switching the light or taking a snapshot is allowed.
 * setCurrentAddress must run before the getters, navigation and permission checks. It searches
 * every ConfigParser for a matching AdapterDev, or builds a placeholder device when none matches.
 * It also fills the ordered station list that getNextStation and getPrevStation step through with
 * mCurrentIndex.
 */
package com.zenrevo.welcome.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.linphone.abb.PortalManager;

public class CallInfoModel {

	private final Context mContext;
	private ConfigParser mCurrentConfigParser;

	private AdapterDev mCurrentStation;
	private String mAddress;
	private String dstAddr;//分机号
	private AdapterUser mUser;

	public boolean mIsCallOut; // 是外呼还是来电
	public boolean mIsNotInDeviceList; // 是否不在设备列表中

	public int kNotFound = -1;

	private ArrayList<AdapterDev> mAllCurrentIPGWStations;
	/**
	 * Position of mCurrentStation in mAllCurrentIPGWStations, or kNotFound, in which case station
	 * navigation returns null.
	 */
	private int mCurrentIndex;
	private boolean mIsSupportScroll = false;
	private final String kCP_INDOOR_CALL_ADDR = "sip:admin@ABB";

	public static final int DEVICE_TYPE_OUTDOOR_STATION = 1;
	public static final int DEVICE_TYPE_GUARD = 2; // 物业室显
	public static final int DEVICE_TYPE_GATE_STATION = 3;
	public static final int DEVICE_TYPE_EXTENSION = 4;
	public static final int DEVICE_TYPE_CAMERA = 5;
	public static final int DEVICE_TYPE_IN_DOOR_CALL_IN = 11;
	public static final int DEVICE_TYPE_UNKNOWN = 12;
	
	public static final int GLOBAL_DEVICE_TYPE_CAMERA = 0x07;
	public int mDeviceType;
	//判断是否为本地全局IP
	private boolean mIsLocalGlobalIP;

	public CallInfoModel(Context context) {
		mAllCurrentIPGWStations = new ArrayList<AdapterDev>();
		mContext = context;
	}

	/**
	 * Resets only the type, direction and device-list flags; the station, parser and station list
	 * stay as the last setCurrentAddress call left them.
	 */
	public void clearAllStatus() {
		mUser = null;
		mDeviceType = DEVICE_TYPE_UNKNOWN;
		mIsCallOut = true;
		mIsNotInDeviceList = true;
	}

	/**
	 * 传进来的是 "***** <sip:用户名@域名>"的格式
	 */

    public void setCurrentAddress(String address, Boolean isCallOut) { // 传进来的就是IPGW的地址.
		// split (;)tag
		Logger.log("CallInfoModel", "setCurrentAddress " + address + " isCallOut:" + isCallOut);
		// Drops SIP parameters after the first ';', so "<sip:u@d>;tag=x" becomes "<sip:u@d>"
		// before the user and host are split out.
		if (address.contains(";")) {
			address = address.split(";")[0];
			Logger.log("CallInfoModel", "setCurrentAddress " + address);
		}
		// Takes the text between the first ':' and the first '@': for "Door <sip:100000001@dom>"
		// this gives "100000001". The address must contain a ':' before its first '@', or indexing
		// [1] throws.
		dstAddr = (address.split("@")[0].split(":"))[1];
		mIsCallOut = isCallOut;
		mDomainString = null;
		mIsLocalGlobalIP = false;
		// With angle brackets the part inside them is kept; a bare address such as "sip:u@d" is
		// used unchanged.
		String[] pattern = address.split("<"); // 例子: "***** <sip:用户名@域名>"
		if (pattern.length == 1) // 没有带角括号的地址
		{
			mAddress = pattern[0];
		} else {
			pattern = pattern[1].split(">");
			mAddress = pattern[0];
		}

		mIsNotInDeviceList = false;

		if (mAddress == null) {
			this.mCurrentIndex = kNotFound;
			this.mCurrentConfigParser = null;
			this.mAllCurrentIPGWStations.clear();
			this.mIsSupportScroll = false;
			return;
		}

		// 全局IP直接在本地全局IP配置的设备中查找
		String ip = mAddress.split("@")[1].split(":")[0];
		// The host is the text after '@' with any port removed. A numeric IP host is looked up
		// only in the local GlobalIP configuration. A named domain is matched against every device
		// of every parser.
		boolean isIP = isIP(ip);
		AdapterDev ipDev = null;
		ConfigParser parser = null;
		if (!isIP) {
			// 遍历所有IPGW设备.找到当前的通信设备
			for (ConfigParser p : ConfigParser.all()) {
				// 遍历这台IPGW的所有设备.
				for (AdapterDev dev : p.getDevices()) {
					if (dev.equals(mAddress) == true) {
						// 找到当前设备.
						ipDev = dev;
						parser = p;
						break;
					}
				}
				if (ipDev != null)
					break;
			}
		}else{
			Logger.log("CallInfoModel","isIP" );
			parser = getLocalGlobalConfigParser();
			mIsLocalGlobalIP = true;
			if(parser != null){
				// Devices in that configuration are stored under its own SIP domain, so the IP
				// host is replaced by that domain before comparing addresses.
				String addr = mAddress.split("@")[0];
				addr = addr + "@"+ parser.getSipDomain();
				for(AdapterDev dev : parser.getDevices()){
					if(dev.getAddress().equals(addr)){
						ipDev = dev;
						break;
					}
				}
			}else{
				Logger.log("CallInfoModel","currentConfigParser == null" );
			}

		}

		int type = -1;
		String[] str = mAddress.split("@");
		if(str.length >= 2){ //should be equal to 2
			String[] str2 = str[0].split(":");
			mDomainString = str[1];
			String userName = "";
			if (str2.length >= 2) {
				userName = str2[1];
			} else {
				userName = str2[0];
			}
			// userName 的第一位是设备类型
			if (userName.length() == 9 || userName.length() == 12) {
				String typeStr = userName.substring(0, 1);
				String cusStr = userName.substring(1);
				try {
					type = Integer.parseInt(typeStr);
				} catch (Exception e) {
					type = -1;
				}
				try {
					Integer.parseInt(cusStr);
				} catch (Exception e) {
					// 解析失败时保留已取得的类型
				}
			} else {
				type = 12;
			}
		}
		// Scrolling is enabled for outdoor stations and both camera codes. It is switched off
		// again below when the device is not found.
		if (type == DEVICE_TYPE_OUTDOOR_STATION || type == DEVICE_TYPE_CAMERA || type == GLOBAL_DEVICE_TYPE_CAMERA) {
			mIsSupportScroll = true;
		} else {
			this.mIsSupportScroll = false;
		}

		this.mDeviceType = type;
		if (type == -1 || type == DEVICE_TYPE_UNKNOWN) {
			this.mDeviceType = DEVICE_TYPE_UNKNOWN;
			// An unknown caller that is recognised as an intercom is shown as an indoor call-in,
			// and the type-3 device with the fixed user name here is used as its station.
			if (isInterCom(mAddress)) {
				this.mDeviceType = DEVICE_TYPE_IN_DOOR_CALL_IN;
				for (ConfigParser p : ConfigParser.all()) {
					// 遍历这台IPGW的所有设备.
					for (AdapterDev dev : p.getDevices()) {
						if (dev.getType() == 3 && dev.getUserName().equals("400000000")) {
							// 找到当前设备.
							ipDev = dev;
							break;
						}
					}
					if (ipDev != null) {
						parser = p;
						break;
					}
				}
			}
		}
		mCurrentStation = ipDev;


		// When no device matched, the parser is chosen by domain instead: for an IP domain, the
		// first GlobalIP parser whose proxy state is LOCAL; otherwise the parser whose SIP domain
		// equals the host.
		if (mCurrentStation == null) {
			mCurrentConfigParser = null;
			for (ConfigParser p : ConfigParser.all()) {
				if(isIP(mDomainString)){
					if ("GlobalIP".equals(p.getSystemType())) {
						if(p.getProxyConState().toString().equals("LOCAL")){
							mCurrentConfigParser = p;
							break;
						}
					}
				}else{
					Logger.log("CallInfoModel","p.getSipDomain() "+p.getSipDomain() + " domainString:"+mDomainString );
					if (p.getSipDomain().equals(mDomainString)) {
						mCurrentConfigParser = p;
						break;
					}
				}
			}
			// A placeholder device with id 0 carries the address and a default name. getCurrentDev
			// therefore returns a device even for unknown callers. Index and list are cleared, so
			// navigation returns null.
			mCurrentStation = new AdapterDev(0);
			mCurrentStation.setAddress(mAddress);
			mCurrentStation.setName(CallUtils.getDefaultDeviceName(mContext, mAddress));
			mIsNotInDeviceList = true;

			this.mCurrentIndex = kNotFound;
			this.mAllCurrentIPGWStations.clear();
			this.mIsSupportScroll = false;
			LogUtil.logInfo("osname 240 mCurrentConfigParser.getSystemType=" + (mCurrentConfigParser != null ? mCurrentConfigParser.getSystemType() : "mCurrentConfigParser is null"));
			return;
		}

		mCurrentConfigParser = parser;
		LogUtil.logInfo("osname 245 mCurrentConfigParser.getSystemType=" + (mCurrentConfigParser != null ? mCurrentConfigParser.getSystemType() : null));
		// 形成当前相关的门口机设备列表
		List<AdapterDev> temp = mCurrentConfigParser.getDevices(1);
		List<AdapterDev> temp2 = mCurrentConfigParser.getDevices(2);

		List<AdapterDev> tempArryList = new ArrayList<AdapterDev>();

		if (mCurrentConfigParser.getUser().isSurveillanceAuthorized() == true) {
			for (AdapterDev d : temp) {
				if (d.isSurveillanceAuthorized() == true) {
					tempArryList.add(d);
				}
			}

		}

		Collections.sort(tempArryList, new Comparator<AdapterDev>() {
			@Override
			public int compare(AdapterDev lhs, AdapterDev rhs) {
				return (int) (lhs.getId() - rhs.getId());
			}

		});
		Collections.sort(temp2, new Comparator<AdapterDev>() {
			@Override
			public int compare(AdapterDev lhs, AdapterDev rhs) {
				return (int) (lhs.getId() - rhs.getId());
			}

		});
		ArrayList<AdapterDev> temp3 = new ArrayList<AdapterDev>();
		temp3.addAll(tempArryList);
		temp3.addAll(temp2);

		this.mAllCurrentIPGWStations.clear();
		this.mAllCurrentIPGWStations.addAll(temp3);
		// May be kNotFound if the address matches no listed station under CallUtils.isSameUuid,
		// which disables navigation for this call.
		this.mCurrentIndex = this.findIndexWithAddress(mAddress);
		LogUtil.logInfo("osname 284 mCurrentConfigParser.getSystemType=" + (mCurrentConfigParser != null ? mCurrentConfigParser.getSystemType() : null));
    }
    public AdapterDev getCurrentDev() {
        return this.mCurrentStation;
    }
    public ConfigParser getCurrentIPGWParser() {
        return this.mCurrentConfigParser;
    }
	private String mDomainString;
    public String getDomainString() {
        return this.mDomainString;
    }
	public String getdstAddrString() {
		return this.dstAddr;
	}
	/**
	 * With exactly one GlobalIP parser it is returned whatever its proxy state; with several, the
	 * first whose state is LOCAL; otherwise null. hasLocalIP only chooses the log message.
	 */
	private ConfigParser getLocalGlobalConfigParser() {

		boolean hasLocalIP = false;
		ArrayList<ConfigParser> temp = new ArrayList<ConfigParser>();
		for (ConfigParser p : ConfigParser.all()) {
			if ("GlobalIP".equals(p.getSystemType())) {
				temp.add(p);
			}
		}
		for (ConfigParser p : temp) {
			if (p.getProxyConState().toString().equals("LOCAL")) {
				hasLocalIP = true;
				break;
			}
		}
		if (!hasLocalIP) {
			Logger.log("CallInfoModel", "Can not find local global IP");
		} else {
			Logger.log("CallInfoModel", "Find local global IP");
		}
		if (temp.size() == 1) {
			return temp.get(0);
		} else {
			for (ConfigParser p : temp) {
				if(p.getProxyConState().toString().equals("LOCAL")){
					return p;
				}
			}
		}
		return null;
	}
	
	

	private boolean isAddressEqual(String add1, String add2) {
		return CallUtils.isSameUuid(add1, add2);
	}

	/**
	 * Advances and wraps around: with 3 stations, index 2 moves to 0. Replaces mCurrentStation, so
	 * the permission checks then apply to the new station.
	 */
	public AdapterDev getNextStation() {
		if (this.mCurrentIndex == kNotFound) {
			return null;
		}
		if (this.mAllCurrentIPGWStations.size() == 0) {
			return null;
		}
		this.mCurrentIndex++;
		this.mCurrentIndex = this.mCurrentIndex % this.mAllCurrentIPGWStations.size();
		mCurrentStation = this.mAllCurrentIPGWStations.get(this.mCurrentIndex);
		return this.mCurrentStation;
	}

	/**
	 * Steps back and wraps around: index 0 moves to size - 1, for example 2 with 3 stations.
	 */
	public AdapterDev getPrevStation() {
		if (this.mCurrentIndex == kNotFound) {
			return null;
		}
		if (this.mAllCurrentIPGWStations.size() == 0) {
			return null;
		}
		if (this.mCurrentIndex == 0) {
			this.mCurrentIndex = this.mAllCurrentIPGWStations.size() - 1;
		} else {
			this.mCurrentIndex--;
		}
		this.mCurrentIndex = this.mCurrentIndex % this.mAllCurrentIPGWStations.size();
		mCurrentStation = this.mAllCurrentIPGWStations.get(this.mCurrentIndex);
		return this.mCurrentStation;
	}

	public Boolean isSupportScroll() {
		return (this.mIsSupportScroll);
	}

	private int findIndexWithAddress(String address) {

		int size = this.mAllCurrentIPGWStations.size();
		for (int i = 0; i < size; i++) {
			if (this.isAddressEqual(this.mAllCurrentIPGWStations.get(i).getAddress(), address) == true) {
				return i;
			}
		}
		return kNotFound;
	}

	public int getAllStationCount() {
		return mAllCurrentIPGWStations.size();
	}

	/**
	 * Type 1 stations defer to the user's open-door permission in the current parser; every other
	 * type is refused. Relies on setCurrentAddress having set mCurrentStation.
	 */
	public boolean isCurrentStationSupportOpenDoor() {

		if (this.mCurrentStation.getType() == 2) {
			return false;
		}
		if (this.mCurrentStation.getType() == 1) {
			return this.mCurrentConfigParser.getUser().isOpenDoorAuthorized();
		}
		return false;
	}

	/**
	 * Both type 1 and type 2 stations use the user's light-switch permission.
	 */
	public boolean isCurrentStationSupportOpenLight() {

		if (this.mCurrentStation.getType() == 1
				|| this.mCurrentStation.getType() == 2) {

			return this.mCurrentConfigParser.getUser().isSwitchlightAuthorized();
		}
		return false;
	}

	/**
	 * The order matters: callers not in the device list are refused before camera and guard types
	 * are accepted. Types 3, 769 and 770 are refused before the device's own screenshot permission
	 * is consulted.
	 */
	public boolean isCurrentStationSupportSnapshot() {
		if (mIsNotInDeviceList) {
			return false;
		}

		if (this.mDeviceType == CallInfoModel.DEVICE_TYPE_CAMERA || this.mDeviceType == CallInfoModel.DEVICE_TYPE_GUARD) {
			return true;
		}

		if (this.mCurrentStation == null) {
			return false;
		}
		if (this.mCurrentStation.getType() == 3 || this.mCurrentStation.getType() == 769
				|| this.mCurrentStation.getType() == 770) {
			return false;
		}

		return this.mCurrentStation.isScreenshotAuthorized();
	}


	public boolean isLocalGlobalIP(){
		return mIsLocalGlobalIP;
	}

	/**
	 * Everything from the first ':' is cut off, so a "host:port" string is tested on its host
	 * alone.
	 */
	public boolean isIP(String address) {
		if(!TextUtils.isEmpty(address)){
			if (address.indexOf(":") != -1){
				address = address.substring(0, address.indexOf(":"));
			}
		}
		return CommonUtils.isIpAddress(address);
	}

	/*判断是否是物业室*/
	private boolean isInterCom(String address) {
	    // 判断是否是物业室
        if (address == null) {
            return false;
        }
        if (address.equals(kCP_INDOOR_CALL_ADDR)) {
            return true;
        }
        boolean needChange = false;
        // Besides the fixed indoor address, an address counts as an intercom when it contains the
        // stored "sip_username" without its trailing gruu and one separator character. For a
        // 20-character user name and a 5-character gruu, the first 14 characters are searched for.
        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(mContext);
        String username = prefs.getString("sip_username", "");
        String gruu = PortalManager.getInstance().getGruu();
        if (username != null && gruu != null && username.length() > gruu.length() + 1) {
            if (address.contains(username.substring(0, username.length() - gruu.length() - 1))) {
                needChange = true;
            }
        }
        if (needChange) {
            return true;
        }
        return false;

    }

}
