/*
 * Mutable holder for one text string, set at construction and writable afterwards.
 */
package com.zenrevo.welcome.xmpp.result;

public class TextHolder {
    public String value;

    public TextHolder(String value) {
        this.value = value;
    }
}
