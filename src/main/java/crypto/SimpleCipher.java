/*
 * Runs data through KeyedCipher in two passes: the text under a fixed key, then the key bytes
 * after base64.a under a key cut from the first pass's output after base64.b. printSample prints
 * the outcome.
 */
package crypto;

public class SimpleCipher {
		
public static void printSample(String[] args) {
		
		String text = "";
		String key =  "" 
;

		if (key.contains(" ")){
			key = key.replaceAll(" ", "");
		}
		StringBuffer sb = new StringBuffer();
		String result = transform(text, key);
		sb.append(result);
		System.out.println(sb.toString());
	}
		
	public static String transform(String text, String key) {
		String result = null;
		try {
						
			org.apache.commons.codec.a.d base64 = new org.apache.commons.codec.a.d();
			
			// Spaces are stripped from the key before use, as printSample also does.
			byte[] keyBytes = (key.contains(" ") ? key.replaceAll(" ", "") : key).getBytes()	;			
			keyBytes = base64.a(keyBytes);
			
			byte[] data = text.getBytes();
			KeyedCipher bc = new KeyedCipher();
			bc.setKey("".getBytes(), ("").length() * 8);
			
			byte[] encTextDecode = bc.process(data, 0);						
			byte[] encText = base64.b(encTextDecode);
			
			
			// the first 32 encoded bytes become the 256-bit key for the second pass
			byte[] pIv = new byte[32];
			// Output shorter than 32 bytes throws here, and the catch below leaves transform
			// returning null.
			System.arraycopy(encText, 0, pIv, 0, 32);
			
			bc.setKey(pIv, pIv.length * 8);
			byte[] decryptResult = bc.process(keyBytes, 0);
			result = new String(decryptResult);				
			result = result.trim();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

}
