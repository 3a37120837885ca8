/*
 * Sends one ACL revoke on a pool thread over the activity's xmpp binder, with the stored
 * own_portal_uuid (default "0"). A new RevokeCallback keeps this runnable so retries reuse its
 * uuid, jid and serial.
 */
package com.zenrevo.welcome.activity;

import com.zenrevo.welcome.rpc.RpcRequestBuilder;

class RevokeRunnable implements Runnable {
    final OnvifCameraDiscoveryActivity activity;
    final String uuid;
    final String jid;
    final String serialNo;

    public RevokeRunnable(OnvifCameraDiscoveryActivity activity, String uuid, String jid, String serialno) {
        this.activity = activity;
        this.uuid = uuid;
        this.jid = jid;
        this.serialNo = serialno;
    }

    @Override
    public void run() {
        RpcRequestBuilder.sendAclRevoke(activity.xmppBinder, uuid, jid, activity.prefs.getString("own_portal_uuid", "0"), new RevokeCallback(this));
    }
}
