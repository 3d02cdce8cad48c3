/*
 * Stand-in for com.smart.ssm.util.KeyCodec, the outside key codec of the door SDK (its proprietary
 * format can't be had). Own reversible format: the UTF-8 bytes, each XOR-ed with (0x5A + index),
 * written as upper-case hex. decode(encode(s)) gives s back.
 */
package com.smart.ssm.util;

import java.nio.charset.StandardCharsets;

public class KeyCodec {
    public static String encode(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            hex.append(String.format("%02X", (bytes[i] ^ (0x5A + i)) & 0xFF));
        }
        return hex.toString();
    }

    public static String decode(String code) {
        byte[] bytes = new byte[code.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (Integer.parseInt(code.substring(i * 2, i * 2 + 2), 16) ^ (0x5A + i));
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
