/*
 * Holds a code fixed at construction, together with a main text and a secondary text that stay
 * null until their setters are called.
 */
package com.evvinia.tonglianqianbao.adapter;

public class ValueBean {

	/** ValueBean code */
	private String code = null;
	
	/** ValueBean 主文本 */
	private String name = null;
	
	/** ValueBean 副文本 */
	private String extra = null;
	
	/**
	 * 构造方法
	 * @param code
	 */
	public ValueBean(String code) {
		super();
		this.code = code;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}	
	
}
