/*
 * Robolectric shadow that answers AbbEvent's getPayload and getString with lookups in the
 * PortalStandIn singleton, keyed by the real event object. getPayload is the same lookup under the
 * key "payload".
 */
package org.linphone.abb.shadows;

import org.linphone.abb.AbbEvent;
import org.linphone.abb.PortalStandIn;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Forwards AbbEvent's native methods to the portal stand-in. */
@Implements(AbbEvent.class)
public class ShadowAbbEvent {
    @RealObject
    private AbbEvent real;

    @Implementation
    protected String getPayload() {
        return PortalStandIn.getInstance().getEventString(real, "payload");
    }

    @Implementation
    protected String getString(String key) {
        return PortalStandIn.getInstance().getEventString(real, key);
    }
}
