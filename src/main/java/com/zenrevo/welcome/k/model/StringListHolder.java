/*
 * Wraps a list of strings in a public field, and the constructor stores the given list reference.
 */
package com.zenrevo.welcome.k.model;

import java.util.List;

public class StringListHolder {

    public List<String> items;

    public StringListHolder(List<String> items){
        this.items = items;
    }

}
