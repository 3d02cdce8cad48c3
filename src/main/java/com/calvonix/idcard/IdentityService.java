/*
 * Builds form-parameter requests for an ID card and face check flow and posts them through
 * HttpUploader to the api, face or result URL in AppConstants.Server. Each request carries a sign:
 * Sha512Hasher.hashString over a string of key names and values in alphabetical key order, with a
 * secret suffix appended. The two upload methods send front and back images and copy the first
 * result object into the SessionState they return. The other methods return the raw response body.
 * The uploads overwrite name, phone, bankCard, idNo and authCode, and the face, SMS and ID-card
 * requests later read these same fields. The three polling methods resend one signed request up to
 * 8 times, 2 s apart.
 */
package com.calvonix.idcard;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.calvonix.session.SessionState;
import com.calvonix.support.AppConstants;
import com.calvonix.support.AppLogger;
import com.calvonix.util.Base642;
import com.calvonix.util.CryptoUtil;
import com.calvonix.util.HttpUploader;
import com.calvonix.util.Sha512Hasher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentityService implements IdentityApi {

	/**
	 * Volatile with a lock on the class; every getInstance call takes the lock, not only the
	 * first.
	 */
	private static volatile IdentityService instance;

	public static IdentityService getInstance() {
		synchronized (IdentityService.class) {
			if (instance == null) {
				instance = new IdentityService();
			}
		}
		return instance;
	}

	/**
	 * Sends funcNo 2000201 and returns the same state object, mutated. initialized ends true only
	 * when error_no is "0" and results is non-empty. recordId ends as a fixed message for an empty
	 * body; otherwise it holds error_info, which respinfo replaces on success. mobile holds
	 * error_no, and orderNo the raw body. Exceptions are printed, not rethrown, so the state comes
	 * back as far as it was updated.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public SessionState uploadIdCardImages(SessionState state) {
		String resp = "";
		try {
			// A new SimpleDateFormat per call, since one instance is not thread-safe to share. The
			// timestamp uses the device's default time zone.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			/** 客户端获取当前 系统响应的 时间 **/

			String now = sf.format(new Date());
			/** 自定义加密工具类 生成加密后的信息--> **/
			String destStr = "biztyp0003" + "biztypdesc" + "身份证校验"
					+ "placeid" + state.getAuthCode() + "ptyacct"
					+ state.getCertNo() + "ptycd" + state.getAgentId()
					+ "sourcechnl" + state.getBankName() + "timestamp" + now
					+ state.getAppId();
			// Covers only the seven text fields plus timestamp, with appId appended, in key order.
			// For example, with authCode P1 it starts
			// "biztyp0003biztypdesc身份证校验placeidP1ptyacct…". The images and funcNo are not signed.
			String signString = Sha512Hasher.hashString(destStr);

			String reqBody = null;
			String respBody = null;
			try {
				/** 上传本地拍照的正反面 图片信息 **/
				reqBody = state.getReqBody();
				respBody = state.getRespBody();
			} catch (Exception e) {
				e.printStackTrace();
			}

			HashMap<String, String> params = new HashMap<String, String>();
			/** 请求参数funcNo=2000201 **/
			params.put("ptyacct", state.getCertNo());
			params.put("ptycd", state.getAgentId());
			params.put("placeid", state.getAuthCode());
			params.put("biztyp", "0003");
			params.put("sourcechnl", state.getBankName());
			params.put("biztypdesc", "身份证校验");
			/** 用户上传的信息 包括 时间 签名信息 以及 正反面 图片 **/
			params.put("timestamp", now);
			params.put("funcNo", "2000201");
			params.put("sign", signString);
			params.put("cerfront", reqBody);
			params.put("certnegative", respBody);
			resp = HttpUploader.post(AppConstants.Server.apiUrl, params);
			state.setOrderNo(resp);
			AppLogger.logDebug("上传身份证正反面后，后台返回的信息--->", resp);
			// Reset before parsing so an empty body or a failed parse leaves it false.
			state.setInitialized(false);
			if (TextUtils.isEmpty(resp)) {
				state.setRecordId("网络异常，请重新尝试");
			} else if (!TextUtils.isEmpty(resp)) {

				JSONObject jsonObject = new JSONObject(resp);

				String errorInfo = jsonObject.optString("error_info");
				String errorNo = jsonObject.optString("error_no");
				state.setRecordId(errorInfo);
				state.setMobile(errorNo);
				// getMobile returns the error_no stored just above, so this tests the server's
				// error number.
				if ("0".equals(state.getMobile())) {

					String respinfo = jsonObject.optString("respinfo");

					state.setRecordId(respinfo);

					// getJSONArray throws if results is missing; the catch at the end then leaves
					// recordId holding respinfo and initialized false.
					JSONArray jsonArray = jsonObject.getJSONArray("results");

					if (jsonArray.length() > 0) {
						// optString gives "" for missing keys. Fields go into the setters as
						// written: addr to serialNo, sex to phone, nation to bankCard, certseq to
						// idNo, sysseqnb to authCode. So later requests send that sysseqnb as
						// placeid and that nation as biztyp.
						JSONObject firstResult = jsonArray.getJSONObject(0);
						String usernm = firstResult.optString("usernm");
						state.setName(usernm);
						String addr = firstResult.optString("addr");
						state.setSerialNo(addr);
						String sex = firstResult.optString("sex");
						state.setPhone(sex);
						String nation = firstResult.optString("nation");
						state.setBankCard(nation);
						String certseq = firstResult.optString("certseq");
						state.setIdNo(certseq);
						String sysseqnb = firstResult.optString("sysseqnb");
						state.setAuthCode(sysseqnb);
						String expirydate = firstResult
								.optString("expirydate");
						state.setFacePhoto(expirydate);
						String birthday = firstResult.optString("birthday");
						state.setTradeNo(birthday);
						String issue = firstResult.optString("issue");
						state.setTransactionNo(issue);
						String cerfront = firstResult.optString("cerfront");
						state.setRequestNo(cerfront);
						String certnegative = firstResult
								.optString("certnegative");
						state.setResultNo(certnegative);
						state.setInitialized(true);
					}
				}

			} else {
				state.setRecordId("信息上传失败");
				AppLogger.logDebug("", "上传后台信息失败");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/** funcNo=2000101 **/
	@SuppressLint("SimpleDateFormat")
	@Override
	public String requestFaceVerification(SessionState state) {
		// Builds funcNo 2000101 and posts it to faceUrl, returning the raw body.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actionpic", "");
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		/** 客户端获取当前 系统响应的 时间 **/

		String now = sf.format(new Date());
		String certseqEncode = "";
		try {
			// The key is the first 16 characters of appId; substring throws if appId is shorter.
			// Any throw in this try skips the later puts in it, so certseq, sign or videopic can
			// be absent while the other params are still sent.
			String certseq = CryptoUtil.encrypt(state.getIdNo(),state.getAppId().substring(0,16));
			// The sent certseq is encrypted, URL-encoded, then Base642-encoded and read back as
			// UTF-8. The signature below uses the encrypted value before both encodings.
			String certseqFinal = URLEncoder.encode(certseq, "utf-8");
			certseqEncode = new String(Base642.encode(certseqFinal.getBytes("utf-8")),"utf-8");
			params.put("certseq", certseqEncode);
			/** 自定义加密工具类 生成加密后的信息--> **/
			String destStr = "biztyp" + state.getBankCard()
					+ "biztypdesc" + state.getChannelCode() + "certseq"
					+ certseq + "placeid" + state.getAuthCode() + "ptyacct"
					+ state.getCertNo() + "ptycd" + state.getAgentId()
					+ "sourcechnl" + state.getBankName() + "timestamp" + now
					+ state.getAppId();

			// Covers biztyp, biztypdesc, certseq, placeid, ptyacct, ptycd, sourcechnl and
			// timestamp plus appId. usernm, videopic, function, cerkey and actionpic are not
			// signed.
			String signString = Sha512Hasher.hashString(destStr);
			params.put("sign", signString);
			// The scan result from state is sent as videopic.
			String videoPic = state.getScanResult();
			params.put("videopic", videoPic);
		} catch (Exception e) {
			e.printStackTrace();
		}
		/** 请求参数funcNo=2000101 **/
		params.put("usernm", state.getName());
		params.put("cerkey", "");
		params.put("timestamp", now);
		params.put("function", "request");
		params.put("funcNo", "2000101");
		params.put("ptyacct", state.getCertNo());
		params.put("biztyp", state.getBankCard());
		params.put("ptycd", state.getAgentId());
		params.put("placeid", state.getAuthCode());
		params.put("sourcechnl", state.getBankName());
		params.put("biztypdesc", state.getChannelCode());

		return HttpUploader.post(AppConstants.Server.faceUrl, params);
	}

	/** funcNo=2000203 **/
	@Override
	public String verifySmsCode(SessionState state, String verifyCode,
			String serialNo) {
		// funcNo 2000203. phoneno comes from state.getPhone, which an upload sets from the sex
		// field; code and sysseqnb come from the caller. No timestamp is sent or signed.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("usernm", state.getName());
		params.put("funcNo", "2000203");
		params.put("ptyacct", state.getCertNo());
		params.put("biztyp", state.getBankCard());
		params.put("ptycd", state.getAgentId());
		params.put("placeid", state.getAuthCode());
		params.put("sourcechnl", state.getBankName());
		params.put("biztypdesc", state.getChannelCode());
		params.put("phoneno", state.getPhone());
		params.put("code", verifyCode);
		params.put("sysseqnb", serialNo);
		try {
			String certseq = CryptoUtil.encrypt(state.getIdNo(),state.getAppId().substring(0,16));
			String certseqFinal = URLEncoder.encode(certseq, "utf-8");
			String certseqEncode = new String(Base642.encode(certseqFinal.getBytes("utf-8")),"utf-8");
			// sceneCode is encrypted and double-encoded the same way as idNo and sent as acctno.
			String acctno = CryptoUtil.encrypt(state.getSceneCode(),state.getAppId().substring(0,16));
			String acctnoFinal = URLEncoder.encode(acctno, "utf-8");
			String acctnoEncode = new String(Base642.encode(acctnoFinal.getBytes("utf-8")),"utf-8");
			params.put("certseq", certseqEncode);
			params.put("acctno", acctnoEncode);
			
			/** 自定义加密工具类 生成加密后的信息--> **/
			String destStr = "acctno" + acctno + "biztyp" + state.getBankCard()
					+ "biztypdesc" + state.getChannelCode() + "certseq"
					+ certseq + "code" + verifyCode + "phoneno"
					+ state.getPhone() + "placeid" + state.getAuthCode()
					+ "ptyacct" + state.getCertNo() + "ptycd"
					+ state.getAgentId() + "sourcechnl" + state.getBankName()
					+ "sysseqnb" + serialNo + state.getAppId();

			// Signs eleven keys in alphabetical order (acctno through sysseqnb) with the raw
			// encrypted values, plus appId. A throw above leaves certseq, acctno and sign out of
			// params.
			String signString = Sha512Hasher.hashString(destStr);
			params.put("sign", signString);
		}catch(Exception e){
			e.printStackTrace();
		}

		return HttpUploader.post(AppConstants.Server.apiUrl, params);
	}

	/** funcNo=2000102 **/
	@SuppressLint("SimpleDateFormat")
	@Override
	public String pollQueryResultById(String sysSeqNb, String ptyAcct,
			String ptyCd) {
		// Only sysseqnb, ptyacct, funcNo, sign and timestamp are sent; ptyCd is used solely as the
		// signing suffix.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sysseqnb", sysSeqNb);
		params.put("ptyacct", ptyAcct);
		params.put("funcNo", "2000102");
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		/** 客户端获取当前 系统响应的 时间 **/

		String now = sf.format(new Date());
		// For example: "ptyacct" + acct + "sysseqnb" + seq + "timestamp" + now + ptyCd.
		String destStr = "ptyacct" + ptyAcct + "sysseqnb" + sysSeqNb
				+ "timestamp" + now + ptyCd;
		String signString = Sha512Hasher.hashString(destStr);
		params.put("sign", signString);
		// Formatted once, so all attempts resend the same timestamp and sign.
		params.put("timestamp", now);
		String resp = "";
		int i = 0;
		// i runs 1 to 8, so there are at most 8 posts. The sleep also follows the 8th attempt, so
		// the worst case is 8 posts and 16 s of sleeping.
		while (++i <= 8) {
			resp = HttpUploader.post(AppConstants.Server.resultUrl, params);
			AppLogger.logDebug("获取颜值后台路径--->", AppConstants.Server.resultUrl);
			AppLogger.logDebug("获取颜值后台第" + i + "次返回的数据--->", resp);
			try {
				JSONObject jsonObject = new JSONObject(resp);
				if (jsonObject != null) {
					// getString throws if error_no is missing or the body is not JSON, and the
					// catch stops polling; any value other than "0" also stops it.
					String errorNo = jsonObject.getString("error_no");
					if (!"0".equals(errorNo)) {
						break;
					}
					JSONArray jsonArray = jsonObject.getJSONArray("results");
					// An empty results array is not an end state; the loop sleeps and posts again.
					if (jsonArray.length() > 0) {
						JSONObject firstResult = jsonArray.getJSONObject(0);
						String status = firstResult.getString("status");
						// Only status 00 or 03 stops the loop; any other status sleeps and
						// retries.
						if ("00".equals(status)) {
							break;
						} else if ("03".equals(status)) {
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}

			try {
				// An interrupt ends polling and the last body is returned.
				Thread.sleep(1000 * 2);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
		}
		// Returns the last body whatever ended the loop, so callers must parse it themselves; the
		// loop always posts at least once.
		return resp;
	}

	/** funcNo=2000204 **/
	@Override
	public String requestSmsCode(String phoneNo, String ptyAcct, String ptyCd,
			String appSecret) {
		// funcNo 2000204 with sourcechnl fixed to "1". In the signature the key and value join as
		// "sourcechnl1", then appSecret is appended; no timestamp is used.
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("phoneno", phoneNo);
		params.put("ptyacct", ptyAcct);
		params.put("ptycd", ptyCd);
		params.put("sourcechnl", "1");
		params.put("funcNo", "2000204");
		/** phoneno + $phone + ptyacct + $ptyacct + ptycd + $ptycd +sourcechnl+ $sourcechnl+$KEY **/

		String destStr = "phoneno" + phoneNo + "ptyacct" + ptyAcct + "ptycd"
				+ ptyCd + "sourcechnl1" + appSecret;
		String signString = Sha512Hasher.hashString(destStr);
		params.put("sign", signString);
		return HttpUploader.post(AppConstants.Server.apiUrl, params);
	}

	/** funcNo=2000102 **/
	@SuppressLint("SimpleDateFormat")
	@Override
	public String pollQueryResult(SessionState state, String sysSeqNb) {
		// Same as pollQueryResultById, but the account comes from state.getCertNo() and the
		// signing suffix is appId; ptycd is not sent.
		HashMap<String, String> params = new HashMap<String, String>();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		/** 客户端获取当前 系统响应的 时间 **/

		String now = sf.format(new Date());
		String destStr = "ptyacct" + state.getCertNo() + "sysseqnb" + sysSeqNb
				+ "timestamp" + now + state.getAppId();
		String signString = Sha512Hasher.hashString(destStr);
		params.put("sign", signString);
		params.put("timestamp", now);
		params.put("ptyacct", state.getCertNo());
		params.put("sysseqnb", sysSeqNb);
		params.put("funcNo", "2000102");
		String resp = "";
		int i = 0;
		while (++i <= 8) {
			resp = HttpUploader.post(AppConstants.Server.resultUrl, params);
			AppLogger.logDebug("获取颜值后台路径--->", AppConstants.Server.resultUrl);
			AppLogger.logDebug("获取颜值后台第" + i + "次返回的数据--->", resp);
			try {
				JSONObject jsonObject = new JSONObject(resp);
				if (jsonObject != null) {
					String errorNo = jsonObject.getString("error_no");
					if (!"0".equals(errorNo)) {
						break;
					}
					JSONArray jsonArray = jsonObject.getJSONArray("results");
					if (jsonArray.length() > 0) {
						JSONObject firstResult = jsonArray.getJSONObject(0);
						String status = firstResult.getString("status");
						if ("00".equals(status)) {
							break;
						} else if ("03".equals(status)) {
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}

			try {
				Thread.sleep(1000 * 2);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
		}
		return resp;
	}

	/** funcNo=2000205 **/
	@Override
	public String requestIdCardCheck(SessionState state) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Outside the try: a short appId or an encryption error propagates to the caller. Only
		// UnsupportedEncodingException is caught below, and it leaves certseq out of params.
		String certseq = CryptoUtil.encrypt(state.getIdNo(),
				state.getAppId().substring(0, 16));
		try {
			String certseqFinal = URLEncoder.encode(certseq, "utf-8");
			String certseqEncode = new String(Base642.encode(certseqFinal
					.getBytes("utf-8")), "utf-8");
			params.put("certseq", certseqEncode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.put("usernm", state.getName());
		/** 请求参数 funcNo=2000205 **/
		params.put("function", "request");
		params.put("funcNo", "2000205");
		params.put("ptyacct", state.getCertNo());
		params.put("biztyp", state.getBankCard());
		params.put("ptycd", state.getAgentId());
		params.put("placeid", state.getAuthCode());
		params.put("sourcechnl", state.getBankName());
		params.put("biztypdesc", state.getChannelCode());

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		/** 客户端获取当前 系统响应的 时间 **/

		String now = sf.format(new Date());
		// The same timestamp string goes into params and the signature.
		params.put("timestamp", now);
		/** 自定义加密工具类 生成加密后的信息--> **/
		String destStr = "biztyp" + state.getBankCard() + "biztypdesc"
				+ state.getChannelCode() + "certseq" + certseq + "placeid"
				+ state.getAuthCode() + "ptyacct" + state.getCertNo() + "ptycd"
				+ state.getAgentId() + "sourcechnl" + state.getBankName()
				+ "timestamp" + now + state.getAppId();

		// Signs the same fields as requestFaceVerification, using the raw encrypted certseq; the
		// result is posted to faceUrl.
		String signString = Sha512Hasher.hashString(destStr);
		params.put("sign", signString);

		return HttpUploader.post(AppConstants.Server.faceUrl, params);
	}

	/** funcNo=2000102 **/
	@Override
	public String pollQueryResultByIdLogged(String sysSeqNb, String ptyAcct,
			String ptyCd) {
		// The same request and stop rules as pollQueryResultById, but each body is logged through
		// logLongError and the URL is not logged.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sysseqnb", sysSeqNb);
		params.put("ptyacct", ptyAcct);
		params.put("funcNo", "2000102");
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		/** 客户端获取当前 系统响应的 时间 **/

		String now = sf.format(new Date());
		String destStr = "ptyacct" + ptyAcct + "sysseqnb" + sysSeqNb
				+ "timestamp" + now + ptyCd;
		String signString = Sha512Hasher.hashString(destStr);
		params.put("sign", signString);
		params.put("timestamp", now);
		String resp = "";
		int i = 0;
		while (++i <= 8) {
			resp = HttpUploader.post(AppConstants.Server.resultUrl, params);
			AppLogger.logLongError("获取颜值后台第" + i + "次返回的数据--->", resp);
			try {
				JSONObject jsonObject = new JSONObject(resp);
				if (jsonObject != null) {
					String errorNo = jsonObject.getString("error_no");
					if (!"0".equals(errorNo)) {
						break;
					}
					JSONArray jsonArray = jsonObject.getJSONArray("results");
					if (jsonArray.length() > 0) {
						JSONObject firstResult = jsonArray.getJSONObject(0);
						String status = firstResult.getString("status");
						if ("00".equals(status)) {
							break;
						} else if ("03".equals(status)) {
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}

			try {
				Thread.sleep(1000 * 2);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
		}
		return resp;
	}

	/** 重新上传身份证正反面  funcNo=2000202 **/
	/** 返回带有后台返回信息的 sessionstate 对象 **/
	@SuppressLint("SimpleDateFormat")
	@Override
	public SessionState reuploadIdCardImages(SessionState state) {
		// The same flow and state updates as uploadIdCardImages, but with funcNo 2000202.
		String resp = "";
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			/** 客户端获取当前 系统响应的 时间 **/

			String now = sf.format(new Date());
			/** 自定义加密工具类 生成加密后的信息--> **/
			String destStr = "biztyp0003" + "biztypdesc" + "身份证校验"
					+ "placeid" + state.getAuthCode() + "ptyacct"
					+ state.getCertNo() + "ptycd" + state.getAgentId()
					+ "sourcechnl" + state.getBankName() + "timestamp" + now
					+ state.getAppId();
			// The same string as the first upload; funcNo is not part of it, so both upload calls
			// produce the same sign for the same data and second.
			String signString = Sha512Hasher.hashString(destStr);

			String reqBody = null;
			String respBody = null;
			try {
				/** 上传本地拍照的正反面 图片信息 **/
				reqBody = state.getReqBody();
				respBody = state.getRespBody();
			} catch (Exception e) {
				e.printStackTrace();
			}

			HashMap<String, String> params = new HashMap<String, String>();
			/** 请求参数funcNo=2000202 **/
			params.put("ptyacct", state.getCertNo());
			params.put("ptycd", state.getAgentId());
			params.put("placeid", state.getAuthCode());
			params.put("biztyp", "0003");
			params.put("sourcechnl", state.getBankName());
			params.put("biztypdesc", "身份证校验");
			/** 用户上传的信息 包括 时间 签名信息 以及 正反面 图片 **/
			params.put("timestamp", now);
			params.put("funcNo", "2000202");
			params.put("sign", signString);
			params.put("cerfront", reqBody);
			params.put("certnegative", respBody);
			resp = HttpUploader.post(AppConstants.Server.apiUrl, params);
			state.setOrderNo(resp);
			AppLogger.logDebug("上传身份证正反面后，后台返回的信息--->", resp);
			// Reset first, as in the first upload, so only a full success sets it back to true.
			state.setInitialized(false);
			if (TextUtils.isEmpty(resp)) {
				state.setRecordId("网络异常，请重新尝试");
			} else if (!TextUtils.isEmpty(resp)) {

				JSONObject jsonObject = new JSONObject(resp);

				String errorInfo = jsonObject.optString("error_info");
				String errorNo = jsonObject.optString("error_no");
				state.setRecordId(errorInfo);
				state.setMobile(errorNo);
				// Tests the error_no just stored through setMobile.
				if ("0".equals(state.getMobile())) {

					String respinfo = jsonObject.optString("respinfo");

					state.setRecordId(respinfo);

					JSONArray jsonArray = jsonObject.getJSONArray("results");

					if (jsonArray.length() > 0) {
						// Same field-to-setter mapping as the first upload; authCode again takes
						// sysseqnb, which later requests send as placeid.
						JSONObject firstResult = jsonArray.getJSONObject(0);
						String usernm = firstResult.optString("usernm");
						state.setName(usernm);
						String addr = firstResult.optString("addr");
						state.setSerialNo(addr);
						String sex = firstResult.optString("sex");
						state.setPhone(sex);
						String nation = firstResult.optString("nation");
						state.setBankCard(nation);
						String certseq = firstResult.optString("certseq");
						state.setIdNo(certseq);
						String sysseqnb = firstResult.optString("sysseqnb");
						state.setAuthCode(sysseqnb);
						String expirydate = firstResult
								.optString("expirydate");
						state.setFacePhoto(expirydate);
						String birthday = firstResult.optString("birthday");
						state.setTradeNo(birthday);
						String issue = firstResult.optString("issue");
						state.setTransactionNo(issue);
						String cerfront = firstResult.optString("cerfront");
						state.setRequestNo(cerfront);
						String certnegative = firstResult
								.optString("certnegative");
						state.setResultNo(certnegative);
						state.setInitialized(true);
					}
				}

			} else {
				state.setRecordId("信息上传失败");
				AppLogger.logDebug("", "上传后台信息失败");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

}
