package com.caltevan.bsbandlib.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one private SharedPreferences file shared by all callers of getInstance.
 */
public class BSBandCache {

	/**
	 * 认证码键名
	 */
	protected static final String KEY_AUTHENTICATION_CODE = "authentication_code";
	
	/**
	 * 日志tag
	 */
	private static final String TAG = "BSBandCache";
	
	/**
	 * SharedPreferences存储文件
	 */
	protected static final String PREF_NAME = "UnionpayBracelet_SharedPreferences";
	
	/**
	 * 上下文
	 */
	protected Context context;
	
	/**
	 * 单例
	 */
	private static BSBandCache instance = null;
	
	/**
	 * SharedPreferences
	 */
	protected SharedPreferences preferences;
	
	/**
	 * 保存数据编辑器
	 */
	protected SharedPreferences.Editor editor;
	
	/**
	 * 初始化缓存对象
	 * @param context
	 */
	protected BSBandCache(Context context) {
		// One Editor is kept for the object's life, so every save writes through the same editor.
		this.context = context;
		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	
	/**
	 * 获取缓存对象单例
	 * @param context
	 * @return BSBandCache
	 */
	static BSBandCache getInstance(Context context) {
		// The first caller's context is kept. Later contexts are ignored.
		if(instance == null) {
			instance = new BSBandCache(context);
		}
		return instance;
	}
	
	/**
	 * 获取boolean数据
	 * @param key 键名
	 * @param defValue 默认值
	 * @return boolean类型 
	 */
	public boolean getBooleanData(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}
	
	/**
	 * 获取float数据
	 * @param key 键名
	 * @param defValue 默认值
	 * @return float类型
	 */
	public float getFloatData(String key, float defValue) {
		return preferences.getFloat(key, defValue);
	}

	/**
	 * 获取Int类型数据
	 * @param key 键名
	 * @param defValue 默认值
	 * @return Int类型
	 */
	public int getIntData(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}
	
	/**
	 * 获取long类型数据
	 * @param key 键名
	 * @param defValue 默认值
	 * @return Long类型
	 */
	public long getLongData(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}
	
	/**
	 * 获取String类型数据
	 * @param key 键名
	 * @param defValue 默认值
	 * @return String类型
	 */
	public String getStringData(String key, String defValue) {
		// Returns defValue when the key is absent. A key stored with another type throws
		// ClassCastException.
		return preferences.getString(key, defValue);
	}
	
	/**
	 * 保存boolean类型数据
	 * @param key 键
	 * @param value 需要保存的键值
	 * @return boolean是否保存成功
	 */
	public boolean saveBooleanData(String key, boolean value) {
		editor.putBoolean(key, value);
		// commit() writes synchronously and returns false if the write fails. Puts pending on the
		// shared editor are written with it.
		return editor.commit();
	}
	
	/**
	 * 保存float类型数据
	 * @param key 键
	 * @param value 需要保存的键值
	 * @return boolean是否保存成功
	 */
	public boolean saveFloatData(String key, float value) {
		editor.putFloat(key, value);
		return editor.commit();
	}
	
	/**
	 * 保存Int类型数据
	 * @param key 键
	 * @param value 需要保存的键值
	 * @return boolean是否保存成功
	 */
	public boolean saveIntData(String key, int value) {
		editor.putInt(key, value);
		return editor.commit();
	}
	
	/**
	 * 保存Long类型数据
	 * @param key 键
	 * @param value 需要保存的键值
	 * @return boolean是否保存成功
	 */
	public boolean saveLongData(String key, long value) {
		editor.putLong(key, value);
		return editor.commit();
	}
	
	/**
	 * 保存String类型数据
	 * @param key 键
	 * @param value 需要保存的键值
	 * @return boolean是否保存成功
	 */
	public boolean saveStringData(String key, String value) {
		editor.putString(key, value);
		return editor.commit();
	}
}
