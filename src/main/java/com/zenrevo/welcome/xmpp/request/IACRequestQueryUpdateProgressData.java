package com.zenrevo.welcome.xmpp.request;

/**
 * One device of a queryUpdateProgress request: its serial number and the software id being
 * updated.
 */
public interface IACRequestQueryUpdateProgressData {
    String getSerialNumber();

    int getSoftwareId();
}
