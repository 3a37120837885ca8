/*
 * Empty class with no fields or methods, so it carries no data or behavior.
 */
package com.zenrevo.welcome.model;

public class ConnectionStub {
}
