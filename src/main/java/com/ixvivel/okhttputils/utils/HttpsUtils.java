/*
 * Builds a TLS socket factory from optional trusted certificates and an optional client key store.
 * Given certificates replace the default trust set; a BKS file with its password supplies a client
 * certificate; a null part keeps the system default for that side.
 */
package com.ixvivel.okhttputils.utils;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * https证书
 */
public class HttpsUtils {

    /**
     * @param certificates 信任的证书，为null时用系统默认的信任
     * @param bksFile      客户端证书(BKS)，为null时不带客户端证书
     * @param password     客户端证书的密码
     */
    public static SSLSocketFactory getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            TrustManager[] trustManagers = null;
            // With certificates, only these are trusted for server checks, not the system list.
            if (certificates != null && certificates.length > 0) {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty store to put the certificates in.
                keyStore.load(null);
                int index = 0;
                for (InputStream certificate : certificates) {
                    // Each certificate gets its position as alias, "0", "1" and so on, so aliases
                    // stay distinct.
                    keyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(certificate));
                    // Each certificate stream is closed once it has been read.
                    certificate.close();
                }
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                trustManagers = trustManagerFactory.getTrustManagers();
            }
            KeyManager[] keyManagers = null;
            // Both the file and the password are needed; with either missing no client certificate
            // is sent.
            if (bksFile != null && password != null) {
                // BKS is the key store type read here.
                KeyStore clientKeyStore = KeyStore.getInstance("BKS");
                clientKeyStore.load(bksFile, password.toCharArray());
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(clientKeyStore, password.toCharArray());
                keyManagers = keyManagerFactory.getKeyManagers();
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null array tells the SSLContext to use the default managers for that side.
            sslContext.init(keyManagers, trustManagers, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // Every failure, from a bad certificate to a wrong password, surfaces as one unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
