/*
 * Creates client credentials with BouncyCastle. genCSR makes an RSA key pair, saves both keys as
 * PEM files and returns a signed PEM certification request. createDB combines a PEM certificate
 * with a PEM private key, such as the one genCSR saved, into a password-protected PKCS#12 file.
 * Both public methods catch any Exception, log a warning and report failure as null or false
 * instead of throwing.
 */
package com.zenrevo.welcome.api;

import com.zenrevo.welcome.util.LogUtil;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * Client key, certificate request and PKCS#12 store of the portal login, done with BouncyCastle.
 */
public class OpenSSLJni {
    private static final String TAG = "OpenSSLJni";

    /**
     * Makes a new 2048-bit RSA key pair, writes the private and public key as PEM to the two
     * files, and returns the PEM request for CN=commonName, O=organization. Null on failure.
     */
    public String genCSR(String privateKeyFile, String publicKeyFile, String commonName, String organization) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();
            // The keys are written before the request is built, so a later failure still leaves
            // both PEM files on disk while null is returned.
            writePem(privateKeyFile, keyPair.getPrivate());
            writePem(publicKeyFile, keyPair.getPublic());

            X500Name subject = new X500NameBuilder(BCStyle.INSTANCE)
                    .addRDN(BCStyle.CN, commonName)
                    .addRDN(BCStyle.O, organization)
                    .build();
            // The request is signed with the new private key using SHA-256 with RSA, tying the
            // public key to the subject.
            PKCS10CertificationRequest csr = new JcaPKCS10CertificationRequestBuilder(subject, keyPair.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));
            StringWriter out = new StringWriter();
            // try-with-resources closes the PEM writer, which flushes the PEM text into the
            // StringWriter before it is read.
            try (JcaPEMWriter pem = new JcaPEMWriter(out)) {
                pem.writeObject(csr);
            }
            return out.toString();
        } catch (Exception e) {
            LogUtil.logWarning(TAG + " genCSR failed: " + e);
            return null;
        }
    }

    /**
     * Writes the PEM certificate and private key into a PKCS#12 file protected by password.
     */
    public boolean createDB(String certFile, String keyFile, String p12File, String password) {
        try {
            X509Certificate cert = readCertificate(certFile);
            PrivateKey key = readPrivateKey(keyFile);
            KeyStore store = KeyStore.getInstance("PKCS12");
            // A KeyStore must be loaded before use; a null stream and password create an empty
            // store.
            store.load(null, null);
            // The same password protects the key entry and, below, the whole file. The entry alias
            // is client, and the chain holds only this certificate.
            store.setKeyEntry("client", key, password.toCharArray(), new Certificate[]{cert});
            try (FileOutputStream out = new FileOutputStream(p12File)) {
                store.store(out, password.toCharArray());
            }
            return true;
        } catch (Exception e) {
            LogUtil.logWarning(TAG + " createDB failed: " + e);
            return false;
        }
    }

    private static void writePem(String file, Object object) throws IOException {
        // FileWriter replaces any existing file; closing the PEM writer also closes the file
        // writer under it.
        try (JcaPEMWriter pem = new JcaPEMWriter(new FileWriter(file))) {
            pem.writeObject(object);
        }
    }

    private static X509Certificate readCertificate(String file) throws Exception {
        try (PEMParser parser = new PEMParser(new FileReader(file))) {
            // Only the first PEM object in the file is read, and anything after it is ignored. An
            // empty file gives null, which fails the check below.
            Object o = parser.readObject();
            if (!(o instanceof X509CertificateHolder)) {
                throw new IOException("no certificate in " + file);
            }
            return new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) o);
        }
    }

    private static PrivateKey readPrivateKey(String file) throws Exception {
        try (PEMParser parser = new PEMParser(new FileReader(file))) {
            Object o = parser.readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            // Accepts either a key pair block or a bare PKCS#8 private key info. Any other object,
            // including null from an empty file, ends in the IOException below.
            if (o instanceof PEMKeyPair) {
                return converter.getKeyPair((PEMKeyPair) o).getPrivate();
            }
            if (o instanceof org.bouncycastle.asn1.pkcs.PrivateKeyInfo) {
                return converter.getPrivateKey((org.bouncycastle.asn1.pkcs.PrivateKeyInfo) o);
            }
            throw new IOException("no private key in " + file);
        }
    }
}
