/*
 * Converts RSA keys and certificates to and from MIME Base64 text, with public keys read as X.509
 * and private keys as PKCS#8, and decrypts single-block Base64 RSA ciphertext. testKeyRoundTrip
 * ties these together by encoding a fresh pair, reloading it from that text and decrypting with
 * the reloaded key.
 */
package crypto;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import java.util.Base64;

public class RsaKeys {
	
	/**
	 * The MIME decoder skips line separators, so the wrapped text from encodeKey loads unchanged.
	 */
	public static PublicKey loadPublicKey(String key) 
		throws Exception {
		byte[] keyBytes = Base64.getMimeDecoder().decode(key);
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePublic(x509KeySpec);

	}

	/**
	 * Expects Base64 of PKCS#8-encoded key bytes.
	 */
	public static PrivateKey loadPrivateKey(String key) 
		throws Exception {
		byte[] keyBytes = Base64.getMimeDecoder().decode(key);
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePrivate(pkcs8KeySpec);

	}

	/**
	 * Returns the key's encoded bytes as MIME Base64, wrapped into 76-character lines.
	 */
	public static String encodeKey(Key key) throws Exception {
		byte[] bytes = key.getEncoded();
		return Base64.getMimeEncoder().encodeToString(bytes);
	}

	public static String encodeCertificate(Certificate cert) throws Exception {
		byte[] bytes = cert.getEncoded();
		return Base64.getMimeEncoder().encodeToString(bytes);
	}

	/**
	 * Uses a single doFinal, so the decoded ciphertext must be exactly one RSA block; the
	 * plaintext is decoded with the platform default charset.
	 */
	public static String decryptBase64(PrivateKey prikey, String cipherText) throws Exception {
		byte[] byteArray = Base64.getMimeDecoder().decode(cipherText);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

		cipher.init(Cipher.DECRYPT_MODE, prikey);

		byte[] decrypted = cipher.doFinal(byteArray);
		String returnStr = new String(decrypted);
		return returnStr;
	}

	/**
	 * Encrypts with the generated public key but decrypts with the private key reloaded from its
	 * text, so a printed test shows the encode-and-load round trip kept the key intact.
	 */
	public static void testKeyRoundTrip() throws Exception {
		KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");

		keyGen.initialize(1024);

		KeyPair keyPair = keyGen.generateKeyPair();

		RSAPublicKey pubKey = (RSAPublicKey) keyPair.getPublic();
		RSAPrivateKey privKey = (RSAPrivateKey) keyPair.getPrivate();

		String pubText = encodeKey(pubKey);
		System.out.println("public:\n" + pubText);

		String priText = encodeKey(privKey);
		System.out.println("private:\n" + priText);

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

		byte[] original = "test".getBytes();

		cipher.init(Cipher.ENCRYPT_MODE, pubKey);

		byte[] encrypted = cipher.doFinal(original);

		PublicKey pubKey2 = loadPublicKey(pubText);
		PrivateKey priKey2 = loadPrivateKey(priText);

		cipher.init(Cipher.DECRYPT_MODE, priKey2);

		byte[] decrypted = cipher.doFinal(encrypted);

		pubText = encodeKey(pubKey2);
		System.out.println("public:\n" + pubText);

		priText = encodeKey(priKey2);
		System.out.println("private:\n" + priText);

		String s = new String(decrypted);

		System.out.println(s);
	}
	
	public static RSAPrivateCrtKey loadPfxPrivateKey(String pfxPath, String password) {
		throw new Error("Unresolved compilation problem: \n\tSyntax error, parameterized types are only available if source level is 1.5\n");
	}
	
	/**
	 * Prints the key loaded by loadPfxPrivateKey; exceptions are printed rather than thrown.
	 */
	public static void printPfxKey(String[] args) {
		RsaKeys test = new RsaKeys();
		try {

			String pfxPath = "./WebRoot/test001.pfx";
			String keyPass = "111111";
			RSAPrivateCrtKey prikey = test.loadPfxPrivateKey(pfxPath,
					keyPass);
			System.out.println("prikey:" + prikey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
