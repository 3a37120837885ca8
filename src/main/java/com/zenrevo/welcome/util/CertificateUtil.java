/*
 * Reads X.509 certificates from caller-supplied streams to extract the expiry date or the subject
 * name. It also writes MD5 digests of the client certificate and key files into digest files whose
 * paths PortalManager builds under the app's files directory. Each parsing method builds a
 * CertificateFactory and parses one certificate; neither closes the stream, so the caller owns it.
 */
package com.zenrevo.welcome.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.linphone.abb.PortalManager;

public final class CertificateUtil {
    private static final String TAG = "c";

    /**
     * 读取证书, 解析出失效日期
     *
     * @param inputStream 证书文件流
     * @return 证书过期时间; 如果证书加载失败会抛异常
     * @throws CertificateException
     */
    public static Date parseCertificateExpiry(InputStream inputStream) throws CertificateException {

        // CertificateFactory throws CertificateException when the stream does not hold a parsable
        // certificate, and that exception propagates to the caller.
        CertificateFactory fac = CertificateFactory.getInstance("X.509");

        X509Certificate cert = (X509Certificate) fac.generateCertificate(inputStream);
        // Logs issuer, serial, validity window and signature algorithm, then returns only the
        // notAfter date.
        Logger.info(TAG, "IssuerDN:" + cert.getIssuerDN().getName());
        Logger.info(TAG, "SerialNumber:" + cert.getSerialNumber());
        Logger.info(TAG, "NotBefore:" + CommonUtils.formatDate(cert.getNotBefore()));
        Logger.info(TAG, "NotAfter:" + CommonUtils.formatDate(cert.getNotAfter()));
        Logger.info(TAG, "SigAlgName:" + cert.getSigAlgName());
        Logger.info(TAG, "SigAlgOID:" + cert.getSigAlgOID());

        return cert.getNotAfter();
    }

    /**
     * 读取证书, 解组证书完整subject name
     *
     * @param inputStream 证书文件流
     * @return
     * @throws CertificateException
     */
    public static String getSubjectName(InputStream inputStream) throws CertificateException {

        CertificateFactory fac = CertificateFactory.getInstance("X.509");

        X509Certificate cert = (X509Certificate) fac.generateCertificate(inputStream);
        return cert.getSubjectDN().getName();
    }

    /**
     * 保存云客户端证书和私钥的MD5摘要
     */
    public static void saveClientCertAndKey(Context context) {
        // The certificate digest is written first and the key digest second; an IOException during
        // the first write is printed and swallowed, so the key digest is still attempted.
        String fileMd5Str = CommonUtils.md5File(new File(PortalManager.getClientCertFilename(context.getFilesDir())));
        //文件输出流对象
        FileWriter fileWriter = null;
        try {
            // FileWriter without an append flag replaces any existing digest file.
            fileWriter = new FileWriter(PortalManager.getClientCertDigetFilename(context.getFilesDir()));
            //文件输出流写入文件
            fileWriter.write(fileMd5Str);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            //文件输出流对象关闭
            if (fileWriter != null) {
                try {
                    // close() flushes the buffered digest, and because it runs in finally the file
                    // handle is released whatever happened during the write.
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        fileMd5Str = CommonUtils.md5File(new File(PortalManager.getClientKeyFilename(context.getFilesDir())));

        //文件输出流对象
        FileWriter fileWriterKey = null;
        try {
            fileWriterKey = new FileWriter(PortalManager.getClientKeyDigetFilename(context.getFilesDir()));
            //文件输出流写入文件
            fileWriterKey.write(fileMd5Str);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            //文件输出流对象关闭
            if (fileWriterKey != null) {
                try {
                    fileWriterKey.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
