/*
 * Four setup hooks that BaseFragment calls in a fixed order once its activity exists.
 */
package com.dratania.ofa.base;

public interface Initializable {
	void initData();
	void initViews();
	void initListeners();
	void initEvents();
}
