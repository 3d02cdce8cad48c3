package com.tl.tlbandlib.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;

/**
 * The SDK's RSA key pair: loaded once from PEM, then used to sign requests, check responses and
 * encrypt/decrypt for the page.
 */
public class RSAUtil {
    private static final String TAG = "TLSDK TAG->RSAUtil";
    private static PrivateKey privateKey;
    private static PublicKey publicKey;

    public static void initPrivateKey(PrivateKey key) {
        privateKey = key;
    }

    public static void initPublicKey(PublicKey key) {
        publicKey = key;
    }

    /** A PEM private key ("PKCS1": RSA PRIVATE KEY, otherwise PKCS#8); null when unreadable. */
    public static PrivateKey loadPrivateKey(InputStream in, String format) {
        try {
            byte[] der = readPem(in);
            if ("PKCS1".equals(format)) {
                RSAPrivateKey k = RSAPrivateKey.getInstance(der);
                return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(k.getModulus(),
                        k.getPublicExponent(), k.getPrivateExponent(), k.getPrime1(), k.getPrime2(),
                        k.getExponent1(), k.getExponent2(), k.getCoefficient()));
            }
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (Exception e) {
            LogTool.LogE(TAG, "loadPrivateKey--->" + e);
            return null;
        }
    }

    /** A PEM public key ("PKCS1": RSA PUBLIC KEY, otherwise X.509); null when unreadable. */
    public static PublicKey loadPublicKey(InputStream in, String format) {
        try {
            byte[] der = readPem(in);
            if ("PKCS1".equals(format)) {
                RSAPublicKey k = RSAPublicKey.getInstance(der);
                return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
            }
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            LogTool.LogE(TAG, "loadPublicKey--->" + e);
            return null;
        }
    }

    private static byte[] readPem(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        String pem = new String(out.toByteArray(), Charset.forName("US-ASCII"));
        return Base64Utils.decode(pem.replaceAll("-----[A-Z ]+-----", "").trim());
    }

    /** Signature of data with the private key; null without a key or on failure. */
    public static byte[] signByPriKey(byte[] data, String algorithm) {
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(privateKey);
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            LogTool.LogE(TAG, "signByPriKey--->" + e);
            return null;
        }
    }

    public static boolean verifyByPubKey(byte[] data, byte[] sign, String algorithm) {
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initVerify(publicKey);
            signature.update(data);
            return signature.verify(sign);
        } catch (Exception e) {
            LogTool.LogE(TAG, "verifyByPubKey--->" + e);
            return false;
        }
    }

    public static byte[] encryptByPubKey(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    public static byte[] decryptByPriKey(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(data);
    }
}
