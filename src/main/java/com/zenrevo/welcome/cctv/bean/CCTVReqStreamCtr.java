package com.zenrevo.welcome.cctv.bean;

/**
 * data of the stream control reply. Only the reply's status is read.
 */
public class CCTVReqStreamCtr {
}
