/*
 * Callback that receives a CrachInfo record and may fail with ClogDispatchException.
 */
package com.dratania.ofa.clog.core;

public interface ClogListener {
	void onDispatch(CrachInfo crachInfo) throws ClogDispatchException;
}
