/*
 * Base listener that checks each portal response for a client-certificate denial before handing it
 * to subclasses. onResponse passes the work to ThreadPoolManager.runOnBackground. There,
 * executeResponse updates a counter shared by all listeners and may broadcast a request to show a
 * removal dialog, then always calls onOK. Subclasses supply onOK, onTimeout and onError.
 */
package org.linphone.abb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneService;
import org.linphone.LinphoneSettings;

public abstract class AbbResponseListenerEx implements PortalManager.AbbResponseListener {
    /**
     * Static, so denials seen by any listener instance add to one count.
     */
    public static volatile int mWrongNumber;

    private boolean isRequestDeniedForCertRevoke(AbbResponse resp) {
        // A 302 resets the portal URL to the configured "portal_url", falling back to the current
        // URL, and the method still returns false for it.
        if (resp.getCode() == 302) {
            Logger.debug(AbbResponseListenerEx.class.getSimpleName(), "old portal url:" + PortalManager.getInstance().getPortalURL());
            PortalManager.getInstance().setPortalURL(LinphoneSettings.getInstance().getConfig().getString("app", "portal_url", PortalManager.getInstance().getPortalURL()));
        }

        if (resp.getCode() != 401 && resp.getCode() != 403) {
            return false;
        }

        try {
            JSONObject jobj = new JSONObject(resp.getRawBody());
            String ssl = jobj.getString("ssl_client_verify");
            Logger.debug(AbbResponseListenerEx.class.getSimpleName(), "ssl_client_verify = " + ssl);

            // Only a 401 or 403 whose JSON body has "ssl_client_verify" equal to "false" counts as
            // a denial. An unparsable body or a missing key is logged and returns false.
            if (ssl.equals("false")) {
                return true;
            }
        } catch (JSONException ex) {
            LogUtil.logDebug("isRequestDeniedForCertRevoke JSONException " + resp.getRawBody() + " -- " + ex);
        }

        return false;
    }


    private void executeResponse(final AbbResponse resp) {

        // When the service is not ready the else branch runs, so even a denial then resets the
        // count.
        if (isRequestDeniedForCertRevoke(resp) && LinphoneService.isReady()) {
            Context context = LinphoneService.getInstance().getApplicationContext();
            SharedPreferences preferences = context.getSharedPreferences("LOGININFO", Context.MODE_PRIVATE);
            boolean isLogin = preferences.getBoolean("IsLogin", false);
            boolean IsShowOnce = preferences.getBoolean("IsShowOnce", false);

            mWrongNumber = mWrongNumber + 1;
            Logger.debug("错误次数", "" + mWrongNumber);
            // E.g. three denials in a row while logged in and with IsShowOnce false raise the
            // count to 1, 2, 3; the third sends the broadcast and resets it to 0.
            if (isLogin && !IsShowOnce && mWrongNumber >= 3) {
                Intent intent = new Intent("com.zenrevo.welcome.SHOW_REMOVE_DIALOG");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                Logger.debug("错误次数", "发送广播");
                mWrongNumber = 0;
            }

            LogUtil.logWarning("******AbbResponseListenerEx" + resp.getCode());
        } else {
            mWrongNumber = 0;
            Logger.debug("错误次数", "" + mWrongNumber);
        }

        onOK(resp);
    }


    @Override
    public final void onResponse(final AbbResponse resp) {
        // A null response is dropped and no subclass callback runs.
        if (resp == null) {
            LogUtil.logWarning("******AbbResponseListenerEx onResponse resp == null");
            return;
        }
        LogUtil.logWarning("******AbbResponseListenerEx onResponse" + resp.getCode());
        ThreadPoolManager.runOnBackground(new Runnable() {
            @Override
            public void run() {
                executeResponse(resp);
            }
        });
    }

    @Override
    public abstract void onTimeout(AbbRequest req);

    @Override
    public abstract void onError(AbbRequest req);

    public abstract void onOK(AbbResponse resp);
}
