/*
 * Keeps the listener list shared by crash-log managers and ignores duplicate adds, judged by
 * equals; subclasses supply the storage, lookup and insertion of CrachInfo records.
 */
package com.dratania.ofa.clog.core;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractClogManager implements ClogManager {
	protected List<ClogListener> listeners = new ArrayList<ClogListener>();

	@Override
	public void addListener(ClogListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(ClogListener listener) {
		listeners.remove(listener);
	}

}
