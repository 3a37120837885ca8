package com.zenrevo.welcome.adaption.bean;

/**
 * One interim password to delete, by its index.
 */
public class DeleteBean {
    private int i;

    public DeleteBean(int i) {
        this.i = i;
    }
}
