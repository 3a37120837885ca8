/*
 * Holder type with no fields that exposes a single label accessor.
 */
package com.zenrevo.welcome.xmpp.result;

public class StubHolder {

    public String getLabel() {
        throw null;
    }
}
