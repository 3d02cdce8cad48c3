/*
 * Describes one entry of the life-service function menu. It is filled in one of three ways: from
 * JSON by the constructor, from a HuiLIfeInfoVo by copyFromVo, or from a scene service item by
 * copyFromScene. Of these, only the JSON constructor sets the card code, service type, menu type,
 * caller fields, sub-app id, login flag and merchant number, and only it hex-decodes the extension
 * parameters. The two copy methods overwrite the same eight fields and leave the others as they
 * were.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.httpclient.crypto.HexUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 生活服务功能项实体类
 * 
 * @ClassName: ServiceFunction
 */
public class ServiceFunction {
	/**
	 * No constructor or copy method sets these two fields. Tag is whatever the caller attaches,
	 * and position stays -1 until setPosition is called.
	 */
	private Object tag;
	private int position = -1;
	private String serviceCode; // 服务编号
	private String jumpUrl; // 跳转地址
	private String cardCode; // 银行卡编号
	private String serviceType; // 服务类型
	private String menuType; // 菜单类型
	private String extConfig; // 扩展参数
	private String methodName; // 方法名称
	private String serviceName; // 服务名称
	private String functionName; // 功能名称
	private String callerType; // 被调类型
	private String callerTarget; // 被调取值
	private String subAppId; // 子服务编号
	private String subFunctionCode; // 子功能编号
	private boolean selectable; // 功能项是否可选，true：可以，false：不可以
	private boolean loginRequired; // 是否需要登录
	private String merchantNo; // 场景编号，开卡时上送

	public ServiceFunction() {
	}

	public ServiceFunction(JsonObject object) {
		if (!ObjectUtils.isEmpty(object)) {
			serviceCode = object.getString("SHBH");
			jumpUrl = object.getString("TZDZ");
			cardCode = object.getString("YHKBH");
			serviceType = object.getString("FWLX");
			menuType = object.getString("ZDLX");
			extConfig = object.getString("KZCS");
			// 扩展参数以编码形式下发，需先解码
			if (!ObjectUtils.isEmpty(extConfig)) {
				// The hex text becomes bytes, and those bytes are decoded with the platform
				// default charset. For example, "7b7d" becomes "{}". The emptiness check keeps a
				// null or empty value out of the decoder.
				extConfig = new String(HexUtils.hexToBytes(extConfig));
			}
			methodName = object.getString("FFMC");
			serviceName = object.getString("FWMC");
			functionName = object.getString("GNMC");
			callerType = object.getString("BJRLX");
			callerTarget = object.getString("BJRTZ");
			subAppId = object.getString("EJYID");
			subFunctionCode = object.getString("ZGNBH");
			// The two flags default in opposite ways. Selectable is true unless the value is
			// exactly "0", so null also gives true. LoginRequired is true only for exactly "1", so
			// null gives false.
			selectable = !"0".equals(object.getString("SFXZ"));
			loginRequired = "1".equals(object.getString("SFDL"));
			merchantNo = object.getString("CJBH");
		}
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}

	public String getCardCode() {
		return cardCode;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getMenuType() {
		return menuType;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	public String getExtConfig() {
		return extConfig;
	}

	public void setExtConfig(String extConfig) {
		this.extConfig = extConfig;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getCallerType() {
		return callerType;
	}

	public void setCallerType(String callerType) {
		this.callerType = callerType;
	}

	public String getCallerTarget() {
		return callerTarget;
	}

	public void setCallerTarget(String callerTarget) {
		this.callerTarget = callerTarget;
	}

	public String getSubAppId() {
		return subAppId;
	}

	public void setSubAppId(String subAppId) {
		this.subAppId = subAppId;
	}

	public String getSubFunctionCode() {
		return subFunctionCode;
	}

	public void setSubFunctionCode(String subFunctionCode) {
		this.subFunctionCode = subFunctionCode;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/**
	 * 从 HuiLIfeInfoVo 复制功能项信息
	 * 
	 * @param vo
	 */
	public void copyFromVo(HuiLIfeInfoVo vo) {
		// Values are copied as they are. The vo's function code goes into functionName, and
		// extConfig is stored without the hex decoding the JSON constructor applies.
		setFunctionName(vo.getFunctionCode());
		setSubFunctionCode(vo.getZGNBH());
		setServiceCode(vo.getSysid());
		setJumpUrl(vo.getPlatformUrl());
		setServiceName(vo.getService());
		setMethodName(vo.getMethod());
		setExtConfig(vo.getExtInformation());
		setSelectable(vo.isSFXZ());
	}

	/**
	 * 从场景服务项复制功能项信息
	 * 
	 * @param item
	 */
	public void copyFromScene(HuiLifeProduct.ServiceItem item) {
		// Scene items always get the fixed function name "SCENE" and empty service and method
		// names.
		setFunctionName("SCENE");
		setSubFunctionCode(item.getGroupNo());
		setServiceCode(item.getAgencyCode());
		setJumpUrl(item.getLinkUrl());
		setServiceName("");
		setMethodName("");
		// A shortcut with a non-empty shortcut URL gets extConfig built as a JSON object holding
		// that URL under the key jumpInfo. Any other item stores its extra params unchanged,
		// without hex decoding.
		if (item.isShortcut() && !ObjectUtils.isEmpty(item.getShortcutUrl())) {
			JsonObject json = new JsonObject();
			json.put("jumpInfo", item.getShortcutUrl());
			setExtConfig(json.toString());
		} else {
			setExtConfig(item.getExtraParams());
		}
		setSelectable(item.isSelectable());
	}

	/**
	 * Neither loginRequired nor merchantNo has a setter. Objects built with the no-argument
	 * constructor or the copy methods therefore keep false and null here.
	 */
	public boolean isLoginRequired() {
		return loginRequired;
	}

	public String getMerchantNo() {
		return merchantNo;
	}
}
