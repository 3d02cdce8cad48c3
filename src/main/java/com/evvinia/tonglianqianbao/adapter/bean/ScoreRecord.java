/*
 * Holds one points entry, reading points from JLJF and the time from JLSJ. Both default to "" when
 * the object is empty or a key is absent.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

public class ScoreRecord {
	private String recordTime = ""; // 记录时间
	private String points = ""; // 积分

	/**
	 * These are the same JLJF and JLSJ keys that second-level referral rows read.
	 */
	public ScoreRecord(JsonObject object) {
		if (!ObjectUtils.isEmpty(object)) {
			points = object.optString("JLJF", "");
			recordTime = object.optString("JLSJ", "");
		}
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

}
