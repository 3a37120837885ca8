/*
 * An empty type whose only constructor is the implicit no-argument one.
 */
package com.zenrevo.welcome.k.model;

public class EmptyModelG {
}
