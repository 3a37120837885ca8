package com.zenrevo.welcome.config;

/**
 * An entity that can make a copy of itself to be stored as a new row.
 */
public interface IDuplicatable<T> {
    T duplicate();
}
