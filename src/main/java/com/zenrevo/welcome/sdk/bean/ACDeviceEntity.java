/*
 * Holds one access-control device's commissioning, addressing, placement and display data, and
 * carries it between Android components as a Parcelable. It serves both implemented interfaces by
 * mapping their members onto its own fields: the uuid maps to the serial number, the gateway name
 * and class door map to the display name, and the type maps to the device type id. Several
 * interface members return null or discard their argument. Equality and hashing follow the serial
 * number when one is set. Parcel reading must mirror the write order exactly, and the two lists,
 * the image id and the view type are never parcelled.
 */
package com.zenrevo.welcome.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenrevo.welcome.config.IAccessControlItem;
import com.zenrevo.welcome.config.IDevice;

import java.util.List;

public class ACDeviceEntity implements IDevice, IAccessControlItem, Parcelable {

    private static final String TAG = "ACDeviceEntity";


    /**
     * Android's Parcelable machinery looks up this static field to rebuild instances.
     * createFromParcel delegates to the Parcel constructor. newArray returns an array of the
     * requested length filled with nulls.
     */
    public static final Creator<ACDeviceEntity> CREATOR = new Creator<ACDeviceEntity>() {
        @Override
        public ACDeviceEntity createFromParcel(Parcel in) {
            return new ACDeviceEntity(in);
        }

        @Override
        public ACDeviceEntity[] newArray(int size) {
            return new ACDeviceEntity[size];
        }
    };

    /**
     * id
     */
    private Long id;

    /**
     * copy id
     */
    private String copyId;

    /**
     * device commission state
     */
    private String commissioningState;

    /**
     * serial number
     */
    private String serialNumber;

    /**
     * short serial number
     */
    private String shortSerialNumber;

    /**
     * is battery powered
     */
    private String isBatteryPowered;

    /**
     * device flavor
     */
    private String deviceFlavor;

    /**
     * max APDU length
     */
    private String maxAPDULength;

    /**
     * profile
     */
    private String profile;

    /**
     * individual address
     */
    private String individualAddress;

    /**
     * build number
     */
    private String buildNumber;

    /**
     * compiler version
     */
    private String compilerVersion;

    /**
     * sys ap
     */
    private String sysAp;

    /**
     * domain address
     */
    private String domainAddress;

    /**
     * software version
     */
    private String softwareVersion;

    /**
     * parameters
     */
    private List<ParameterBean> parameters;

    /**
     * channels
     */
    private List<ChannelEntity> channels;

    /**
     * function id
     */
    private long functionId;

    /**
     * device id
     */
    private Long deviceId;

    /**
     * building id
     */
    private int building;
    /**
     * floor id
     */
    private int floor;
    /**
     * room id
     */
    private int room;

    /**
     * icon offsets
     */
    private float offsetX;
    /**
     * Both offsets are floats, but setOffsetX and setOffsetY take int, so values set through them
     * are whole numbers. Within this class, fractional offsets can only arrive through the Parcel
     * constructor.
     */
    private float offsetY;

    /**
     * display name
     */
    private String displayName;

    /**
     * device type id
     */
    private int deviceTypeId;

    /**
     * ac device group id
     */
    private int acDeviceGroupId;

    /**
     * unlock channel
     */
    private int unlockChannel;

    /**
     * office mode
     */
    private int officeMode;

    /**
     * WIPAP serial number
     */
    private String wipapSerialNumber;

    /**
     * device online status
     */
    private int deviceOnline;

    /**
     * image resource id
     */
    private int mImageResId;

    /**
     * item view type
     */
    private int mViewType = 3;

    /**
     * Reads fields in exactly the order writeToParcel writes them, which is not declaration order.
     * Each read consumes the next slot, so one mismatched or missing read shifts every later
     * field. The lists are not in the parcel and stay null. mImageResId stays 0, and mViewType
     * gets 3 from its initializer, so a rebuilt copy loses any view type or image set on the
     * sender.
     */
    protected ACDeviceEntity(Parcel in) {
        // readValue pairs with writeValue, which records a null marker, so a null id survives the
        // round trip; a primitive readLong could not carry null.
        id = (Long) in.readValue(Long.class.getClassLoader());
        copyId = in.readString();
        commissioningState = in.readString();
        serialNumber = in.readString();
        shortSerialNumber = in.readString();
        isBatteryPowered = in.readString();
        deviceFlavor = in.readString();
        maxAPDULength = in.readString();
        profile = in.readString();
        individualAddress = in.readString();
        buildNumber = in.readString();
        compilerVersion = in.readString();
        sysAp = in.readString();
        domainAddress = in.readString();
        softwareVersion = in.readString();
        // functionId is a primitive written with writeLong, so it must be read with readLong
        // rather than readValue.
        functionId = in.readLong();
        deviceId = (Long) in.readValue(Long.class.getClassLoader());
        building = in.readInt();
        floor = in.readInt();
        room = in.readInt();
        offsetX = in.readFloat();
        offsetY = in.readFloat();
        displayName = in.readString();
        deviceTypeId = in.readInt();
        acDeviceGroupId = in.readInt();
        // wipapSerialNumber sits between acDeviceGroupId and unlockChannel here because
        // writeToParcel puts it there; keep both methods in step when reordering.
        wipapSerialNumber = in.readString();
        unlockChannel = in.readInt();
        officeMode = in.readInt();
        deviceOnline = in.readInt();
    }

    /**
     * Two entities with the same non-empty serial number are equal whatever their other fields
     * hold. For example, ids 1 and 2 that both carry serial "A1" compare equal. Otherwise it falls
     * back to Object identity, so an entity with a null or empty serial equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ACDeviceEntity) {
            ACDeviceEntity ac = (ACDeviceEntity) obj;
            // TextUtils.isEmpty treats both null and "" as missing, which keeps the serial-based
            // path from calling equals on a null serial.
            if (!TextUtils.isEmpty(serialNumber) && serialNumber.equals(ac.getSerialNumber())) {
                return true;
            }
        }
        return super.equals(obj);
    }

    /**
     * Kept consistent with equals: a non-empty serial gives that string's hash, so equal entities
     * share a bucket; otherwise it uses the identity hash.
     */
    @Override
    public int hashCode() {
        return TextUtils.isEmpty(serialNumber) ? super.hashCode() : serialNumber.hashCode();
    }

    public int getAcDeviceGroupId() {
        return this.acDeviceGroupId;
    }

    public String getBuildNumber() {
        return this.buildNumber;
    }

    public int getBuilding() {
        return this.building;
    }

    public List<ChannelEntity> getChannels() {
        return this.channels;
    }

    @Override
    public String getClassDoor() {
        return displayName;
    }

    public String getCommissioningState() {
        return this.commissioningState;
    }

    public String getCompilerVersion() {
        return this.compilerVersion;
    }

    public String getCopyId() {
        return this.copyId;
    }

    @Override
    public String getDevUuid() {
        return serialNumber;
    }

    public String getDeviceFlavor() {
        return this.deviceFlavor;
    }

    public Long getDeviceId() {
        return this.deviceId;
    }

    public int getDeviceOnline() {
        return deviceOnline;
    }

    /**
     * getDeviceType and getType both return deviceTypeId, and setType(int) writes it, so all three
     * always see the same value.
     */
    @Override
    public int getDeviceType() {
        return getDeviceTypeId();
    }

    public int getDeviceTypeId() {
        return this.deviceTypeId;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getDomainAddress() {
        return this.domainAddress;
    }

    public int getFloor() {
        return this.floor;
    }

    public long getFunctionId() {
        return this.functionId;
    }

    /**
     * Shares displayName with getName, getClassDoor and getDisplayName, so a change through any
     * setter of that field shows up in all four.
     */
    @Override
    public String getGetwayName() {
        return getDisplayName();
    }

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public int getImageResId() {
        return mImageResId;
    }

    public String getIndividualAddress() {
        return this.individualAddress;
    }

    public String getIsBatteryPowered() {
        return this.isBatteryPowered;
    }

    /**
     * Returns 3 from the field initializer until setItemType changes it. That value is lost across
     * a parcel round trip.
     */
    @Override
    public int getItemType() {
        return mViewType;
    }

    /**
     * Returns null for every instance; nothing in this class sets a mode class.
     */
    @Override
    public String getModeClass() {
        return null;
    }

    public String getMaxAPDULength() {
        return this.maxAPDULength;
    }

    @Override
    public String getName() {
        return this.displayName;
    }

    @Override
    public String getAddress() {
        return null;
    }

    /**
     * Returns a null Boolean, so a caller that unboxes it to boolean gets a NullPointerException.
     * Secondunlock and isAuthorized behave the same way.
     */
    @Override
    public Boolean getIsRelayincall() {
        return null;
    }

    public int getOfficeMode() {
        return this.officeMode;
    }

    public float getOffsetX() {
        return this.offsetX;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    public List<ParameterBean> getParameters() {
        return this.parameters;
    }

    public String getProfile() {
        return this.profile;
    }

    public int getRoom() {
        return this.room;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public String getShortSerialNumber() {
        return shortSerialNumber;
    }

    public String getSoftwareVersion() {
        return this.softwareVersion;
    }

    @Override
    public int getType() {
        return getDeviceTypeId();
    }

    /**
     * Returns the same constant for every instance, independent of any field.
     */
    @Override
    public int getClassId() {
        return 2;
    }

    /**
     * The device itself carries no event, so there is no date to show.
     */
    @Override
    public String getEventDate() {
        return null;
    }

    public String getSysAp() {
        return this.sysAp;
    }

    @Override
    public Boolean Secondunlock() {
        return null;
    }

    @Override
    public Boolean isAuthorized() {
        return null;
    }

    public int getUnlockChannel() {
        return this.unlockChannel;
    }

    public String getWipapSerialNumber() {
        return this.wipapSerialNumber;
    }

    /**
     * No file descriptors are written to the parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setAcDeviceGroupId(int acDeviceGroupId) {
        this.acDeviceGroupId = acDeviceGroupId;
    }

    /**
     * The argument is discarded, and getAddress keeps returning null.
     */
    @Override
    public void setAddress(String address) {

    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public void setBuilding(int building) {
        this.building = building;
    }

    public void setChannels(List<ChannelEntity> channels) {
        this.channels = channels;
    }

    public void setCommissioningState(String commissioningState) {
        this.commissioningState = commissioningState;
    }

    public void setCompilerVersion(String compilerVersion) {
        this.compilerVersion = compilerVersion;
    }

    public void setCopyId(String copyId) {
        this.copyId = copyId;
    }

    /**
     * Writes the serial number, which also changes equals and hashCode. Do not call this while the
     * entity sits in a HashSet or as a HashMap key, or it will no longer be found there.
     */
    @Override
    public void setDevUuid(String devUuid) {
        setSerialNumber(devUuid);
    }

    public void setDeviceFlavor(String deviceFlavor) {
        this.deviceFlavor = deviceFlavor;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceOnline(int deviceOnline) {
        this.deviceOnline = deviceOnline;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDomainAddress(String domainAddress) {
        this.domainAddress = domainAddress;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setFunctionId(long functionId) {
        this.functionId = functionId;
    }

    /**
     * Writes displayName, so getName, getClassDoor and getDisplayName change with it.
     */
    @Override
    public void setGetwayName(String getwayName) {
        setDisplayName(getwayName);
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public void setImageResId(int imageResId) {
        this.mImageResId = imageResId;
    }

    public void setIndividualAddress(String individualAddress) {
        this.individualAddress = individualAddress;
    }

    public void setIsBatteryPowered(String isBatteryPowered) {
        this.isBatteryPowered = isBatteryPowered;
    }

    /**
     * Sets the value getItemType reports. It is not parcelled, so the receiver sees 3 again.
     */
    public void setItemType(int viewType) {
        this.mViewType = viewType;
    }

    public void setMaxAPDULength(String maxAPDULength) {
        this.maxAPDULength = maxAPDULength;
    }

    /**
     * The argument is discarded; getName reads displayName, so rename through setDisplayName or
     * setGetwayName instead.
     */
    @Override
    public void setName(String name) {

    }

    public void setOfficeMode(int officeMode) {
        this.officeMode = officeMode;
    }

    /**
     * The int is widened to float; for example, 12 is stored as 12.0f.
     */
    public void setOffsetX(int x) {
        this.offsetX = x;
    }

    public void setOffsetY(int y) {
        this.offsetY = y;
    }

    public void setParameters(List<ParameterBean> parameters) {
        this.parameters = parameters;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setRoom(int room) {
        this.room = room;
    }

    /**
     * Changes the identity used by equals and hashCode. Setting it to null or "" drops the entity
     * back to identity comparison.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setShortSerialNumber(String shortSerialNumber) {
        this.shortSerialNumber = shortSerialNumber;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    @Override
    public void setType(int deviceType) {
        setDeviceTypeId(deviceType);
    }

    /**
     * Unlike the int overload, this discards its argument and leaves deviceTypeId untouched.
     */
    @Override
    public void setType(String type) {

    }

    public void setSysAp(String sysAp) {
        this.sysAp = sysAp;
    }

    public void setUnlockChannel(int unlockChannel) {
        this.unlockChannel = unlockChannel;
    }

    public void setWipapSerialNumber(String wipapSerialNumber) {
        this.wipapSerialNumber = wipapSerialNumber;
    }

    /**
     * Includes the two lists through their own toString, but omits mImageResId and mViewType.
     */
    @Override
    public String toString() {
        return "ACDeviceEntity{" +
                "id=" + id +
                ", copyId='" + copyId + '\'' +
                ", commissioningState='" + commissioningState + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", shortSerialNumber='" + shortSerialNumber + '\'' +
                ", isBatteryPowered='" + isBatteryPowered + '\'' +
                ", deviceFlavor='" + deviceFlavor + '\'' +
                ", maxAPDULength='" + maxAPDULength + '\'' +
                ", profile='" + profile + '\'' +
                ", individualAddress='" + individualAddress + '\'' +
                ", buildNumber='" + buildNumber + '\'' +
                ", compilerVersion='" + compilerVersion + '\'' +
                ", sysAp='" + sysAp + '\'' +
                ", domainAddress='" + domainAddress + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", parameters=" + parameters +
                ", channels=" + channels +
                ", functionId=" + functionId +
                ", deviceId=" + deviceId +
                ", building=" + building +
                ", floor=" + floor +
                ", room=" + room +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                ", displayName='" + displayName + '\'' +
                ", deviceTypeId=" + deviceTypeId +
                ", acDeviceGroupId=" + acDeviceGroupId +
                ", unlockChannel=" + unlockChannel +
                ", officeMode=" + officeMode +
                ", wipapSerialNumber='" + wipapSerialNumber + '\'' +
                ", deviceOnline=" + deviceOnline +
                '}';
    }

    /**
     * Defines the wire order that the Parcel constructor reads back. writeValue is used for the
     * nullable Long fields, so null is preserved. writeString accepts null strings. Parameters,
     * channels, the image id and the view type are not written, so a receiver gets null, 0 and 3
     * for them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(copyId);
        dest.writeString(commissioningState);
        dest.writeString(serialNumber);
        dest.writeString(shortSerialNumber);
        dest.writeString(isBatteryPowered);
        dest.writeString(deviceFlavor);
        dest.writeString(maxAPDULength);
        dest.writeString(profile);
        dest.writeString(individualAddress);
        dest.writeString(buildNumber);
        dest.writeString(compilerVersion);
        dest.writeString(sysAp);
        dest.writeString(domainAddress);
        dest.writeString(softwareVersion);
        dest.writeLong(functionId);
        dest.writeValue(deviceId);
        dest.writeInt(building);
        dest.writeInt(floor);
        dest.writeInt(room);
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);
        dest.writeString(displayName);
        dest.writeInt(deviceTypeId);
        dest.writeInt(acDeviceGroupId);
        dest.writeString(wipapSerialNumber);
        dest.writeInt(unlockChannel);
        dest.writeInt(officeMode);
        dest.writeInt(deviceOnline);
    }

    /**
     * Sets only the listed fields; every other field keeps its default of null, 0 or 0.0f, except
     * mViewType, which is 3.
     */
    public ACDeviceEntity(Long id, String serialNumber, String softwareVersion, Long deviceId, String displayName, int deviceTypeId, int acDeviceGroupId, int unlockChannel, int officeMode, String wipapSerialNumber, int deviceOnline) {
        this.id = id;
        this.serialNumber = serialNumber;
        this.softwareVersion = softwareVersion;
        this.deviceId = deviceId;
        this.displayName = displayName;
        this.deviceTypeId = deviceTypeId;
        this.acDeviceGroupId = acDeviceGroupId;
        this.unlockChannel = unlockChannel;
        this.officeMode = officeMode;
        this.wipapSerialNumber = wipapSerialNumber;
        this.deviceOnline = deviceOnline;
    }

    /**
     * Leaves serialNumber null, so equals and hashCode use object identity until a serial number
     * is set.
     */
    public ACDeviceEntity() {
    }
}
