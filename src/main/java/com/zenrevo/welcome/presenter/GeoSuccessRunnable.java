/*
 * Applies the geo lookup response on a background thread. It reads the portal and XMPP hosts from
 * the JSON, stores them, and then continues the login that ServerUrlCallback was created for. The
 * portal URL is set before the XMPP check, so a response with API hosts but no XMPP hosts still
 * changes the portal but skips saving and login.
 */
package com.zenrevo.welcome.presenter;

import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.sdk.bean.GEOBean;
import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.linphone.abb.PortalManager;
import org.linphone.LinphoneSettings;

class GeoSuccessRunnable implements Runnable{
    final ServerUrlCallback callback;
    final String json;

    GeoSuccessRunnable(ServerUrlCallback callback,String json) {
        this.callback = callback;
        this.json = json;
    }

    @Override
    public void run() {
        Logger.info(LoginController.TAG, "getServerUrl onSuccess " + (json != null ? json.toString() : "null"));
        Type type = new GeoBeanTypeToken().getType();
        Gson gson = new Gson();
        GEOBean geoBean = gson.fromJson(json, type);
        if (geoBean.getApi() == null) {
            Logger.error(LoginController.TAG, "api is null " + geoBean.toString());
            return;
        }
        PortalManager.setPortalURL("https://" + geoBean.getApi().get(0));

        if (geoBean.getXmpp() == null || geoBean.getXmpp().size() == 0) {
            Logger.error(LoginController.TAG, "geoBean.getXmpp retrun null");
            return;
        }

        // The first XMPP host becomes the shared server host in GatewaySelector.
        GatewaySelector.serverHost = geoBean.getXmpp().get(0);
        Logger.info(LoginController.TAG, "portal:" + PortalManager.getPortalURL());
        // Persists the portal URL under app/portal_url and saves the raw JSON through CallUtils.
        LinphoneSettings.getInstance().getConfig().setString("app", "portal_url", PortalManager.getPortalURL());
        CallUtils.saveGeoJson(GatewayCommander.getInstance().getContext(), json);

        // Logs in with the credentials captured in the callback only when it was created with
        // shouldLogin. The URL view is told the retry has ended either way, after any login call.
        if (callback.shouldLogin) {
            callback.loginController.login(callback.inputedUsername, callback.password, callback.host, callback.port);
        }

        if (callback.loginController.urlView != null) {
            callback.loginController.urlView.onRetryEnd();
        }
    }
}
