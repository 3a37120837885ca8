/*
 * Plain mutable pair of two name strings, first and second, set together.
 */
package com.zenrevo.welcome.xmpp.result;

public class NamePair {
    public String first;
    public String second;

    public NamePair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
