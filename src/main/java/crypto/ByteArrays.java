/*
 * Joins two byte arrays into a new one holding a's bytes followed by b's.
 */
package crypto;

public final class ByteArrays {
	
	private ByteArrays(){}
	
	public static byte[] concat(final byte[] a, final byte[] b){
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
	
}
