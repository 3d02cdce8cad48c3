/*
 * Converts tag bytes to and from strings with the platform default charset, via new String(byte[])
 * and String.getBytes().
 */
package cn.com.melrevik.communication.message.tagvalue;

/**
 * 按照byte的字节进行处理 <p>
 * ClassName: StringValueHandler4asc
 */
public class StringValueHandler4asc implements StringValueHandler {

	@Override
	public String getTagvalue(byte[] vals) {
		String val = null;
		try {
			// Null or empty input yields null, not an empty string.
			if (vals == null || vals.length < 1) {
				return val;
			}
			val = new String(vals);
		} catch (AscHandlerException e) {
		}
		return val;
	}

	@Override
	public byte[] setTagValue(String value) {
		byte[] val = null;
		if (value != null) {
			try {
				val = value.getBytes();
			} catch (AscHandlerException e) {
			}
		}
		return val;
	}

}
