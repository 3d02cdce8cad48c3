/*
 * Encrypts and decrypts text with RSA by cutting it into key-sized blocks, and builds RSA keys
 * from decimal component strings, certificates or a provider's KeyFactory. encrypt initializes the
 * cipher with a public key, runs encryptBlocks and Base64-encodes the result. decrypt reverses
 * this by Base64-decoding, initializing with a private key and running decryptBlocks. Both block
 * routines size their buffers from the static keySize, so the key behind the cipher must have that
 * many bits. printKeyComponents prints key components in the same decimal form that buildPublicKey
 * and buildPrivateKey parse.
 */
package crypto;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RsaHelper {

	public final static String providerName = "";
	/**
	 * Key size in bits, shared by the block routines and key generation; the block arithmetic
	 * holds only when the cipher's key has exactly this size.
	 */
	private static int keySize = 1024;
	
	/**
	 * Decimal strings of RSA key components, held as process-wide static state.
	 */
	private static String modulus = "";
	private static String privateExponent = "";
	private static String publicExponent = "65537";
	private static String primeP = "";
	private static String primeQ = "";
	private static String primeExponentP = "";
	private static String primeExponentQ = "";
	private static String crtCoefficient = "";

	/**
	 * Cuts the UTF-8 text into chunks of keySize/8 - 11 bytes, the most one PKCS#1 v1.5 padded
	 * block can carry, and encrypts each with its own doFinal into a full keySize/8 slot. At 1024
	 * bits, 300 bytes give two chunks of 117 and a last chunk of 66, so the output is 3 * 128 =
	 * 384 bytes. The cipher must already be initialized for encryption.
	 */
	public static byte[] encryptBlocks(String text, Cipher c) throws Exception {
		byte[] raw = text.getBytes("UTF-8");
		int blockSize = keySize / 8 - 11;
		int blocks = raw.length / blockSize;
		int lastBlockLength = raw.length % blockSize;
		int cryptedBytesLength = ((blocks + (lastBlockLength > 0 ? 1 : 0)) * (keySize / 8));
		byte[] workingdata = new byte[cryptedBytesLength];
		int i = 0;

		for (; i < blocks; i++) {
			int sourceIndex = i * blockSize;
			int outputIndex = i * (keySize / 8);
			c.doFinal(raw, sourceIndex, blockSize, workingdata, outputIndex);
		}
		// A partial chunk still fills a whole output block; empty text gives an empty array.
		if (lastBlockLength > 0) {
			int sourceIndex = i * blockSize;
			int outputIndex = i * (keySize / 8);
			c.doFinal(raw, sourceIndex, lastBlockLength, workingdata, outputIndex);
		}
		return workingdata;
	}

	/**
	 * Decrypts each keySize/8-byte block on its own and writes its plaintext right after the
	 * previous block's, with outputLength tracking the end, because padded blocks decrypt to
	 * varying lengths. Bytes after the last whole block are ignored. The buffer gives keySize/8 -
	 * 1 bytes per block as an upper bound, so the 384-byte example has 381 bytes of room and uses
	 * 300.
	 */
	public static String decryptBlocks(byte[] raw, Cipher c) throws Exception {
		int blockSize = keySize / 8;
		int blocks = raw.length / blockSize;

		int decryptedBytesLength = (blockSize - 1) * blocks;
		byte[] workingdata = new byte[decryptedBytesLength];

		int outputLength = 0;
		for (int i = 0; i < blocks; i++) {
			int sourceIndex = i * blockSize;
			int d = c.doFinal(raw, sourceIndex, blockSize, workingdata,
					outputLength);
			outputLength += d;
		}
		// Decoding only after all blocks are joined keeps UTF-8 characters that straddle a chunk
		// boundary intact.
		return new String(workingdata, 0, outputLength, "UTF-8");
	}

	/**
	 * Prints the raw ciphertext as hex to standard output before returning it Base64-encoded.
	 */
	public static String encrypt(String cleartext, Cipher c, RSAPublicKey publicKey) throws Exception {
		c.init(Cipher.ENCRYPT_MODE, publicKey);

		byte[] cipherDataByteArray = encryptBlocks(cleartext, c);

		System.out.println("\nCypher array is \n" + Utils.toHex(cipherDataByteArray));
		org.apache.commons.codec.binary.Base64 base64 = new org.apache.commons.codec.binary.Base64();
		byte[] cipherData = base64.encode(cipherDataByteArray);
		String cipherText = new String(cipherData);

		return cipherText;
	}

	/**
	 * Expects the Base64 bytes that encrypt produces.
	 */
	public static String decrypt(byte[] ciphertext, Cipher c, RSAPrivateCrtKey hintedPrivateKey) throws Exception {
		org.apache.commons.codec.binary.Base64 base64 = new org.apache.commons.codec.binary.Base64();
		byte[] byteArray = base64.decode(ciphertext);

		c.init(Cipher.DECRYPT_MODE, hintedPrivateKey);

		return decryptBlocks(byteArray, c);
	}

	/**
	 * Generates a fresh keySize-bit pair and prints its public and CRT private components in
	 * decimal, the radix the build methods parse, so printed values can be fed back to them.
	 */
	public static void printKeyComponents()
			throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");

		generator.initialize(keySize);
		KeyPair kp = generator.genKeyPair();
		PublicKey publickey = kp.getPublic();
		PrivateKey privatekey = kp.getPrivate();

		RSAPublicKey pubKey = (RSAPublicKey) publickey;
		BigInteger e = pubKey.getPublicExponent();
		BigInteger n = pubKey.getModulus();
		System.out.println(e + "");
		System.out.println(n + "");

		RSAPrivateCrtKey privKey = (RSAPrivateCrtKey) privatekey;
		BigInteger d = privKey.getPrivateExponent();
		BigInteger n2 = privKey.getModulus();
		BigInteger p = privKey.getPrimeP();
		BigInteger q = privKey.getPrimeQ();
		BigInteger dp = privKey.getPrimeExponentP();
		BigInteger dq = privKey.getPrimeExponentQ();
		BigInteger qInv = privKey.getCrtCoefficient();

		System.out.println(d + "");
		System.out.println(n2 + "");
		System.out.println(p + "");
		System.out.println(q + "");
		System.out.println(dp + "");
		System.out.println(dq + "");
		System.out.println("qInv = " + qInv);
	}

	public static void checkProviderInstalled() throws Exception {
		Provider p = Security.getProvider(providerName);
		if (p == null) {
			System.out.println(providerName + " provider not installed");
		} else {
			System.out.println(providerName + " is installed.");
		}
	}

	/**
	 * Throws when no provider named providerName is registered, so that provider must be added
	 * first.
	 */
	public static KeyFactory getKeyFactory() throws Exception {
		return KeyFactory.getInstance("RSA", providerName);
	}

	/**
	 * Both numbers are parsed as base 10; non-decimal input throws NumberFormatException before
	 * the key factory is reached.
	 */
	public static RSAPublicKey buildPublicKey(String modulus, String publicExponent, KeyFactory keyFactory) 
		throws InvalidKeySpecException {
		RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(new BigInteger(
				modulus, 10), new BigInteger(publicExponent, 10));
		return (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);
	}

	/**
	 * Arguments go to RSAPrivateCrtKeySpec in its own order: modulus, public exponent, private
	 * exponent, p, q, the two prime exponents, then the CRT coefficient.
	 */
	public static RSAPrivateCrtKey buildPrivateKey(String modulus, String publicExponent,
			String privateExponent, String primeP, String primeQ, String primeExponentP,
			String primeExponentQ, String crtCoefficient, KeyFactory keyFactory) 
		throws InvalidKeySpecException {
		RSAPrivateCrtKeySpec privateKeySpec = new RSAPrivateCrtKeySpec(
				new BigInteger(modulus, 10),
				new BigInteger(publicExponent, 10),
				new BigInteger(privateExponent, 10),
				new BigInteger(primeP, 10),
				new BigInteger(primeQ, 10),
				new BigInteger(primeExponentP, 10),
				new BigInteger(primeExponentQ, 10),
				new BigInteger(crtCoefficient, 10));
		RSAPrivateCrtKey privKey = (RSAPrivateCrtKey) keyFactory
				.generatePrivate(privateKeySpec);
		return privKey;
	}

	public static RSAPublicKey loadPublicKeyStub(String modulus, String publicExponent) {
		throw new Error("Unresolved compilation problem: \n\tSyntax error, parameterized types are only available if source level is 1.5\n");
	}

	public static RSAPrivateCrtKey loadPrivateKeyStub(String pfxPath, String password) {
		throw new Error("Unresolved compilation problem: \n\tSyntax error, parameterized types are only available if source level is 1.5\n");
	}
	
	public static Certificate loadCertificate(String certificateFile) throws Exception {
		CertificateFactory certificateFactory = CertificateFactory.getInstance("");
		FileInputStream in = new FileInputStream(certificateFile);

		Certificate c = certificateFactory.generateCertificate(in);

		in.close();						
		return c;
	}
	
	/**
	 * Throws ClassCastException when the certificate's key is not an RSA key.
	 */
	public static RSAPublicKey loadCertificatePublicKey(String certificateFile) throws Exception {
		Certificate c = loadCertificate(certificateFile);		
		RSAPublicKey publicKey = null;			
		publicKey = (RSAPublicKey) c.getPublicKey();		
		return publicKey;
	}	
	
	/**
	 * Registers the Bouncy Castle provider, builds a PKCS#1-padded RSA cipher and runs decrypt
	 * with a key from loadPrivateKeyStub.
	 */
	public static void printEncryptionDemo(String[] args) throws Exception {	
		Security.addProvider(new BouncyCastleProvider());
		Cipher c =  Cipher.getInstance("RSA/None/PKCS1Padding", "");
				
		String privateKeyPath = "./WebRoot/test001.pfx";
		String keyPass = "11111111";
		RSAPrivateCrtKey privateKey = loadPrivateKeyStub(privateKeyPath, keyPass);
		
		String plainText =  decrypt("".getBytes(), c ,privateKey);
		System.out.println("plain text is: " + plainText);
	}

	/**
	 * Static accessors for the key-component strings; a value set here is seen by every later
	 * caller in the process.
	 */
	public static String getPrivateExponent() {
		return privateExponent;
	}

	public static void setPrivateExponent(String privateExponent) {
		RsaHelper.privateExponent = privateExponent;
	}

	public static String getPrimeExponentP() {
		return primeExponentP;
	}

	public static void setPrimeExponentP(String primeExponentP) {
		RsaHelper.primeExponentP = primeExponentP;
	}

	public static String getPrimeExponentQ() {
		return primeExponentQ;
	}

	public static void setPrimeExponentQ(String primeExponentQ) {
		RsaHelper.primeExponentQ = primeExponentQ;
	}

	public static String getPublicExponent() {
		return publicExponent;
	}

	public static void setPublicExponent(String publicExponent) {
		RsaHelper.publicExponent = publicExponent;
	}

	public static String getModulus() {
		return modulus;
	}

	public static void setModulus(String modulus) {
		RsaHelper.modulus = modulus;
	}

	public static String getPrimeP() {
		return primeP;
	}

	public static void setPrimeP(String primeP) {
		RsaHelper.primeP = primeP;
	}

	public static String getPrimeQ() {
		return primeQ;
	}

	public static void setPrimeQ(String primeQ) {
		RsaHelper.primeQ = primeQ;
	}

	public static String getCrtCoefficient() {
		return crtCoefficient;
	}

	public static void setCrtCoefficient(String crtCoefficient) {
		RsaHelper.crtCoefficient = crtCoefficient;
	}
	
}
