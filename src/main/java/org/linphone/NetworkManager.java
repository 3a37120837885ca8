/*
 * Calls onNetworkChanged on the manager singleton when a connectivity broadcast finds an active,
 * connected network and that singleton has been created.
 */
package org.linphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity receiver: when a network comes up, the SIP accounts register again.
 */
public class NetworkManager extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager leaves info null, so the check below skips the call.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected() && LinphoneManager.isInstanciated()) {
            LinphoneManager.getInstance().onNetworkChanged();
        }
    }
}
