package com.zenrevo.welcome.wifipanelBean;

import java.io.Serializable;

/**
 * One row of the panel's camera list: a slot of an "os" or "is" camera group. tag is the 0-based
 * slot in the group and main the 1-based slot of the group's main camera (0 for none).
 */
public class CameraShowBean implements Serializable {
    private String type;
    private int id;
    private int main;
    private int sub;
    private int num;
    private String showText;
    private int tag;
    private boolean showCameraImg;

    public CameraShowBean(String type, int id, int main, int sub, String showText, int tag) {
        this.type = type;
        this.id = id;
        this.main = main;
        this.sub = sub;
        this.showText = showText;
        this.tag = tag;
    }

    public CameraShowBean(String type, int id, int main, int num, String showText, int tag, boolean showCameraImg) {
        this.type = type;
        this.id = id;
        this.main = main;
        this.num = num;
        this.showText = showText;
        this.tag = tag;
        this.showCameraImg = showCameraImg;
    }

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public int getMain() {
        return main;
    }

    public void setMain(int main) {
        this.main = main;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public int getTag() {
        return tag;
    }

    public boolean isShowCameraImg() {
        return showCameraImg;
    }
}
