/*
 * Mutable pair of a name string and an int count.
 */
package com.zenrevo.welcome.xmpp.result;

public class NameCountPair {
    public String name;
    public int count;

    public NameCountPair(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
