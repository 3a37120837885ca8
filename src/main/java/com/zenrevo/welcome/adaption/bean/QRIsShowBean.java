package com.zenrevo.welcome.adaption.bean;

/**
 * EventBus event telling whether the QR password entry is to be shown.
 */
public class QRIsShowBean {
    private boolean show;

    public QRIsShowBean(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
