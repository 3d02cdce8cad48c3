/*
 * Supplies TLS sockets for the Apache HTTP client with a server check that accepts only a leaf
 * certificate whose subject and issuer names both equal one fixed distinguished-name string. The
 * constructor builds a TLS SSLContext around that trust manager, and both createSocket overrides
 * take their sockets from that context rather than from the superclass.
 */
package com.calvonix.util;

import android.text.TextUtils;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

import com.calvonix.support.AppLogger;

public class PinnedSSLSocketFactory extends SSLSocketFactory {
    private SSLContext sslContext = SSLContext.getInstance("TLS");


    public PinnedSSLSocketFactory() throws NoSuchAlgorithmException, CertificateException, NoSuchProviderException, KeyStoreException, IOException, UnrecoverableKeyException, KeyManagementException{
        // The superclass constructor requires a keystore, so one of the platform default type is
        // passed.
        super(KeyStore.getInstance(KeyStore.getDefaultType()));

        TrustManager tm = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
            }

            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
                // Only chain[0], the server's own certificate, is compared.
                if(null != chain && chain.length > 0){
                    checkCertificate(chain[0]);
                }
            }

            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            private void checkCertificate(X509Certificate cert) throws CertificateException{
                AppLogger.logDebug("cert.getSubjectDN().getName()---> ", cert.getSubjectDN().getName());
                AppLogger.logDebug("cert.getIssuerDN().getName()---> ", cert.getIssuerDN().getName());
                AppLogger.logDebug("cert.getSigAlgOID()---> ", cert.getSigAlgOID());
                AppLogger.logDebug("cert.getSigAlgName()---> ", cert.getSigAlgName());
                AppLogger.logDebug("cert.getSerialNumber()---> ", cert.getSerialNumber() + "");
                AppLogger.logDebug("cert.getSigAlgName().getBytes().toString()---> ", cert.getSigAlgName().getBytes().toString());
                // Names are matched as exact strings from getName(), so a different attribute
                // order or encoding fails the check. Subject and issuer must both equal the same
                // string, so only a self-issued certificate passes.
                if(!TextUtils.equals(cert.getSubjectDN().getName(), "1.2.840.113549.1.9.1=#161a726f6f74406c6f63616c686f73742e6c6f63616c646f6d61696e,CN=localhost.localdomain,OU=IT,O=MyCompany,L=Seattle,ST=WA,C=US")){
                    throw new CertificateException("checkCertError");
                }

                if(!TextUtils.equals(cert.getIssuerDN().getName(), "1.2.840.113549.1.9.1=#161a726f6f74406c6f63616c686f73742e6c6f63616c646f6d61696e,CN=localhost.localdomain,OU=IT,O=MyCompany,L=Seattle,ST=WA,C=US")){
                    throw new CertificateException("checkCertError");
                }
            }
        };

        // No key managers are given, so the client presents no certificate; the null random source
        // means the default one is used.
        sslContext.init(null, new TrustManager[]{tm}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket for the given host and port; autoClose
        // closes the underlying socket along with it.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException{
        return sslContext.getSocketFactory().createSocket();
    }
}
