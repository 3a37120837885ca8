/*
 * Checked exception that carries only a message.
 */
package com.zenrevo.welcome.exception;

public class MessageException extends Exception {
    public MessageException(String message) {
        super(message);
    }
}
