/*
 * A single check of whether the implementing listener is still valid.
 */
package com.zenrevo.welcome.callback;

public interface Validatable {
    boolean isValid();
}
