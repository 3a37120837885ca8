/*
 * Drives the login flow against the geo service and the login model. fetchServerUrlAndLogin
 * queries the geo service by the SHA-256 of the username over HTTPS, with an SSL context built
 * from a root CA file. It hands the response to ServerUrlCallback, which may call login. login
 * calls the login model and posts each outcome to the AbbListener on the handler. fetchServerUrl
 * queries without a username and reports the registration portal URL through the same listener.
 * The constructor used decides which listener is set; the other stays null.
 */
package com.zenrevo.welcome.presenter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zenrevo.welcome.callback.AbbListener;
import com.zenrevo.welcome.callback.RetryListener;
import com.zenrevo.welcome.callback2.AbbResultCallback;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.sdk.bean.GEOBean;
import com.zenrevo.welcome.sdk.model.LoginModel;
import com.zenrevo.welcome.ssl.SslContextFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.lang.reflect.Type;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.linphone.abb.AbbRequest;
import org.linphone.abb.AbbResponse;
import org.linphone.LinphoneManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginController {

    /**
     * Set only by the RetryListener constructor. ServerUrlCallback and GeoSuccessRunnable check it
     * for null.
     */
    RetryListener urlView;

    /**
     * Log tag shared with ServerUrlCallback and GeoSuccessRunnable.
     */
    static final String TAG = "j";

    private LoginModel loginModel;

    public LoginController(RetryListener retryListener) {
        urlView = retryListener;
        loginModel = new LoginModel();
    }

    AbbListener loginView;
    /**
     * Bound to the looper of the thread that constructs the controller, so that thread needs a
     * looper. Login results are posted to it.
     */
    private Handler handler = new Handler();

    public LoginController(AbbListener loginCallBack) {
        loginView = loginCallBack;
        loginModel = new LoginModel();
    }

    public void login(final String username, final String password, final String host, final String port) {
        // Only logs whether LinphoneManager is instantiated; login goes ahead either way.
        if (!LinphoneManager.isInstanciated()) {
            LogUtil.logWarning("******No service running: avoid crash by starting the launcher", LoginController.class.getName());
        } else {
            LogUtil.logWarning("******service running: avoid crash by starting the launcher", LoginController.class.getName());
        }

        // Each outcome is posted to the handler and dropped when loginView.isValid() returns true.
        // A failed request goes to onAbbRequest, onResponseSuccess to onAbbResult and
        // onResponseError to onAbbFailure.
        loginModel.login(username, password, host, port, new AbbResultCallback() {
            @Override
            public void onRequestFailed(final AbbRequest errorRequest) {

                LogUtil.logWarning("******登录情况::onError请求错误");
                handler.post(new Runnable() {
                    public void run() {
                        if (loginView.isValid()) return;
                        loginView.onAbbRequest(errorRequest);
                    }
                });
            }

            @Override
            public void onResponseSuccess(final AbbResponse errorResponse) {

                LogUtil.logWarning("******登录情况::密码错误");
                handler.post(new Runnable() {
                    public void run() {
                        if (loginView.isValid()) return;
                        loginView.onAbbResult(errorResponse);
                    }
                });
            }

            @Override
            public void onResponseError(final AbbResponse errorResponse) {

                handler.post(new Runnable() {
                    public void run() {
                        if (loginView.isValid()) return;
                        loginView.onAbbFailure(errorResponse);
                    }
                });
            }
        });

    }

    /**
     * The url argument is not used. The check is the platform's default verifier, and its outcome
     * is logged.
     */
    private static HostnameVerifier createHostnameVerifier(final String url) {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                boolean isVerified = hv.verify(hostname, session);

                Logger.info(TAG, "verify " + hostname + " is " + isVerified);
                return isVerified;
            }
        };
    }

    /**
     * Reads rootca.pem from the app's files directory. If the file is missing this throws; the
     * callers catch and log the exception and send the request without this context.
     */
    private SSLContext createSslContext() throws Exception {

        Context context = GatewayCommander.getInstance().getContext();

        String filePath = context.getFilesDir().getAbsoluteFile() + "/rootca.pem";
        FileInputStream inputStream = new FileInputStream(filePath);

        return SslContextFactory.getInstance().createSslContext(null, null, inputStream);
    }

    /*
        get the server url, then login if requested.
     */
    public void fetchServerUrlAndLogin(final String inputedUsername, final String password, final String host, final String port, final boolean shouldLogin) {
        // Builds the same request as buildServerUrlParams, except that the username is always
        // hashed and added.
        String sUrl = CallUtils.getGeoUrl(GatewayCommander.getInstance().getContext()) + "/api/config/services";

        Logger.info(TAG, "getServerUrl url:" + sUrl);

        RequestParams params = new RequestParams(sUrl);
        params.addQueryStringParameter("by_username_sha256", CommonUtils.sha256(inputedUsername));
        try {
            SSLContext sslContext = createSslContext();
            params.setSslSocketFactory(sslContext.getSocketFactory());
            params.setHostnameVerifier(createHostnameVerifier(sUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callback keeps the credentials so that GeoSuccessRunnable can log in with them after
        // the geo response arrives.
        x.http().get(params, new ServerUrlCallback(this, shouldLogin, inputedUsername, password, host, port));
    }

    public RequestParams buildServerUrlParams(String inputedUsername) {
        String sUrl = CallUtils.getGeoUrl(GatewayCommander.getInstance().getContext()) + "/api/config/services";

        Logger.info(TAG, "getServerUrl url:" + sUrl);

        RequestParams params = new RequestParams(sUrl);
        // The hashed username is added only for a non-empty name; fetchServerUrl passes null to
        // ask without one.
        if (!TextUtils.isEmpty(inputedUsername))
            params.addQueryStringParameter("by_username_sha256", CommonUtils.sha256(inputedUsername));
        try {
            SSLContext sslContext = createSslContext();
            params.setSslSocketFactory(sslContext.getSocketFactory());
            params.setHostnameVerifier(createHostnameVerifier(sUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }


    public void fetchServerUrl() {
        RequestParams params = buildServerUrlParams(null);
        x.http().get(params, new Callback.CacheCallback<String>() {

            @Override
            public boolean onCache(String arg0) {
                Logger.info(TAG, "getServerUrl onCache " + arg0);
                return false;
            }

            @Override
            public void onSuccess(String json) {
                Logger.info(TAG, "getServerUrl onSuccess " + (json != null ? json.toString() : "null"));
                // Parses directly in this callback instead of handing the work to a background
                // runnable.
                Type type = new TypeToken<GEOBean>() {
                }.getType();
                Gson gson = new Gson();
                GEOBean geoBean = gson.fromJson(json, type);
                // Default host when the response has no xmpp entries. Otherwise the APP_VARIANT
                // meta-data value chooses which of the two portal lists supplies its first entry.
                String uri = "portal.example";
                if (geoBean.getXmpp() == null || geoBean.getXmpp().size() == 0) {
                    Logger.error(TAG, "geoBean.getXmpp retrun null");
                } else {
                    String variant = "abb";
                    try {
                        Context context = GatewayCommander.getInstance().getContext();
                        // On NameNotFoundException the default variant string set above is kept.
                        variant = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("APP_VARIANT");
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (variant.compareTo("abb") == 0)
                        uri = geoBean.getPortal_abb().get(0);
                    else
                        uri = geoBean.getPortal_buschjaeger().get(0);
                }

                Log.i(TAG, "register portal url is " + uri);
                loginView.onAbbError("https://"+uri);
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
                Logger.error(TAG, "getServerUrl onCancelled " + Log.getStackTraceString(arg0));
            }

            // Cancellation and errors are only logged here, and the listener is not told, unlike
            // ServerUrlCallback.onError.
            @Override
            public void onError(Throwable arg0, boolean arg1) {
                Logger.error(TAG, "getServerUrl onError " + Log.getStackTraceString(arg0));
            }

            @Override
            public void onFinished() {
                Logger.info(TAG, "getServerUrl onFinished ");
            }
        });
    }
}
