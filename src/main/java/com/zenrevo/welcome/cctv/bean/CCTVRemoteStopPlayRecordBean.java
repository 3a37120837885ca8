package com.zenrevo.welcome.cctv.bean;

/**
 * data of the stop-playing-a-record reply. Only the arrival of the reply matters.
 */
public class CCTVRemoteStopPlayRecordBean {
}
