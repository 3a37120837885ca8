package com.zenrevo.welcome.cctv.bean;

import java.util.List;

/**
 * The camera SDK's list of the days that hold playback recordings.
 */
public class RecordDateListBean {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
