package com.evvinia.tonglianqianbao.callback;

import com.evvinia.tonglianqianbao.api.ActionResponseHandler;

/**
 * The handler of ServiceGateway's requests. Their answers have the wallet gateway's shape, so it reads
 * them as ActionResponseHandler does; it also carries the description ServiceGateway gives the call.
 */
public class SoaResponseHandler extends ActionResponseHandler {

	public String description = "";

	public SoaResponseHandler(ApiCallback callback, String actionName) {
		super(callback, actionName);
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
