/*
 * Plain mutable pair of two strings, first and second, both set at construction.
 */
package com.zenrevo.welcome.xmpp.result;

public class StringPair {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
