/*
 * Receives the result of the server URL request and holds the login details to reuse once the
 * response is applied. Success hands the JSON to GeoSuccessRunnable on a background thread, errors
 * notify both views, and cancel and finish only log.
 */
package com.zenrevo.welcome.presenter;

import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;

import org.xutils.common.Callback;

import android.util.Log;

class ServerUrlCallback implements Callback.CacheCallback<String> {
    final LoginController loginController;
    final boolean shouldLogin;
    final String inputedUsername;
    final String password;
    final String host;
    final String port;

    ServerUrlCallback(LoginController loginController,final boolean shouldLogin, String inputedUsername, String password, String host, String port) {
        this.loginController = loginController;
        this.shouldLogin = shouldLogin;
        this.inputedUsername = inputedUsername;
        this.password = password;
        this.host = host;
        this.port = port;
    }

    @Override
    public boolean onCache(String arg0) {
        Logger.info(LoginController.TAG, "getServerUrl onCache " + arg0);
        // Returns false, so the cached body is not taken as the result.
        return false;
    }

    @Override
    public void onSuccess(final String json) {
        // Parsing and storing run off the callback's thread through ThreadPoolManager.
        ThreadPoolManager.runOnBackground(new GeoSuccessRunnable(this,json));
    }

    @Override
    public void onCancelled(Callback.CancelledException arg0) {
        Logger.error(LoginController.TAG, "getServerUrl onCancelled " + Log.getStackTraceString(arg0));
    }

    @Override
    public void onError(Throwable arg0, boolean arg1) {
        Logger.error(LoginController.TAG, "getServerUrl onError " + arg0.getLocalizedMessage());
        arg0.printStackTrace();
        // The login view receives null instead of a response, and the URL view's onRetry is
        // called; each is skipped when it is not set.
        if (loginController.loginView != null) {
            loginController.loginView.onAbbRequest(null);
        }
        if (loginController.urlView != null) {
            loginController.urlView.onRetry();
        }
    }

    @Override
    public void onFinished() {
        Logger.info(LoginController.TAG, "getServerUrl onFinished ");
    }
}
