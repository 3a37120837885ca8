/*
 * Plain holder for a setUser or removeUser reply, carrying the affected username and the err_no
 * value the reply reports, through getters and setters only.
 */
package com.zenrevo.welcome.xmpp.resp;

/**
 * data of the setUser and removeUser replies.
 */
public class SetOrRemoveUserResponse {

    private String username;
    private int err_no;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getErr_no() {
        return err_no;
    }

    public void setErr_no(int err_no) {
        this.err_no = err_no;
    }

}
