/*
 * Plain holder for a pushed message's id, title and content, with no checks on any field. toString
 * gives a one-line form for logs.
 */
package com.zenrevo.welcome.cctv.bean;

/***
 * 推送消息对象
 */
public class PushMessageBean {
    private String messageId;
    private String title;
    private String content;


    public PushMessageBean() {
    }


    public PushMessageBean(String messageId, String title, String content) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }


    public void setContent(String content) {
        this.content = content;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Null fields appear as "null" in the output.
        return "PushMessage[messageid=" + messageId + ",title=" + title + ",content=" + content + "]";
    }
}
