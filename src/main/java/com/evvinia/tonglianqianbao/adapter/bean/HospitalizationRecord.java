/*
 * Holds one inpatient stay mapped from JSON: hospital, cost, diagnosis, admitting and discharging
 * departments, admit and discharge times, length of stay and inpatient code. The constructor reads
 * every value once. Afterwards the fields are plain mutable properties with no cross-checks
 * between them.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 住院记录实体类
 * @ClassName: HospitalizationRecord 
 */
public class HospitalizationRecord {
	private String hospitalName; //医院名称
	/**
	 * This is read from JZJE, the same key the outpatient record uses for its visit cost.
	 */
	private Long hospitalizationCost; //住院费用
	private String diagnosisName; //就诊诊断名称
	private String admitDepartment; //入院科室
	private String dischargeDepartment; //出院科室
	private String admitTime; //入院时间
	/**
	 * This is kept as the ZYTS string and is not derived from admitTime and dischargeTime, so the
	 * three can disagree if set separately.
	 */
	private String hospitalDays; //住院天数
	private String inpatientNo; //住院编码
	private String dischargeTime; //出院时间

	/**
	 * With an empty object every field stays null. Otherwise nine keys are read, none with a
	 * default.
	 */
	public HospitalizationRecord(JsonObject object) {
		if (!ObjectUtils.isEmpty(object)) {
			hospitalName = object.getString("YYMC");
			hospitalizationCost = object.getLong("JZJE");
			diagnosisName = object.getString("JBMC");
			admitDepartment = object.getString("RYKS");
			dischargeDepartment = object.getString("CYKS");
			// Admit and discharge times are stored as received strings, with no parsing or
			// ordering check.
			admitTime = object.getString("RYSJ");
			hospitalDays = object.getString("ZYTS");
			inpatientNo = object.getString("ZYBM");
			dischargeTime = object.getString("CYSJ");
		}
	}

	public String getHospitalName() {
		return hospitalName;
	}
	
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public void setHospitalizationCost(Long hospitalizationCost) {
		this.hospitalizationCost = hospitalizationCost;
	}

	public Long getHospitalizationCost() {
		return hospitalizationCost;
	}

	public String getDiagnosisName() {
		return diagnosisName;
	}
	
	public void setDiagnosisName(String diagnosisName) {
		this.diagnosisName = diagnosisName;
	}
	
	public String getAdmitDepartment() {
		return admitDepartment;
	}

	public void setAdmitDepartment(String admitDepartment) {
		this.admitDepartment = admitDepartment;
	}

	public String getDischargeDepartment() {
		return dischargeDepartment;
	}

	public void setDischargeDepartment(String dischargeDepartment) {
		this.dischargeDepartment = dischargeDepartment;
	}

	public void setAdmitTime(String admitTime) {
		this.admitTime = admitTime;
	}

	public String getAdmitTime() {
		return admitTime;
	}

	public void setHospitalDays(String hospitalDays) {
		this.hospitalDays = hospitalDays;
	}

	public String getHospitalDays() {
		return hospitalDays;
	}

	public void setInpatientNo(String inpatientNo) {
		this.inpatientNo = inpatientNo;
	}

	public String getInpatientNo() {
		return inpatientNo;
	}

	public void setDischargeTime(String dischargeTime) {
		this.dischargeTime = dischargeTime;
	}

	public String getDischargeTime() {
		return dischargeTime;
	}

}
