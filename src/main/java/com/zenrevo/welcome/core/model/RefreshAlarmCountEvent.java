package com.zenrevo.welcome.core.model;

/**
 * Posted after an alarm read time is stored: the screens showing alarm counts count again.
 */
public class RefreshAlarmCountEvent {
}
