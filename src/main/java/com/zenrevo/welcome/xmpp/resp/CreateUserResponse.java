package com.zenrevo.welcome.xmpp.resp;

/**
 * data of the createUser reply: uid of the new user (0 on failure) and err_no.
 */
public class CreateUserResponse {

    private int uid;
    private int err_no;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getErr_no() {
        return err_no;
    }

    public void setErr_no(int err_no) {
        this.err_no = err_no;
    }

}
