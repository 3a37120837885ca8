/*
 * Holds one channel's identifiers, placement and data as a plain mutable bean, with a getter and
 * setter per field and no validation. Location is split into building, floor and room integers
 * plus a float offset pair. Naming is split into display and combined variants, and per-channel
 * values go into a parameter list and two lists of DataPoint, inputs and outputs. Nothing here
 * copies, checks or derives values: every accessor reads or writes its field directly, and
 * toString renders the whole object including the nested list elements.
 */
package com.zenrevo.welcome.sdk.bean;

import java.util.List;

public class ChannelEntity {

    /**
     * Boxed, so it stays null until set, unlike the int fields below, which start at 0; deviceId
     * behaves the same way.
     */
    private Long id;
    private String nameId;
    private String mask;
    private String cid;
    private String sameLocation;
    private int functionId;
    private int i;
    private int building;
    private int floor;
    private int room;

    /**
     * The setters for these take int, so values stored through them have no fractional part, while
     * the getters still return float.
     */
    private float offsetX;
    private float offsetY;

    private String displayName;
    private String combinedNameId;
    private boolean combined;
    private String combinedDisplayName;
    private int master;
    private Long deviceId;
    private String wipapSerialNumber;
    /**
     * All three lists start as null and are kept by reference: a setter stores the caller's list
     * and the getter hands that same list back, so changes made on either side show up in this
     * entity.
     */
    private List<ChannelParameter> parameters;
    private List<DataPoint> inputs;
    private List<DataPoint> outputs;

    public int getBuilding() {
        return building;
    }

    public String getCid() {
        return cid;
    }

    public String getCombinedDisplayName() {
        return combinedDisplayName;
    }

    public String getCombinedNameId() {
        return combinedNameId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getFloor() {
        return floor;
    }

    public int getFunctionId() {
        return functionId;
    }

    public int getI() {
        return i;
    }

    public Long getId() {
        return id;
    }

    public List<DataPoint> getInputs() {
        return inputs;
    }

    public String getMask() {
        return mask;
    }

    public int getMaster() {
        return master;
    }

    public String getNameId() {
        return nameId;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public List<DataPoint> getOutputs() {
        return outputs;
    }

    public List<ChannelParameter> getParameters() {
        return parameters;
    }

    public int getRoom() {
        return room;
    }

    public String getSameLocation() {
        return sameLocation;
    }

    public String getWipapSerialNumber() {
        return wipapSerialNumber;
    }

    /**
     * combinedNameId and combinedDisplayName are set separately, and nothing in this class ties
     * them to this flag.
     */
    public boolean isCombined() {
        return combined;
    }

    public void setBuilding(int building) {
        this.building = building;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCombined(boolean combined) {
        this.combined = combined;
    }

    public void setCombinedDisplayName(String combinedDisplayName) {
        this.combinedDisplayName = combinedDisplayName;
    }

    public void setCombinedNameId(String combinedNameId) {
        this.combinedNameId = combinedNameId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    public void setI(int i) {
        this.i = i;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInputs(List<DataPoint> inputs) {
        this.inputs = inputs;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setMaster(int master) {
        this.master = master;
    }

    public void setNameId(String nameId) {
        this.nameId = nameId;
    }

    /**
     * The int argument is widened to the float field, so, for example, setOffsetX(3) stores 3.0f.
     */
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setOutputs(List<DataPoint> outputs) {
        this.outputs = outputs;
    }

    public void setParameters(List<ChannelParameter> parameters) {
        this.parameters = parameters;
    }

    public void setRoom(int room) {
        this.room = room;
    }

    public void setSameLocation(String sameLocation) {
        this.sameLocation = sameLocation;
    }

    public void setWipapSerialNumber(String wipapSerialNumber) {
        this.wipapSerialNumber = wipapSerialNumber;
    }

    @Override
    public String toString() {
        // Fields print in a different order from their declaration: the three lists follow
        // functionId and come before i and the location fields. String fields are wrapped in
        // single quotes and the others are not, so a null nameId prints as 'null' while a null id
        // prints as null. Each list prints through its own toString, which calls DataPoint or
        // ChannelParameter toString for each element.
        return "ChannelEntity{" +
                "id=" + id +
                ", nameId='" + nameId + '\'' +
                ", mask='" + mask + '\'' +
                ", cid='" + cid + '\'' +
                ", sameLocation='" + sameLocation + '\'' +
                ", functionId=" + functionId +
                ", parameters=" + parameters +
                ", inputs=" + inputs +
                ", outputs=" + outputs +
                ", i=" + i +
                ", building=" + building +
                ", floor=" + floor +
                ", room=" + room +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                ", displayName='" + displayName + '\'' +
                ", combinedNameId='" + combinedNameId + '\'' +
                ", combined=" + combined +
                ", combinedDisplayName='" + combinedDisplayName + '\'' +
                ", master=" + master +
                ", deviceId=" + deviceId +
                ", wipapSerialNumber='" + wipapSerialNumber + '\'' +
                '}';
    }

    /**
     * One entry of the inputs or outputs list, carrying an int i, an untyped value and a pairing
     * id string.
     */
    public static class DataPoint{
        private int i;
        /**
         * Declared as Object, so readers must check or cast the runtime type themselves; a
         * primitive passed to setValue is autoboxed.
         */
        private Object value;
        private String pairingId;

        public int getI() {
            return i;
        }

        public String getPairingId() {
            return pairingId;
        }

        public Object getValue() {
            return value;
        }

        public void setI(int i) {
            this.i = i;
        }

        public void setPairingId(String pairingId) {
            this.pairingId = pairingId;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // pairingId is quoted and value is not, so a String value 5 and an Integer value 5
            // print identically.
            return "DataPoint{" +
                    "i=" + i +
                    ", value=" + value +
                    ", pairingId='" + pairingId + '\'' +
                    '}';
        }
    }

    /**
     * Package-private. Code outside com.zenrevo.welcome.sdk.bean receives these through the public
     * getParameters() but cannot name the type.
     */
    static class ChannelParameter {

        private int i;
        /**
         * Unlike DataPoint.value, this is a plain int, so it defaults to 0 rather than null.
         */
        private int value;

        public int getI() {
            return i;
        }

        public int getValue() {
            return value;
        }

        public void setI(int i) {
            this.i = i;
        }

        public void setValue(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "ChannelParameter{" +
                    "i=" + i +
                    ", value=" + value +
                    '}';
        }
    }
 }
