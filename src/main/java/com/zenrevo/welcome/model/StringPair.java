/*
 * Mutable holder for two strings, exposed directly as the public fields first and second.
 */
package com.zenrevo.welcome.model;

public class StringPair {

    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
