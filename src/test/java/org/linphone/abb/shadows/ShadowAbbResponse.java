/*
 * Shadow for AbbResponse that sends every getter to the PortalStandIn singleton with the real
 * response object as key, so code, message, body and events all come from there. getEventsLen and
 * getEvent(pos) together let callers walk the response's events by index.
 */
package org.linphone.abb.shadows;

import org.linphone.abb.AbbEvent;
import org.linphone.abb.AbbResponse;
import org.linphone.abb.PortalStandIn;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Forwards AbbResponse's native methods to the portal stand-in. */
@Implements(AbbResponse.class)
public class ShadowAbbResponse {
    @RealObject
    private AbbResponse real;

    @Implementation
    protected int getCode() {
        return PortalStandIn.getInstance().getCode(real);
    }

    @Implementation
    protected String getMessage() {
        return PortalStandIn.getInstance().getMessage(real);
    }

    @Implementation
    protected String getOwnPortalUuid() {
        return PortalStandIn.getInstance().getOwnPortalUuid(real);
    }

    @Implementation
    protected String getRawBody() {
        return PortalStandIn.getInstance().getRawBody(real);
    }

    @Implementation
    protected int getEventsLen() {
        return PortalStandIn.getInstance().getEventsLen(real);
    }

    /**
     * Each event returned here is itself an AbbEvent, so its fields are read through the matching
     * event shadow.
     */
    @Implementation
    protected AbbEvent getEvent(int pos) {
        return PortalStandIn.getInstance().getEvent(real, pos);
    }
}
