/*
 * Polls on the activity's Timer for the phone to join activity.wifiSsid, counting ticks in the
 * activity's countdownTicks. Once the count passes maxCount, it hides progress, sends the 100020
 * timeout message and cancels itself. On a match it clears returningFromWifiPicker, posts
 * SsidMatchedRunnable with no delay and cancels itself.
 */
package com.zenrevo.welcome.activity.wifipanel;

import android.os.Message;

import com.zenrevo.welcome.util2.WifiUtils;

import java.util.TimerTask;

import org.linphone.LinphoneThreads;

class WifiSsidWatchTask extends TimerTask {
    final PanelWifiConnectActivity activity;
    final int maxCount;

    WifiSsidWatchTask(PanelWifiConnectActivity activity, int maxCount) {
        this.activity = activity;
        this.maxCount = maxCount;
    }

    @Override
    public void run() {
        activity.countdownTicks++;
        if (activity.countdownTicks > maxCount) {
            activity.hideProgress();
            Message message = new Message();
            message.what = 100020;
            activity.handler.sendMessage(message);
            // Cancelled through the activity's upnpScanTask field, which startUpnpCountdown set to
            // this task.
            activity.upnpScanTask.cancel();
            activity.upnpScanTask = null;
        }
        else if (WifiUtils.getInstance(activity.context).getCurrentSsid().equals(activity.wifiSsid)) {
            activity.returningFromWifiPicker = false;
            LinphoneThreads.postDelayed(new SsidMatchedRunnable(this), 0L);
            activity.upnpScanTask.cancel();
            activity.upnpScanTask = null;
        }
    }
}
