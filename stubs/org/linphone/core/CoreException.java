/* Stand-in for the SIP stack's CoreException (liblinphone, not served). */
package org.linphone.core;

public class CoreException extends Exception {
    public CoreException(String message) {
        super(message);
    }
}
