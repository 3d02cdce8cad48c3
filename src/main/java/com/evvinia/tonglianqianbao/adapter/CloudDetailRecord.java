/*
 * Holds one row of the account income and expense list, either a transaction or a month separator,
 * chosen by rowType, which starts as TYPE_DETAIL. Every text field holds display-ready text, and
 * the class does no formatting or checking of its own. CloudDetailAdapter2 reads type, state,
 * value and amount text for detail rows, and month, income and expenses text for month rows.
 */
package com.evvinia.tonglianqianbao.adapter;

/**
 * 云账户收支明细记录
 */
public class CloudDetailRecord {
	
	/** 交易明细行 */
	public final static int TYPE_DETAIL = 0;
	
	/** 月份分割行 */
	public final static int TYPE_MONTH = 1;
	
	/** 交易时间 */
	private Long recordTime = null;
	
	/** 交易类型名称 */
	private String typeName = null;
	
	/** 交易状态 */
	private String stateText = null;
	
	/** 收入文本 */
	private String incomeText = null;
	
	/** 支出文本 */
	private String expensesText = null;
	
	/** 明细值文本 */
	private String valueText = null;
	
	/** 附加信息 */
	private String remark = null;
	
	/** 交易金额 */
	private String amountText = null;
	
	/** 月份文本 */
	private String monthText = null;
	
	/** 说明文本 */
	private String extraText = null;
	
	/** 排序索引 */
	private int sortIndex;
	
	/** 行的种类 */
	private Integer rowType = TYPE_DETAIL;
	
	/** 标记 */
	private boolean flagged = false;

	public Long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(Long recordTime) {
		this.recordTime = recordTime;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getStateText() {
		return stateText;
	}

	public void setStateText(String stateText) {
		this.stateText = stateText;
	}

	public String getIncomeText() {
		return incomeText;
	}

	public void setIncomeText(String incomeText) {
		this.incomeText = incomeText;
	}

	public String getExpensesText() {
		return expensesText;
	}

	public void setExpensesText(String expensesText) {
		this.expensesText = expensesText;
	}

	public String getValueText() {
		return valueText;
	}

	public void setValueText(String valueText) {
		this.valueText = valueText;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMonthText() {
		return monthText;
	}

	public void setMonthText(String monthText) {
		this.monthText = monthText;
	}

	/**
	 * The result is a boxed Integer that CloudDetailAdapter2 unboxes, so it must not be null when
	 * the row is drawn.
	 */
	public Integer getRowType() {
		return rowType;
	}

	/**
	 * Only TYPE_DETAIL and TYPE_MONTH are drawn by CloudDetailAdapter2; any other value leaves the
	 * row's view as it was.
	 */
	public void setRowType(Integer rowType) {
		this.rowType = rowType;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public String getAmountText() {
		return amountText;
	}

	/**
	 * For detail rows the adapter checks this text for a minus sign to pick the amount colour, so
	 * it must be non-null there.
	 */
	public void setAmountText(String amountText) {
		this.amountText = amountText;
	}

	public String getExtraText() {
		return extraText;
	}

	public void setExtraText(String extraText) {
		this.extraText = extraText;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	/**
	 * sortIndex is a plain int that defaults to 0, and this class applies no ordering with it.
	 */
	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}
	
	

}
