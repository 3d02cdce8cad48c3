/*
 * Encrypts a transaction PIN. It builds an 8-byte PIN block by XORing the encoded PIN with a block
 * taken from the card number, RSA-encrypts it with a modulus and the fixed exponent, and
 * Base64-encodes the result. That text then runs through decryptResponse under a key that is given
 * or generated. The caller gets back the key and the final string. The modulus comes from
 * encryptionKey, which is fixed when the class loads from ServerConfig's test mode, or else from
 * CryptoHelper.
 */
package com.dratania.ofa.httpclient.crypto;

import android.util.Base64;

import crypto.BlockCipher;

import com.dratania.ofa.utils.ObjectUtils;

public class PinCrypto {

    private static String TAG = PinCrypto.class.getSimpleName();

    private static final String PUBLIC_EXPONENT = "65537";   //公钥指数（用户RSA用户加密）
    private static String encryptionKey =
            ServerConfig.isTestMode() ? "" : "";   //公钥模

    /**
     * pin按照规则生成PinBlock，再用模和指数加密返回密文.
     * 
     * @param pin
     *            交易password
     * @param cardNum
     *            卡短账户
     * @return 0-随机数 1-密文
     * @throws Exception
     */
    public static String[] encryptPin(String pin, String cardNum) throws Exception {
        return encryptPinWithKey(pin, null, cardNum);
    }

    public static String[] encryptPinWithKey(String pin, String key, String cardNum)
            throws Exception {
        byte[] pinBlock;
        // Without a card number, the raw UTF-8 PIN is encrypted instead of a PIN block.
        if (ObjectUtils.isEmpty(cardNum)) {
            pinBlock = pin.getBytes("UTF-8");
        }
        else {
            pinBlock = buildPinBlock(pin, cardNum);
        }

        // the modulus stays blank here: the server's key comes with the key exchange
        byte[] result = HexUtils.rsaEncrypt(ObjectUtils.isEmpty(encryptionKey)
                ? CryptoHelper.getInstance().getServerModulus() : encryptionKey, PUBLIC_EXPONENT, pinBlock);
        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        String pinResult = new String(Base64.encodeToString(result, Base64.NO_WRAP));

        if (key == null || "".equals(key)) {
            // 加密密钥
            key = ObjectUtils.generateKey(32, null);
        }
        // Index 0 is the key actually used, so a caller that passed none learns the generated one.
        return new String[]{key, decryptResponse(key, pinResult)};
    }

    /**
     * Derives a 256-bit key from desKey, applies BlockCipher decryption to the response bytes, and
     * returns the output Base64-encoded and trimmed. Any exception is printed and the method
     * returns null.
     */
    public static String decryptResponse(String desKey, String response) {

        String s2 = null;
        try {
            new Base64Util();
            // Turns spaces back into '+', since form URL decoding reads '+' as a space.
            if (response.contains(" ")) {
                response = response.replaceAll(" ", "+");
            }
            byte[] responseBytes = response.getBytes();
            BlockCipher cipher = new BlockCipher();
            String salt = "";
            cipher.setKey(salt.getBytes(), salt.length() * 8);
            // The first cipher is keyed from salt with a length of its characters times eight
            // bits, and it encrypts desKey; Base64Util then encodes that output.
            byte[] abyte1 = cipher.encrypt(desKey.getBytes(), 0);
            salt = new String(Base64Util.encode(abyte1));
            abyte1 = new byte[32];
            // The first 32 bytes of the encoded text become a 256-bit key. Encoded text shorter
            // than 32 characters, as from fewer than 22 input bytes, makes arraycopy throw and the
            // method return null.
            System.arraycopy(salt.getBytes(), 0, abyte1, 0, abyte1.length);
            cipher.setKey(abyte1, abyte1.length * 8);
            abyte1 = cipher.decrypt(responseBytes, 0);
            s2 = new String(Base64Util.encode(abyte1)).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s2;
    }

    /*
     * 根据pin和卡号生成PinBlock
     */
    private static byte[] buildPinBlock(String pin, String cardNum) {
        // 根据卡号创建pinFacotr
        byte[] pinFactor = buildPanBlock(cardNum);
        // 对pin加密后的积
        byte[] encodedPin = encodePin(pin);
        // 用加密后的pin与传入的因子进行异或产生PinBlock
        byte[] pinBlock = new byte[8];
        // Both inputs are 8 bytes, so the block is their bytewise XOR.
        for (int i = 0; i < 8; i++) {
            pinBlock[i] = (byte) (encodedPin[i] ^ pinFactor[i]);
        }

        return pinBlock;
    }

    /**
     * 加密 Pin.
     * 
     * @param pin
     *            支付密码.
     * @return 加密Pin.
     */
    private static byte[] encodePin(String pin) {
        byte[] pins = pin.getBytes();
        byte[] pinWithLengthAndPad;

        // ISO 9564 format 0: control nibble 0, the length, the digits, then F to 8 bytes
        pinWithLengthAndPad = new byte[]{(byte) pins.length, -1, -1, -1, -1, -1, -1, -1};
        // Each digit fills one nibble of bytes 1 to 7, high nibble first, so "1234" gives 04 12 34
        // FF FF FF FF FF. Digits must be '0' to '9', and at most 14 fit.
        for (int i = 0; i < pins.length; i++) {
            int shift = (i % 2 == 0) ? 4 : 0;
            pinWithLengthAndPad[1 + i / 2] &= (byte) ~(0x0F << shift);
            pinWithLengthAndPad[1 + i / 2] |= (byte) ((pins[i] - '0') << shift);
        }

        return pinWithLengthAndPad;
    }

    /**
     * 创建PAN块.
     * 
     * @param cardNum
     *            卡号.
     * @return PAN块.
     */
    public static byte[] buildPanBlock(String cardNum) {
        int len = cardNum.length();

        // Uses the 12 digits before the last one, taken from the rightmost 13. For a 16-digit
        // number this is substring(3, 15).
        int start = len < 13 ? 0 : len - 13;

        byte[] panDataWithoutChkSum = cardNum.substring(start, len - 1).getBytes();
        byte[] pan = new byte[12];
        for (int i = 0; i < 12; i++) {
            pan[i] = (i <= panDataWithoutChkSum.length) ? panDataWithoutChkSum[i] : 0;
        }

        // Two zero bytes come first, then the 12 digits packed two per byte, so digits 1 and 2
        // become 0x12.
        byte[] panFactor =
                new byte[]{
                        (byte) 0x00,
                        (byte) 0x00,
                        combineNibbles(pan[0], pan[1]),
                        combineNibbles(pan[2], pan[3]),
                        combineNibbles(pan[4], pan[5]),
                        combineNibbles(pan[6], pan[7]),
                        combineNibbles(pan[8], pan[9]),
                        combineNibbles(pan[10], pan[11])};
        // Prints the PAN factor to standard output on every call.
        debugPrint("", panFactor);
        return panFactor;
    }

    public static void debugPrint(String title, byte[] b) {
        System.out.print(title);

        // Each byte is printed as two uppercase hex digits and a space, so 0x0A becomes "0A ".
        for (int i = 0; i < b.length; i++) {
            int data = b[i] & 0xff;
            String tmp = Integer.toHexString(data);
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            System.out.print(tmp.toUpperCase() + " ");
        }

        System.out.println("");
    }

    /*
     * 16进制字符串转换
     */
    private static String toHex(byte[] b) {
        String result = "";
        // Same formatting as debugPrint but with no separators: {0x0A, 0xFF} gives "0AFF".
        for (int n = 0; n < b.length; n++) {
            int bt = b[n] & 0xff;
            String tmp = Integer.toHexString(bt);
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            result += tmp.toUpperCase();
        }

        return result;
    }

    /**
     * 结合八位.
     * 
     * @param b1
     *            BYTE位.
     * @param b2
     *            BYTE位.
     * @return pin转换因子.
     */
    private static byte combineNibbles(byte b1, byte b2) {
        String pans1 = new String(new byte[]{b1});
        String pans2 = new String(new byte[]{b2});

        // Each byte is read as a one-character string and parsed by Byte.decode, so both must be
        // ASCII decimal digits; '4' and '1' give 0x41.
        return (byte) ((byte) (Byte.decode("" + pans1).byteValue() << 4) ^ Byte.decode("" + pans2)
                .byteValue());
    }

    /*
     * package a hex string into an array of 8 bytes
     */
    private static byte[] packHexPairs(String s) {
        byte[] pan = new byte[8];
        byte[] sb = s.getBytes();

        // Characters 2i and 2i+1 form output byte i, so s needs at least 16 characters.
        for (int i = 0; i < 8; i++) {
            pan[i] = combineNibbles(sb[2 * i], sb[(2 * i) + 1]);
        }
        return pan;
    }
}
