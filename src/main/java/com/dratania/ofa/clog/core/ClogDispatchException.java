/*
 * Checked exception that a ClogListener throws from onDispatch when it cannot handle a crash
 * record; each constructor only passes the message and cause on to Exception.
 */
package com.dratania.ofa.clog.core;

public class ClogDispatchException extends Exception {

	public ClogDispatchException() {
		super();
	}

	public ClogDispatchException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ClogDispatchException(String detailMessage) {
		super(detailMessage);
	}

	public ClogDispatchException(Throwable throwable) {
		super(throwable);
	}
}
