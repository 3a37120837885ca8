package com.zenrevo.welcome.xmpp.result;

/**
 * Marker: the stored AC upgrade list changed.
 */
public class EmptyBeanA {
}
