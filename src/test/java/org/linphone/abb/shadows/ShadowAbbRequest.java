/*
 * Robolectric shadow that routes AbbRequest's field, credential and finalize calls to the
 * PortalStandIn singleton, keyed by the real request object. The singleton holds each request's
 * fields and credentials until finalize, run when the object is garbage collected, releases them.
 */
package org.linphone.abb.shadows;

import org.linphone.abb.AbbRequest;
import org.linphone.abb.PortalStandIn;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Forwards AbbRequest's native methods to the portal stand-in. */
@Implements(AbbRequest.class)
public class ShadowAbbRequest {
    @RealObject
    private AbbRequest real;

    @Implementation
    protected void finalize() {
        PortalStandIn.getInstance().release(real);
    }

    @Implementation
    protected void addField(String name, String value) {
        PortalStandIn.getInstance().addField(real, name, value);
    }

    /**
     * Same addField call as the single-value setter, using the overload that takes the whole
     * array.
     */
    @Implementation
    protected void addFieldMany(String name, String[] values) {
        PortalStandIn.getInstance().addField(real, name, values);
    }

    @Implementation
    protected void setUsername(String username) {
        // Username and password arrive in separate calls; each passes null in the slot it does not
        // set.
        PortalStandIn.getInstance().setCredentials(real, username, null);
    }

    @Implementation
    protected void setPassword(String password) {
        PortalStandIn.getInstance().setCredentials(real, null, password);
    }
}
