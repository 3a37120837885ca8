/*
 * Empty class with no fields or methods, usable only as a type.
 */
package com.zenrevo.welcome.xmpp.result;

public class EmptyPayload {
}
