/*
 * Converts a CrachInfo to XML and back, reporting failure with javax.xml TransformerException.
 */
package com.dratania.ofa.clog.core;

import javax.xml.transform.TransformerException;

public interface XmlTransformer {
	String toXml(CrachInfo crachInfo) throws TransformerException;

	CrachInfo fromXml(String xml) throws TransformerException;
}
