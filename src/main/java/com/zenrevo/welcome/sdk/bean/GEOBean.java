/*
 * Holds seven lists of strings, one per named entry, as a plain bean with a getter and setter for
 * each and a toString that prints them all; there is no other logic.
 */
package com.zenrevo.welcome.sdk.bean;

import java.util.List;

public class GEOBean {

    /**
     * Every list starts as null and is stored and returned by reference, with no copy and no check
     * on its contents.
     */
    private List<String> sip;
    private List<String> portal_buschjaeger;
    private List<String> api;
    private List<String> tunnelgateway;
    private List<String> xmpp;
    private List<String> portal_abb;
    private List<String> license;

    public List<String> getApi() {
        return api;
    }

    public List<String> getLicense() {
        return license;
    }

    public List<String> getPortal_abb() {
        return portal_abb;
    }

    public List<String> getPortal_buschjaeger() {
        return portal_buschjaeger;
    }

    public List<String> getSip() {
        return sip;
    }

    public List<String> getTunnelgateway() {
        return tunnelgateway;
    }

    public List<String> getXmpp() {
        return xmpp;
    }

    public void setApi(List<String> api) {
        this.api = api;
    }

    public void setLicense(List<String> license) {
        this.license = license;
    }

    public void setPortal_abb(List<String> portal_abb) {
        this.portal_abb = portal_abb;
    }

    public void setPortal_buschjaeger(List<String> portal_buschjaeger) {
        this.portal_buschjaeger = portal_buschjaeger;
    }

    public void setSip(List<String> sip) {
        this.sip = sip;
    }

    public void setTunnelgateway(List<String> tunnelgateway) {
        this.tunnelgateway = tunnelgateway;
    }

    public void setXmpp(List<String> xmpp) {
        this.xmpp = xmpp;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order, not in the alphabetical order of the accessors.
        // Each list uses its own toString, so a null list prints as null and an empty one as [].
        return "GEOBean{" +
                "sip=" + sip +
                ", portal_buschjaeger=" + portal_buschjaeger +
                ", api=" + api +
                ", tunnelgateway=" + tunnelgateway +
                ", xmpp=" + xmpp +
                ", portal_abb=" + portal_abb +
                ", license=" + license +
                '}';
    }
}
