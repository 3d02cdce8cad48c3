package com.talvelio.ddkm.LKeeloq;

/**
 * KeeLoq (32-bit block, 64-bit key, 528 rounds) over hex text: each 8 hex digits of the input are one
 * block, written to out as the 8 upper-case hex digits of its cipher block. The key is the 8 key bytes.
 */
public class LKeeloqUtils {
    private static final int NLF = 0x3A5C742E;

    public static int encrypt(byte[] data, int length, byte[] key, byte[] out) {
        long k = 0;
        for (int i = 0; i < 8; i++) {
            k = (k << 8) | (key[i] & 0xFF);
        }
        int blocks = length / 8;
        for (int b = 0; b < blocks; b++) {
            int x = (int) Long.parseLong(new String(data, b * 8, 8), 16);
            for (int r = 0; r < 528; r++) {
                int g = bit(x, 1) | bit(x, 9) << 1 | bit(x, 20) << 2 | bit(x, 26) << 3 | bit(x, 31) << 4;
                int n = bit(x, 0) ^ bit(x, 16) ^ (int) ((k >>> (r & 63)) & 1) ^ bit(NLF, g);
                x = (x >>> 1) | (n << 31);
            }
            byte[] hex = String.format("%08X", x).getBytes();
            System.arraycopy(hex, 0, out, b * 8, 8);
        }
        return blocks * 8;
    }

    private static int bit(int value, int n) {
        return (value >>> n) & 1;
    }
}
