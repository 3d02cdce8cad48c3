package com.talvelio.api.lling.util;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The door link's crypto. The open command is the door's key, MD5 of its serial number. The door
 * answers one AES block under the link key: byte 0 is 1 when it opened, bytes 1..6 are the last 12
 * hex digits of its serial number.
 */
public class BleCrypto {
    private static final byte[] LINK_KEY = "LLing-door-link!".getBytes(StandardCharsets.US_ASCII);

    /** V3 keys (KeyCodec) are upper-case hex; V2 keys are Base64. */
    public static boolean isV3Key(String key) {
        return key.matches("[0-9A-F]+");
    }

    public static byte[] deriveKey(String sn) {
        try {
            return MessageDigest.getInstance("MD5").digest(sn.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns null for a reply that is not whole AES blocks. */
    public static byte[] decrypt(byte[] reply) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(LINK_KEY, "AES"));
            return cipher.doFinal(reply);
        } catch (GeneralSecurityException | RuntimeException e) {
            Logger.error("decrypt: " + e);
            return null;
        }
    }

    public static boolean verify(String sn, byte[] plain) {
        if (plain == null || plain.length < 7 || plain[0] != 1 || sn == null || sn.length() < 12) {
            return false;
        }
        String tail = sn.substring(sn.length() - 12);
        for (int i = 0; i < 6; i++) {
            if ((byte) Integer.parseInt(tail.substring(i * 2, i * 2 + 2), 16) != plain[i + 1]) {
                return false;
            }
        }
        return true;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
