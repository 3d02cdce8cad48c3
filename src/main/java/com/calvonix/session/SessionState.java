/*
 * Holds the state of one identity verification run in a single process-wide instance. That state
 * covers customer details, request and response bodies, serial numbers, scene and merchant data,
 * flags and the current activities. Screens and query classes read and write it directly through
 * getters and setters, so a value set in one step is what the next step sends or shows. Two reset
 * methods clear the request fields and the identity fields separately, and a few getters replace
 * missing values with empty strings.
 */
package com.calvonix.session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

/**
 * The lint suppression covers getIdNo, which calls toUpperCase without a Locale.
 */
@SuppressLint("DefaultLocale")
public class SessionState {
	
	/**
	 * volatile makes an instance replaced through setInstance visible to other threads.
	 */
	private static volatile SessionState instance;
	
	/**
	 * Fields without an initializer, such as name, phone, deviceId or bizCode, start as null until
	 * set. Most fields declared after setInstance start as empty strings instead.
	 */
	private String name;
	
	private String phone;
	
	private String bankCard;
	
	private String idNo;
	
	private String scanResult;
	
	private Activity firstActivity;
	
	private Activity currentActivity;
	
	private String serialNo;
	
	private String facePhoto;
	
	private String bizCode;
	
	private String requestNo;
	
	private String resultNo;
	
	private String transactionNo;
	
	private String tradeNo;
	
	private String reqBody;
	
	private String respBody;

	private String lastMsg = "";
	
	private String orderNo = "";
	
	private String signature;

	private String recordId = "";

	private String mobile;

	private String deviceId;

	private String channel;

	private int retryCount;
	
	private String merchantNo;
	
	private String merchantCode;
	

	/**
	 * Private, so getInstance is the only place an instance is created.
	 */
	private SessionState() {
	}

	/**
	 * Locks on the class for every call, so two threads asking at once still get the same
	 * instance. The instance is created lazily on first use.
	 */
	public static SessionState getInstance() {
		synchronized (SessionState.class) {
			if (instance == null) {
				instance = new SessionState();
			}
		}
		return instance;
	}

	/**
	 * Replaces the shared instance without taking the lock. Passing null makes the next
	 * getInstance call create a fresh one.
	 */
	public static void setInstance(SessionState sessionState) {
		instance = sessionState;
	}
	
	/**
	 * Package-private, unlike the other flags, so classes in this package can read it without the
	 * getter.
	 */
	boolean loggedIn = false;
	
	private boolean enabled = true;
	
	protected String token = "";
	
	private String appId = "";
	
	private String userId = "";
	
	private boolean debugMode = true;

	private String certNo = "";

	private String agentId = "";
	
	private String authCode = "";
	
	private String certType = "";

	private String bankName = "";


	private String channelCode = "";


	private String sceneCode = "";
	
	private String sceneName = "";

	private boolean initialized = false;
	

	

	
	
	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public String getAgentId() {
		return agentId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCertNo() {
		return certNo;
	}


	public String getAppId() {
		return appId;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public String getSceneCode() {
		return sceneCode;
	}

	public void setSceneCode(String sceneCode) {
		this.sceneCode = sceneCode;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getCertType() {
		return certType;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getMerchantNo() {
		return merchantNo;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}

	public String getMerchantCode() {
		return merchantCode;
	}

	public void setMerchantCode(String merchantCode) {
		this.merchantCode = merchantCode;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * The singleton keeps a reference to the activity passed here until it is replaced.
	 */
	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	
	public String getScanResult() {
		return scanResult;
	}

	public void setScanResult(String scanResult) {
		this.scanResult = scanResult;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}


	public void setCertNo(String certNo) {
		this.certNo = certNo;
	}

	public Activity getFirstActivity() {
		return firstActivity;
	}

	public void setFirstActivity(Activity firstActivity) {
		this.firstActivity = firstActivity;
	}


	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getReqBody() {
		return reqBody;
	}

	public void setReqBody(String reqBody) {
		this.reqBody = reqBody;
	}

	public String getRespBody() {
		return respBody;
	}

	public void setRespBody(String respBody) {
		this.respBody = respBody;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRequestNo() {
		return requestNo;
	}

	public void setRequestNo(String requestNo) {
		this.requestNo = requestNo;
	}

	public String getResultNo() {
		return resultNo;
	}

	public void setResultNo(String resultNo) {
		this.resultNo = resultNo;
	}

	public String getTransactionNo() {
		return transactionNo;
	}

	public void setTransactionNo(String transactionNo) {
		this.transactionNo = transactionNo;
	}


	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	/**
	 * Returns an empty string instead of null, so callers can use the name without a null check.
	 */
	public String getName() {
		return name != null ? name : "";
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	
	public String getBankCard() {
		return bankCard;
	}

	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}

	public String getIdNo() {
		// Returns "" for null, and otherwise the value upper-cased in the default locale. For
		// example, a stored "ab12x" comes back as "AB12X".
		return idNo != null ? idNo.toUpperCase() : "";
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getFacePhoto() {
		return facePhoto;
	}

	public void setFacePhoto(String facePhoto) {
		this.facePhoto = facePhoto;
	}



	/**
	 * Clears the request side of a run: it drops the initialized flag and empties both bodies and
	 * the request and result numbers. Identity data, the token and serial numbers are left
	 * untouched.
	 */
	public void clearRequest() {
		initialized = false;
		reqBody = "";
		respBody = "";
		requestNo = "";
		resultNo = "";
	}

	/**
	 * Empties the identity fields, after which getName and getIdNo return "" just as they do for
	 * null.
	 */
	public void clearResult() {
		name = "";
		idNo = "";
		sceneCode = "";
		sceneName = "";
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}


	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		// Null or empty values are ignored, so a record id can be replaced but never cleared
		// through this setter. For example, setRecordId("") after setRecordId("r1") keeps "r1".
		if (!TextUtils.isEmpty(recordId))
			this.recordId = recordId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		// MpssimActivity resets this to an empty string after reading a face comparison result.
		this.deviceId = deviceId;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * Starts at 0 and changes only through setRetryCount. MpssimActivity logs it when it shows a
	 * failure without making a request.
	 */
	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * MpssimActivity decodes this value as an image whenever it is not empty.
	 */
	public String getBizCode() {
		return bizCode;
	}

	public void setBizCode(String bizCode) {
		this.bizCode = bizCode;
	}
	
}
