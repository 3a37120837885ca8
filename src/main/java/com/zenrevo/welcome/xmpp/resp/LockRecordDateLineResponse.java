package com.zenrevo.welcome.xmpp.resp;

import java.util.List;

/**
 * data of the getRecordDateRange reply: the dates that hold lock records.
 */
public class LockRecordDateLineResponse {

    private String serialno;
    private List<String> records;

    public String getSerialno() {
        return serialno;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }

    public List<String> getRecords() {
        return records;
    }

    public void setRecords(List<String> records) {
        this.records = records;
    }

}
