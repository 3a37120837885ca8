/*
 * Confirm-button handler for the revoke failure dialog. It passes the pending request's uuid and
 * jid, taken from the callback's runnable, to CCTVDeviceManager.postPairResult.
 */
package com.zenrevo.welcome.activity;

import android.content.DialogInterface;

import com.zenrevo.welcome.rpc.CCTVDeviceManager;

class RevokeConfirmListener implements DialogInterface.OnClickListener {
    final RevokeCallback callback;

    public RevokeConfirmListener(RevokeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CCTVDeviceManager.getInstance().postPairResult(callback.runnable.uuid, callback.runnable.jid);
    }
}
