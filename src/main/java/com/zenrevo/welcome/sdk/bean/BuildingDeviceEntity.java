/*
 * Holds one device record with its text identifiers and the room, floor, building and project keys
 * it belongs to, and lets it move between Android components as a Parcelable. Instances come from
 * the full constructor, from the empty constructor plus setters, or from CREATOR, which rebuilds
 * them from a Parcel written by writeToParcel. Identity for equals and hashCode rests only on id,
 * so two records with the same id count as one in sets and maps whatever their other fields hold.
 */
package com.zenrevo.welcome.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BuildingDeviceEntity implements Parcelable {
    /**
     * Boxed so it can be null; equality and hashing use only this field.
     */
    private Long id;
    private String number;
    private String sn;
    private String type;
    private String typeName;
    private Long roomId;
    private Long floorId;
    private Long buildingId;
    private Long projectId;
    private int deviceType;
    private String name;
    private int installation;

    public BuildingDeviceEntity(Long id, String number, String sn, String type, String typeName, Long roomId, Long floorId, Long buildingId, Long projectId, int deviceType, String name, int installation) {
        this.id = id;
        this.number = number;
        this.sn = sn;
        this.type = type;
        this.typeName = typeName;
        this.roomId = roomId;
        this.floorId = floorId;
        this.buildingId = buildingId;
        this.projectId = projectId;
        this.deviceType = deviceType;
        this.name = name;
        this.installation = installation;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares ids alone, e.g. two records with id 12 and different names or serial
        // numbers are equal.
        BuildingDeviceEntity o1= (BuildingDeviceEntity)o;
        return  id.equals(o1.getId());
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, otherwise Long.hashCode is used, so equal ids always give equal
        // hashes as equals requires.
        return id == null ? 0 : id.hashCode();
    }

    public Long getBuildingId() {
        return buildingId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public Long getFloorId() {
        return floorId;
    }

    public Long getId() {
        return id;
    }

    public int getInstallation() {
        return installation;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public Long getProjectId() {
        return projectId;
    }

    public Long getRoomId() {
        return roomId;
    }

    public String getSn() {
        return sn;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setBuildingId(Long buildingId) {
        this.buildingId = buildingId;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setFloorId(Long floorId) {
        this.floorId = floorId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInstallation(int installation) {
        this.installation = installation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the boxed Long fields so a null survives the round trip. The
        // order here, with name written before deviceType and installation, must be matched
        // exactly by the Parcel constructor.
        dest.writeValue(this.id);
        dest.writeString(this.number);
        dest.writeString(this.sn);
        dest.writeString(this.type);
        dest.writeString(this.typeName);
        dest.writeValue(this.roomId);
        dest.writeValue(this.floorId);
        dest.writeValue(this.buildingId);
        dest.writeValue(this.projectId);
        dest.writeString(this.name);
        dest.writeInt(this.deviceType);
        dest.writeInt(this.installation);
    }

    /**
     * Leaves every Long and String null and both ints 0, for filling through setters.
     */
    public BuildingDeviceEntity() {
    }

    protected BuildingDeviceEntity(Parcel in) {
        // Reads in the same order writeToParcel wrote; a mismatch would shift every following
        // value into the wrong field. readValue takes the Long class loader to rebuild each boxed
        // value.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.number = in.readString();
        this.sn = in.readString();
        this.type = in.readString();
        this.typeName = in.readString();
        this.roomId = (Long) in.readValue(Long.class.getClassLoader());
        this.floorId = (Long) in.readValue(Long.class.getClassLoader());
        this.buildingId = (Long) in.readValue(Long.class.getClassLoader());
        this.projectId = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.deviceType = in.readInt();
        this.installation = in.readInt();
    }

    /**
     * Android calls this to rebuild single instances and typed arrays when unparcelling.
     */
    public static final Creator<BuildingDeviceEntity> CREATOR = new Creator<BuildingDeviceEntity>() {
        @Override
        public BuildingDeviceEntity createFromParcel(Parcel source) {
            return new BuildingDeviceEntity(source);
        }

        @Override
        public BuildingDeviceEntity[] newArray(int size) {
            return new BuildingDeviceEntity[size];
        }
    };
}
