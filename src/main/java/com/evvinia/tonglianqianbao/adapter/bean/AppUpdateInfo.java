/*
 * Reads an app update response into fields. hasUpdate is derived from the whole text form of the
 * object, while updateFlag comes from its "update" value, so the two can disagree.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * app升级信息对象
 * 
 */
public class AppUpdateInfo {

	private boolean hasUpdate;

	private boolean updateFlag;// 是否更新
	/**
	 * appStatus and the string fields stay null when the input is empty, because only the branch
	 * below assigns them.
	 */
	private Long appStatus;// app状态
	private String version;// 最新版本号
	private String url;// 服务器下载地址
	private String publishTime;// 服务器上传时间
	private String description;// 服务器更新描述

	public AppUpdateInfo(JsonObject m) {
		super();
		if (!ObjectUtils.isEmpty(m)) {
			// 返回数据中含有"update"则为true，否则为false
			this.hasUpdate = m.toString().contains("update");

			// hasUpdate above checks the whole text of the object, so it can be true while
			// updateFlag, which reads only the "update" value, is false.
			this.updateFlag = m.optBoolean("update", false);
			this.appStatus = m.optLong("appStatus", 0L);
			this.version = m.optString("version", "");
			this.url = m.optString("url", "");
			this.publishTime = m.optString("publishTime", "");
			this.description = m.optString("description", "");
		}
	}

	public boolean isHasUpdate() {
		return hasUpdate;
	}

	/**
	 * The Boolean parameter is unboxed into a primitive field, so null throws
	 * NullPointerException.
	 */
	public void setHasUpdate(Boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}

	public Boolean getUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(Boolean updateFlag) {
		this.updateFlag = updateFlag;
	}

	public Long getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(Long appStatus) {
		this.appStatus = appStatus;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
