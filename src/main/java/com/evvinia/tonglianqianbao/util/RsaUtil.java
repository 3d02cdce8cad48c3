/*
 * Generates RSA keys, and encrypts, decrypts and signs text, with keys carried as strings. A key
 * string is the modulus and the exponent, each written as hex of its signed big-endian bytes and
 * joined by one space. exportPublicKey and exportPrivateKey write that form, and parsePublicKey
 * and parsePrivateKey read it back through buildPublicKey and buildPrivateKey. Ciphers use
 * single-block PKCS#1 v1.5 padding through a shared Bouncy Castle provider. encryptByPrivateKey
 * and sign return hex, while the other cipher methods return raw bytes.
 */
package com.evvinia.tonglianqianbao.util;

import com.dratania.ofa.httpclient.crypto.HexUtils;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

public class RsaUtil
{
    /**
     * Each call handles one block: for a 2048-bit key the UTF-8 input can be at most 245 bytes
     * (256 minus 11 for padding), or doFinal throws.
     */
    public static final String transformation = "RSA/ECB/PKCS1Padding";
    
	/**
	 * Map keys under which generateKeyPair stores the keys and under which the export methods look
	 * them up.
	 */
	private static final String PUBLIC_KEY_NAME = "RSAPublicKey";
	private static final String PRIVATE_KEY_NAME = "RSAPrivateKey";
    /**
     * One provider instance is shared by the cipher, signature and key factory calls here.
     */
    private static Provider provider = new org.bouncycastle.jce.provider.BouncyCastleProvider();
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
    
    /**
     * 生成密钥对
     * @return Map<String,Object> RSA公钥私钥
     * @throws Exception 生成密钥对失败
     */
    public static Map<String, Object> generateKeyPair() throws Exception
    {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", new org.bouncycastle.jce.provider.BouncyCastleProvider());

        // A 2048-bit modulus; the returned map holds the key objects, not strings.
        keyPairGenerator.initialize(2048);

        KeyPair keyPair = keyPairGenerator.generateKeyPair();

        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();

        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();

        Map<String, Object> keyMap = new HashMap<String, Object>(2);

        keyMap.put(PUBLIC_KEY_NAME, publicKey);

        keyMap.put(PRIVATE_KEY_NAME, privateKey);

        return keyMap;
    }
    
    public static String sign(final PrivateKey key, final String str) throws Exception
    {
        // Signs the UTF-8 bytes of the text with SHA-1 and RSA and returns the signature as hex.
        java.security.Signature sig = java.security.Signature.getInstance("SHA1WithRSA",provider);
        sig.initSign(key);
        sig.update(str.getBytes("utf8"));
        return HexUtils.toHex(sig.sign());
    }
    
    public static String encryptByPrivateKey(final String key,final String text) throws Exception
    {
        // The result is hex, so decryptByPublicKey needs it turned back into bytes first, e.g.
        // with hexToBytes.
        RSAPrivateKey privateKey = RsaUtil.parsePrivateKey(key);
        Cipher cipher = Cipher.getInstance(transformation,provider);
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        
        byte[] data = text.getBytes("utf8");

        byte[] encodeBytes = cipher.doFinal(data);
        String s = HexUtils.toHex(encodeBytes);
        
        return s;
    }
    /**
     * 公钥加密
     * @param key 密钥字符串
     * @param text 原始输入字符串
     * @return 密文
     * @throws Exception 加密过程中的异常信息
     */
    public static byte[] encryptByPublicKey(String key, String text) throws Exception
    {
        RSAPublicKey publicKey = RsaUtil.parsePublicKey(key);

        Cipher cipher = Cipher.getInstance(transformation, provider);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // Returns raw cipher bytes, 256 of them for a 2048-bit key.
        return cipher.doFinal(text.getBytes("utf8"));
    }
    
    /**
     * 私钥解密
     * @param data 已加密数据
     * @param key 私钥字符串
     * @return 解密后的数据
     * @throws Exception 解密过程中的异常信息
     */
    public static byte[] decryptByPrivateKey(byte[] data, String key) throws Exception
    {
        RSAPrivateKey privateKey = RsaUtil.parsePrivateKey(key);

        Cipher cipher = Cipher.getInstance(transformation, provider);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        // data must be one whole block made with the matching public key, or doFinal throws.
        return cipher.doFinal(data);
    }
    
    /**
     * 公钥解密
     * @param data 已加密数据
     * @param key 公钥字符串
     * @return 解密后的数据
     * @throws Exception 解密过程中的异常信息
     */
    public static byte[] decryptByPublicKey(byte[] data, String key) throws Exception
    {
        RSAPublicKey publicKey = RsaUtil.parsePublicKey(key);

        Cipher cipher = Cipher.getInstance(transformation, provider);
        cipher.init(Cipher.DECRYPT_MODE, publicKey);

        return cipher.doFinal(data);
    }
    
    public static RSAPrivateKey buildPrivateKey(byte[] modulus, byte[] privateExponent) throws Exception
    {

        KeyFactory keyFactory = null;
        try
        {
            keyFactory = KeyFactory.getInstance("RSA",provider);
        }
        catch (NoSuchAlgorithmException ne)
        {
            throw ne;
        }
          
        // new BigInteger reads the bytes as signed, so a value whose first byte has its top bit
        // set needs a leading 00 byte to stay positive; toByteArray output already carries it.
        RSAPrivateKeySpec privateKeySpec = new RSAPrivateKeySpec(new BigInteger(modulus),new BigInteger(privateExponent));

        try
        {
            return (RSAPrivateKey) keyFactory.generatePrivate(privateKeySpec);
        }
        catch (InvalidKeySpecException ie)
        {
            throw ie;
        }
    }

	public static RSAPublicKey buildPublicKey(BigInteger modulus, BigInteger publicExponent)
			throws Exception
	{

        KeyFactory keyFactory = null;

		try
		{
            keyFactory = KeyFactory.getInstance("RSA",provider);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw e;
		}

		RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);

		try
		{
			return (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);
		}
		catch (InvalidKeySpecException e)
		{
			throw e;
		}
	}
    
    /**
     * 将字符串形式的密钥数据转换成RSAPrivateKey
     * @param key 密钥的字符串形式
     * @return RSAPrivateKey
     * @throws Exception 密钥数据不合法
     */
    public static RSAPrivateKey parsePrivateKey(String key) throws Exception
    {
		// The string must split on single spaces into exactly two parts; two spaces between the
		// parts give three pieces and throw.
		String[] keyInt = key.split(" ");
		if (keyInt.length != 2)
		{
			throw new Exception("密钥文件错误。");
		}
        
        byte[] mbt = hexToBytes(keyInt[0]);
        // Turning the value into a BigInteger and back to bytes gives the same signed value that
        // buildPrivateKey reads again.
        BigInteger modulus = new BigInteger(mbt);
        
        byte[] ebt = hexToBytes(keyInt[1]);
        BigInteger privateExponent = new BigInteger(ebt);

        return buildPrivateKey(modulus.toByteArray(), privateExponent.toByteArray());
    }
    
    	/**
	 * 将字符串形式的密钥数据转换成RSAPublicKey
	 * 
	 * @param key
	 *            密钥的字符串形式
	 * @return RSAPublicKey
	 * @throws Exception
	 *             密钥数据不合法
	 */
	public static RSAPublicKey parsePublicKey(String key) throws Exception
	{
		String[] keyInt = key.split(" ");
		if (keyInt.length != 2)
		{
			throw new Exception("密钥文件错误。");
		}

		byte[] mbt = hexToBytes(keyInt[0]);
		BigInteger modulus = new BigInteger(mbt);

		byte[] ebt = hexToBytes(keyInt[1]);
		BigInteger publicExponent = new BigInteger(ebt);

		return buildPublicKey(modulus, publicExponent);
	}
	
	/**
	 * Reads two hex digits per byte, in either case; an odd trailing digit is dropped, e.g. "0A1"
	 * gives the single byte 0x0A, and "FF" gives 255 cast to the byte -1. A non-hex pair throws
	 * NumberFormatException.
	 */
	public static byte[] hexToBytes(String hex)
	{
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++)
		{
			String h = hex.substring(i * 2, i * 2 + 2);

			result[i] = (byte) Integer.parseInt(h, 16);
		}
		return result;
	}
    
    
    /**
     * Writes the first len bytes as uppercase hex, two characters each: the byte -1 gives v = 255,
     * so both the high and low nibbles are 15 and the output is "FF".
     */
    public static String bytesToHex(byte[] bytes, int len)
    {
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < len; j++)
        {
            int v = bytes[j] & 0xFF;
            sb.append(HEX_CHARS[v >> 4]);
            sb.append(HEX_CHARS[v & 0x0F]);
        }
        return sb.toString().trim().toUpperCase(Locale.US);
    }
    
    public static String exportPublicKey(Map<String, Object> map) throws Exception
    { 
        RSAPublicKey key = (RSAPublicKey) map.get(PUBLIC_KEY_NAME);
        // toByteArray adds a 00 sign byte when the top bit is set, so a 2048-bit modulus exports
        // as 257 bytes, 514 hex digits, and parses back as positive.
        byte[] mbt = key.getModulus().toByteArray();
        byte[] ebt = key.getPublicExponent().toByteArray();

        String m = RsaUtil.bytesToHex(mbt, mbt.length);

        String e = RsaUtil.bytesToHex(ebt, ebt.length);

        // The single space matches the split in parsePublicKey.
        return m + " " + e;
    }

    /**
     * @param map 密钥对
     * @return 私钥的字符串格式
     * @throws Exception 出异常了
     */
    public static String exportPrivateKey(Map<String, Object> map) throws Exception
    {
        RSAPrivateKey key = (RSAPrivateKey) map.get(PRIVATE_KEY_NAME);
        byte[] mbt = key.getModulus().toByteArray(); 
        // The private exponent is written as plain hex, in the form parsePrivateKey reads.
        byte[] ebt = key.getPrivateExponent().toByteArray();
        String m = RsaUtil.bytesToHex(mbt, mbt.length);
        String e = RsaUtil.bytesToHex(ebt, ebt.length);
        return m + " " + e;
    }
}
