package com.zenrevo.welcome.xmpp.result;

/**
 * A getAll that failed: the SmartAP serial number and the reply's result code.
 */
public class GetAllErrorEvent {
    public String serialNo;
    public int result;

    public GetAllErrorEvent(String serialNo, int result) {
        this.serialNo = serialNo;
        this.result = result;
    }
}
