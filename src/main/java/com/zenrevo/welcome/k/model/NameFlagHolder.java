/*
 * Mutable pair of a name and an enabled flag, both public and set by the constructor.
 */
package com.zenrevo.welcome.k.model;

public class NameFlagHolder {

    public String name;
    public boolean enabled;

    public NameFlagHolder(String name, boolean enabled){
        this.name = name;
        this.enabled = enabled;
    }
}
