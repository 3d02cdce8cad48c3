package com.evvinia.tonglianqianbao.adapter;

/**
 * Holds two strings. Both start as null until set.
 */
public class StringPair {

	private String first = null;
	private String second = null;
	/**
	 * @return the first
	 */
	public String getFirst() {
		return first;
	}
	/**
	 * @param first the first to set
	 */
	public void setFirst(String first) {
		this.first = first;
	}
	/**
	 * @return the second
	 */
	public String getSecond() {
		return second;
	}
	/**
	 * @param second the second to set
	 */
	public void setSecond(String second) {
		this.second = second;
	}
	
}
