/*
 * Declares no members, so only the implicit no-argument constructor is available.
 */
package com.zenrevo.welcome.k.model;

public class EmptyModelE {
}
