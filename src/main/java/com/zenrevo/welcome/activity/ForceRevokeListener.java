/*
 * Dialog button handler that posts an AclRevokeResult with a null result, passing the pending
 * revoke request's jid, serial number and uuid. onReceiveRevokeDeviceEvent then takes the uuid
 * from the event label.
 */
package com.zenrevo.welcome.activity;

import android.content.DialogInterface;

import com.zenrevo.welcome.xmpp.result.AclRevokeResult;

import org.greenrobot.eventbus.EventBus;

class ForceRevokeListener implements DialogInterface.OnClickListener {
    final RevokeCallback callback;

    public ForceRevokeListener(RevokeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventBus.getDefault().post(new AclRevokeResult(null, callback.runnable.jid, callback.runnable.serialNo,callback.runnable.uuid));
    }
}
