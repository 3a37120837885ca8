/*
 * Callback passed with each delete request from QRPwdListActivity; onResponse does nothing, and on
 * an exception it hides the activity's progress dialog and shows a request-timeout toast.
 */
package com.zenrevo.welcome.activity.adaption;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.xmpp.ResponseCallback;

class PwdListCallback implements ResponseCallback {
    final QRPwdListActivity activity;
    PwdListCallback(QRPwdListActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onResponse(String data) {

    }

    @Override
    public void onException(Exception e) {
        activity.dismissProgress();
        //发送超时
        activity.showToastRes(R.string.request_time_out);
    }
}
