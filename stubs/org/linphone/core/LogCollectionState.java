/* Stand-in for the SIP stack's LogCollectionState (liblinphone, not served). */
package org.linphone.core;

public enum LogCollectionState {
    Disabled, Enabled, EnabledWithoutPreviousLogHandler
}
