package com.zenrevo.welcome.common.model;

/**
 * The XMPP roster changed: the camera discovery list is rebuilt.
 */
public class RefreshRosterListEvent {
}
