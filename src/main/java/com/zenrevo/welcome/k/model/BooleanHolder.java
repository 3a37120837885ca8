/*
 * Mutable wrapper for one boolean, so code can share a flag it changes in place.
 */
package com.zenrevo.welcome.k.model;

public class BooleanHolder {

    public boolean value;

    public BooleanHolder(boolean value){
        this.value = value;
    }

}
