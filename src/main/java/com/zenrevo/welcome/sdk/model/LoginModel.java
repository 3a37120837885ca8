/*
 * Performs portal login. It builds a certificate signing request from the client key files in a
 * given directory and sends it with the username and password as a portal pairing request through
 * PortalManager. The work runs inside an AsyncTask, so key-file access and CSR generation stay off
 * the caller's thread. The portal reply arrives later through AbbResponseListenerEx and is mapped
 * onto the three AbbResultCallback methods by response code.
 */
package com.zenrevo.welcome.sdk.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.zenrevo.welcome.api.OpenSSLJni;
import com.zenrevo.welcome.callback2.AbbResultCallback;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.LoginPrefs;

import java.io.File;

import org.linphone.abb.AbbRequest;
import org.linphone.abb.AbbRequestFactory;
import org.linphone.abb.AbbResponse;
import org.linphone.abb.AbbResponseListenerEx;
import org.linphone.abb.PortalManager;

public class LoginModel {

    private static final String TAG = "LoginModel";

    /**
     * login
     *
     * @param path     directory of the client key files
     */
    public void login(final String username,
                      final String pwd,
                      final String friend,
                      final String path,
                      final AbbResultCallback loginListener) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                LogUtil.logDebug("login 用户登录请求");
                String app_device_type;
                // The device type sent to the portal depends on the isWelcomeIp preference. When
                // it is true, the APP_DEVICE_TYPE manifest meta-data is used, with a fixed
                // fallback string if the lookup fails or yields null. Otherwise a different fixed
                // string is used.
                if (LoginPrefs.getBoolean2("isWelcomeIp", false)){
                    app_device_type = null;
                    try {
                        Context context = GatewayCommander.getInstance().getContext();
                        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        app_device_type = appInfo.metaData.getString("APP_DEVICE_TYPE");
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (app_device_type == null) {
                        app_device_type = "com.zenrevo.ispf.client.globalip.app.abb.android";
                    }
                }else {
                    app_device_type = "com.zenrevo.ispf.client.welcome.app";
                }
                // The private key file name is resolved by PortalManager from the directory. The
                // public key path is the directory joined with "/", so a path of "/data/keys"
                // gives "/data/keys/rsa_pub.pem".
                String strKeyFile = PortalManager.getClientKeyFilename(new File(path));
                String strPubKeyFile = path + "/" + "rsa_pub.pem";

                OpenSSLJni jni = new OpenSSLJni();
                // The CSR is generated from the two key files and the username, and it is carried
                // in the pairing request along with friend and the device type.
                String csr = jni.genCSR(strKeyFile, strPubKeyFile, username, "portal");
                final AbbRequest req = AbbRequestFactory.createPortalPairingWithCSR(csr,
                        friend, app_device_type);
                req.setUsername(username);
                req.setPassword(pwd);
                PortalManager.getInstance().sendRequest(req,
                        new AbbResponseListenerEx() {
                            @Override
                            public void onOK(AbbResponse rsp) {
                                // Codes 401 and 5 go to onResponseSuccess and 201 goes to
                                // onResponseError. Every other code, such as 200 or 500, goes to
                                // onRequestFailed with the original request.
                                switch (rsp.getCode()) {
                                    case 401:
                                    case 5:
                                        loginListener.onResponseSuccess(rsp);
                                        LogUtil.logWarning("******onResponse1 " + rsp.getCode());
                                        break;
                                    case 201:
                                        loginListener.onResponseError(rsp);
                                        break;
                                    default:
                                        loginListener.onRequestFailed(req);
                                        LogUtil.logWarning("******onResponse2 " + rsp.getCode());
                                }

                            }

                            @Override
                            public void onError(AbbRequest req) {
                                // Error and timeout both end in onRequestFailed, so the caller
                                // cannot tell them apart through the callback.
                                LogUtil.logWarning("******" + "BJEPortalPairing::onError请求错误");
                                loginListener.onRequestFailed(req);
                            }

                            @Override
                            public void onTimeout(AbbRequest req) {
                                LogUtil.logWarning("******" + "BJEPortalPairing::onTimeout请求超时");
                                loginListener.onRequestFailed(req);
                            }
                        });
                return true;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {

            }
        }.execute();

    }

}
