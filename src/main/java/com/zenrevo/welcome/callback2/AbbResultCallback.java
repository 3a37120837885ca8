/*
 * Callback contract reporting a successful response, a failed request, or an error response.
 */
package com.zenrevo.welcome.callback2;

import org.linphone.abb.AbbRequest;
import org.linphone.abb.AbbResponse;

/**
 * AbbRequest 与 AbbResponse 的结果回调
 */
public interface AbbResultCallback {

    void onResponseSuccess(AbbResponse response);

    void onRequestFailed(AbbRequest request);

    void onResponseError(AbbResponse response);

}
