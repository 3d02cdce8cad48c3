package com.evvinia.tonglianqianbao.adapter.bean;

/**
 * One message type of the notification centre: its name, hint and icon, with the latest message,
 * its time (yyyyMMddHHmmss) and the unread count. The database fills it under the names of a
 * message (notifyType, message, sendTime), the screen under type / latestMessage / latestTime:
 * both name the same values.
 */
public class MessageTypeSummary {

	private String name;
	private String hint;
	private int iconRes;
	private int type = -1;
	private int unreadCount;
	private String latestMessage;
	private String latestTime;

	public MessageTypeSummary() {
	}

	public MessageTypeSummary(String name, String hint, int iconRes, int type, int unreadCount) {
		this.name = name;
		this.hint = hint;
		this.iconRes = iconRes;
		this.type = type;
		this.unreadCount = unreadCount;
	}

	public String getName() {
		return name;
	}

	/** The latest message when there is one, else the type's fixed hint. */
	public String getHint() {
		return latestMessage == null || latestMessage.length() == 0 ? hint : latestMessage;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getType() {
		return type;
	}

	public int getNotifyType() {
		return type;
	}

	public void setNotifyType(int type) {
		this.type = type;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getLatestMessage() {
		return latestMessage;
	}

	public void setLatestMessage(String latestMessage) {
		this.latestMessage = latestMessage;
	}

	public void setMessage(String message) {
		this.latestMessage = message;
	}

	public String getLatestTime() {
		return latestTime;
	}

	public String getTime() {
		return latestTime;
	}

	public void setLatestTime(String latestTime) {
		this.latestTime = latestTime;
	}

	public void setSendTime(String sendTime) {
		this.latestTime = sendTime;
	}
}
