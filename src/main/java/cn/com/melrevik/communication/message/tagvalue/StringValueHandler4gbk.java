/*
 * Decodes G-type tag values with the charset named by FM_Exception.endsWith(4, 73, "") and encodes
 * them with the one named by FM_Utils.copyValueOf(5, 115, ""), so a round trip holds only when
 * both name the same charset.
 */
package cn.com.melrevik.communication.message.tagvalue;

import cn.com.melrevik.FM_Exception;
import cn.com.melrevik.util.FM_Utils;

import java.io.UnsupportedEncodingException;

/**
 * G类型字段值处理 <p>
 * ClassName: StringValueHandler4gbk
 */
public class StringValueHandler4gbk implements StringValueHandler {

	@Override
	public String getTagvalue(byte[] vals) {
		String val = null;
		if (vals != null && vals.length >= 1) {
			try {
				val = new String(vals, FM_Exception.endsWith(4, 73, ""));
			} catch (UnsupportedEncodingException e) {
				// An unsupported charset name prints the stack trace and leaves the result null.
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
				val = value.getBytes(FM_Utils.copyValueOf(5, 115, ""));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return val;
	}

}
