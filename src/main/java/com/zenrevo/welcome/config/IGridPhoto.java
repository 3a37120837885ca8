package com.zenrevo.welcome.config;

/**
 * A snapshot shown in a photo grid, ordered by its timestamp.
 */
public interface IGridPhoto extends IPhoto {
    long getTimestamp();
}
