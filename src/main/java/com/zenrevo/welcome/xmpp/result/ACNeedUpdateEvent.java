package com.zenrevo.welcome.xmpp.result;

/**
 * Marker: the stored upgrade rows changed, so the upgrade badge must be recomputed.
 */
public class ACNeedUpdateEvent {
}
