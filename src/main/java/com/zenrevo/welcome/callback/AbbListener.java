/*
 * Callback for one ABB exchange: the outgoing request, a result, a failed response, or an error
 * message.
 */
package com.zenrevo.welcome.callback;

import org.linphone.abb.AbbRequest;
import org.linphone.abb.AbbResponse;

public interface AbbListener extends Validatable {
    void onAbbRequest(AbbRequest abbRequest);
    void onAbbResult(AbbResponse data);
    void onAbbError(String message);
    void onAbbFailure(AbbResponse data);
}
