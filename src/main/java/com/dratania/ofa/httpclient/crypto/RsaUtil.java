/*
 * Wraps JCA RSA operations, most of them on a shared BouncyCastle provider. It covers chunked
 * encryption and decryption, signing and verifying with Base64 signatures, and loading keys from
 * PKCS12 files. It also builds keys from modulus and exponent bytes and writes a new keystore
 * holding a generated pair and a two-certificate chain. Hex helpers turn bytes into uppercase hex
 * text and back.
 */
package com.dratania.ofa.httpclient.crypto;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Calendar;
import java.util.Random;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * RSA公钥/私钥/签名
 */
public class RsaUtil {

	/**
	 * One provider instance serves every Cipher, Signature and KeyFactory lookup that names it;
	 * createPrivateKey and the keystore code use the default providers instead.
	 */
	private static Provider provider = new BouncyCastleProvider();

	/**
	 * @param key
	 *            (公钥/私钥)
	 * @param plainBytes
	 *            明文
	 * @return 密文
	 * @throws Exception
	 */
	public static byte[] encrypt(Key key, byte[] plainBytes) throws Exception {
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("RSA", provider);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			int blockLength = cipher.getBlockSize();
			// getOutputSize is treated as the ciphertext size of one block, and input is split
			// into blocks of getBlockSize bytes, rounding up. If those were 117 and 128, a
			// 300-byte input would become chunks of 117, 117 and 66 bytes. They would be written
			// at offsets 0, 128 and 256 of a 384-byte array.
			int everyBlockLength = cipher.getOutputSize(plainBytes.length);
			int chipherTotal = (plainBytes.length % blockLength != 0) ? plainBytes.length
					/ blockLength + 1
					: plainBytes.length / blockLength;
			byte cipherByte[] = new byte[chipherTotal * everyBlockLength];
			for (int i = 0; (plainBytes.length - i * blockLength) > 0; i++) {
				// Full blocks are encrypted at blockLength; the last pass takes only the remaining
				// bytes.
				if ((plainBytes.length - i * blockLength) > blockLength) {
					cipher.doFinal(plainBytes, i * blockLength, blockLength,
							cipherByte, i * everyBlockLength);
				} else {
					cipher.doFinal(plainBytes, i * blockLength, plainBytes.length
							- i * blockLength, cipherByte, i * everyBlockLength);
				}
			}
			return cipherByte;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @param key
	 *            (公钥/私钥)
	 * @param cipherText
	 *            密文
	 * @return 明文
	 * @throws Exception
	 */
	public static byte[] decrypt(Key key, byte[] cipherText) throws Exception {
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("RSA", provider);
			cipher.init(Cipher.DECRYPT_MODE, key);
			int blockLength = cipher.getBlockSize();
			ByteArrayOutputStream bout = new ByteArrayOutputStream(64);
			// Each doFinal reads a full blockLength from the next offset, so the ciphertext must
			// be a whole number of blocks, as encrypt's fixed-size output slots give. The
			// plaintext pieces are concatenated.
			for (int i = 0; (cipherText.length - i * blockLength) > 0; i++) {
				bout.write(cipher.doFinal(cipherText, i * blockLength,
						blockLength));
			}
			return bout.toByteArray();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * @param key
	 *            私钥
	 * @param data
	 *            被签名的明文
	 * @return 数字签名
	 * @throws Exception
	 */
	public static String sign(PrivateKey key, String data) throws Exception {
		Signature signature = Signature.getInstance("", provider);
		signature.initSign(key);
		// getBytes uses the platform default charset, so verify must see the same bytes for the
		// signature to match.
		signature.update(data.getBytes());
		byte[] sign = signature.sign();
		return new String(Base64.encode(sign));
	}

	/**
	 * @param key
	 *            公钥
	 * @param data
	 *            被签名的明文
	 * @param sign
	 *            数字签名
	 * @return 是否匹配
	 * @throws Exception
	 */
	public static boolean verify(PublicKey key, String data, String sign)
			throws Exception {
		Signature signature = Signature.getInstance("", provider);
		signature.initVerify(key);
		signature.update(data.getBytes());
		// sign is Base64 text as sign produces it, and the result is false when the signature does
		// not match data.
		return signature.verify(Base64.decode(sign));
	}

	/**
	 * @param alias
	 *            别名
	 * @param filePath
	 *            文件路径
	 * @param passwd
	 *            密码
	 * @return 私钥
	 * @throws exception
	 */
	public static PrivateKey loadPrivateKey(String alias, String filePath,
			String passwd) throws Exception {
		FileInputStream fis = null;
		PrivateKey pk = null;
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			fis = new FileInputStream(filePath);
			char[] nPassword = passwd.toCharArray();
			char[] kPassword = passwd.toCharArray();
			// The same password opens the store and the key entry, and the stream is closed in
			// finally whatever happens.
			store.load(fis, nPassword);
			pk = (PrivateKey) store.getKey(alias, kPassword);
			return pk;
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	/**
	 * @param alias
	 *            别名
	 * @param filePath
	 *            文件路径
	 * @param passwd
	 *            密码
	 * @return 公钥
	 * @throws Exception
	 */
	public static PublicKey loadPublicKey(String alias, String filePath,
			String passwd) throws Exception {
		FileInputStream fis = null;
		PublicKey pk = null;
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			fis = new FileInputStream(filePath);
			char[] nPassword = passwd.toCharArray();
			store.load(fis, nPassword);
			// The public key comes from the certificate stored under alias, not from a key entry.
			Certificate cert = store.getCertificate(alias);
			pk = cert.getPublicKey();
			return pk;
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	/**
	 * 功能：通过ModulesSpec和ExponentSpec 初始化RSAPublicKey对象
	 * 
	 * @param modulesSpec
	 *            模
	 * @param exponentSpec
	 *            指数
	 * @return RSAPublicKey
	 * @throws Exception
	 */
	public static RSAPublicKey createPublicKey(byte[] modulesSpec,
			byte[] exponentSpec) throws Exception {

		KeyFactory keyFactory = null;
		try {
			keyFactory = KeyFactory.getInstance("RSA", provider);
		} catch (NoSuchAlgorithmException e) {
			throw e;
		}
		// BigInteger reads the bytes as signed big-endian, so a modulus whose top bit is set needs
		// a leading zero byte or it turns negative.
		RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(
				new BigInteger(modulesSpec), new BigInteger(exponentSpec)); // 生成公钥规范
		try {
			return (RSAPublicKey) keyFactory.generatePublic(rsaPublicKeySpec); // 创建公钥对象
		} catch (InvalidKeySpecException e) {
			throw e;
		}
	}

	/**
	 * 功能：通过ModulesSpec和ExponentSpec 初始化RSAPrivateKey对象
	 * 
	 * @param modulesSpec
	 *            模
	 * @param exponentSpec
	 *            指数
	 * @return RSAPrivateKey
	 * @throws Exception
	 */
	public static RSAPrivateKey createPrivateKey(byte[] modulesSpec,
			byte[] exponentSpec) throws Exception {
		KeyFactory keyFactory = null;
		try {
			// Unlike createPublicKey, this uses the default RSA provider, not the shared one.
			keyFactory = KeyFactory.getInstance("RSA"); // 由RSA算法获取KeyFactory实例
		} catch (NoSuchAlgorithmException e) {
			throw e;
		}
		RSAPrivateKeySpec rsaPrivateKeySpec = new RSAPrivateKeySpec(
				new BigInteger(modulesSpec), new BigInteger(exponentSpec)); // 生成密钥规范
		try {
			return (RSAPrivateKey) keyFactory.generatePrivate(rsaPrivateKeySpec); // 创建密钥对象
		} catch (InvalidKeySpecException e) {
			throw e;
		}
	}

	public static void generateKeyStore(String alias, String filePath,
			String passwd) throws Exception {
		try {
			char[] nPassword = passwd.toCharArray();

			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);

			KeyPair keyPair = generator.generateKeyPair();
			PublicKey publicKey = keyPair.getPublic();
			PrivateKey privateKey = keyPair.getPrivate();

			String CA_CERTNAME = "";
			String CLIENT_CERTNAME = "CN=Client";

			// Both certificates carry the same public key and are signed by the same private key.
			// The chain stored with the key is client first, root second.
			X509Certificate rootCert = generateCertificate(
					CA_CERTNAME, CA_CERTNAME, publicKey, privateKey);
			Certificate[] replychain = new Certificate[2];
			replychain[0] = generateCertificate(CLIENT_CERTNAME,
					CA_CERTNAME, publicKey, privateKey);
			replychain[1] = rootCert;

			KeyStore store = KeyStore.getInstance("PKCS12");
			// Loading with a null stream creates an empty store to fill.
			store.load(null, nPassword);

			store.setKeyEntry(alias, privateKey, nPassword, replychain);

			FileOutputStream fos = new FileOutputStream(filePath);

			// The same password protects the store file and the key entry.
			store.store(fos, nPassword);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			throw e;
		}
	}

	private static X509Certificate generateCertificate(String subjectDetail,
			String issuerDetail, PublicKey publicKey, PrivateKey privateKey)
			throws Exception {
		X509V3CertificateGenerator cert = new X509V3CertificateGenerator();
		// The serial is the absolute value of a random long.
		cert.setSerialNumber(BigInteger.valueOf(Math.abs(new Random()
				.nextLong())));
		cert.setIssuerDN(new X509Name(subjectDetail));
		cert.setSubjectDN(new X509Name(subjectDetail));
		// This later call replaces the issuer set from subjectDetail, so issuerDetail is the
		// issuer.
		cert.setIssuerDN(new X509Name(issuerDetail));
		cert.setNotBefore(Calendar.getInstance().getTime());
		// Start and end of validity are both the current time.
		cert.setNotAfter(Calendar.getInstance().getTime());
		cert.setPublicKey(publicKey);
		cert.setSignatureAlgorithm("");
		return cert.generateX509Certificate(privateKey);
	}

	public static byte[] hexToBytes(String hexStr) {
		byte[] bytes = new byte[hexStr.length() / 2];
		// Reads two hex digits per byte, and an odd last character is ignored. "0A1F" gives {0x0A,
		// 0x1F}.
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hexStr.substring(2 * i, 2 * i
					+ 2), 16);
		}
		return bytes;
	}

	public final static String byteToHex(byte b) {
		char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F' };
		char[] ob = new char[2];
		// The byte widens to a sign-extended int before the shift, so the 0x0F mask is needed: -1
		// gives "FF".
		ob[0] = HEX_DIGITS[(b >>> 4) & 0X0F];
		ob[1] = HEX_DIGITS[b & 0X0F];
		return new String(ob);
	}

	public final static String bytesToHex(byte[] b) {
		StringBuffer sb = new StringBuffer();
		// Concatenates each byte's two-digit form with no separators.
		for (int i = 0; i < b.length; i++) {
			sb.append(byteToHex(b[i]));
		}
		return sb.toString();
	}
}
