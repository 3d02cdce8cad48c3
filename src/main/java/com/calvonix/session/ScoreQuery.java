/*
 * Runs a two-step face verification lookup as soon as it is constructed. It first asks the
 * identity client for a verification record and saves the returned id as the session's user id. It
 * then polls for the result using that id together with the session's certificate number and app
 * id. The outcome is left in plain fields read through getters, and the error fields reflect the
 * last response that parsed as JSON.
 */
package com.calvonix.session;

import android.text.TextUtils;

import com.calvonix.idcard.IdentityApi;
import com.calvonix.idcard.IdentityService;
import com.calvonix.support.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreQuery {
	
	private double mpssimScore;
	
	private double localScore;
	
	private String respCode;
	
	private String status;
	
	private String respInfo;
	
	private String errorNo;
	
	/**
	 * This starts empty rather than null, so getErrorInfo has text to show even when no response
	 * parses. errorNo has no default and stays null in that case, which MpssimActivity treats as
	 * failure.
	 */
	private String errorInfo = "";

    private IdentityApi client;


    private SessionState state;


    public ScoreQuery() {
        client = IdentityService.getInstance();
        state = SessionState.getInstance();

        // Calling query here means every new ScoreQuery performs the requests. Calling query again
        // repeats them and overwrites the fields.
        query();
    }
	
	public void query() {
		String userId = "";
        String temp = "";
    		temp=client.requestFaceVerification(state);
            AppLogger.logDebug("请求流水号时后台返回的字符串.....", temp);
            try {
                JSONObject tempJson = new JSONObject(temp);
                errorNo=tempJson.optString("error_no");
                errorInfo=tempJson.optString("error_info");
                // The id is taken only when the first response reports error number "0" and has at
                // least one result. Otherwise userId stays empty and the poll below is skipped.
                if ("0".equals(errorNo)){
                	 JSONArray tempArray = tempJson.getJSONArray("results");
                	    if (tempArray.length() > 0) {
                	        userId = tempArray.getJSONObject(0).optString("");
                	        state.setUserId(userId);
                	    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        // With no id the fields keep their defaults. For example, a non-JSON first response leaves
        // errorNo null and errorInfo empty.
        if (!TextUtils.isEmpty(userId)) {
            String pollResult = client.pollQueryResultById(userId, state.getCertNo(),state.getAppId());
            AppLogger.logDebug("", pollResult);


            JSONObject pollJson = null;
            try {
                pollJson = new JSONObject(pollResult);
                if (pollJson != null) {
                	// The poll response overwrites the error fields from the first request, so a
                	// failing poll is what the caller sees.
                	errorNo=pollJson.optString("error_no");
                	errorInfo=pollJson.optString("error_info");
                	if ("0".equals(errorNo)){
                    JSONArray pollResults = pollJson.getJSONArray("results");
                    if (pollResults.length() > 0) {
                        JSONObject item = pollResults.getJSONObject(0);
                          // getString and getDouble throw when a key is missing, and the catch
                          // below then stops the parsing here, leaving later fields unset. As a
                          // result respCode can be filled while status remains null.
                          respCode = item.getString("respcd");
                          mpssimScore = item.getDouble("mpssim");
                          localScore = item.getDouble("localsim");
                          respInfo = item.optString("respinfo");
                          status = item.getString("status");

                        AppLogger.logDebug("获得颜值分数--->", mpssimScore + "");
                        AppLogger.logDebug("获得认证标准--->", respCode + "");
                        
                    	
                }else {

                        AppLogger.logDebug("", "根据流水账号查询结果对象为空");
                    }
                  }
                }
            } catch (JSONException e) {
                e.printStackTrace();

        }
    }}

	public double getMpssimScore() {
		return mpssimScore;
	}


	public void setMpssimScore(double mpssimScore) {
		this.mpssimScore = mpssimScore;
	}


	public double getLocalScore() {
		return localScore;
	}


	public void setLocalScore(double localScore) {
		this.localScore = localScore;
	}


	public String getRespCode() {
		return respCode;
	}


	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}


	public String getStatus() {
		return status;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public String getRespInfo() {
		return respInfo;
	}


	public void setRespInfo(String respInfo) {
		this.respInfo = respInfo;
	}


	public IdentityApi getClient() {
		return client;
	}


	public void setClient(IdentityApi client) {
		this.client = client;
	}


	public SessionState getState() {
		return state;
	}


	public void setState(SessionState state) {
		this.state = state;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getErrorNo() {
		return errorNo;
	}

	public void setErrorNo(String errorNo) {
		this.errorNo = errorNo;
	}
}
