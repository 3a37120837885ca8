/*
 * Stand-in for the SIP stack's ChatRoom (liblinphone, not served): the SIP MESSAGE conversation
 * with one peer. It keeps the messages sent and received; a sent message is marked Delivered by the
 * core's iterate loop.
 */
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class ChatRoom {
    private static final AtomicLong nextPtr = new AtomicLong(1L << 32);

    /**
     * A counter, not a native address: each room gets the next number from the shared counter.
     */
    private final long nativePtr = nextPtr.getAndIncrement();
    private final Core core;
    private final Address peer;
    private final List<ChatMessage> history = new ArrayList<>();

    ChatRoom(Core core, Address peer) {
        this.core = core;
        this.peer = peer;
    }

    public long getNativePtr() {
        return nativePtr;
    }

    public Core getCore() {
        return core;
    }

    public Address getPeerAddress() {
        return peer;
    }

    public ChatMessage createMessage(String text) {
        return new ChatMessage(this, text, null, true);
    }

    public void sendChatMessage(final ChatMessage message) {
        synchronized (history) {
            history.add(message);
        }
        message.setState(ChatMessage.State.InProgress);
        // Delivery never fails here, since the message always turns Delivered on the next
        // Core.iterate(), whatever the peer; the SIP stack reports NotDelivered when the MESSAGE
        // is refused.
        core.post(new Runnable() {
            @Override
            public void run() {
                message.setState(ChatMessage.State.Delivered);
                core.delivered(ChatRoom.this, message);
            }
        });
    }

    ChatMessage receive(String text) {
        ChatMessage message = new ChatMessage(this, text, peer, false);
        message.setState(ChatMessage.State.Delivered);
        synchronized (history) {
            history.add(message);
        }
        return message;
    }

    public ChatMessage[] getHistory(int nbMessages) {
        synchronized (history) {
            int from = nbMessages <= 0 ? 0 : Math.max(0, history.size() - nbMessages);
            return history.subList(from, history.size()).toArray(new ChatMessage[0]);
        }
    }
}
