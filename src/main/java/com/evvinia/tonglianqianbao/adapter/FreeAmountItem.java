package com.evvinia.tonglianqianbao.adapter;

/**
 * 免密金额列表的单个项目的实体类
 */
public class FreeAmountItem {

	/**
	 * 项目的名称
	 */
	private String label = null;
	
	/**
	 * 是否被选中
	 */
	private boolean marked = false;

	/**
	 * 项目的值
	 */
	private String value = null;

	/**
	 * Getter method 
	 * 
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Setter method 
	 * 
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Getter method 
	 * 
	 * @return the marked
	 */
	public boolean isMarked() {
		return marked;
	}

	/**
	 * Setter method 
	 * 
	 * @param marked the marked to set
	 */
	public void setMarked(boolean marked) {
		// Only stores the flag. FreeAmountListAdapter reads it in getView, so the check icon
		// changes only when the list binds rows again.
		this.marked = marked;
	}

	/**
	 * Getter method 
	 * 
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Setter method 
	 * 
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
