/*
 * Carries six layout settings: a count and a height percentage for a left area and for a right
 * area, plus a percentage and an on/off switch for a pulled-up display. It only stores these
 * values and does no range checking.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

/**
 * layout 配置
 * 
 * @ClassName: LayoutConfig
 */
public class LayoutConfig {

	/**
	 * 左区数量
	 */
	private int first;
	/**
	 * 左区高度百分比
	 */
	private int second;
	/**
	 * 上提显示的高度百分比
	 */
	private int third;
	/**
	 * 上提显示是否开启
	 */
	private boolean enabled;
	/**
	 * 右区数量
	 */
	private int fourth;
	/**
	 * 右区高度百分比
	 */
	private int fifth;

	/**
	 * The argument order is left count, left height percent, pull-up percent, pull-up switch,
	 * right count, right height percent. Swapping two of the int arguments still compiles.
	 */
	public LayoutConfig(int first, int second, int third, boolean enabled, int fourth, int fifth) {
		super();
		this.first = first;
		this.second = second;
		this.third = third;
		this.enabled = enabled;
		this.fourth = fourth;
		this.fifth = fifth;
	}

	public int getFirst() {
		return first;
	}

	public void setFirst(int first) {
		this.first = first;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getFourth() {
		return fourth;
	}

	public void setFourth(int fourth) {
		this.fourth = fourth;
	}

	public int getThird() {
		return third;
	}

	public void setThird(int third) {
		this.third = third;
	}

	public int getFifth() {
		return fifth;
	}

	public void setFifth(int fifth) {
		this.fifth = fifth;
	}

}
