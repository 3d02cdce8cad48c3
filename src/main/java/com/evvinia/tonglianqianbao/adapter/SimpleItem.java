package com.evvinia.tonglianqianbao.adapter;

/** 
 * @ClassName: SimpleItem 
 * @Description:下拉选择的某个数据项
 */
public class SimpleItem {

	/**
	 * 选项的ID
	 */
	private Long id = 0L;
	
	/**
	 * 选项的名称
	 */
	private String name = null;
	
	/**
	 * 代码
	 **/
	private String code = null;
	
	/**
	 * 是否被选中
	 */
	private boolean selected = false;

	/**
	 * 构造一个对象。
	 * @param id
	 * @param name
	 * @param code
	 */
	public SimpleItem(Long id, String name, String code) {
		// id starts as 0L but is always overwritten here, even with null. selected always starts
		// false.
		this.id = id;
		this.name = name;
		this.code=code;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param selected the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

}
