/*
 * Performs an ID card check in two requests as soon as it is constructed. The first call returns a
 * ticket in its first result. When that call reports error number "0" with a non-empty ticket, the
 * result is polled using the ticket, the session's certificate number and app id. Parsed values go
 * into string fields that start empty, and any JSON error ends the work with whatever was already
 * set.
 */
package com.calvonix.session;

import android.text.TextUtils;

import com.calvonix.idcard.IdentityApi;
import com.calvonix.idcard.IdentityService;
import com.calvonix.support.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleQuery {
	
	private String errorNo = "";
	
	private String errorInfo = "";
	
	private String ticket = "";
	
	private String status = "";
	
	private String respCode = "";
	
	private String respInfo = "";
	
	private String extra = "";

  private  IdentityApi client;

  private SessionState state;

    public SimpleQuery() {
        client = IdentityService.getInstance();
        state = SessionState.getInstance();
        // Construction alone performs both requests, and calling query again repeats them.
        query();
    }
    public void query(){
    	
	    		 try {
	    			 String tempdata = client.requestIdCardCheck(state);
	                 AppLogger.logLongError("简项查询第一个接口返回数据---->", tempdata);
	                JSONObject tempJson = new JSONObject(tempdata);
	                errorNo=tempJson.optString("error_no");
	                errorInfo = tempJson.optString("error_info");
	                AppLogger.logDebug("bbbbb",errorInfo);
	                // Unlike in ScoreQuery, results is read before the error number is checked. A
	                // response without a results array, or with an empty one, throws here and
	                // skips the poll, keeping the error number and text already read.
	                JSONArray tempArray = tempJson.getJSONArray("results");
	                 ticket = tempArray.getJSONObject(0).optString("");
	                if("0".equals(errorNo) && !TextUtils.isEmpty(ticket)) {
	                	String pollResult = client.pollQueryResultByIdLogged(ticket, state.getCertNo(),state.getAppId());
	                    AppLogger.logLongError("",pollResult);
	                    JSONObject pollJson = null;
	                    
	        
	                        pollJson = new JSONObject(pollResult);
	                        // getString throws if the poll response lacks error_no, and the catch
	                        // turns that into an early exit. A poll reporting anything but "0"
	                        // leaves the first response's error fields in place.
	                        if (pollJson != null && "0".equals(pollJson.getString("error_no"))) {
	                        	 JSONArray pollResults = pollJson.getJSONArray("results");
	                        	 if (	pollResults.length()>0){
	                        		 JSONObject item = pollResults.getJSONObject(0);
	                        		 status = item.optString("status");
	                        		 respCode = item.optString("respcd");
	                        		 respInfo = item.optString("respinfo");
	                        		 // The error fields are overwritten only here, after a
	                        		 // successful poll with at least one result.
	                        		 errorNo= pollJson.optString("error_no");
	                        		 extra = item.optString("");
	                        		 errorInfo =  pollJson.optString("error_info");
	                        	 }
	                        }
	                } }
	        catch (JSONException e) {
                //异常处理
                e.printStackTrace();
            }
    }
    /**
     * The string getters return "" rather than null unless a setter stored null. Every field
     * starts empty, and optString returns an empty string for a missing key.
     */
    public String getErrorNo() {
		return errorNo;
	}
	public void setErrorNo(String errorNo) {
		this.errorNo = errorNo;
	}
	public String getErrorInfo() {
		return errorInfo;
	}
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
	public String getTicket() {
		return ticket;
	}
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRespCode() {
		return respCode;
	}
	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}
	public String getRespInfo() {
		return respInfo;
	}
	public void setRespInfo(String respInfo) {
		this.respInfo = respInfo;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}

	
}
