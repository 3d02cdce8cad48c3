package com.evvinia.tonglianqianbao.band.ui.base;

/**
 * Base of the band screens' presenters. After destroy() the presenter no longer reaches its view.
 */
public abstract class BasePresenter {

	protected boolean destroyed = false;

	public void destroy() {
		destroyed = true;
	}
}
