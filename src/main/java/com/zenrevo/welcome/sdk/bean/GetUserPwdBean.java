package com.zenrevo.welcome.sdk.bean;

/**
 * data of the getUserPasswd reply: the result (0 means found) and the account's user name and
 * password.
 */
public class GetUserPwdBean {
    private int result;
    private String username;
    private String password;

    public int getResult() {
        return result;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
