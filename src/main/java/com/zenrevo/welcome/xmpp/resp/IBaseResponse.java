package com.zenrevo.welcome.xmpp.resp;

/**
 * What IQResponseReceiver reads from either reply envelope (BaseIQResponse or CCTVBaseIQResponse).
 */
public interface IBaseResponse {
    int getResult();
    String getMethod();
}
