/*
 * Mutable pair of a name string and an int index.
 */
package com.zenrevo.welcome.xmpp.result;

public class NameIndexPair {
    public String name;
    public int index;

    public NameIndexPair(String name, int index) {
        this.name = name;
        this.index = index;
    }
}
