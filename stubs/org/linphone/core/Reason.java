/* Stand-in for the SIP stack's Reason (liblinphone, not served): why a call ended in error. */
package org.linphone.core;

public enum Reason {
    None, NoResponse, Forbidden, Declined, NotFound, NotAnswered, Busy, IOError, PaymentRequired
}
