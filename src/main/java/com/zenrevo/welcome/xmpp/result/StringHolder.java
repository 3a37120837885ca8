/*
 * Mutable holder for one string, set at construction and writable afterwards.
 */
package com.zenrevo.welcome.xmpp.result;

public class StringHolder {
    public String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
