/*
 * Holds one native CCTV SDK result. Gson fills it through the field names status, is_more, data
 * and count, and callers often overwrite status and count afterwards from the native call. data
 * stays null when nothing was parsed.
 */
package com.zenrevo.welcome.cctv.api;

import java.util.List;

public class SDKApiResponse<T> {
    private int count;
    private List<T> data;
    private boolean is_more;
    private int status;

    public int getCount() {
        return this.count;
    }

    public List<T> getData() {
        return this.data;
    }

    public int getStatus() {
        return this.status;
    }

    public boolean isIs_more() {
        return this.is_more;
    }

    public void setCount(int i) {
        this.count = i;
    }

    public void setData(List<T> list) {
        this.data = list;
    }

    public void setIs_more(boolean z) {
        this.is_more = z;
    }

    public void setStatus(int i) {
        this.status = i;
    }

    @Override
    public String toString() {
        return "SDKApiResponse{status=" + this.status + ", is_more=" + this.is_more + ", data=" + this.data + ", count=" + this.count + '}';
    }
}
