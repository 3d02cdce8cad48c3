/*
 * Decodes U-type tag values with the charset named by FM_Long.valueOf("", 5) and encodes them with
 * the one named by Util4Java.split("", 4, 106). Both methods return null for null input or an
 * unsupported charset, and getTagvalue also returns null for an empty array.
 */
package cn.com.melrevik.communication.message.tagvalue;

import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_Long;
import cn.com.melrevik.util.Util4Java;

import java.io.UnsupportedEncodingException;

/**
 * U类型字段值处理 <p>
 * ClassName: StringValueHandler4utf
 */
public class StringValueHandler4utf implements StringValueHandler {
	/**
	 * Encodes a string with the charset named by FM_Long.valueOf("", 2) and prints the hex; bytes
	 * stays null if that name is unsupported.
	 */
	public static void main(String args[]) {
		byte[] bytes = null;
		try {
			bytes = "".getBytes(FM_Long.valueOf("", 2));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		System.out.println(FM_Bytes.bytesToHexString(bytes));

	}

	@Override
	public String getTagvalue(byte[] vals) {
		String val = null;
		if (vals != null && vals.length >= 1) {
			try {
				val = new String(vals, FM_Long.valueOf("", 5));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return val;
	}

	@Override
	public byte[] setTagValue(String value) {
		byte[] val = null;
		if (value != null) {
			try {
				val = value.getBytes(Util4Java.split("", 4, 106));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return val;
	}

}
