package com.zenrevo.welcome.xmpp;

import android.app.IntentService;

/**
 * Base of the XMPP service: a worker-thread IntentService that clients may also bind to.
 */
public abstract class BaseXMPPService extends IntentService {

    public BaseXMPPService(String name) {
        super(name);
    }
}
