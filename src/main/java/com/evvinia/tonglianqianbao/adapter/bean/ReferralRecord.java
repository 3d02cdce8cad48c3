/*
 * Holds one referral entry whose JSON layout depends on its level. First-level rows carry
 * camelCase user fields and a state, while other rows carry uppercase phone, time, points and
 * phone-hash fields. String fields default to "", so any that are not read stay "" rather than
 * null.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 推荐记录实体类
 * 
 * @ClassName: ReferralRecord
 */
public class ReferralRecord {
	public static final int TYPE_ONE = 1;// 推荐记录第一级
	public static final int TYPE_TWO = 2;// 推荐记录第二级
	private String referTime = "";// 推荐记录更新时间
	private String userId = "";// 用户 ID
	private String mobileNo = "";// 用户手机号
	private String points = ""; // 积分
	private String phoneHash = ""; // 手机号 MD5
	/**
	 * Only first-level rows fill this; for other levels it stays 0.
	 */
	private long state;// 状态
	private int type; // 记录级别

	/**
	 * type is stored before the empty check, so an empty object still keeps its level. Any value
	 * other than TYPE_ONE takes the second branch, not just TYPE_TWO.
	 */
	public ReferralRecord(int type, JsonObject object) {
		this.type = type;
		if (!ObjectUtils.isEmpty(object)) {
			if (TYPE_ONE == type) {
				referTime = object.optString("referTime", "");
				userId = object.optString("userId", "");
				mobileNo = object.optString("mobileNo", "");
				// The opt calls fall back to the given defaults, so a missing key yields "" or 0L.
				state = object.optLong("state", 0L);
			} else {
				mobileNo = object.optString("SJHM", "");
				referTime = object.optString("JLSJ", "");
				points = object.optString("JLJF", "");
				phoneHash = object.optString("SJHM_MD5", "");
			}
		}
	}

	/**
	 * 传入该推荐记录更新时间
	 * 
	 * @param referTime
	 */
	public void setReferTime(String referTime) {
		this.referTime = referTime;
	}

	/**
	 * 传入该推荐记录是第几级
	 * 
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 传入该推荐记录的状态
	 * 
	 * @param state
	 */
	public void setState(long state) {
		this.state = state;
	}

	/**
	 * 获取推荐记录更新时间
	 */
	public String getReferTime() {
		return referTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public long getState() {
		return state;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getPoints() {
		return points;
	}

	public void setPhoneHash(String phoneHash) {
		this.phoneHash = phoneHash;
	}

	/**
	 * 获取该推荐记录的类型:第一级/第二级
	 */
	public int getType() {
		return type;
	}

	public String getPhoneHash() {
		return phoneHash;
	}

}
