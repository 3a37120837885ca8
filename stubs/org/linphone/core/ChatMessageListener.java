/* Stand-in for the SIP stack's ChatMessageListener (liblinphone, not served). */
package org.linphone.core;

public interface ChatMessageListener {
    Buffer onFileTransferSend(ChatMessage message, Content content, int offset, int size);

    void onFileTransferProgressIndication(ChatMessage message, Content content, int offset, int total);

    void onFileTransferRecv(ChatMessage message, Content content, Buffer buffer);

    void onMsgStateChanged(ChatMessage message, ChatMessage.State state);

    void onParticipantImdnStateChanged(ChatMessage message, ParticipantImdnState state);
}
