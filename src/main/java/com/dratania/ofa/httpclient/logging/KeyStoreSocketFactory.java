/*
 * Builds an SSL socket factory from a key store read out of a stream. The constructor passes the
 * stream and password to loadKeyStore, which creates a store of the platform default type, loads
 * it and hands it to the base class.
 */
package com.dratania.ofa.httpclient.logging;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import com.dratania.ofa.httpclient.SslSocketFactoryBase;

/**
 * SSL socket factory built from a key store loaded from a stream.
 */
public class KeyStoreSocketFactory extends SslSocketFactoryBase {
    public KeyStoreSocketFactory(InputStream keyStoreStream, char[] password)
            throws KeyManagementException, UnrecoverableKeyException,
            NoSuchAlgorithmException, KeyStoreException {
        // Loading happens inside the super call because no statement may come before it, so load
        // failures arrive as IllegalStateException rather than as the declared checked exceptions.
        super(loadKeyStore(keyStoreStream,password));
    }

    /**
     * Exceptions from creating or loading the store are rethrown unchecked, so the constructor
     * never gets an unloaded store.
     */
    public static KeyStore loadKeyStore(InputStream keyStoreStream,char[] password){
        KeyStore keyStore = null;
        try {
            // The default type comes from the keystore.type security property, so the stream must
            // be in that format.
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        } catch (KeyStoreException e) {
            throw new IllegalStateException("Could not create key store", e);
        }
        try {
            // A null stream gives an empty store here instead of an error.
            keyStore.load(keyStoreStream, password);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Could not load key store", e);
        } catch (CertificateException e) {
            throw new IllegalStateException("Could not load key store", e);
        } catch (IOException e) {
            throw new IllegalStateException("Could not load key store", e);
        }
        return keyStore;
    }
}
