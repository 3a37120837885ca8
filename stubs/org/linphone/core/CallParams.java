/* Stand-in for the SIP stack's CallParams (liblinphone, not served): video flag and custom headers. */
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class CallParams {
    private final Map<String, String> headers = new HashMap<>();
    private boolean videoEnabled = true;

    public String getCustomHeader(String name) {
        return headers.get(name);
    }

    public void addCustomHeader(String name, String value) {
        headers.put(name, value);
    }

    public boolean videoEnabled() {
        return videoEnabled;
    }

    public void enableVideo(boolean enable) {
        videoEnabled = enable;
    }

    public CallParams copy() {
        CallParams p = new CallParams();
        p.headers.putAll(headers);
        p.videoEnabled = videoEnabled;
        return p;
    }
}
