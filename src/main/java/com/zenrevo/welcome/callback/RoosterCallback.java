/*
 * Handler callback that also accepts a start and end time and exposes the Rooster connection and
 * whether it is connected.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.xmpp.RoosterConnectionService;

public interface RoosterCallback extends HandlerCallback{
    void setTimes(long start,long end);

    RoosterConnectionService.RoosterServiceApi getConnection();

    boolean isConnected();
}
