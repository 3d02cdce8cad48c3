package com.evvinia.tonglianqianbao.adapter.bean;

import java.io.Serializable;

/**
 * One phone contact of the contact picker, sorted by the first letter of its name: a contact row
 * (vType 2) or a letter index row (vType 1).
 */
public class SortModel implements Serializable {

	private int vType;
	private String name;
	private String phone;
	private String sortLetters;

	public SortModel(int vType) {
		this.vType = vType;
	}

	public int getvType() {
		return vType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
