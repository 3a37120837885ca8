/*
 * Empty class; only the implicit no-argument constructor exists.
 */
package com.zenrevo.welcome.k.model;

public class EmptyModelB {
}
