/*
 * Flat holder for every field any pairing step may return, whichever act it answers; a field the
 * reply did not fill stays null, or 0 for the int fields result and mode. Each field has a plain
 * getter and setter with no checks, so the bean keeps whatever values a caller puts in.
 */
package com.zenrevo.welcome.xmpp.resp;

/**
 * data of the requestRemotePairing reply; act is "code", "ackcode" or "unpair".
 */
public class RequestRemotePairingResponse {

    /**
     * The only field naming the step; nothing here checks that it holds one of the three listed
     * values.
     */
    private String act;
    /**
     * A primitive int, so a reply without a result reads as 0.
     */
    private int result;
    private int mode;
    /**
     * uid, uuid and jid are three separate identifiers held as strings, each null when the reply
     * leaves it out.
     */
    private String uid;
    private String uuid;
    private String jid;
    private String wipapsn;
    /**
     * The local and cloud accounts are kept apart; each is independent of the other and may be
     * null.
     */
    private String localaccount;
    private String cloudaccount;
    private String accesstoken;
    /**
     * localip is a string, not a parsed address, so any text is accepted.
     */
    private String localip;
    private String username;
    private String password;

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getWipapsn() {
        return wipapsn;
    }

    public void setWipapsn(String wipapsn) {
        this.wipapsn = wipapsn;
    }

    public String getLocalaccount() {
        return localaccount;
    }

    public void setLocalaccount(String localaccount) {
        this.localaccount = localaccount;
    }

    public String getCloudaccount() {
        return cloudaccount;
    }

    public void setCloudaccount(String cloudaccount) {
        this.cloudaccount = cloudaccount;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public String getLocalip() {
        return localip;
    }

    public void setLocalip(String localip) {
        this.localip = localip;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
