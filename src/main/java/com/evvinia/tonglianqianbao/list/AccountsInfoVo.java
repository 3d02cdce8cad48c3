/*
 * Holds one account-list row, built in two steps. The constructor fixes the row kind and label.
 * Then one setter per account kind stamps aType and copies the reply entry's keys through
 * setCommon. Kinds whose balance comes from a later query start with amount -1, and their matching
 * Amount setter overwrites only the values it receives. isLock turns the resulting amount,
 * freezeAmount, availableState and availableLimit into the pickable-or-not decision, and the
 * getters expose everything to callers.
 */
package com.evvinia.tonglianqianbao.list;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * One row of an account list: a title row (vType 1) or one pay account (vType 0) read from an
 * entry of the ZHXX reply. aType: 1 钱包余额, 2 积分, 3 通联卡, 4 银行卡, 5 欢乐值, 6 特殊账户,
 * 7 事通卡, 8 健康卡, 10 优惠券, 12 福利积分. Amounts are in fen; amount -1 means still loading and
 * -2 means the balance query failed.
 */
public class AccountsInfoVo implements Serializable {

	private int vType;
	private String lable;
	private int aType;
	private Long id = 0L;
	private String accountNo;
	/**
	 * Starts at 0, and isLock treats 0 minus 0 frozen as empty, so a row whose entry has no ZHYE
	 * is locked unless it is a bank card or coupon.
	 */
	private Long amount = 0L;
	private Long freezeAmount = 0L;
	private Long selectAmount = 0L;
	private Long fee = 0L;
	/**
	 * -1 means no limit was reported; isLock locks a wallet only when this is exactly 0.
	 */
	private Long availableLimit = -1L;
	private long availableYearLimit;
	private long dayLimit;
	private long accountState;
	/**
	 * Defaults to available; setCommon clears it only when KYZT is "0".
	 */
	private boolean availableState = true;
	private boolean selected;
	/**
	 * Set from SFKH ("1" gives true) by setCash and setFLTBonus, or directly through setExits.
	 */
	private boolean exits;
	private boolean smsPayVerify;
	private boolean showSign;
	private boolean SFXYK;
	private String bankName;
	private String bankCode;
	private String cardType;
	private String contractNo;
	private String validDate;
	private String specialCodeNo;
	private double accountRate;
	private double handlingRate;
	private Long pinganTAmount = 0L;
	private int couponNum;
	// 优惠券
	private String XLH;
	private String YHBT;
	private String YHFB;
	private String YHLX;
	private String GJSJ;
	private long YHJE;
	private long ZDED;
	private long ZDXF;
	private long ZDYH;

	public AccountsInfoVo(int vType, String lable) {
		this.vType = vType;
		this.lable = lable;
	}

	/** Keys every account entry may carry; a key that is absent leaves the field as it is. */
	private void setCommon(JsonObject json) {
		if (json == null) {
			return;
		}
		if (json.has("ID")) id = json.optLong("ID");
		if (json.has("ZH")) accountNo = json.optString("ZH");
		if (json.has("ZHYE")) amount = json.optLong("ZHYE");
		if (json.has("DJJE")) freezeAmount = json.optLong("DJJE");
		if (json.has("KYZT")) availableState = !"0".equals(json.optString("KYZT"));
		if (json.has("ZHZT")) accountState = json.optLong("ZHZT");
		if (json.has("YXQ")) validDate = json.optString("YXQ");
	}

	public void setCash(JsonObject json) {
		// aType is set before the null check, so a null entry still yields a typed wallet row with
		// default values.
		aType = 1;
		setCommon(json);
		// setCommon's own null return does not stop this method, so the check is repeated here.
		if (json == null) {
			return;
		}
		exits = "1".equals(json.optString("SFKH"));
		dayLimit = json.optLong("DRXE");
		// Overwrites any earlier limit, and falls back to -1 (no limit) when SYED is absent.
		availableLimit = json.optLong("SYED", -1L);
		availableYearLimit = json.optLong("NDSYED");
	}

	public void setBonus(JsonObject json) {
		aType = 2;
		setCommon(json);
	}

	public void setFLTBonus(JsonObject json) {
		aType = 12;
		setCommon(json);
		if (json != null) {
			exits = "1".equals(json.optString("SFKH"));
		}
	}

	/** The balance comes later from setAllinpaycardAmount, so it shows as loading until then. */
	public void setAllinpaycard(JsonObject json) {
		aType = 3;
		// The -1 marker goes in before setCommon, so a ZHYE already in this entry replaces it at
		// once; otherwise the row waits for setAllinpaycardAmount.
		amount = -1L;
		setCommon(json);
	}

	public void setAllinpaycardAmount(JsonObject json) {
		// Keeps aType and every field whose key the balance reply lacks, so a reply without ZHYE
		// leaves amount at -1.
		setCommon(json);
	}

	public void setBankcard(JsonObject json) {
		aType = 4;
		setCommon(json);
		// Unlike setCommon, these keys are read unconditionally, so a missing key overwrites the
		// field with optString's default.
		bankName = json.optString("YHMC");
		bankCode = json.optString("YHDM");
		cardType = json.optString("KLX");
		contractNo = json.optString("TLXY");
		SFXYK = "1".equals(json.optString("SFXYK"));
		smsPayVerify = "1".equals(json.optString("SFYZDX"));
	}

	public void setPinganT(JsonObject json) {
		aType = 5;
		// As in setAllinpaycard, the marker stays only if this entry carries no ZHYE.
		amount = -1L;
		setCommon(json);
		// Rates fall back to 0 when DHBL or SXFL is absent.
		accountRate = json.optDouble("DHBL", 0d);
		handlingRate = json.optDouble("SXFL", 0d);
	}

	/** balance is the points held, value what they are worth in fen. */
	public void setPinganTAmount(Long balance, Long value) {
		// Sets amount directly, replacing any -1 or -2 marker.
		pinganTAmount = balance;
		amount = value;
	}

	public void setSpecialAccount(JsonObject json) {
		aType = 6;
		setCommon(json);
		specialCodeNo = json.optString("specialCodeNo");
	}

	public void setShitongcard(JsonObject json) {
		aType = 7;
		// Marker first, so a ZHYE in this entry replaces it.
		amount = -1L;
		setCommon(json);
	}

	public void setShitongcardAmount(JsonObject json) {
		setCommon(json);
	}

	public void setHealthcard(JsonObject json) {
		aType = 8;
		amount = -1L;
		setCommon(json);
	}

	public void setHealthcardAmount(Long amount) {
		// Replaces the -1 marker set by setHealthcard.
		this.amount = amount;
	}

	public void setYHQ(JsonObject json) {
		aType = 10;
		setCommon(json);
		// Read unconditionally, as in setBankcard, so absent keys overwrite these fields.
		XLH = json.optString("XLH");
		YHBT = json.optString("YHBT");
		YHFB = json.optString("YHFB");
		YHLX = json.optString("YHLX");
		GJSJ = json.optString("GJSJ");
		YHJE = json.optLong("YHJE");
		ZDED = json.optLong("ZDED");
		ZDXF = json.optLong("ZDXF");
		ZDYH = json.optLong("ZDYH");
	}

	/**
	 * An account can't be picked when it is not available, when a balance account has nothing
	 * left, or when the wallet's remaining limit is 0.
	 */
	public boolean isLock() {
		// Checked first, so an unavailable account is locked whatever its kind, bank cards and
		// coupons included.
		if (!availableState) {
			return true;
		}
		if (aType == 4 || aType == 10) {
			return false;
		}
		// The amount >= 0 test skips the -1 and -2 markers, so loading or failed rows are never
		// locked by balance. For example, 500 with 500 frozen leaves 0 and locks, while 500 with
		// 200 frozen leaves 300 and does not.
		if (amount != null && amount >= 0 && amount - freezeAmount <= 0) {
			return true;
		}
		// Only wallet rows check the limit, and the default -1 never locks.
		return aType == 1 && availableLimit != null && availableLimit == 0;
	}

	public int getvType() {
		return vType;
	}

	public String getLable() {
		return lable;
	}

	public int getaType() {
		return aType;
	}

	public void setaType(int aType) {
		this.aType = aType;
	}

	public Long getId() {
		return id;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public Long getFreezeAmount() {
		return freezeAmount;
	}

	public Long getSelectAmount() {
		return selectAmount;
	}

	public void setSelectAmount(Long selectAmount) {
		this.selectAmount = selectAmount;
	}

	public Long getFee() {
		return fee;
	}

	public void setFee(Long fee) {
		this.fee = fee;
	}

	public Long getAvailableLimit() {
		return availableLimit;
	}

	public long getAvailableYearLimit() {
		return availableYearLimit;
	}

	public long getDayLimit() {
		return dayLimit;
	}

	public long getAccountState() {
		return accountState;
	}

	public boolean isAvailableState() {
		return availableState;
	}

	public void setAvailableState(boolean availableState) {
		this.availableState = availableState;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isExits() {
		return exits;
	}

	public void setExits(boolean exits) {
		this.exits = exits;
	}

	public boolean isSmsPayVerify() {
		return smsPayVerify;
	}

	public boolean isShowSign() {
		return showSign;
	}

	public boolean isSFXYK() {
		return SFXYK;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getCardType() {
		return cardType;
	}

	public String getContractNo() {
		return contractNo;
	}

	public String getValidDate() {
		return validDate;
	}

	public String getSpecialCodeNo() {
		return specialCodeNo;
	}

	public double getAccountRate() {
		return accountRate;
	}

	public double getHandlingRate() {
		return handlingRate;
	}

	public Long getPinganTAmount() {
		return pinganTAmount;
	}

	public int getCouponNum() {
		return couponNum;
	}

	public String getXLH() {
		return XLH;
	}

	public String getYHBT() {
		return YHBT;
	}

	public void setYHBT(String yHBT) {
		YHBT = yHBT;
	}

	public String getYHFB() {
		return YHFB;
	}

	public String getYHLX() {
		return YHLX;
	}

	public String getGJSJ() {
		return GJSJ;
	}

	public long getYHJE() {
		return YHJE;
	}

	public long getZDED() {
		return ZDED;
	}

	public long getZDXF() {
		return ZDXF;
	}

	public long getZDYH() {
		return ZDYH;
	}
}
