/*
 * Holds an account's status values read from a JSON response object. The constructor copies each
 * keyed value into a field once, and the getters and setters expose that primitive long storage
 * through boxed Long types. When the input is empty nothing is read, so every field keeps its Java
 * default (0, false, null) rather than the defaults passed to the opt calls.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 账户状态信息
 * 
 */
public class AccountStatus {
	private long accountLevel;// 会员等级
	private long successCount;// 设备转圈成功次数
	private long failCount;// 设备转圈失败次数
	private long statusCode;// 设备状态
	private boolean verified;// 是否认证
	private boolean scanned;// 是否扫描
	private long reviewStatus;// 审核状态
	private String reason;// 拒绝/停用原因
	private long bonusRate;
	private long queueLimit;

	public AccountStatus(JsonObject m) {
		super();
		// The defaults passed to optLong differ by field: 4 for statusCode and reviewStatus, 3 for
		// queueLimit and 0 for the rest; reason is given an empty-string default.
		if (!ObjectUtils.isEmpty(m)) {
			this.accountLevel = m.optLong("HYDJ", 0L);
			this.successCount = m.optLong("SBZS", 0L);
			this.failCount = m.optLong("SBCS", 0L);
			this.statusCode = m.optLong("SBZT", 4L);
			// True only when the value equals the string "1"; any other value, including null,
			// gives false.
			this.verified = "1".equals(m.getString("SFRZ"));// VERIFICATION
			this.scanned = "1".equals(m.getString("SFSC"));// SCANNING
			this.reviewStatus = m.optLong("SHZT", 4L);
			this.reason = m.optString("SBYY", "");
			this.bonusRate = m.optLong("ZHFL", 0L);
			this.queueLimit = m.optLong("QDLJ", 3L);
		}
	}

	public Long getAccountLevel() {
		return accountLevel;
	}

	/**
	 * Setters taking Long unbox into a primitive field, so passing null throws
	 * NullPointerException; the getters never return null.
	 */
	public void setAccountLevel(Long accountLevel) {
		this.accountLevel = accountLevel;
	}

	public Long getSuccessCount() {
		return successCount;
	}

	public void setSuccessCount(Long successCount) {
		this.successCount = successCount;
	}

	public Long getFailCount() {
		return failCount;
	}

	public void setFailCount(Long failCount) {
		this.failCount = failCount;
	}

	public Long getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(Long statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public boolean isScanned() {
		return scanned;
	}

	public void setScanned(boolean scanned) {
		this.scanned = scanned;
	}

	public Long getReviewStatus() {
		return reviewStatus;
	}

	public void setReviewStatus(Long reviewStatus) {
		this.reviewStatus = reviewStatus;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public Long getBonusRate() {
		return bonusRate;
	}

	public void setBonusRate(Long bonusRate) {
		this.bonusRate = bonusRate;
	}

	public Long getQueueLimit() {
		return queueLimit;
	}

	public void setQueueLimit(Long queueLimit) {
		this.queueLimit = queueLimit;
	}

}
