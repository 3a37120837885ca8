/*
 * Serializable model of one device, exposed through IDevice and IAccessControlItem, with
 * permission flags, gateway and device UUIDs and display data. Several interface methods reuse
 * other fields or return fixed values: getClassDoor returns the name, isAuthorized returns the
 * surveillance flag and getDeviceType returns the type. Devices compare by devUuid, and
 * getUserName parses a user part out of that same UUID. copy duplicates the stored identity and
 * flags into a new instance.
 */
package com.zenrevo.welcome.config;

import com.zenrevo.welcome.util.CallUtils;

import java.io.Serializable;

public class AdapterDev implements IDevice, IAccessControlItem, Serializable {

    public static final String DEV_ADDRESS_INDOOR_CALLIN = "400000000";
    public static final int DEV_TYPE_OUTDOOR = 0x0001;
    public static final int DEV_TYPE_CAMERA = 0x0002;
    public static final int DEV_TYPE_INDOOR = 0x0003;
    public static final int DEV_TYPE_GUARD = 0x0004;
    public static final int DEV_TYPE_RELAY = 0x05;
    public static final int DEV_TYPE_INDOOR_CALLIN = 0x0301;
    public static final int DEV_TYPE_EXTENSION = 0x0302;

    public static final int CONNECT_NONE = 0;
    public static final int CONNECT_LOCAL = 1;
    public static final int CONNECT_EXTERNAL = 2;

    private static final long serialVersionUID = -8428532400999260444L;
    private long id;
    private String address;
    private String name;
    private int type;
    private boolean screenshot;
    private boolean surveillance;
    private boolean conversation;
    private boolean relayincall;
    private boolean isFavourite;
    private boolean secondunlock;
    private String gatewayUuid;
    private String GetwayName;
    private String devUuid;
    private int connectStatus;
    private int imageResId;
    int imgSrc;

    /**
     * Row view type reported by getItemType; it defaults to 3 and changes only through
     * setItemType.
     */
    private int mViewType = 3;

    public AdapterDev(long id) {
        this.id = id;
    }

    public AdapterDev() {
    }

    @Override
    public Boolean Secondunlock() {

        return secondunlock;
    }

    /**
     * Copies the id, name, address, type, gateway name, both UUIDs and all six boolean flags.
     * connectStatus, imageResId, imgSrc and mViewType are not copied and take their defaults in
     * the copy (0, 0, 0 and 3).
     */
    public AdapterDev copy() {
        AdapterDev adapterDev = new AdapterDev(id);
        adapterDev.setGetwayName(GetwayName);
        adapterDev.setAddress(address);
        adapterDev.setName(name);
        adapterDev.setType(type);
        adapterDev.setScreenshot(screenshot);
        adapterDev.setSurveillance(surveillance);
        adapterDev.setConversation(conversation);
        adapterDev.setRelayincall(relayincall);
        adapterDev.setIsFavourite(isFavourite);
        adapterDev.setSecondunlock(secondunlock);
        adapterDev.setGatewayUuid(gatewayUuid);
        adapterDev.setDevUuid(devUuid);
        return adapterDev;
    }

    /**
     * 比较两个adapterDev对象
     *
     * @return boolean
     */
    public boolean equals(AdapterDev adapterDev) {
        // Overloads rather than overrides Object.equals, so collections and equals(Object) still
        // compare by identity. Throws NullPointerException if this device's devUuid is null, and
        // returns false if only the other device's devUuid is null.
        return this.getDevUuid().equals(adapterDev.getDevUuid());
    }

    /**
     * Matches against a bare UUID string through CallUtils.isSameUuid instead of String.equals,
     * with this device's devUuid as the first argument.
     */
    public boolean equals(String uuid) {
        return CallUtils.isSameUuid(devUuid, uuid);
    }

    public boolean isSurveillanceAuthorized() {
        return surveillance;
    }

    public boolean isSecondunlock() {
        return secondunlock;
    }

    @Override
    public int getDeviceType() {
        return getType();
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getClassDoor() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setConversation(boolean conversation) {
        this.conversation = conversation;
    }

    public boolean getConversation() {
        return conversation;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public void setSecondunlock(boolean secondunlock) {
        this.secondunlock = secondunlock;
    }

    @Override
    public void setType(String type) {
        // Null or empty text leaves the type unchanged. Otherwise the text must be decimal digits:
        // "769" gives DEV_TYPE_INDOOR_CALLIN (0x0301), while "0x0301" or "door" throws
        // NumberFormatException.
        if (null != type && !type.isEmpty()) {
            this.type = Integer.parseInt(type);
        }
    }

    public boolean getSurveillance() {
        return surveillance;
    }

    public boolean isRelayincall() {
        return relayincall;
    }

    public void setRelayincall(boolean relayincall) {
        this.relayincall = relayincall;
    }

    public void setSurveillance(boolean surveillance) {
        this.surveillance = surveillance;
    }

    public boolean getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(boolean screenshot) {
        this.screenshot = screenshot;
    }

    public void setIsFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public boolean getIsFavourite() {
        return isFavourite;
    }
    public boolean getRelayincall() {
        return relayincall;
    }
    public boolean getSecondunlock() {
        return secondunlock;
    }

    public boolean isScreenshotAuthorized() {
        return screenshot;
    }

    public String getGatewayUuid() {
        return gatewayUuid;
    }

    public void setGatewayUuid(String gatewayUuid) {
        this.gatewayUuid = gatewayUuid;
    }

    @Override
    public String getGetwayName() {
        return GetwayName;
    }

    @Override
    public void setGetwayName(String getwayName) {
        GetwayName = getwayName;
    }

    @Override
    public String getDevUuid() {
        return devUuid;
    }

    @Override
    public void setDevUuid(String devUuid) {
        this.devUuid = devUuid;
    }

    /**
     * Takes the text before the first "@" and returns the part after its first ":" if there is
     * one. For example, "sip:user1@host" and "user1@host" both give "user1", and "a:b:c@x" gives
     * "b". Returns null when devUuid is null, or when it holds only "@" characters, because split
     * then yields an empty array.
     */
    public String getUserName() {
        if (devUuid == null) {
            return null;
        }
        final String[] arr = devUuid.split("@");
        if (arr.length >= 1) {
            final String[] split = arr[0].split(":");
            if (split.length >= 2) {
                return split[1];
            } else {
                return arr[0];
            }
        }
        return null;
    }

    /**
     * The Long passes through intValue(), so 4294967297 (2^32 + 1) is stored as 1, and a null
     * argument throws NullPointerException.
     */
    @Override
    public void setId(Long id) {
        this.id = id.intValue();
    }

    @Override
    public Boolean isAuthorized() {
        return surveillance;
    }

    public int getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(int imgSrc) {
        this.imgSrc = imgSrc;
    }

    /**
     * Leaves id at 0, and connectStatus, imageResId and mViewType at their defaults (0, 0 and 3).
     */
    public AdapterDev(String address, String name, int type, boolean screenshot,
                      boolean surveillance, boolean conversation, boolean relayincall,
                      boolean isFavourite, boolean secondunlock, String gatewayUuid,
                      String getwayName, String devUuid, int imgSrc) {
        this.address = address;
        this.name = name;
        this.type = type;
        this.screenshot = screenshot;
        this.surveillance = surveillance;
        this.conversation = conversation;
        this.relayincall = relayincall;
        this.isFavourite = isFavourite;
        this.secondunlock = secondunlock;
        this.gatewayUuid = gatewayUuid;
        GetwayName = getwayName;
        this.devUuid = devUuid;
        this.imgSrc = imgSrc;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    @Override
    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    @Override
    public Boolean getIsRelayincall() {
        return relayincall;
    }

    @Override
    public int getItemType() {
        return mViewType;
    }

    public void setItemType(int viewType) {
        this.mViewType = viewType;
    }

    /**
     * Every instance returns the same fixed values here: class id 2, mode text "Standard mode" and
     * a null event date.
     */
    @Override
    public int getClassId() {
        return 2;
    }

    @Override
    public String getModeClass() {
        return "Standard mode";
    }

    @Override
    public String getEventDate() {
        return null;
    }

    /**
     * Leaves out conversation, GetwayName, connectStatus, imageResId and mViewType.
     */
    @Override
    public String toString() {
        return "AdapterDev{" +
                "id=" + id +
                ", address='" + address + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", screenshot=" + screenshot +
                ", surveillance=" + surveillance +
                ", relayincall=" + relayincall +
                ", isFavourite=" + isFavourite +
                ", secondunlock=" + secondunlock +
                ", gatewayUuid='" + gatewayUuid + '\'' +
                ", devUuid='" + devUuid + '\'' +
                ", imgSrc=" + imgSrc +
                '}';
    }
}
