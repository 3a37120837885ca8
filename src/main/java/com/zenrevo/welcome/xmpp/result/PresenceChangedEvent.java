package com.zenrevo.welcome.xmpp.result;

import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;

/**
 * A device that came online answered the discovery sent on its presence: jid is the sender, and
 * presence its discovery reply.
 */
public class PresenceChangedEvent {
    public String jid;
    public CCTVBaseIQResponse<DiscoveryDeviceEntity> presence;

    public PresenceChangedEvent(String jid, CCTVBaseIQResponse<DiscoveryDeviceEntity> presence) {
        this.jid = jid;
        this.presence = presence;
    }
}
