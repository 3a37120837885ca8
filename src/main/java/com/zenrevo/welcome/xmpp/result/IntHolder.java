/*
 * Mutable holder for one int, set at construction and writable afterwards.
 */
package com.zenrevo.welcome.xmpp.result;

public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
