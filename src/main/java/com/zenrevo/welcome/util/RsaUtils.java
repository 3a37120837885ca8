/*
 * RSA helpers that encrypt a string with the public key from an X.509 certificate and sign a
 * string with a Base64 PKCS#8 private key. Encryption splits the plaintext bytes into blocks
 * within the PKCS#1 v1.5 limit from getMaxEncryptSize. That limit comes from getKeySize, which
 * rounds the modulus length up to 1024, 2048 or 4096 bits. The ciphertext blocks are joined and
 * Base64-encoded once at the end. Signing uses SHA-512 with RSA-PSS from a Bouncy Castle provider
 * that is created on each call.
 */
package com.zenrevo.welcome.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RsaUtils {
    /**
     * 公钥 分块加密，解决长度超限问题
     *
     * @param data     明文字符串
     * @param dataFile X.509 公钥证书内容
     * @return 加密后的密文（base64）
     * @throws Exception exc
     */
    public static String encryptByPublicKey(String data, String dataFile) throws Exception {
        // The certificate text becomes bytes in the default charset and is parsed as X.509.
        PublicKey publicKey = loadPublicKey(new ByteArrayInputStream(dataFile.getBytes()));
        int key_len = getMaxEncryptSize(publicKey);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Lengths are counted in bytes of the default charset, not in characters.
        int ListSize = data.getBytes().length;
        int ArraySize = 0;
        int i = 0;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] cache;
        // ArraySize is the start offset of the next block. With a 2048-bit key, key_len is 256 −
        // 11 = 245, so 500 bytes go in blocks of 245, 245 and 10; each block yields 256 bytes of
        // ciphertext, 768 bytes in all.
        while (ListSize - ArraySize > 0) {
            if (ListSize - ArraySize > key_len) {
                // Each doFinal encrypts one block on its own, and PKCS#1 padding is random, so the
                // same input encrypts differently on each call.
                cache = cipher.doFinal(data.getBytes(), ArraySize, key_len);
                outputStream.write(cache, 0, cache.length);
            } else {
                cache = cipher.doFinal(data.getBytes(), ArraySize, ListSize - ArraySize);
                outputStream.write(cache, 0, cache.length);
            }
            i++;
            // The next offset comes from the block count: i × key_len.
            ArraySize = i * key_len;
        }
        byte[] temp = outputStream.toByteArray();
        // 将分组加密的结果汇集起来后，再整体转成base64
        outputStream.close();
        // Base64 of all the joined bytes; the decrypting side must split them into blocks of the
        // key's byte length.
        return Base64Utils.encode(temp);//转base64
    }

    /**
     * 读取公钥
     *
     * @param publicKeyStream X.509 证书流
     * @return 证书中的公钥
     * @throws Exception 异常
     */
    public static PublicKey loadPublicKey(InputStream publicKeyStream) throws Exception {
        // Expects a full certificate, not a bare public key; the stream is not closed here.
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        Certificate certificate = certificateFactory.generateCertificate(publicKeyStream);
        return certificate.getPublicKey();
    }

    /**
     * 得到公钥/私钥的密钥长度（位）
     *
     * @param key 公钥/私钥
     * @return 密钥长度：1024、2048 或 4096
     * @throws Exception 异常
     */
    private static int getKeySize(Key key) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        BigInteger prime;
        if (key instanceof PublicKey) {
            // Only the modulus length matters; a private key takes the RSAPrivateKeySpec path.
            prime = keyFactory.getKeySpec(key, RSAPublicKeySpec.class).getModulus();
        } else {
            prime = keyFactory.getKeySpec(key, RSAPrivateKeySpec.class).getModulus();
        }
        int bitSize = prime.bitLength();
        int keyLength;
        // Rounds up, so a 2047-bit modulus counts as 2048; 512 bits or fewer, or more than 4096,
        // throws IllegalArgumentException.
        if (bitSize <= 512) {
            throw new IllegalArgumentException("Wrong RSA key size");
        } else if (bitSize <= 1024) {
            keyLength = 1024;
        } else if (bitSize <= 2048) {
            keyLength = 2048;
        } else if (bitSize <= 4096) {
            keyLength = 4096;
        } else {
            throw new IllegalArgumentException("Wrong RSA key size");
        }

        return keyLength;
    }

    /**
     * 得到公钥/私钥单块的最大加密长度（PKCS1 填充占 11 字节）
     */
    public static int getMaxEncryptSize(Key key) throws Exception {
        int keyLength = getKeySize(key);
        // PKCS#1 v1.5 padding takes 11 bytes per block: 1024 bits gives 117 bytes, 2048 gives 245
        // and 4096 gives 501.
        return keyLength / 8 - 11;
    }

    /**
     * 读取私钥
     *
     * @param privateKeyStr base64 编码的 PKCS8 私钥
     * @return 私钥
     * @throws Exception 异常
     */
    public static PrivateKey loadPrivateKey(String privateKeyStr) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The text must decode to PKCS#8 DER bytes; a key in any other encoding fails in
        // generatePrivate.
        byte[] priKeyBytes = Base64Utils.decode(privateKeyStr);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(priKeyBytes);
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * 用RSA私钥进行签名
     *
     * @param value      待签名字符串
     * @param privateKey 私钥
     * @return 签名信息
     * @throws Exception 异常
     */
    public static String sign(String value, String privateKey) throws Exception {
        PrivateKey prikey = loadPrivateKey(privateKey);
        BouncyCastleProvider provider = new BouncyCastleProvider();
        // The provider instance is passed directly, so it does not need to be registered with
        // Security.
        Signature signature = Signature.getInstance("SHA512withRSA/PSS", provider);
        signature.initSign(prikey);
        // Signs the default-charset bytes, so the verifier must encode the text the same way.
        signature.update(value.getBytes());
        byte[] signatureBytes = signature.sign();
        return Base64Utils.encode(signatureBytes);
    }
}
