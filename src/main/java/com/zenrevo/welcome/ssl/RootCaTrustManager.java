/*
 * Validates server certificate chains first with the platform's default trust manager, then, if
 * that rejects them, against the key store passed in. The fallback reorders the presented
 * certificates so that each certificate is followed by its issuer. It then runs PKIX path
 * validation with revocation checking turned off. Any failure in the fallback rethrows the
 * platform's original rejection.
 */
package com.zenrevo.welcome.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class RootCaTrustManager implements X509TrustManager{

    /**
     * Obtained from a factory initialised with a null KeyStore, which selects the system's default
     * set of trusted CAs.
     */
    private final X509TrustManager defaultTrustManager;
    /**
     * Trust anchors for the fallback check. PKIXParameters throws if the store holds no trusted
     * certificate entries, and that exception leads to the original rejection.
     */
    private final KeyStore keyStore;

    public RootCaTrustManager(KeyStore keyStore)
            throws NoSuchAlgorithmException, KeyStoreException {
        this.keyStore = keyStore;
        TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
        factory.init((KeyStore)null);
        // Takes the first manager the factory returns and casts it to X509TrustManager.
        defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
    }

    /**
     * Returns the first certificate whose issuer is either absent from the list or is the
     * certificate itself. For [leaf, intermediate] with the root absent, the leaf's issuer is
     * found, but the intermediate's is not, so the intermediate is the start. Returns null if no
     * certificate qualifies.
     */
    private X509Certificate findChainStart(List<X509Certificate> list) {
        X509Certificate start = null;
        for (X509Certificate l : list) {
            X509Certificate isuser = findIssuerCertificate(l, list);
            if (isuser == null || isuser.equals(l)) {
                return l;
            }
        }
        return start;
    }

    /**
     * Returns the first certificate whose issuer DN equals innerCert's subject DN. Excluding
     * innerCert itself stops a self-signed root from matching itself.
     */
    private X509Certificate findChildCertificate(X509Certificate innerCert, List<X509Certificate> list) {
        X509Certificate child = null;
        for (X509Certificate l : list) {
            if (l.getIssuerDN().equals(innerCert.getSubjectDN())
                    && !l.equals(innerCert)) {
                return l;
            }
        }
        return child;
    }

    /**
     * Matches on distinguished names only, returning the first certificate whose subject equals
     * innerCert's issuer. No signature is checked here.
     */
    private X509Certificate findIssuerCertificate(X509Certificate innerCert, List<X509Certificate> list) {
        X509Certificate issuerCertificate = null;
        for (X509Certificate cert : list) {
            if (cert.getSubjectDN().equals(innerCert.getIssuerDN())) {
                return cert;
            }
        }
        return issuerCertificate;
    }

    /**
     * Places the start certificate in the last slot and each child found one slot earlier, so the
     * result runs leaf first. Trace: [intermediate, leaf, root] gives start root, then child
     * intermediate, then child leaf, so the result is [leaf, intermediate, root].
     */
    private X509Certificate[] buildChain(X509Certificate[] chain) {
        X509Certificate[] fixChian = new X509Certificate[chain.length];
        List<X509Certificate> list = Arrays.asList(chain);
        X509Certificate cert = findChainStart(list);
        int index = chain.length - 1;
        fixChian[index] = cert;
        // The index test comes after the child search and caps the writes at the array length.
        while ((cert = findChildCertificate(cert, list)) != null && index > 0) {
            fixChian[--index] = cert;
        }
        return fixChian;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        try {
            // Chains the platform accepts return here without running the fallback.
            defaultTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException ce) {
            try {
                // Any exception in this block, such as an unorderable chain or an empty key store,
                // is replaced by the platform's original CertificateException. Callers therefore
                // see the same error whether or not the fallback ran.
                X509Certificate[] fixChian = buildChain(chain);
                CertPathValidator validator = CertPathValidator.getInstance("PKIX");
                CertificateFactory cf = CertificateFactory.getInstance("X509");
                CertPath certPath = cf.generateCertPath(Arrays.asList(fixChian));
                PKIXParameters params = new PKIXParameters(keyStore);
                params.setRevocationEnabled(false);
                validator.validate(certPath, params);
            } catch (Exception e) {
                throw ce;
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
