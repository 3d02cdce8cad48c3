/*
 * A mutable row holder whose constructors set the enabled flag and level, plus either a label or
 * two untyped objects. Every constructor sets sequenceNo to -1, while startTime stays 0.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

public class ListItem {
	public final static int CODE_ONE = 1;
	public final static int CODE_TWO = 2;
	public final static int CODE_THREE = 3;
	public final static int CODE_FOUR = 4;
	public final static int CODE_FIVE = 5;

	public int level;
	public String label;
	public boolean enabled;
	public long startTime;
	public long sequenceNo;
	public Object payload;
	public Object extra;

	public ListItem(boolean enabled, int level, String label) {
		super();
		this.enabled = enabled;
		this.level = level;
		this.label = label;
		this.sequenceNo = -1;
	}

	public ListItem(boolean enabled, int level) {
		super();
		this.enabled = enabled;
		this.level = level;
		this.sequenceNo = -1;
	}

	/**
	 * The degree argument is stored in extra; payload and extra are plain Object references, so
	 * callers must cast them back.
	 */
	public ListItem(boolean enabled, int level, Object payload, Object degree) {
		super();
		this.enabled = enabled;
		this.level = level;
		this.payload = payload;
		this.extra = degree;
		this.sequenceNo = -1;
	}
}
