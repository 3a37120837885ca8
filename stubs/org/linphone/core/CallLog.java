/* Stand-in for the SIP stack's CallLog (liblinphone, not served): the id and direction of a call. */
package org.linphone.core;

public class CallLog {
    private final String callId;
    private final Call.Dir dir;

    CallLog(String callId, Call.Dir dir) {
        this.callId = callId;
        this.dir = dir;
    }

    public String getCallId() {
        return callId;
    }

    public Call.Dir getDir() {
        return dir;
    }
}
