/*
 * Holds the result of one camera call: an event code and message given at construction, a payload,
 * a second payload slot of the same type, and paging counters set later through setters.
 */
package com.zenrevo.welcome.cctv.api;

public class ApiResponse<T> {
    private int currentPage;
    private String event;
    private int maxCount;
    private int maxPage;
    private String msg;
    private T obj;
    /**
     * Shares the type T with obj, so a list payload needs T to be a list type itself.
     */
    private T objList;
    private int pageSize;

    public ApiResponse(String str, String str2) {
        this.event = str;
        this.msg = str2;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    public String getEvent() {
        return this.event;
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    public int getMaxPage() {
        return this.maxPage;
    }

    public String getMsg() {
        return this.msg;
    }

    public T getObj() {
        return this.obj;
    }

    public T getObjList() {
        return this.objList;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    /**
     * Only the exact event "0" counts as success; the error events built in CCTVApiImpl
     * ("IOEXCEPTION", "XMLPULLPARSEREXCEPTION", "1") all yield false.
     */
    public boolean isSuccess() {
        return this.event.equals("0");
    }

    public void setCurrentPage(int i) {
        this.currentPage = i;
    }

    public void setEvent(String str) {
        this.event = str;
    }

    public void setMaxCount(int i) {
        this.maxCount = i;
    }

    public void setMaxPage(int i) {
        this.maxPage = i;
    }

    public void setMsg(String str) {
        this.msg = str;
    }

    public void setObj(T t) {
        this.obj = t;
    }

    public void setObjList(T t) {
        this.objList = t;
    }

    public void setPageSize(int i) {
        this.pageSize = i;
    }
}
