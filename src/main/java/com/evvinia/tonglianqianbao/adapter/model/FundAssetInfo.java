package com.evvinia.tonglianqianbao.adapter.model;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * The fund part of a holding (a CPDM entry): the share that can be redeemed, KYJJFE.
 */
public class FundAssetInfo implements Serializable {

	private int type;
	private long availableAmount;

	public FundAssetInfo(int type, JsonObject json) {
		this.type = type;
		this.availableAmount = json.optLong("KYJJFE");
	}

	public int getType() {
		return type;
	}

	public long getAvailableAmount() {
		return availableAmount;
	}
}
