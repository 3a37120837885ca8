/*
 * Posted by startCertRenew on the activity's handler with a one-second delay. When it fires, it
 * only hands a RenewCertJob to the thread pool, so renewCertificate runs off the handler's thread.
 */
package com.zenrevo.welcome.activity;

import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;

import java.io.File;

class RenewCertScheduler implements Runnable {

    final LinphoneLauncherActivity activity;
    final File renewDir;

    RenewCertScheduler(LinphoneLauncherActivity activity, File renewDir) {
        this.activity = activity;
        this.renewDir = renewDir;
    }

    @Override
    public void run() {
        Logger.info(activity.tag, "toRenewCert(), after postDelayed");
        ThreadPoolManager.getInstance().execute(new RenewCertJob(this));
    }

}
