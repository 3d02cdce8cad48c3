/*
 * Converts tag values between bytes and strings by delegating to FM_CN.bcdBytesToString and
 * FM_CN.string2Bcd.
 */
package cn.com.melrevik.communication.message.tagvalue;

import cn.com.melrevik.util.FM_CN;

/**
 * 将字节转成cn格式 <p>
 * 
 * ClassName: StringValueHandler4cn
 */
public class StringValueHandler4cn implements StringValueHandler {

	@Override
	public String getTagvalue(byte[] val) {
		String value = null;
		try {
			// Null or empty arrays return null before FM_CN is called.
			if (val == null || val.length < 1) {
				return null;
			}
			value = FM_CN.bcdBytesToString(val);
		} catch (CnHandlerException e) {
		}
		return value;
	}

	@Override
	public byte[] setTagValue(String value) {
		byte[] val = null;
		// Null strings return null, but an empty string is still passed to FM_CN.string2Bcd.
		if (value != null) {
			try {
				val = FM_CN.string2Bcd(value);
			} catch (CnHandlerException e) {
			}
		}
		return val;
	}

}
