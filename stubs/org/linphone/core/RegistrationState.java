/* Stand-in for the SIP stack's RegistrationState (liblinphone, not served). */
package org.linphone.core;

public enum RegistrationState {
    None(0), Progress(1), Ok(2), Cleared(3), Failed(4);

    private final int value;

    RegistrationState(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}
