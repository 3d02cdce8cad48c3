package com.dratania.ofa.clog.core;

import java.util.List;

public interface ClogManager {
	List<CrachInfo> getAll();

	CrachInfo findById(String id);

	List<CrachInfo> getBetween(long timeLow, long timeHigh);

	CrachInfo insert(CrachInfo crachInfo) throws ClogDispatchException;

	boolean remove(CrachInfo crachInfo);

	void clear();

	void deleteBetween(long timeLow, long timeHigh);

	void addListener(ClogListener listener);

	void removeListener(ClogListener listener);

	/** A sender is a listener that passes each crash on. */
	default void addSender(ClogListener sender) {
		addListener(sender);
	}

	default void setListener(ClogListener listener) {
		addListener(listener);
	}

	/** Hands a crash to every listener (insert under another name). */
	default CrachInfo dispatch(CrachInfo crachInfo) throws ClogDispatchException {
		return insert(crachInfo);
	}
}
