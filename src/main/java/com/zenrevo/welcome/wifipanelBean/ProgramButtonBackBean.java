package com.zenrevo.welcome.wifipanelBean;

import java.util.List;

/**
 * The panel's programmable buttons, sent and received under "buttons".
 */
public class ProgramButtonBackBean {
    private List<ProgramButtonBean> buttons;

    public List<ProgramButtonBean> getButtons() {
        return buttons;
    }

    public void setButtons(List<ProgramButtonBean> buttons) {
        this.buttons = buttons;
    }
}
