package com.zenrevo.welcome.common.event;

/**
 * Posted when the home CCTV alarm list has been loaded again.
 */
public class AlarmListRefreshEvent {
}
