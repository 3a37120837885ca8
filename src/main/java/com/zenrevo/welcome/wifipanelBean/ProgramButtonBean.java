package com.zenrevo.welcome.wifipanelBean;

import java.io.Serializable;

/**
 * A programmable button of the Wi-Fi panel: its id, the function it runs and that function's
 * parameters.
 */
public class ProgramButtonBean implements Serializable {
    private int id;
    private int func;
    private PanelParamsBean params;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFunc() {
        return func;
    }

    public void setFunc(int func) {
        this.func = func;
    }

    public PanelParamsBean getParams() {
        return params;
    }

    public void setParams(PanelParamsBean params) {
        this.params = params;
    }
}
