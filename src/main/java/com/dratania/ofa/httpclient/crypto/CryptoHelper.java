package com.dratania.ofa.httpclient.crypto;

import android.util.Base64;

import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The wallet channel's crypto. One key exchange per process (redone after a failed check):
 * <ul>
 * <li>generate() makes a client RSA-1024 key pair and a 24-character session key (letters and digits,
 * its ASCII bytes are the 3DES key), once, and builds the X-APKeyExchange request value
 * {@code mode ":" base64(client public key, X.509) ":" base64(session key)}. Mode "1": the session key's
 * bytes as they are; mode "2": its bytes RSA/ECB/PKCS1Padding-encrypted under the server key learned
 * from an earlier exchange.</li>
 * <li>The server answers with X-APKeyExchange {@code base64(server public key, X.509) ":" hex(SHA1withRSA
 * signature of the text "<client public key base64>:<session key>")}; checkKeyExchange verifies it, keeps
 * the server key (the first one seen stays pinned for the process) and the exchange is then valid.</li>
 * <li>Bodies: base64(3DES "DESede/ECB/PKCS5Padding" under the session key of the UTF-8 text); request
 * signature: hex(SHA1withRSA under the client private key of the encrypted request text).</li>
 * </ul>
 * Base64 is the standard alphabet without line breaks.
 */
public class CryptoHelper {
    private static final String TAG = CryptoHelper.class.getSimpleName();
    private static final String BODY_TRANSFORMATION = "DESede/ECB/PKCS5Padding";
    private static final String SIGN_ALGORITHM = "SHA1withRSA";
    private static final CryptoHelper INSTANCE = new CryptoHelper();

    private KeyPair clientKeys;
    private String sessionKey;
    private String clientPublicKey;
    private PublicKey serverKey;
    private boolean confirmed;

    public static CryptoHelper getInstance() {
        return INSTANCE;
    }

    /** True once the server has confirmed the current session key. */
    public synchronized boolean isValid() {
        return sessionKey != null && confirmed;
    }

    /** Makes the client key pair and session key when there are none. */
    public synchronized void generate() {
        if (sessionKey != null) return;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            clientKeys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        clientPublicKey = b64(clientKeys.getPublic().getEncoded());
        sessionKey = ObjectUtils.generateKey(24, null);
        confirmed = false;
    }

    /** The X-APKeyExchange request value for the current keys. */
    public synchronized String getKeyExchange() {
        generate();
        byte[] key = sessionKey.getBytes(StandardCharsets.US_ASCII);
        if (serverKey == null) return "1:" + clientPublicKey + ":" + b64(key);
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, serverKey);
            return "2:" + clientPublicKey + ":" + b64(cipher.doFinal(key));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks the server's X-APKeyExchange answer. No answer leaves the state as it is; a wrong one drops
     * the keys, so the next request starts a new exchange.
     */
    public synchronized boolean checkKeyExchange(String answer) {
        if (ObjectUtils.isEmpty(answer)) return isValid();
        try {
            String[] parts = answer.split(":");
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(unb64(parts[0])));
            if (serverKey != null && !serverKey.equals(key)) throw new SecurityException("server key changed");
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initVerify(key);
            signature.update((clientPublicKey + ":" + sessionKey).getBytes(StandardCharsets.UTF_8));
            if (!signature.verify(HexUtils.hexToBytes(parts[1]))) throw new SecurityException("bad signature");
            serverKey = key;
            confirmed = true;
            return true;
        } catch (Exception e) {
            Logger.warn(TAG, "key exchange refused: " + e);
            sessionKey = null;
            confirmed = false;
            return false;
        }
    }

    /** The server's RSA modulus in hex, once a key exchange has brought it; else null. */
    public synchronized String getServerModulus() {
        return serverKey == null ? null : ((RSAPublicKey) serverKey).getModulus().toString(16);
    }

    public String encryptRequest(String plain) {
        return b64(encrypt(plain.getBytes(StandardCharsets.UTF_8), BODY_TRANSFORMATION));
    }

    public synchronized String signRequest(String data) {
        generate();
        try {
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initSign(clientKeys.getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return HexUtils.toHex(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text of an encrypted response body, or null when it does not decrypt. */
    public String decryptResponse(String cipherText) {
        try {
            byte[] data = unb64(cipherText.trim());
            // Base64 skips what is not of its alphabet, so a text of Chinese characters only decodes to no bytes: no ciphertext
            if (data.length == 0) return null;
            return new String(crypt(Cipher.DECRYPT_MODE, data, BODY_TRANSFORMATION), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.warn(TAG, "response does not decrypt: " + e);
            return null;
        }
    }

    /** A pushed message's plain text; a message that is not ciphertext under the session key is returned as it came. */
    public String decrypt(String message) {
        String plain = message == null ? null : decryptResponse(message);
        return plain == null ? message : plain;
    }

    /** Encrypts data under the session key with the given transformation, e.g. "DESede/ECB/NoPadding". */
    public byte[] encrypt(byte[] data, String transformation) {
        try {
            return crypt(Cipher.ENCRYPT_MODE, data, transformation);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] crypt(int mode, byte[] data, String transformation) throws Exception {
        String key;
        synchronized (this) {
            generate();
            key = sessionKey;
        }
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), transformation.split("/")[0]));
        return cipher.doFinal(data);
    }

    private static String b64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static byte[] unb64(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
