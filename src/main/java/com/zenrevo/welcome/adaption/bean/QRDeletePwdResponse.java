package com.zenrevo.welcome.adaption.bean;

/**
 * The device's answer for one interim password it was asked to delete: its index and the result
 * (0 means deleted).
 */
public class QRDeletePwdResponse {
    private int i;
    private int result;

    public int getI() {
        return i;
    }

    public int getResult() {
        return result;
    }
}
