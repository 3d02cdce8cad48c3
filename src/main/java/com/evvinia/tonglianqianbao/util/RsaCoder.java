/*
 * Static RSA helpers that all go through the BouncyCastle provider: key pair creation, MD5withRSA
 * signing and verification, and single-block encryption and decryption with either key. Private
 * keys are PKCS#8 and public keys X.509; getPublicKey and getPrivateKey turn initKey's map into
 * Base64 text. sign, verify, decryptByPublicKey and encryptByPrivateKey read Base64 keys through
 * helpers inherited from CryptoDigestUtils, while decryptByPrivateKey and encryptByPublicKey read
 * hex, so a key has to be converted to suit the method it goes to.
 */
package com.evvinia.tonglianqianbao.util;

import com.dratania.ofa.httpclient.crypto.HexUtils;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * RSA非对称加密算法具体实现
 *
 */
public abstract class RsaCoder extends CryptoDigestUtils {

    public static final String ALGORITHM_RSA = "RSA";

    /**
     * Used by both sign and verify; a signature checks out only under the same algorithm name.
     */
    public static final String SIGNATURE_ALGORITHM = "MD5withRSA";

    /**
     * Map key under which initKey stores the public key and getPublicKey reads it back.
     */
    private static final String PUBLIC_KEY_NAME = "RSAPublicKey";

    /**
     * Map key under which initKey stores the private key and getPrivateKey reads it back.
     */
    private static final String PRIVATE_KEY_NAME = "RSAPrivateKey";

    /**
     * 生成签名
     *
     * @param data       加密数据
     * @param privateKey 私钥
     * @return
     * @throws Exception
     */
    public static String sign(byte[] data, String privateKey) throws Exception {
        // 解码私钥
        byte[] keyBytes = base64Decode(privateKey);
        // After Base64 decoding the bytes must be a PKCS#8 private key encoding, the form
        // getPrivateKey produces.
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA, new BouncyCastleProvider());

        // 取私钥匙对象
        PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);
        // 用私钥对信息生成数字签名
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM, new BouncyCastleProvider());
        signature.initSign(priKey);
        signature.update(data);

        // The signature is returned as Base64 text, the form verify decodes.
        return base64Encode(signature.sign());
    }

    /**
     * 校验数字签名
     *
     *
     * @param data      加密数据
     * @param publicKey 公钥
     * @param sign      数字签名
     * @return 校验成功返回true 失败返回false
     * @throws Exception
     */
    public static boolean verify(byte[] data, String publicKey, String sign)
            throws Exception {
        // 解码公钥
        byte[] keyBytes = base64Decode(publicKey);
        //构造X509EncodedKeySpec对象
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA, new BouncyCastleProvider());

        // 取公钥匙对象
        PublicKey pubKey = keyFactory.generatePublic(keySpec);

        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM, new BouncyCastleProvider());
        signature.initVerify(pubKey);
        signature.update(data);
        // Returns false when data and signature do not match; a key that cannot be parsed throws
        // instead.
        return signature.verify(base64Decode(sign));
    }

    /**
     * 解密
     * 用私钥解密
     *
     * @param data 待解密数据
     * @param key  密钥
     * @return byte[] 解密数据
     * @throws Exception
     */
    public static byte[] decryptByPrivateKey(byte[] data, String key)
            throws Exception {
        // The key argument must be hex-encoded PKCS#8 bytes, not the Base64 text that
        // getPrivateKey returns.
        StringBuffer sb1 = new StringBuffer();
        for (byte b : data) {
            sb1.append(" " + b);
        }
        com.dratania.ofa.utils.Logger.log("RSACoder", "data-d---->" + sb1.toString());

        // 解码密钥
        byte[] keyBytes = HexUtils.hexToBytes(key);

        // 取得私钥
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA, new BouncyCastleProvider());
        Key privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

        // 对数据解密
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm(), new BouncyCastleProvider());
        // The cipher is built from the factory's algorithm name "RSA" with no mode or padding
        // given, so the provider's defaults apply, and the encrypting side must match them.
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // A single doFinal means the data must fit one RSA block of at most the modulus size,
        // which is 128 bytes for the 1024-bit keys from initKey.
        return cipher.doFinal(data);
    }

    /**
     * 解密
     * 用公钥解密
     *
     * @param data 待解密数据
     * @param key  密钥
     * @return byte[] 解密数据
     * @throws Exception
     */
    public static byte[] decryptByPublicKey(byte[] data, String key)
            throws Exception {
        // 解码密钥
        byte[] keyBytes = base64Decode(key);

        // 取公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        // Inverse of encryptByPrivateKey; both take Base64 keys.
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA, new BouncyCastleProvider());
        Key publicKey = keyFactory.generatePublic(x509KeySpec);

        // 对数据解密
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm(), new BouncyCastleProvider());
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }


    /**
     * 加密
     * 用公钥加密
     *
     * @param data 待加密数据
     * @param key  密钥
     * @return byte[] 加密数据
     * @throws Exception
     */
    public static byte[] encryptByPublicKey(byte[] data, String key)
            throws Exception {
        // 解码公钥
        byte[] keyBytes = HexUtils.hexToBytes(key);
        // The key argument must be hex-encoded X.509 bytes, not the Base64 text that getPublicKey
        // returns.
        StringBuffer sb = new StringBuffer();
        for (byte b : keyBytes) {
            sb.append(" " + b);
        }
        com.dratania.ofa.utils.Logger.log("RSACoder", "key-e---->" + sb.toString());

        // 取公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA, new BouncyCastleProvider());
        Key publicKey = keyFactory.generatePublic(x509KeySpec);

        // 对数据加密
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm(), new BouncyCastleProvider());
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // The output is one RSA block, meant for decryptByPrivateKey with the matching private
        // key.
        return cipher.doFinal(data);
    }

    /**
     * 加密
     * 用私钥加密
     *
     * @param data 待加密数据
     * @param key  密钥
     * @return byte[] 加密数据
     * @throws Exception
     */
    public static byte[] encryptByPrivateKey(byte[] data, String key)
            throws Exception {
        // 解码密钥
        byte[] keyBytes = base64Decode(key);

        // 取私钥
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA, new BouncyCastleProvider());
        Key privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

        // 对数据加密
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm(), new BouncyCastleProvider());
        // Subject to the same one-block size limit as the other cipher methods.
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        return cipher.doFinal(data);
    }


    /**
     * 取得私钥
     *
     * @param keyMap
     * @return
     * @throws Exception
     */
    public static String getPrivateKey(Map<String, Object> keyMap)
            throws Exception {
        // A map without this entry, such as one not built by initKey, makes key null and
        // getEncoded throws.
        Key key = (Key) keyMap.get(PRIVATE_KEY_NAME);

        // getEncoded yields PKCS#8 bytes, which sign and encryptByPrivateKey accept after Base64
        // decoding.
        return base64Encode(key.getEncoded());
    }

    /**
     * 取得公钥
     *
     * @param keyMap
     * @return
     * @throws Exception
     */
    public static String getPublicKey(Map<String, Object> keyMap) throws Exception {
        Key key = (Key) keyMap.get(PUBLIC_KEY_NAME);

        // Base64 of the X.509 encoding, the form verify and decryptByPublicKey expect.
        return base64Encode(key.getEncoded());
    }

    /**
     * 初始化密钥
     *
     * @return
     * @throws Exception
     */
    public static Map<String, Object> initKey() throws Exception {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(ALGORITHM_RSA, new BouncyCastleProvider());
        // A 1024-bit modulus, which also caps how much data one encrypt call can take.
        keyPairGen.initialize(1024);

        KeyPair keyPair = keyPairGen.generateKeyPair();

        // 公钥
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();

        // 私钥
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();

        // Sized for the two entries below.
        Map<String, Object> keyMap = new HashMap<String, Object>(2);

        keyMap.put(PUBLIC_KEY_NAME, publicKey);
        keyMap.put(PRIVATE_KEY_NAME, privateKey);
        return keyMap;
    }
}
