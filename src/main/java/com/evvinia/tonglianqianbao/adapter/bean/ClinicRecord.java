/*
 * Holds one outpatient visit record mapped from a JSON object whose short uppercase keys give
 * hospital, cost, diagnosis, time, department and outpatient number. All values are read once in
 * the constructor and then kept as plain mutable fields.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 就诊记录实体类
 * 
 * @ClassName: ClinicRecord
 */
public class ClinicRecord {
	private String hospitalName;// 医院名称
	/**
	 * This is read with getLong and stays null when the constructor skips an empty object.
	 */
	private Long visitCost;// 就诊费用
	private String diagnosisName;// 就诊诊断名称
	private String visitTime;// 就诊时间
	private String department;// 就诊科室
	private String outpatientNo;// 门诊编号

	/**
	 * An empty object leaves every field null. A non-empty one is read key by key, with no
	 * fallback values supplied.
	 */
	public ClinicRecord(JsonObject object) {
		if (!ObjectUtils.isEmpty(object)) {
			hospitalName = object.getString("YYMC");
			// JZJE is the same key the hospitalization record reads for its cost.
			visitCost = object.getLong("JZJE");
			diagnosisName = object.getString("JBMC");
			visitTime = object.getString("JZSJ");
			department = object.getString("JZKS");
			outpatientNo = object.getString("MZBH");
		}
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public Long getVisitCost() {
		return visitCost;
	}

	public void setVisitCost(Long visitCost) {
		this.visitCost = visitCost;
	}

	public String getDiagnosisName() {
		return diagnosisName;
	}

	public void setDiagnosisName(String diagnosisName) {
		this.diagnosisName = diagnosisName;
	}

	public String getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getOutpatientNo() {
		return outpatientNo;
	}

	public void setOutpatientNo(String outpatientNo) {
		this.outpatientNo = outpatientNo;
	}

}
