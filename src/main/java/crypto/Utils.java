/*
 * Encodes bytes as lowercase hex and creates SecureRandom instances. It also defines FixedRand, a
 * private generator whose output is a chain of SHA-1 digests.
 */
package crypto;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class Utils {       
	private static String hexDigits = "0123456789abcdef";    
    /**
     * Masks each byte to 0..255, then maps its high and low nibble to one digit each, so -1
     * becomes ff; nb must not exceed buf.length.
     */
    public static String toHex(byte[] buf, int nb) {    
	   StringBuffer s = new StringBuffer();    
	   for (int i = 0; i != nb; i++) {    
	   int digit = buf[i] & 0xff;    
		 s.append(hexDigits.charAt(digit >> 4));    
		 s.append(hexDigits.charAt(digit & 0xf));    
	   }    
	   return s.toString();    
  } 
    
	public static String toHex(byte[] buf) {    
	   return toHex(buf, buf.length);    
  }	 

	public static SecureRandom createSecureRandom() {
		return new SecureRandom();
	}

	// Deterministic generator: each output block is the SHA-1 digest of the previous state.
	private static class FixedRand extends SecureRandom {
		MessageDigest sha;
		byte[] state;
	 
		FixedRand() {
			try {
				this.sha = MessageDigest.getInstance("SHA-1", "");
				this.state = sha.digest();
			} catch (Exception e) {
				throw new RuntimeException("can't find SHA-1!");
			}
		}
	 
		@Override
		public void nextBytes(byte[] bytes) {
			int off = 0;
	     
			sha.update(state);

			// Each pass hashes the previous block and copies its 20 bytes, or only what is left on
			// the last pass, so a 45-byte request takes 20, 20 and 5.
			while (off < bytes.length) {
					state = sha.digest();
							if (bytes.length - off > state.length){
								System.arraycopy(state, 0, bytes, off, state.length);
							}else{
							System.arraycopy(state, 0, bytes, off, bytes.length - off);
						}
						off += state.length;

						sha.update(state);
			}
	   }		
		
	}

}
