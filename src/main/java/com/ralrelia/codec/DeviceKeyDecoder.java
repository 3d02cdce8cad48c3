package com.ralrelia.codec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Decoder of V2 device keys: Base64 of the key's JSON text. */
public class DeviceKeyDecoder {
    public static String decode(String key) throws DecodeException {
        try {
            return new String(Base64.getDecoder().decode(key.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new DecodeException("not a V2 key: " + e.getMessage());
        }
    }
}
