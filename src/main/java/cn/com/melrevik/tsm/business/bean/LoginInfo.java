package cn.com.melrevik.tsm.business.bean;

import org.json.JSONObject;

/** A login's outcome: result 0 = logged in; failed tries so far; minutes the user stays locked. */
public class LoginInfo {
    private final int result;
    private final int failureNum;
    private final int userLockTime;

    public LoginInfo(JSONObject json) {
        result = json.optInt("result");
        failureNum = json.optInt("failureNum");
        userLockTime = json.optInt("userLockTime");
    }

    public int getResult() {
        return result;
    }

    public int getFailureNum() {
        return failureNum;
    }

    public int getUserLockTime() {
        return userLockTime;
    }
}
