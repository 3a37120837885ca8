/*
 * Stand-in for the SIP stack's ProxyConfig (liblinphone, not served): one SIP account. It keeps
 * the identity, server address, expiry and contact parameters it is given; registering moves it
 * through RegistrationState.Progress to Ok (a server address is set) or Failed (none), reported by
 * the core's iterate loop.
 */
package org.linphone.core;

public class ProxyConfig {
    private Core core;
    private Address identity;
    private String serverAddr;
    private String route;
    private int expires = 3600;
    private boolean registerEnabled;
    private String contactUriParameters;
    private volatile RegistrationState state = RegistrationState.None;
    private boolean editing;

    ProxyConfig(Core core) {
        this.core = core;
    }

    void attach(Core core) {
        this.core = core;
    }

    public void edit() {
        editing = true;
    }

    /** Ends an edit: registers or unregisters as registerEnabled now says. */
    public void done() {
        editing = false;
        if (core == null) return;
        if (registerEnabled) {
            register();
        } else if (state == RegistrationState.Ok || state == RegistrationState.Progress) {
            unregister();
        }
    }

    void register() {
        core.notifyRegistration(this, RegistrationState.Progress, "Refresh registration");
        if (serverAddr != null && !serverAddr.isEmpty() && identity != null) {
            core.notifyRegistration(this, RegistrationState.Ok, "Registration successful");
        } else {
            core.notifyRegistration(this, RegistrationState.Failed, "No server address");
        }
    }

    void unregister() {
        if (state != RegistrationState.None && core != null) {
            core.notifyRegistration(this, RegistrationState.Cleared, "Unregistration done");
        }
    }

    void setState(RegistrationState state) {
        this.state = state;
    }

    public RegistrationState getState() {
        return state;
    }

    public void enableRegister(boolean enable) {
        registerEnabled = enable;
    }

    public boolean registerEnabled() {
        return registerEnabled;
    }

    public void setIdentityAddress(Address identity) {
        this.identity = identity;
    }

    public Address getIdentityAddress() {
        return identity;
    }

    public String getDomain() {
        return identity == null ? null : identity.getDomain();
    }

    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public String getServerAddr() {
        return serverAddr;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getRoute() {
        return route;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public int getExpires() {
        return expires;
    }

    public void setContactUriParameters(String params) {
        this.contactUriParameters = params;
    }

    public String getContactUriParameters() {
        return contactUriParameters;
    }
}
