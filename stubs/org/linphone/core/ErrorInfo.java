/* Stand-in for the SIP stack's ErrorInfo (liblinphone, not served): why a call failed. */
package org.linphone.core;

public class ErrorInfo {
    private final Reason reason;

    ErrorInfo(Reason reason) {
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
