/*
 * Holds one registration slot for a department. Its id, name, registration category and start/end
 * time text come from JSON, while the millisecond times and the quota are supplied only by
 * callers. String fields start as "" and numeric ones at 0.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 挂号科室实体类
 * 
 * @ClassName: SubjectSchedule
 */
public class SubjectSchedule {
	/**
	 * These constants are instance fields, not static, so each object carries its own copy; the
	 * class never compares against them.
	 */
	public final int TYPE_FIRST = 1;
	public final int TYPE_SECOND = 2;
	public final int TYPE_THIRD = 3;
	private String subjectId = ""; // 科室ID
	private String subjectName = ""; // 科室名称
	private String registrationType = ""; // 挂号类别
	private String startTime = ""; // 开始时间
	private String endTime = ""; // 结束时间
	/**
	 * These are not derived from startTime or endTime here; both millisecond fields stay 0 until
	 * setStartMillis and setEndMillis are called.
	 */
	private long startMillis = 0; // 开始时间的毫秒值
	private long endMillis = 0; // 结束时间的毫秒值
	private int quota = 0; // 放号名额

	public SubjectSchedule(JsonObject object) {
		// When the object is empty, the strings keep their "" defaults. Otherwise getString
		// results replace them, with no fallback to "".
		if (!ObjectUtils.isEmpty(object)) {
			subjectId = object.getString("EJYID");
			subjectName = object.getString("EJYMC");
			registrationType = object.getString("DJSTP");
			startTime = object.getString("KSSJ");
			endTime = object.getString("JSSJ");

		}
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public void setQuota(int quota) {
		this.quota = quota;
	}

	public void setStartMillis(long startMillis) {
		this.startMillis = startMillis;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public void setEndMillis(long endMillis) {
		this.endMillis = endMillis;
	}

	public String getRegistrationType() {
		return registrationType;
	}

	public void setRegistrationType(String registrationType) {
		this.registrationType = registrationType;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public long getStartMillis() {
		return startMillis;
	}

	public long getEndMillis() {
		return endMillis;
	}

	public int getQuota() {
		return quota;
	}

}
