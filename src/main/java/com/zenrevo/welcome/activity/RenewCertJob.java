/*
 * Runs on the thread pool and calls renewCertificate on the scheduler's activity, passing the
 * scheduler's renew directory.
 */
package com.zenrevo.welcome.activity;

import com.zenrevo.welcome.util.Logger;

class RenewCertJob implements Runnable {

    final RenewCertScheduler scheduler;

    RenewCertJob(RenewCertScheduler sc) {
        scheduler = sc;
    }

    @Override
    public void run() {
        Logger.info(scheduler.activity.tag, "toRenewCert(), after postDelayed to renewCert(renewFile)");
        scheduler.activity.renewCertificate(scheduler.renewDir);
    }
}
