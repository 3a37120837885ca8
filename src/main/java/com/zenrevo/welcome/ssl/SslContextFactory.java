/*
 * Builds a TLS SSLContext from two optional inputs: a PKCS12 file whose keys become the client key
 * managers, and a stream of PEM text whose certificates become the trust managers.
 * createSslContext runs the steps in order. It loads the PKCS12 store, reads the whole PEM stream
 * into a string and splits it into Base64 bodies. It then decodes each body into an X.509
 * certificate held in its own store and merges those stores into one store behind a single
 * RootCaTrustManager. The only state is the lazily created shared instance.
 */
package com.zenrevo.welcome.ssl;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class SslContextFactory {

    private static SslContextFactory instance;

    private SslContextFactory() {
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static SslContextFactory getInstance() {
        if (instance == null) {
            instance = new SslContextFactory();
        }
        return instance;
    }

    // Each PEM certificate gets its own key store, keyed by its subject name
    private List<KeyStore> parseCertificates(String trustedCertificatesPem) throws Exception {
        List<KeyStore> certificates = new ArrayList<>();
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The PEM string is turned back into bytes with the platform default charset, and
        // readPemCertificates closes this in-memory stream when it finishes.
        for (String certificate : readPemCertificates(new ByteArrayInputStream(trustedCertificatesPem.getBytes()))) {
            byte[] decoded = Base64.decode(certificate, Base64.DEFAULT);
            X509Certificate x509Certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(decoded));
            // getName() gives the subject in RFC 2253 form, for example CN=Root,O=Example.
            String certificateAlias = x509Certificate.getSubjectX500Principal().getName();
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) sets up an empty store; setCertificateEntry would throw KeyStoreException
            // on a store that was never loaded.
            trustStore.load(null);
            trustStore.setCertificateEntry(certificateAlias, x509Certificate);
            certificates.add(trustStore);
        }
        return certificates;
    }

    /**
     * The finally block closes the file even when load fails, for example on a wrong password, and
     * it drops any close error so it cannot hide that failure.
     */
    private KeyStore loadPkcs12(File pkcs12, String password) throws Exception {
        FileInputStream inputStream = null;
        try {
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            inputStream = new FileInputStream(pkcs12);
            trustStore.load(inputStream, password.toCharArray());
            return trustStore;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Reads in 1024-byte chunks and decodes with the platform default charset. A null stream gives
     * an empty string, which parses to no certificates and so to no trust manager.
     */
    private String readToString(InputStream inputStream) throws IOException {
        if (inputStream == null) return "";
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(inputStream);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 only at end of stream, so a zero-length read keeps looping.
            while ((len = bis.read(buf)) >= 0) {
                bos.write(buf, 0, len);
            }
            return bos.toString();
        } finally {
            if (bis != null) {
                bis.close();
            }
        }
    }

    // Returns the Base64 bodies of all certificates between BEGIN/END markers
    List<String> readPemCertificates(InputStream trustedCertificatesStream) throws IOException {
        List<String> certificates = new ArrayList<>();
        BufferedReader reader = null;

        try {
            StringBuilder buffer = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(trustedCertificatesStream));
            // Lines outside a BEGIN/END pair are skipped, and each marker must start its line;
            // body lines are joined with no separator.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("-----BEGIN CERTIFICATE-----")) {
                    line = reader.readLine();
                    while (!line.startsWith("-----END CERTIFICATE-----")) {
                        buffer.append(line);
                        line = reader.readLine();
                    }
                    certificates.add(buffer.toString());
                    // Clears the buffer so the next certificate body does not carry over this
                    // one's text.
                    buffer.delete(0, buffer.length());
                }
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
            // The caller's stream is closed here as well, so it cannot be read again after this
            // call.
            if (trustedCertificatesStream != null) {
                trustedCertificatesStream.close();
            }
        }
        return certificates;
    }

    public SSLContext createSslContext(File p12, String pwd, InputStream in)
            throws Exception {
        KeyManager[] keyManagers = null;
        SecureRandom secureRandom = null;
        if (p12 != null) {
            // Client key material from the PKCS12 file
            KeyStore trustStore = loadPkcs12(p12, pwd);
            KeyManagerFactory factory = KeyManagerFactory.getInstance("X509");
            // The PKCS12 password is also used as the password for the private keys.
            factory.init(trustStore, pwd.toCharArray());
            keyManagers = factory.getKeyManagers();
            secureRandom = new SecureRandom();
        }

        // SSL 校验
        // 在销毁InputStream对象之前去获取这个对象中的内容存放到String或者byte数组中
        String trustedCertificatesPem = readToString(in);
        List<KeyStore> certificates = parseCertificates(trustedCertificatesPem);
        // The array has one slot when any certificate was parsed and is empty otherwise.
        TrustManager[] rootTrustManagers = new TrustManager[certificates.isEmpty() ? 0 : 1];
        if (!certificates.isEmpty()) {
            // All certificates share one store; the index prefix keeps equal subjects apart.
            KeyStore allRoots = KeyStore.getInstance(KeyStore.getDefaultType());
            allRoots.load(null);
            for (int k = 0; k < certificates.size(); k++) {
                KeyStore store = certificates.get(k);
                // Each single-certificate store holds one entry, so its first alias is its only
                // alias; two certificates with subject CN=Root are stored as 0:CN=Root and
                // 1:CN=Root.
                String alias = store.aliases().nextElement();
                allRoots.setCertificateEntry(k + ":" + alias, store.getCertificate(alias));
            }
            rootTrustManagers[0] = new RootCaTrustManager(allRoots);
        }

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Without a PKCS12 file, keyManagers and secureRandom stay null, and SSLContext.init then
        // uses the provider defaults for both.
        sslContext.init(keyManagers, rootTrustManagers, secureRandom);

        return sslContext;
    }
}
