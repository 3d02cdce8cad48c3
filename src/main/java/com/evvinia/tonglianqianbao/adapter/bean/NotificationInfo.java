/*
 * Builds a notification record from one of two JSON shapes. The two-argument constructor reads
 * uppercase keys with optInt fallbacks of -1. The one-argument constructor reads short lowercase
 * keys with getInt, logs the raw json first and sets priority to 1. String fields start as empty
 * strings, which the no-argument form and an empty json leave in place.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

public class NotificationInfo {
	public NotificationInfo() {
	}

	public NotificationInfo(int category, JsonObject json) {
		if (!ObjectUtils.isEmpty(json)) {
			// -1 is the fallback given to optInt for category, notifyType and displayType. For
			// category this differs from the field's initial 0, so a non-empty json without XXLX
			// gives -1 while an empty json leaves 0.
			this.category = json.optInt("XXLX", -1);
			this.title = json.getString("XXZT");
			this.alert = json.getString("XXTZL");
			this.notifyType = json.optInt("TZLX", -1);
			this.displayType = json.optInt("ZSLX", -1);
			this.content = json.getString("XXNR");
			this.picture = json.getString("XXTP");
			this.shortName = json.getString("TZHM");
			this.subtitle = json.getString("TZZHM");
			this.sendTime = json.getString("FSSJ");
			this.messageId = json.getString("XXID");
		}
	}
	
	
	/**
	 * json must not be null, because its toString() is logged before the emptiness check runs.
	 */
	public NotificationInfo(JsonObject json) {
		Logger.log("NotificationInfoVo", json.toString());
		if (!ObjectUtils.isEmpty(json)) {
			this.title = json.getString("ms");
			this.alert = json.getString("alert");
			// Unlike the other constructor, the int fields here use getInt with no fallback value.
			this.notifyType = json.getInt("mt");
			this.displayType = json.getInt("dt");
			this.content = json.getString("mc");
			this.picture = json.getString("url");
			this.shortName = json.getString("jc");
			this.subtitle = json.getString("jsc");
			this.sendTime = json.getString("ts");
			this.messageId = json.getString("id");
			this.category = json.getInt("nt");
			// Priority is reset to 1, the same value as its initializer; the two-argument
			// constructor does not touch it.
			this.priority = 1;
		}
	}

	// 消息id
	private String messageId = "";
	// 标题
	private String title = "";
	// 消息简述
	private String alert = "";
	// 通知类型
	private int notifyType = -1;
	// 展示类型
	private int displayType = -1;
	// 消息内容
	private String content = "";
	// 图片地址
	private String picture = "";
	// 短名称
	private String shortName = "";
	// 副标题
	private String subtitle = "";
	// 推送时间
	private String sendTime = "";
	// 优先级
	private int priority = 1;
	// 消息类型
	private int category = 0;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public int getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}

	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

}
