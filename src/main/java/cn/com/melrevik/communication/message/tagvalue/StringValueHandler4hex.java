/*
 * Converts tag values between raw bytes and their hex-string form through
 * FM_Bytes.bytesToHexString and FM_Bytes.hexStringToBytes.
 */
package cn.com.melrevik.communication.message.tagvalue;

import cn.com.melrevik.util.FM_Bytes;

/**
 * hex格式的值 <p>
 * 
 * ClassName: StringValueHandler4hex
 */
public class StringValueHandler4hex implements StringValueHandler {

	@Override
	public String getTagvalue(byte[] vals) {
		String val = null;
		try {
			// Null or empty arrays give null rather than an empty hex string.
			if (vals == null || vals.length < 1) {
				return val;
			}
			val = FM_Bytes.bytesToHexString(vals);
		} catch (HexHandlerException e) {
		}
		return val;

	}

	@Override
	public byte[] setTagValue(String value) {
		byte[] val = null;
		// Null strings stay null.
		if (value != null) {
			try {
				val = FM_Bytes.hexStringToBytes(value);
			} catch (HexHandlerException e) {
			}
		}
		return val;
	}

}
