package com.evvinia.tonglianqianbao.adapter.bean;

/**
 * 
 * 二元组:label和value
 * 
 * @ClassName: LabeledValue
 */
public class LabeledValue {

	private String label = "";
	private String value = "";

	private String hint = "";
	private String extra = "";

	/**
	 * The argument order is hint, extra, label, value, which differs from the field order. All
	 * four are Strings, so swapped arguments still compile. A null argument replaces the ""
	 * default.
	 */
	public LabeledValue(String hint, String extra, String label, String value) {
		this.hint = hint;
		this.extra = extra;

		this.label = label;
		this.value = value;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the hint
	 */
	public String getHint() {
		return hint;
	}

	/**
	 * @param hint
	 *            the hint to set
	 */
	public void setHint(String hint) {
		this.hint = hint;
	}

	/**
	 * @return the extra
	 */
	public String getExtra() {
		return extra;
	}

	/**
	 * @param extra
	 *            the extra to set
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}

}
