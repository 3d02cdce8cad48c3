/*
 * Sets the host's title from params "title"; a missing title becomes an empty string.
 */
package com.minofen.finance.web.bridge;

public class SetTitleHandler extends BaseJsHandler {
	@Override
	protected void execute() {
		String title = params.optString("title");
		webHost.setTitle(title);
	}
}
