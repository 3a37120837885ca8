/*
 * Mutable holder for one boolean, set at construction and writable afterwards.
 */
package com.zenrevo.welcome.xmpp.result;

public class FlagHolder {
    public boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
