/*
 * Sends HTTP GET and POST requests through the xUtils x.http() client and forwards each result to
 * a ResponseCallback: success text goes to onResponse, and errors and cancellations go to
 * onException. Before each request, one of three TLS setups is put on the RequestParams. Two of
 * them trust the CA in rootca.pem in the app's files directory; the third also loads a client
 * certificate whose path PortalManager supplies. The device-sharing calls build their URL from the
 * first API host in the stored GEO JSON, while queryDedicatedUser formats a caller-given host into
 * a stored URL template. Requests run asynchronously, so results arrive later through the
 * callback.
 */
package com.zenrevo.welcome.ssl;

import android.content.Context;
import android.text.TextUtils;

import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util.NetworkUtils;
import com.zenrevo.welcome.util.RsaUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenrevo.welcome.sdk.bean.GEOBean;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.abb.PortalManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SecureHttpClient {
    private static final String TAG = "c";

    /**
     * Parses the GEO JSON into a GEOBean and returns its API host list. A JsonSyntaxException is
     * thrown before the list is created, so it yields null. A null bean yields an empty list, and
     * getApi itself may still return null, which is why getHost checks for both null and empty.
     */
    private static List<String> getApiHosts() {
        List<String> apiList = null;
        try {
            String geoJson = CallUtils.getGeoJson(GatewayCommander.getInstance().context);
            Type type = new TypeToken<GEOBean>() {
            }.getType();
            GEOBean geoBean = new Gson().fromJson(geoJson, type);
            apiList = new ArrayList<>();
            if (null != geoBean) {
                apiList = geoBean.getApi();
            }
        } catch (JsonSyntaxException e1) {
            e1.printStackTrace();
        }
        return apiList;
    }

    /**
     * Chooses the TLS setup by a substring test anywhere in the URL. Any URL containing "https"
     * takes the root-CA path with its default host-name check; all other URLs go through httpGet
     * and setupTls. Exceptions raised while building the request reach the callback rather than
     * the caller.
     */
    public static void get(String url, ResponseCallback responseCallback) {
        try {
            RequestParams requestParams = new RequestParams(url);
            if (url.contains("https")) {
                httpGetWithRootCa(requestParams, responseCallback);
            } else {
                httpGet(requestParams, responseCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseCallback.onException(e);
        }
    }

    /**
     * Always uses the client-certificate setup, whatever the URL's scheme, and asks the server for
     * JSON through the accept header.
     */
    public static void getFromQrcode(String url, ResponseCallback responseCallback) {
        try {
            Logger.info(TAG, "getContentFromQrcode url:" + url);
            RequestParams requestParams = new RequestParams(url);
            requestParams.setHeader("accept", "application/json");
            httpGetWithClientCert(requestParams, responseCallback);
        } catch (Exception e) {
            e.printStackTrace();
            responseCallback.onException(e);
        }
    }

    /**
     * Each of the request helpers forwards results the same way: success to onResponse, while
     * errors and cancellations both go to onException. onFinished does nothing, so each request
     * produces one callback only on those paths.
     */
    private static void httpGet(RequestParams requestParams, final ResponseCallback responseCallback) {
        // setupTls swallows its own exceptions, so this request is sent even when the CA file
        // could not be loaded.
        setupTls(requestParams);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                responseCallback.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                responseCallback.onException(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                responseCallback.onException(cex);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * When certificate setup fails, the callback gets a Throwable and no request is sent.
     */
    private static void httpGetWithClientCert(RequestParams requestParams, final ResponseCallback responseCallback) {
        boolean isApplySslSuccess = applyClientCertSsl(requestParams);
        if (!isApplySslSuccess) {
            responseCallback.onException(new Throwable("Certificate setup failed"));
            return;
        }
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                responseCallback.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                responseCallback.onException(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                responseCallback.onException(cex);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Same flow as httpGetWithClientCert, but it trusts only the root CA file and presents no
     * client certificate.
     */
    private static void httpGetWithRootCa(RequestParams requestParams, final ResponseCallback responseCallback) {
        boolean isApplySslSuccess = applyRootCaSsl(requestParams);
        if (!isApplySslSuccess) {
            responseCallback.onException(new Throwable("Certificate setup failed"));
            return;
        }

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                responseCallback.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                responseCallback.onException(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                responseCallback.onException(cex);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private static String getHost() {
        List<String> apiList = getApiHosts();

        if (apiList != null && !apiList.isEmpty()) {
            int index = 0;
            String host = apiList.get(index);
            if (!host.contains("https://")) {
                host = "https://" + host;
            }
            Logger.info(TAG, "getHost host:" + host);
            return host;
        } else {
            Logger.warn(TAG, "apiList is null");
            return null;
        }
    }

    /**
     * Defers to the platform's default HttpsURLConnection verifier and only adds a log line with
     * the result.
     */
    private static HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            public boolean verify(String s, SSLSession sslsession) {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                boolean val = hv.verify(s, sslsession);
                Logger.info(TAG, "verify " + s + " is " + val);
                return val;
            }
        };

    }

    /**
     * Posts {"method":"getDedicateUser","data":{"username":userId}} to the formatted query URL. It
     * goes through httpPost, so it uses the root-CA setup from setupTls.
     */
    public static void queryDedicatedUser(String host, String userId, ResponseCallback responseCallback) {
        try {
            JSONObject cmd = new JSONObject();
            JSONObject data = new JSONObject();
            try {
                data.put("username", userId);
                cmd.put("data", data);
                cmd.put("method", "getDedicateUser");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The device's query URL (host formatted in); a run may point it at a stand-in's port.
            String baseUrl = LoginPrefs.getString("key_desap_query_url", "https://%s/queryapi/desap");
            String url = String.format(baseUrl, host);

            RequestParams requestParams = new RequestParams(url);
            // Marks the body as JSON, so the command string below is sent as the raw request body.
            requestParams.setAsJsonContent(true);
            requestParams.setBodyContent(cmd.toString());
            httpPost(requestParams, responseCallback);
        } catch (Exception e) {
            e.printStackTrace();
            responseCallback.onException(e);
        }
    }

    /**
     * Sends identity and access point as query parameters of a GET over the client-certificate TLS
     * setup. A missing host is reported to the callback and nothing is sent.
     */
    public static void acknowledgeSharingInvitation(String clientCert, String timestamp, String clientPriviteKey, ResponseCallback responseCallback) {
        try {
            // The private key is logged only as "***" or null, never in clear.
            Logger.info(TAG, "getResultForSharingInvitation clientPriviteKey:" + (clientPriviteKey == null ? null : "***"));
            String host = getHost();
            if (TextUtils.isEmpty(host)) {
                Logger.warn(TAG, "getResultForSharingInvitation host is null");
                responseCallback.onException(new Throwable("Host is not configured"));
                return;
            }
            // Both values are URL-encoded as UTF-8, so certificate text with characters such as
            // '+', '/' or '=' survives in the query string.
            String url = host + "/device-sharing/client/acknowledge" + "?identity=" + URLEncoder.encode(clientCert, "UTF-8") + "&access-point=" + URLEncoder.encode(timestamp, "UTF-8");
            RequestParams params = new RequestParams(url);
            httpGetWithClientCert(params, responseCallback);
        } catch (Exception e) {
            e.printStackTrace();
            responseCallback.onException(e);
        }
    }

    /**
     * Sets the rootca.pem trust store and a host-name check on the request. The check passes any
     * host that NetworkUtils.isValidIp accepts without asking the default verifier; other names go
     * through the platform verifier. Any exception is only printed, leaving the request's TLS
     * settings as they were.
     */
    private static void setupTls(RequestParams requestParams) {
        try {
            //handle https request and set httpsTrustManager
            Context context = GatewayCommander.getInstance().getContext();
            FileInputStream rootCaPemInStream = new FileInputStream(context.getFilesDir().getAbsoluteFile() + "/rootca.pem");
            SSLContext sslContext = SslContextFactory.getInstance().createSslContext(null, null, rootCaPemInStream);

            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                public boolean verify(String s, SSLSession sslsession) {
                    if (NetworkUtils.isValidIp(s)) {
                        return true;
                    }
                    HostnameVerifier hv =
                            HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean val = hv.verify(s, sslsession);
                    Logger.info(TAG, "verify " + s + " is " + val);
                    return val;
                }
            };

            SSLSocketFactory ssf = sslContext.getSocketFactory();
            requestParams.setSslSocketFactory(ssf);
            requestParams.setHostnameVerifier(hostnameVerifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by queryDedicatedUser; it always applies setupTls before posting.
     */
    private static void httpPost(RequestParams requestParams, final ResponseCallback responseCallback) {
        setupTls(requestParams);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                responseCallback.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                responseCallback.onException(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                responseCallback.onException(cex);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Used by verifySharingInvitation; it presents the client certificate and sends nothing if
     * that setup fails.
     */
    private static void httpPostWithClientCert(RequestParams requestParams, final ResponseCallback responseCallback) {
        boolean isApplySslSuccess = applyClientCertSsl(requestParams);
        if (!isApplySslSuccess) {
            responseCallback.onException(new Throwable("Certificate setup failed"));
            return;
        }
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                responseCallback.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                responseCallback.onException(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                responseCallback.onException(cex);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Opens rootca.pem fresh on every call. A missing or unreadable file, or a failure inside
     * SslContextFactory, returns false, which the callers turn into a "Certificate setup failed"
     * exception.
     */
    private static boolean applyRootCaSsl(RequestParams requestParams) {
        try {
            Context context = GatewayCommander.getInstance().getContext();
            FileInputStream rootCaPemInStream = new FileInputStream(context.getFilesDir().getAbsoluteFile() + "/rootca.pem");
            SslContextFactory sslContextFactory = SslContextFactory.getInstance();
            SSLContext sslContext = sslContextFactory.createSslContext(null, null, rootCaPemInStream);
            requestParams.setSslSocketFactory(sslContext.getSocketFactory());
            requestParams.setHostnameVerifier(createHostnameVerifier());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds an SSLContext that both presents the client certificate file and trusts rootca.pem.
     * Any failure in locating or loading either one returns false.
     */
    private static boolean applyClientCertSsl(RequestParams requestParams) {
        try {
            String portalClientCertPath = PortalManager.getClientP12Filename(GatewayCommander.getInstance().getContext().getFilesDir());
            String clientCertPassword = "123";

            Context context = GatewayCommander.getInstance().getContext();
            FileInputStream rootCaPemInStream = new FileInputStream(context.getFilesDir().getAbsoluteFile() + "/rootca.pem");
            SslContextFactory sslContextFactory = SslContextFactory.getInstance();
            SSLContext sslContext = sslContextFactory.createSslContext(new File(portalClientCertPath), clientCertPassword, rootCaPemInStream);
            requestParams.setSslSocketFactory(sslContext.getSocketFactory());
            requestParams.setHostnameVerifier(createHostnameVerifier());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a signed, encrypted acknowledgement and posts it over client-certificate TLS. The
     * steps run as follows: sign the current time in seconds, encrypt the identity fields with the
     * access point's public key, then sign the whole command and send it. selectedPeripheral
     * travels as the "token" field, and timeStamprecive travels as "timestamp_start".
     */
    public static void verifySharingInvitation(String secondFactor, String timeStamprecive, String uuid, String clientCert,
                                               String friendlyName, String jid, String cloudName,
                                               String accessPointPublicKey, String sessionId, String selectedPeripheral, String clientPriviteKey,
                                               final ResponseCallback responseCallback) {
        try {
            Logger.info(TAG, "verifySharingInvitation \nsecondFactor:" + secondFactor + "\ntimestamp:" + timeStamprecive +
                    "\nuuid:" + uuid + "\nfriendlyName:" + friendlyName + "\njid:" + jid +
                    "\ncloudName:" + cloudName + "\naccessPointPublicKey:" + accessPointPublicKey + "\nsessionId:" + sessionId +
                    "\ntoken:" + selectedPeripheral + "\nclientCert:" + clientCert + "\nclientPriviteKey:" + (clientPriviteKey == null ? null : "***"));
            // Whole seconds since the epoch, taken by integer division. For example, 12345678 ms
            // becomes "12345". The same value is signed here and sent as "timestamp" below.
            long now = System.currentTimeMillis();
            String timestampSeconds = Long.toString(now / 1000L);
            // RsaUtils.sign is applied to the seconds string with the client private key. The
            // resulting signature goes inside the encrypted data, so only the access point can
            // read it.
            String sign = RsaUtils.sign(timestampSeconds, clientPriviteKey);
            JSONObject data = new JSONObject();
            data.put("second_factor", secondFactor);
            data.put("timestamp_signature", sign);
            data.put("timestamp_start", timeStamprecive);
            data.put("remote_user_identity", uuid);
            data.put("remote_user_publickey", clientCert);
            data.put("remote_user_friendlyname", friendlyName);
            data.put("remote_user_jid", jid);
            data.put("remote_cloudaccount", cloudName);
            // The identity data is encrypted whole with accessPointPublicKey. Only the ciphertext
            // is placed in the command, under validation_payload.
            String validationPayload = RsaUtils.encryptByPublicKey(data.toString(), accessPointPublicKey);

            JSONObject cmd = new JSONObject();
            cmd.put("validation_payload", validationPayload);
            // Sent as a number while the signed form inside the payload is the string of the same
            // value.
            cmd.put("timestamp", now / 1000L);
            cmd.put("session_id", sessionId);
            cmd.put("token", selectedPeripheral);
            // The command is turned into a string once, and that exact string is both signed and
            // used as the body. Serialising it again could change key order or spacing, and the
            // header signature would then no longer match the body.
            String jsonsign = cmd.toString();
            Logger.info(TAG, "verifySharingInvitation json:" + jsonsign);
            // The signature over the body string is sent in the X-DeviceSharing-Signature header
            // set below.
            String signjsonsign = RsaUtils.sign(jsonsign, clientPriviteKey);
            Logger.info(TAG, "verifySharingInvitation sign:" + signjsonsign);
            String host = getHost();
            Logger.info(TAG, "verifySharingInvitation host:" + host);
            // The host is checked only after the signing and encryption work, so a missing host
            // still costs those steps before the callback gets its exception.
            if (TextUtils.isEmpty(host)) {
                responseCallback.onException(new Throwable("Host is not configured"));
                return;
            }

            String url = host + "/device-sharing/client/acknowledge";
            RequestParams params = new RequestParams(url);
            params.setHeader("X-DeviceSharing-Signature", signjsonsign);
            params.setAsJsonContent(true);
            params.setBodyContent(jsonsign);
            httpPostWithClientCert(params, responseCallback);

        } catch (Exception e) {
            e.printStackTrace();
            responseCallback.onException(e);
        }
    }
}
