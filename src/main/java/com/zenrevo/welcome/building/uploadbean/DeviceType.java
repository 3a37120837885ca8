package com.zenrevo.welcome.building.uploadbean;

/**
 * A device type that can be chosen for a building device: its type value and the name shown in
 * the spinner.
 */
public class DeviceType {
    public int id;
    public String name;

    public DeviceType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
