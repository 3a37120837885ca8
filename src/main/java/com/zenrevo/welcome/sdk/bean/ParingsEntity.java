/*
 * Holds one pairing record that links a sensor and an actuator, each with a channel string, under
 * an id, a uid and a wipapSerialNumber. The seven-argument constructor fills every field in one
 * call, while the no-argument one leaves them all null. toString prints all seven fields. The
 * class only stores and returns values.
 */
package com.zenrevo.welcome.sdk.bean;

public class ParingsEntity {
    /**
     * A boxed Long, so it can be null, as it is after the no-argument constructor and until setId
     * is called.
     */
    private Long id;
    private String uid;


    private String sensor;
    private String actuator;

    private String sensor_ch;
    private String actuator_ch;

    public String getWipapSerialNumber() {
        return wipapSerialNumber;
    }

    public void setWipapSerialNumber(String wipapSerialNumber) {
        this.wipapSerialNumber = wipapSerialNumber;
    }

    private String wipapSerialNumber;


    /**
     * The parameters go id, uid, sensor, actuator, the sensor channel, the actuator channel, then
     * the serial number. Every argument after id is a String, so the compiler cannot catch two of
     * them swapped; callers must keep this order themselves.
     */
    public ParingsEntity(Long id, String uid, String sensor, String actuator, String sensor_ch, String actuator_ch,String wipapSerialNumber) {
        this.id = id;
        this.uid = uid;
        this.sensor = sensor;
        this.actuator = actuator;
        this.sensor_ch = sensor_ch;
        this.actuator_ch = actuator_ch;
        this.wipapSerialNumber = wipapSerialNumber;
    }

    public ParingsEntity() {

    }

    public String getActuator() {
        return actuator;
    }

    public String getActuator_ch() {
        return actuator_ch;
    }

    public Long getId() {
        return id;
    }

    public String getSensor() {
        return sensor;
    }

    public String getSensor_ch() {
        return sensor_ch;
    }

    public String getUid() {
        return uid;
    }

    public void setActuator(String actuator) {
        this.actuator = actuator;
    }

    public void setActuator_ch(String actuator_ch) {
        this.actuator_ch = actuator_ch;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSensor(String sensor) {
        this.sensor = sensor;
    }

    public void setSensor_ch(String sensor_ch) {
        this.sensor_ch = sensor_ch;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Prints every field, including wipapSerialNumber, which is declared after its accessors but
     * is handled like the others.
     */
    @Override
    public String toString() {
        return "ParingsEntity{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", sensor='" + sensor + '\'' +
                ", actuator='" + actuator + '\'' +
                ", sensor_ch='" + sensor_ch + '\'' +
                ", actuator_ch='" + actuator_ch + '\'' +
                ", wipapSerialNumber='" + wipapSerialNumber + '\'' +
                '}';
    }
}
