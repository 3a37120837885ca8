/* Stand-in for the SIP stack's ParticipantImdnState (liblinphone, not served). */
package org.linphone.core;

public class ParticipantImdnState {
    private final ChatMessage.State state;

    ParticipantImdnState(ChatMessage.State state) {
        this.state = state;
    }

    public ChatMessage.State getState() {
        return state;
    }

    @Override
    public String toString() {
        return "ParticipantImdnState{" + state + "}";
    }
}
