package com.zenrevo.welcome.cctv.bean;

/**
 * An alarm from a camera, read the same way whether it came from the SDK or from the remote
 * device list. Alarms sort by their start time.
 */
public interface IAlarm extends Comparable<IAlarm> {
    String getDisplayName();

    int getIDeviceType();

    String getIStartTime();

    String getIEndTime();

    int getIMainType();

    int getISubType();

    int getISrcId();

    int getISrcType();
}
