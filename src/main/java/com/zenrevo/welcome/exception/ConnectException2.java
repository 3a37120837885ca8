/*
 * Unchecked connection error; the no-argument form uses the message "Connect Error".
 */
package com.zenrevo.welcome.exception;

public class ConnectException2 extends IllegalStateException {
    public ConnectException2(){
        this("Connect Error");
    }
    public ConnectException2(String message){
        super(message);
    }
}
