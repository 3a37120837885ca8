package com.zenrevo.welcome.config;

/**
 * A row of the CCTV discovery list: the list is sorted by pair state, priority, view type and
 * display name.
 */
public interface ICCTVPair {
    String getDisplayName();

    int getPriority();

    int getViewType();

    /**
     * 2 when paired
     */
    int pairState();
}
