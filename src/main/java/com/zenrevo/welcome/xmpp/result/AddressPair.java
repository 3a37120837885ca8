/*
 * Plain mutable pair of two strings, first and second, both set at construction.
 */
package com.zenrevo.welcome.xmpp.result;

public class AddressPair {
    public String first;
    public String second;

    public AddressPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
