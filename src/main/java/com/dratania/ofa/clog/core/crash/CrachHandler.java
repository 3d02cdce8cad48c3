/*
 * Records an uncaught exception as a CrachInfo through the ClogManager, then hands the same
 * exception to the handler installed before, so normal crash handling still follows once the
 * record is dispatched.
 */
package com.dratania.ofa.clog.core.crash;

import android.content.Context;

import com.dratania.ofa.clog.core.ClogDispatchException;
import com.dratania.ofa.clog.core.ClogManager;
import com.dratania.ofa.clog.core.CrachInfo;

public class CrachHandler implements Thread.UncaughtExceptionHandler {
	private ClogManager dispatcher;
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public CrachHandler(Context context, ClogManager dispatcher,
			Thread.UncaughtExceptionHandler defaultHandler) {
		super();
		this.defaultHandler = defaultHandler;
		this.dispatcher = dispatcher;
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {

			CrachInfo info = CrachInfoBuilder.buildInfo(context, thread, ex);
			dispatcher.insert(info);
		} catch (ClogDispatchException e) {
			e.printStackTrace();
		}

		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}

	}
}
