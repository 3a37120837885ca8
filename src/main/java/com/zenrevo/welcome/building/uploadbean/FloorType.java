package com.zenrevo.welcome.building.uploadbean;

/**
 * A kind of floor that can be added: 1 above ground, 2 underground, with the name shown in the
 * spinner.
 */
public class FloorType {
    public int id;
    public String name;

    public FloorType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
