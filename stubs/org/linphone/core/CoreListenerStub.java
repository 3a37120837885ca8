/* Stand-in for the SIP stack's CoreListenerStub (liblinphone, not served): listener with empty defaults. */
package org.linphone.core;

public class CoreListenerStub {
    public void onCallStateChanged(Core lc, Call call, Call.State state, String message) {
    }

    public void onRegistrationStateChanged(Core lc, ProxyConfig cfg, RegistrationState state, String message) {
    }

    public void onMessageReceived(Core lc, ChatRoom room, ChatMessage message) {
    }

    public void onDtmfReceived(Core lc, Call call, int dtmf) {
    }
}
