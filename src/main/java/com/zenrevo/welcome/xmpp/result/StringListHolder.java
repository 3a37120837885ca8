/*
 * Mutable holder that stores the given list reference itself as items.
 */
package com.zenrevo.welcome.xmpp.result;

import java.util.List;

public class StringListHolder {
    public List<String> items;

    public StringListHolder(List<String> list) {
        this.items = list;
    }
}
