/*
 * Mutable value object that groups a primary string and a secondary string with three independent
 * boolean switches: enabled, visible and active.
 */
package com.zenrevo.welcome.xmpp.result;

public class AccessParams {
    public String primary;
    public String secondary;
    public boolean enabled;
    public boolean visible;
    public boolean active;

    public AccessParams(String primary, String secondary, boolean enabled, boolean visible, boolean active) {
        this.primary = primary;
        this.secondary = secondary;
        this.enabled = enabled;
        this.visible = visible;
        this.active = active;
    }
}
