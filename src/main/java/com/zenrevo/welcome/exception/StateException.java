/*
 * IllegalStateException subtype that only passes its message through.
 */
package com.zenrevo.welcome.exception;

public class StateException extends IllegalStateException {
    public StateException(String message) {
        super(message);
    }
}
