/*
 * Holds one user section of a gateway config: an id fixed when it is built and one flag per right.
 * Each flag stays false until its setter is called. Being Serializable, an instance can be put
 * where a Serializable is needed, such as an Intent extra.
 */
package com.zenrevo.welcome.config;

import java.io.Serializable;

/**
 * A [user_N] section of a gateway config file: the user name and the rights the gateway gives it
 * (values "yes" in the file).
 */
public class AdapterUser implements Serializable {

    /**
     * Set only by the constructor; no setter changes it afterwards.
     */
    private int id;
    private String username;
    /**
     * Every right starts false, so a right the parser never sets reads as not granted.
     */
    private boolean openDoor;
    private boolean surveillance;
    private boolean switchlight;
    private boolean switching;
    private boolean accesshistory;
    private boolean removehistory;
    private boolean conversation;
    private boolean upgradeipgw;

    public AdapterUser(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setOpenDoor(boolean openDoor) {
        this.openDoor = openDoor;
    }

    /**
     * Returns the flag exactly as it was set; the class only reports the gateway's grant and
     * checks nothing itself.
     */
    public boolean isOpenDoorAuthorized() {
        return openDoor;
    }

    public void setSurveillance(boolean surveillance) {
        this.surveillance = surveillance;
    }

    public boolean isSurveillanceAuthorized() {
        return surveillance;
    }

    public void setSwitchlight(boolean switchlight) {
        this.switchlight = switchlight;
    }

    public boolean isSwitchlightAuthorized() {
        return switchlight;
    }

    public void setSwitching(boolean switching) {
        this.switching = switching;
    }

    public void setAccesshistory(boolean accesshistory) {
        this.accesshistory = accesshistory;
    }

    public boolean isAccesshistoryAuthorized() {
        return accesshistory;
    }

    public void setRemovehistory(boolean removehistory) {
        this.removehistory = removehistory;
    }

    public boolean isRemovehistoryAuthorized() {
        return removehistory;
    }

    public void setConversation(boolean conversation) {
        this.conversation = conversation;
    }

    public boolean isConversationAuthorized() {
        return conversation;
    }

    public void setUpgradeipgw(boolean upgradeipgw) {
        this.upgradeipgw = upgradeipgw;
    }

    public boolean isUpgradeipgwAuthorized() {
        return upgradeipgw;
    }
}
