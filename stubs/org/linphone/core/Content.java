/* Stand-in for the SIP stack's Content (liblinphone, not served): type and text of a message body. */
package org.linphone.core;

public class Content {
    private final String type;
    private final String text;

    public Content(String type, String text) {
        this.type = type;
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public String getStringBuffer() {
        return text;
    }
}
