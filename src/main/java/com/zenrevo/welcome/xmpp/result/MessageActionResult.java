/*
 * Result object that keeps a code string, a message string and the message-action response
 * together, each stored unchanged in a public field.
 */
package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.xmpp.resp.MessageActionResponse;

public class MessageActionResult {
    public String code;
    public String message;
    public MessageActionResponse action;

    public MessageActionResult(String code, String message, MessageActionResponse messageActionResponse) {
        this.code = code;
        this.message = message;
        this.action = messageActionResponse;
    }
}
