/*
 * Validatable callback that delivers a single int value.
 */
package com.zenrevo.welcome.callback;

public interface IntListener extends Validatable{
    void onIntValue(int value);
}
