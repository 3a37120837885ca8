/*
 * Tracks one device's firmware upgrade entry: names and serial numbers, installed software version
 * and build, the offered new version, an icon status, a numeric upgrade status, progress and a
 * position index. The status integer drives a set of predicates, each testing one or more codes,
 * so callers can ask isDownloading or isRequestProgress instead of comparing numbers. The index
 * field is read and written through getI and setI and is filled from the constructor's i argument.
 */
package com.zenrevo.welcome.sdk.bean;

public class ACUpgradeEntity {

    /**
     * These are values for iconStatus; the constructor and setIconStatus accept any int and do not
     * check it against them.
     */
    public static final int ICON_STATUS_NONE = 0;
    public static final int ICON_STATUS_DOWNLOAD = 1;

    /**
     * name
     */
    private String name;

    /**
     * sn
     */
    private String serialNumber;

    /**
     * wipap sn
     */
    private String wipapSerialNumber;

    /**
     * software id
     */
    private int softwareId;

    /**
     * device type id
     */
    private int deviceTypeId;

    /**
     * icon status
     */
    private int iconStatus;

    /**
     * software version
     */
    private String softwareVersion;

    /**
     * software build
     */
    private int build;

    /**
     * new version
     */
    private String newVersion;

    /**
     * type
     */
    private int type;

    /**
     * wipap name
     */
    private String wipapName;

    /**
     * upgrade status
     */
    private int status;

    /**
     * upgrade progress
     */
    private int progress;

    /**
     * index
     */
    private int index;

    /**
     * The argument order differs from the field order: iconStatus comes before softwareId, and i
     * and upgradeStatus fill index and status. wipapName is not set here and stays null until
     * setWipapName.
     */
    public ACUpgradeEntity(String name, String serialNumber, String wipapSerialNumber, int iconStatus, int softwareId, int deviceTypeId, String softwareVersion, int build, String newVersion, int type, int i, int upgradeStatus, int progress) {
        this.name = name;
        this.serialNumber = serialNumber;
        this.wipapSerialNumber = wipapSerialNumber;
        this.iconStatus = iconStatus;
        this.softwareId = softwareId;
        this.deviceTypeId = deviceTypeId;
        this.softwareVersion = softwareVersion;
        this.build = build;
        this.newVersion = newVersion;
        this.type = type;
        this.index = i;
        this.status = upgradeStatus;
        this.progress = progress;
    }

    public int getBuild() {
        return build;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public int getI() {
        return index;
    }

    public int getIconStatus() {
        return iconStatus;
    }

    public String getName() {
        return name;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public int getProgress() {
        return progress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getSoftwareId() {
        return softwareId;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getWipapName() {
        return wipapName;
    }

    public String getWipapSerialNumber() {
        return wipapSerialNumber;
    }

    /**
     * The predicates below test these status codes: 1 preparing, 2 downloading, 3 upgrading, 4
     * success, 5 rebooting, -1 failed and -2 unknown. Any other value, such as 0 or 6, makes every
     * predicate false.
     */
    public boolean isDownloading() {
        return this.status == 2;
    }

    public boolean isPreparing() {
        return this.status == 1;
    }

    public boolean isRebooting() {
        return this.status == 5;
    }

    /**
     * True for codes 1, 2 and 3, that is, whenever isPreparing, isDownloading or isUpgrading is
     * true; for example, status 3 returns true, while 4 and 5 return false.
     */
    public boolean isRequestProgress() {
        return this.status == 2 || this.status == 1 || this.status == 3;
    }

    public boolean isUnknown() {
        return status == -2;
    }

    public boolean isUpgradeFailed() {
        return status == -1;
    }

    public boolean isUpgradeSuccess() {
        return status == 4;
    }

    public boolean isUpgrading() {
        return status == 3;
    }

    public void setBuild(int build) {
        this.build = build;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public void setI(int i) {
        this.index = i;
    }

    public void setIconStatus(int iconStatus) {
        this.iconStatus = iconStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    /**
     * progress is stored as given, with no range check.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSoftwareId(int softwareId) {
        this.softwareId = softwareId;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    /**
     * Accepts any int; a value outside the tested codes leaves every status predicate false.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWipapName(String wipapName) {
        this.wipapName = wipapName;
    }

    public void setWipapSerialNumber(String wipapSerialNumber) {
        this.wipapSerialNumber = wipapSerialNumber;
    }

    /**
     * Prints index under the label i and leaves out wipapName.
     */
    @Override
    public String toString() {
        return "ACUpgradeEntity{" +
                "name='" + name + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", wipapSerialNumber='" + wipapSerialNumber + '\'' +
                ", iconStatus=" + iconStatus +
                ", softwareId=" + softwareId +
                ", deviceTypeId=" + deviceTypeId +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", build=" + build +
                ", newVersion='" + newVersion + '\'' +
                ", type=" + type +
                ", i=" + index +
                ", status=" + status +
                ", progress=" + progress +
                '}';
    }

    /**
     * All fields start at their defaults, so status is 0, which matches none of the status
     * predicates.
     */
    public ACUpgradeEntity() {
    }
}
