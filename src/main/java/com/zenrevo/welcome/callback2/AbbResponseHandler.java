package com.zenrevo.welcome.callback2;

import org.linphone.abb.AbbRequest;
import org.linphone.abb.AbbResponse;

/**
 * 与 AbbResponseListenerEx 中的 onOK，onError，onTimeout 对应
 * 成功，失败，超时时 分别传入 AbbResponse，AbbRequest，AbbRequest
 */
public interface AbbResponseHandler {

    void onResponse(AbbResponse response);

    /**
     * Receives the request that failed, because no response exists for it.
     */
    void onErroronResponse(AbbRequest request);

    /**
     * Receives the request that timed out, because no response exists for it.
     */
    void onTimeoutonResponse(AbbRequest request);

}
