/*
 * Unchecked exception whose message joins code and data with a space; for example, code 5 with
 * data "busy" gives "5 busy".
 */
package com.zenrevo.welcome.exception;

public class ResultCodeException extends RuntimeException {

    public ResultCodeException(int code, String data) {
        super(code+ " "+data);
    }

}
