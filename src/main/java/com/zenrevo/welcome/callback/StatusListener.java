/*
 * Marker interface adding nothing beyond isValid, so CctvListener inherits the validity check.
 */
package com.zenrevo.welcome.callback;

public interface StatusListener extends Validatable {

}
