/*
 * Runs on the activity's Timer every upnpPollPeriodMs and counts attempts in the activity's
 * upnpSearchCount. Until the count passes upnpMaxAttempts, each run starts another search. The run
 * that passes it cancels itself through the activity's upnpTimerTask field, hides progress and
 * sends 100020, whose dialog exits the activity.
 */
package com.zenrevo.welcome.activity.wifipanel;

import android.os.Message;

import com.zenrevo.welcome.util.Logger;

import java.util.TimerTask;

class UpnpDiscoveryTask extends TimerTask {
    final PanelWifiConnectActivity activity;

    UpnpDiscoveryTask(PanelWifiConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // startUpnpTimer sets the count to 0 and a match sets it to 1, so with a limit of 3 the
        // fourth run after a start times out.
        activity.upnpSearchCount++;
        if (activity.upnpSearchCount > PanelWifiConnectActivity.upnpMaxAttempts) {
            Logger.info(activity.TAG, "upnp timeout");
            if (activity.upnpTimerTask != null) {
                activity.upnpTimerTask.cancel();
                activity.upnpTimerTask = null;
            }
            activity.hideProgress();
            activity.upnpFound = false;
            Message message = new Message();
            message.what = 100020;
            activity.handler.sendMessage(message);
        } else {
            activity.startUpnpSearch();
        }
    }
}
