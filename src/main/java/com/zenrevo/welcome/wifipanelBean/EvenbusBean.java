package com.zenrevo.welcome.wifipanelBean;

/**
 * Event posted on the EventBus with a code telling what happened.
 */
public class EvenbusBean {
    private int evenbusCode;

    public int getEvenbusCode() {
        return evenbusCode;
    }
}
