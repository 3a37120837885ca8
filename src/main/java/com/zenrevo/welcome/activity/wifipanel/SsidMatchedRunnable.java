/*
 * Posted by WifiSsidWatchTask once the expected network appears, it hides progress and calls the
 * activity's onConnectSuccess.
 */
package com.zenrevo.welcome.activity.wifipanel;

class SsidMatchedRunnable implements Runnable {
    final WifiSsidWatchTask task;

    SsidMatchedRunnable(WifiSsidWatchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.hideProgress();
        task.activity.onConnectSuccess();
    }
}
