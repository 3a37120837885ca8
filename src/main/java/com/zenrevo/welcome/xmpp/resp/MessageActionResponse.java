package com.zenrevo.welcome.xmpp.resp;

/**
 * Chat message a SmartAP pushes to the app: method ("action", "upgrade", ...), a title in
 * message, the text in data.content and the sending SmartAP in wipapsn.
 */
public class MessageActionResponse {

    private String method;
    private String message;
    private String wipapsn;
    private DataBean data;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getWipapsn() {
        return wipapsn;
    }

    public void setWipapsn(String wipapsn) {
        this.wipapsn = wipapsn;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
