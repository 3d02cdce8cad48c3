/*
 * Builds a random string of the requested length by picking each character from alphabet at a
 * SecureRandom index, and prints a 32-character sample.
 */
package crypto;

import java.security.SecureRandom;
import java.util.Random;

public class RandomStrings {
	public final static String alphabet = "";
	
	public static String randomString(final int length) {
		StringBuffer sb = new StringBuffer();
		Random random = new SecureRandom();
		for (int i = 0; i < length; i++) {
			int index = random.nextInt(alphabet.length());
			char c = alphabet.charAt(index);
			sb.append(c);
		}
		return sb.toString();
	}

	public static void printRandomString(String[] args) {
		System.out.println(randomString(32));
	}		
}
