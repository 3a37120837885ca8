/*
 * Opens HTTP and HTTPS image streams for the universal image loader with set timeouts, adding its
 * own TLS handling for HTTPS. For hosts given as an IP address, it loads a CA certificate from
 * rootca.pem in the app's files directory into a socket factory. Hostnames are checked by the
 * verifier held in the instance. The one-argument constructor installs a verifier that accepts
 * IP-address hostnames and sends others to the platform default, while the three-argument
 * constructor keeps the field's verifier, which sends every hostname to the platform default.
 */
package com.zenrevo.welcome.util2;

import android.content.Context;
import android.util.Log;

import com.zenrevo.welcome.ssl.SslContextFactory;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.NetworkUtils;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class SslImageDownloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {
    public SslImageDownloader(Context context) {
        this(context, 5000, 20000);
        // This runs after the delegated constructor has already applied the field initializer, so
        // for instances built here this assignment replaces that verifier.
        hostnameVerifier = new HostnameVerifier() {
            public boolean verify(final String hostname,
                                  final SSLSession session) {
                if (NetworkUtils.isValidIp(hostname)) {
                    return true;
                }
                final HostnameVerifier hv = HttpsURLConnection
                        .getDefaultHostnameVerifier();
                final boolean v = hv.verify(hostname, session);
                Logger.info(TAG, "verify " + hostname + " is " + v);
                return v;
            }
        };
    }

    private HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        public boolean verify(final String hostname,
                              final SSLSession session) {
            final HostnameVerifier hv = HttpsURLConnection
                    .getDefaultHostnameVerifier();
            final boolean v = hv.verify(hostname, session);
            Logger.info(TAG, "verify " + hostname + " is " + v);
            return v;
        }
    };

    /**
     * Returns null if the file is missing or the context cannot be built, and the caller then
     * falls back. The stream is closed whenever it was opened.
     */
    private static SSLSocketFactory createDeviceSocketFactory() {
        InputStream caStream = null;
        try {
            final Context context = GatewayCommander.getInstance().getContext();
            caStream = new FileInputStream(context.getFilesDir().getAbsoluteFile()
                    + "/rootca.pem");
            return SslContextFactory.getInstance().createSslContext(null, null, caStream).getSocketFactory();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (caStream != null) {
                try {
                    caStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUrl, Object extra)
            throws IOException {
        HttpURLConnection conn;

        URL url = null;
        try {
            url = new URL(imageUrl);
        } catch (final MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
            throw e;
        }
        if (ImageDownloader.Scheme.ofUri(imageUrl) == ImageDownloader.Scheme.HTTPS) {
            final HttpsURLConnection httpsConn = (HttpsURLConnection) url
                    .openConnection();
            // The IP-address branch uses the device CA. If that CA could not be loaded, the
            // verifier reverts to the platform default instead of the instance's one.
            HostnameVerifier verifier = hostnameVerifier;
            if (NetworkUtils.isValidIp(url.getHost())) {
                final SSLSocketFactory factory = createDeviceSocketFactory();
                if (factory != null) {
                    httpsConn.setSSLSocketFactory(factory);
                } else {
                    verifier = HttpsURLConnection.getDefaultHostnameVerifier();
                }
            }
            httpsConn.setHostnameVerifier(verifier);
            conn = httpsConn;
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            // HTTPS connections connect here, while plain HTTP ones connect when getInputStream is
            // called below, after their timeouts are set.
            conn.connect();
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }

        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        // The caller receives the buffered response stream and is responsible for closing it.
        return new FlushedInputStream(new BufferedInputStream(conn
                .getInputStream()));
    }

    /**
     * Timeouts are in milliseconds; the one-argument form passes 5000 for connect and 20000 for
     * read.
     */
    public SslImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    public static final String TAG = "com.zenrevo.welcome.l.i";
}
