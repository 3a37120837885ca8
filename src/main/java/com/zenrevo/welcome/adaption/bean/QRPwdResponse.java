package com.zenrevo.welcome.adaption.bean;

import java.io.Serializable;

/**
 * An interim (QR) password as the device lists or creates it: its index, name, password, type
 * (2 is a permanent one) and validity from/to in seconds. select is only the list's check mark.
 */
public class QRPwdResponse implements Serializable {
    private int index;
    private String name;
    private String password;
    private int type;
    private long from;
    private long to;
    private boolean select;

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getType() {
        return type;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
