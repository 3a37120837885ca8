/*
 * Empty class with no fields or methods, so only the default constructor exists.
 */
package com.zenrevo.welcome.k.model;

public class EmptyModelC {
}
