/* Stand-in for the SIP stack's ChatMessage (liblinphone, not served): a text, its sender and its delivery state. */
package org.linphone.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatMessage {
    public enum State {
        Idle, InProgress, Delivered, NotDelivered, FileTransferError, FileTransferDone, DeliveredToUser, Displayed
    }

    private final ChatRoom room;
    private final String text;
    private final Address from;
    private final boolean outgoing;
    private final List<ChatMessageListener> listeners = new CopyOnWriteArrayList<>();
    private volatile State state = State.Idle;

    ChatMessage(ChatRoom room, String text, Address from, boolean outgoing) {
        this.room = room;
        this.text = text;
        this.from = from;
        this.outgoing = outgoing;
    }

    public String getText() {
        return text;
    }

    /**
     * Messages made by ChatRoom.createMessage get a null sender here, unlike the SIP stack, which
     * gives the local identity for an outgoing message.
     */
    public Address getFromAddress() {
        return from;
    }

    public ChatRoom getChatRoom() {
        return room;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;
        for (ChatMessageListener l : listeners) l.onMsgStateChanged(this, state);
    }

    public void addListener(ChatMessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ChatMessageListener listener) {
        listeners.remove(listener);
    }

    @Override
    public String toString() {
        return text;
    }
}
