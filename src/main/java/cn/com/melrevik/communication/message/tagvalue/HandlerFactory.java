/*
 * Maps ETagType codes to StringValueHandler objects that turn tag values into strings and back.
 * The first call to instance() builds one shared factory, whose constructor fills the map, and
 * getStringValueHandle then looks types up in it.
 */
package cn.com.melrevik.communication.message.tagvalue;

import cn.com.melrevik.communication.message.enumerate.ETagType;

import java.util.HashMap;
import java.util.Map;

/**
 * 字段值处理工厂类 <p>
 * ClassName: HandlerFactory
 */
public class HandlerFactory {

	private Map<ETagType, StringValueHandler> handlers = new HashMap<ETagType, StringValueHandler>();

	private static HandlerFactory instance = null;

	/**
	 * 注册各种类型的处理类
	 */
	private final void registerHandlers() {
		try {
			handlers.put(ETagType.S, new StringValueHandler4asc());
			handlers.put(ETagType.N, new StringValueHandler4cn());
			handlers.put(ETagType.U, new StringValueHandler4utf());
			handlers.put(ETagType.H, new StringValueHandler4hex());
			handlers.put(ETagType.G, new StringValueHandler4gbk());
		} catch (HandlerFactoryException e) {
		}
	}

	private HandlerFactory() {
		this.registerHandlers();
	}

	/**
	 * 获取实例
	 */
	public static HandlerFactory instance() {
		if (instance == null) {
			instance = new HandlerFactory();
		}
		return instance;
	}

	/**
	 * 获取字段类型处理类
	 * 
	 * @param type
	 *            类型
	 * @return 处理类
	 */
	public StringValueHandler getStringValueHandle(ETagType type) {
		StringValueHandler handle = null;
		try {
			// Only S, N, U, H and G are registered, so any other type yields null and callers must
			// check the result before use.
			handle = handlers.get(type);
		} catch (HandlerFactoryException e) {
		}
		return handle;
	}
}
