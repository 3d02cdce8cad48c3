package com.evvinia.tonglianqianbao.pay;

import com.dratania.ofa.utils.json.JsonObject;

/**
 * The risk step an answer asks for: checkType "2" a face check (anything else none; "1" is the SMS
 * step PayController runs itself), the hint shown before it, and how many checks are allowed and
 * have failed.
 */
public class PayParams {

	public static final String CHECK_FACE = "2";

	public final String checkType;
	public final String hint;
	public final long allowedTimes;
	public final long failedTimes;

	public PayParams(String checkType, String hint, long allowedTimes, long failedTimes) {
		this.checkType = checkType == null ? "" : checkType;
		this.hint = hint == null ? "" : hint;
		this.allowedTimes = allowedTimes;
		this.failedTimes = failedTimes;
	}

	public PayParams(JsonObject answer) {
		this(answer.optString("ZQFS"), answer.optString("FXTS"), answer.optLong("YZCS"), answer.optLong("SBCS"));
	}

	public boolean needsFaceCheck() {
		return CHECK_FACE.equals(checkType);
	}
}
