/*
 * Converts a CrachInfo to and from a JSON object with the keys id, time, classType, message,
 * packname and stack.
 */
package com.dratania.ofa.clog.core.impl;

import com.dratania.ofa.clog.core.CrachInfo;
import com.dratania.ofa.clog.core.XmlTransformer;

import javax.xml.transform.TransformerException;

import org.json.JSONObject;

/**
 * 崩溃日志序列化成 json字符串
 */
public class JsonCrachSerializer implements XmlTransformer {

	public JsonCrachSerializer() {
	}

	@Override
	public String toXml(CrachInfo crachInfo) throws TransformerException {
		JSONObject jsonObject = new JSONObject();
		// JSONObject.put drops a key whose value is null, so a null message is simply absent from
		// the output.
		try {

			jsonObject.put("id", crachInfo.getId());
			jsonObject.put("time", crachInfo.getTime());
			jsonObject.put("classType", crachInfo.getClassType());
			jsonObject.put("message", crachInfo.getMessage());
			jsonObject.put("packname", crachInfo.getPackname());
			jsonObject.put("stack", crachInfo.getStack());

		} catch (Exception e) {
			throw new TransformerException(e);
		}

		return jsonObject.toString();
	}

	@Override
	public CrachInfo fromXml(String xml) throws TransformerException {
		CrachInfo info = new CrachInfo();

		try {
			JSONObject jsonObject = new JSONObject(xml);

			// optString and optLong give "" and 0 for missing keys, so a field written as null
			// reads back as an empty string.
			info.setId(jsonObject.optString("id"));
			info.setTime(jsonObject.optLong("time"));
			info.setClassType(jsonObject.optString("classType"));
			info.setMessage(jsonObject.optString("message"));
			info.setPackname(jsonObject.optString("packname"));
			info.setStack(jsonObject.optString("stack"));
		} catch (Exception e) {
			throw new TransformerException(e);
		}

		return info;

	}
}
