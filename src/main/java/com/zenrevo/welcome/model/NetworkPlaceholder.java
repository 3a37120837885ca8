/*
 * Empty class whose only member is a no-argument constructor that does nothing.
 */
package com.zenrevo.welcome.model;

public class NetworkPlaceholder {
    public NetworkPlaceholder() {
    }
}
