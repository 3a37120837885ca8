package com.zenrevo.welcome.sdk.bean;

/**
 * A row of the ringtone list. type -1 is the header and -2 the "add local" row, 0 a bundled tone,
 * 1 a phone ringtone and 2 a notification sound. id is 1 for the selected tone, else 0.
 */
public class RingtoneBean {
    private int type;
    private String title;
    private int id;
    private String uri;
    private String fileName;

    public RingtoneBean(int type, String title, int id, String uri, String fileName) {
        this.type = type;
        this.title = title;
        this.id = id;
        this.uri = uri;
        this.fileName = fileName;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }
}
