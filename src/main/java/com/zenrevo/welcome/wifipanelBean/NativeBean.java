package com.zenrevo.welcome.wifipanelBean;

/**
 * A choice in the Wi-Fi set-up guide list, with whether it is selected.
 */
public class NativeBean {
    private boolean select;

    public NativeBean(boolean select) {
        this.select = select;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
