/*
 * Takes a JSON response and keeps nothing from it; no fields are set.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 无返回
 * 
 */
public class EmptyBean {

	public EmptyBean(JsonObject m) {
		super();
		if (ObjectUtils.isEmpty(m)) {
		}
	}
}
