package com.zenrevo.welcome.cctv.bean;

/**
 * A selectable stream or profile of a camera, listed by its display name.
 */
public interface IResolution {
    String getDisplayName();
}
