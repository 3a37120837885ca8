/*
 * Connection exception for an error status. The constructor that takes a message logs the given
 * text but uses a localized connect-issue string as its own message.
 */
package com.zenrevo.welcome.exception;

import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ResourceUtil;

public class ErrorStatusException extends ConnectException2{

    /**
     * Keeps the default "Connect Error" message and logs nothing.
     */
    public ErrorStatusException(){
        super();
    }
    public ErrorStatusException(String message){
        // The given message never becomes getMessage(); it appears only in the log line below, so
        // callers reading the exception see the resource string instead.
        super(GatewayCommander.getInstance().getContext().getResources().getString(ResourceUtil.getStringId("toast_connect_issue")));
        Logger.log("CCTVLocalConnectException","返回错误状态:  "+ message);
    }
}
