/*
 * Gives access to the current Rooster connection service API.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.xmpp.RoosterConnectionService;

public interface ConnectionProvider {
    RoosterConnectionService.RoosterServiceApi getConnection();
}
