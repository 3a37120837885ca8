/*
 * Describes one CCTV camera found on the network: its address, port, type code, firmware, serial
 * id, pairing and activation flags, login credentials and online state. It serves three roles at
 * once, as a list entry through IDevice, as a connection target through ICamera, and as a
 * Parcelable for passing between components. Several interface methods are aliases over the same
 * fields, so getAddress and getAddr, getUserName and getUsername, and getName and getDisplayName
 * read the same values. Identity is the serial id alone, since equals and hashCode compare only
 * dev_id.
 */
package com.zenrevo.welcome.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenrevo.welcome.cctv.api.ICamera;
import com.zenrevo.welcome.config.ICCTVPair;
import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;

public class CCTVDevicesEntity implements IDevice, ICamera,Parcelable, ICCTVPair {
    private String addr;
    private String dev_id;//序列号
    private String fw;
    private int is_activ;
    private int port;
    private int type;
    /**
     * Public and also read through getIsPair and pairState, so writes can bypass setIsPair.
     */
    public int isPair;
    private String displayName;
    private String username;
    private String password;
    /**
     * Not among the constructor's arguments; it starts false unless setOnline is called, and is
     * carried through parcelling as one byte.
     */
    private boolean isOnline;
    /**
     * Type codes kept in the type field; TYPE_UNKNOWN marks a device whose kind is not known.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_IPC = 1;//IPC_CAMERA
    public static final int TYPE_DVR = 2;//DVR_CAMERA
    public static final int TYPE_VIDEO_SERVER = 3;//视频服务器
    public static final int TYPE_SPEED_BALL = 4;//高速球
    public static final int TYPE_NVR = 5;//NVR_CAMERA


    public CCTVDevicesEntity(String addr, int port, int type, String fw, String dev_id, int is_activ, int isPair, String displayName, String username, String password) {
        this.addr = addr;
        this.port = port;
        this.type = type;
        this.fw = fw;
        this.dev_id = dev_id;
        this.is_activ = is_activ;
        this.isPair = isPair;
        this.displayName = displayName;
        this.username = username;
        this.password = password;
    }

    public String getAddr() {
        return addr;
    }

    @Override
    public String getAddress() {
        return addr;
    }
    public String getDev_id() {
        return dev_id;
    }
    @Override
    public String getDevUuid() {
        return dev_id;
    }
    public String getDisplayName() {
        // A null or empty displayName falls back to a name built by CCTVDeviceManager from the
        // type code as text and the serial id, e.g. type 1 is passed as "1"; a name that is set is
        // returned unchanged.
        return TextUtils.isEmpty(displayName) ? CCTVDeviceManager.getInstance().buildDeviceName(type + "",dev_id,"") : displayName;
    }
    public String getFw() {
        return fw;
    }
    public int getIsPair() {
        return isPair;
    }
    public int getIs_activ() {
        return is_activ;
    }
    @Override
    public String getName() {
        // Lists get the same name as getDisplayName, including its fallback.
        return getDisplayName();
    }
    public String getPassword() {
        return password;
    }
    public int getPort() {
        return port;
    }
    @Override
    public int getType() {
        return type;
    }
    @Override
    public String getUserName() {
        return username;
    }
    @Override
    public String getUserPassword() {
        return password;
    }
    public String getUsername() {
        return username;
    }
    public boolean isOnline(){
        return this.isOnline;
    }
    public int pairState(){
        return this.isPair;
    }
    public void setAddr(String addr) {
        this.addr = addr;
    }
    @Override
    public void setAddress(String address) {
        this.addr = address;
    }
    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public void setFw(String fw) {
        this.fw = fw;
    }
    public void setIsPair(int isPair) {
        this.isPair = isPair;
    }
    public void setIs_activ(int is_activ) {
        this.is_activ = is_activ;
    }
    @Override
    public void setName(String name) {
        // Writes displayName, so after a non-empty setName the built fallback name is no longer
        // used.
        this.displayName = name;
    }
    @Override
    public void setOnline(boolean online) {
        this.isOnline = online;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public void setPort(int port) {
        this.port = port;
    }
    @Override
    public void setType(int type) {
        // Only this int overload stores the type; the String overload further down does nothing.
        this.type = type;
    }
    @Override
    public void setUserName(String userName) {
        this.username = userName;
    }
    @Override
    public void setUserPassword(String userPassword) {
        this.password = userPassword;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    @Override
    public String toString() {
        return "CCTVDevicesEntity{" +
                "addr='" + addr + '\'' +
                ", port=" + port +
                ", type=" + type +
                ", fw='" + fw + '\'' +
                ", dev_id='" + dev_id + '\'' +
                ", isPair=" + isPair +
                ", displayName=" + displayName +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", isOnline=" + isOnline +
                '}';
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor exactly: isPair is written before
        // is_activ, and displayName after the credentials.
        dest.writeString(this.addr);
        dest.writeInt(this.port);
        dest.writeInt(this.type);
        dest.writeString(this.fw);
        dest.writeString(this.dev_id);
        dest.writeInt(this.isPair);
        dest.writeInt(this.is_activ);
        dest.writeString(this.username);
        dest.writeString(this.password);
        dest.writeString(this.displayName);
        // The flag travels as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
    }

    public CCTVDevicesEntity() {
    }

    protected CCTVDevicesEntity(Parcel in) {
        this.addr = in.readString();
        this.port = in.readInt();
        this.type = in.readInt();
        this.fw = in.readString();
        this.dev_id = in.readString();
        this.isPair = in.readInt();
        this.is_activ = in.readInt();
        this.username = in.readString();
        this.password = in.readString();
        this.displayName = in.readString();
        // Any nonzero byte reads back as true.
        this.isOnline = in.readByte() != 0;
    }

    @Override
    public boolean equals(Object obj) {
        // TextUtils.equals treats two null serial ids as equal, so two entities without dev_id
        // compare equal, and the same dev_id at two different addresses is still one device.
        if(obj instanceof CCTVDevicesEntity){
            CCTVDevicesEntity obj1= (CCTVDevicesEntity)obj;
            return  TextUtils.equals(this.dev_id, obj1.getDev_id());
        }else {
            // Objects of other classes fall back to Object identity, which cannot match here, so
            // the result is false.
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: a null dev_id hashes to 0, otherwise the String hash is
        // used.
        return dev_id == null ? 0 : dev_id.hashCode();
    }

    public static final Creator<CCTVDevicesEntity> CREATOR = new Creator<CCTVDevicesEntity>() {
        @Override
        public CCTVDevicesEntity createFromParcel(Parcel source) {
            return new CCTVDevicesEntity(source);
        }

        @Override
        public CCTVDevicesEntity[] newArray(int size) {
            return new CCTVDevicesEntity[size];
        }
    };

    /**
     * Does nothing; the serial id is set only through setDev_id or the constructor.
     */
    @Override
    public void setDevUuid(String devUuid) {

    }

    @Override
    public void setId(Long id) {

    }

    /**
     * The entity holds no database id, so this returns null and setId above ignores its argument.
     */
    @Override
    public Long getId() {
        return null;
    }

    /**
     * Every camera entry reports item type 3.
     */
    @Override
    public int getItemType() {
        return 3;
    }

    @Override
    public Boolean getIsRelayincall() {
        return null;
    }

    @Override
    public void setGetwayName(String getwayName) {

    }

    @Override
    public String getGetwayName() {
        return null;
    }

    @Override
    public void setType(String type) {

    }

    /**
     * Every camera reports priority 3.
     */
    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    /**
     * Like getIsRelayincall and Secondunlock, this answers null because the entity holds no such
     * value.
     */
    @Override
    public Boolean isAuthorized() {
        return null;
    }

    @Override
    public int getImageResId() {
        return 0;
    }

    @Override
    public Boolean Secondunlock() {
        return null;
    }
}
