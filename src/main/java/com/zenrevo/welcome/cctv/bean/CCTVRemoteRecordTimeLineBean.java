package com.zenrevo.welcome.cctv.bean;

import java.util.List;

/**
 * data of the remote record time line reply: the days that hold recordings.
 */
public class CCTVRemoteRecordTimeLineBean {
    private List<String> records;

    public List<String> getRecords() {
        return records;
    }
}
