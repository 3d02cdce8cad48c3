/*
 * Turns a CrachInfo into JSON text and reports whether a given string passes its validity check.
 */
package com.dratania.ofa.clog.core;

public interface JsonTransformer {
	String toJson(CrachInfo crachInfo);

	boolean isValid(String json);
}
