package com.zenrevo.welcome.config;

import org.linphone.abb.AbbGatewayItem;

import java.util.List;

/**
 * Listener of PollService (addListener/removeListener): told after each portal poll.
 */
public interface PollServiceTrigger {
    /**
     * A poll answered OK.
     */
    void okTrigger();

    /**
     * Called after every poll, whatever its result.
     */
    void commonTrigger();

    /**
     * The poll found that these gateways are no longer paired.
     */
    void ipgwRemoved(List<AbbGatewayItem> items);
}
