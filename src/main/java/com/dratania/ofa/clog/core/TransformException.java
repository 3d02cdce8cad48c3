/*
 * Checked exception for transformation failures; each constructor only forwards the message and
 * cause to Exception.
 */
package com.dratania.ofa.clog.core;

public class TransformException extends Exception {

	public TransformException() {
		super();
	}

	public TransformException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TransformException(String detailMessage) {
		super(detailMessage);
	}

	public TransformException(Throwable throwable) {
		super(throwable);
	}
}
