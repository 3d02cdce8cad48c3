package com.evvinia.tonglianqianbao.constant;

import android.content.Context;

import com.dratania.ofa.utils.AppContextUtils;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * The logged-in user's session (AipApplication.constants): filled from the login / login-info reply,
 * kept in the cache under "loginInfo" and "freeInfo" so the next start can log in with the saved token.
 */
public class UserInfo2 {
    private static final String KEY_LOGIN = "loginInfo";
    private static final String KEY_FREE = "freeInfo";

    /** The phone of the last login; per-user cache keys end with it. Kept across logout. */
    public static String lastLoginName = "";

    public String userId = "";
    public String uuid = "";
    public String memberId = "";
    public String phoneNumber = "";
    public String userName = "";
    public String realName = "";
    public String nickName = "";
    public String email = "";
    public String portraitUrl = "";
    public String idCardNo = "";
    public String maskedIdCardNo = "";
    public String merchantId = "";
    public String accountNo = "";
    public String token = "";
    public String sessionId = "";
    public String mqttTopic = "";
    public String recommendUuid = "";
    public String openId = "";
    public String inviteUrl = "";
    public String lastLoginTime = "";
    public String accountStatus = "";
    public String cardId = "";
    public String cardNo = "";
    public String cardNumber = "";
    public String cardSuffix = "";
    public String defaultBankCode = "";
    public String freeFlag = "";
    public String browseUserId = "";
    public String billConfig = "";
    /** Real-name level (HYDJ): 1 unverified ... 4. */
    public Long authLevel = 0L;
    public long failCount;
    /** Pay without password up to this amount, in fen. */
    public long noPwdPayLimit;
    public boolean realNameVerified;
    public boolean freePasswordEnabled;
    public boolean payCodeOpened;
    public boolean payPasswordSet;
    public boolean bankCardBound;
    public boolean resetPwdByBankCard;
    public boolean faceVerified;
    public boolean xlbActivated;
    public boolean bonusEnabled;
    public boolean needVerifyMode;
    public boolean isReduce;
    public boolean riskFlag;
    public boolean bankUserFlag;
    public boolean reservedFlag;
    public boolean isLogin;
    /** Set after anything that changes balances, cards or accounts; the account screens reload and clear it. */
    public boolean needsRefresh;

    private static boolean flag(JsonObject json, String key) {
        String v = json.optString(key);
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    /** Takes the login reply's fields; with save, keeps the reply for the next start. */
    public void parseLoginInfo(boolean save, JsonObject json) {
        if (json == null) return;
        userId = json.optString("YHBH", json.optString("userId", userId));
        uuid = json.optString("uuid", uuid);
        memberId = json.optString("memberId", memberId);
        phoneNumber = json.optString("SJHM", json.optString("loginName", phoneNumber));
        userName = json.optString("userName", userName);
        realName = json.optString("YHXM", realName);
        nickName = json.optString("nickName", nickName);
        email = json.optString("email", email);
        portraitUrl = json.optString("portraitUrl", json.optString("url", portraitUrl));
        idCardNo = json.optString("ZJHM", idCardNo);
        if (!ObjectUtils.isEmpty(idCardNo) && idCardNo.length() > 5)
            maskedIdCardNo = idCardNo.substring(0, 2) + "********" + idCardNo.substring(idCardNo.length() - 3);
        realNameVerified = flag(json, "SFSM");
        authLevel = json.optLong("HYDJ", authLevel);
        merchantId = json.optString("SHBH", merchantId);
        accountNo = json.optString("TYKH", accountNo);
        token = json.optString("token", token);
        sessionId = json.optString("sessionId", sessionId);
        mqttTopic = json.optString("mqttTopic", mqttTopic);
        recommendUuid = json.optString("recommendUuid", recommendUuid);
        openId = json.optString("openId", openId);
        inviteUrl = json.optString("inviteUrl", inviteUrl);
        lastLoginTime = json.optString("lastLoginTime", lastLoginTime);
        failCount = json.optLong("failCount", failCount);
        accountStatus = json.optString("accountStatus", accountStatus);
        cardId = json.optString("cardId", cardId);
        cardNo = json.optString("cardNo", cardNo);
        freeFlag = json.optString("SFSC", freeFlag);
        isLogin = !ObjectUtils.isEmpty(token);
        if (!ObjectUtils.isEmpty(phoneNumber)) lastLoginName = phoneNumber;
        if (save) {
            CacheUtils.put(KEY_LOGIN, json.toString());
            CacheUtils.put("accountInfoNick", nickName);
        }
    }

    /** Takes the pay-without-password reply (free amount, pay code state). */
    public void parseFreeInfo(boolean save, JsonObject json) {
        if (json == null) return;
        freePasswordEnabled = flag(json, "freePasswordEnabled");
        noPwdPayLimit = json.optLong("noPwdPayLimit", noPwdPayLimit);
        payCodeOpened = flag(json, "payCodeOpened");
        if (save) CacheUtils.put(KEY_FREE, json.toString());
    }

    /** Reloads the saved login (if any) into this session. */
    public void loadFrom(Context context) {
        AppContextUtils.init(context);
        String login = CacheUtils.getString(KEY_LOGIN);
        if (!ObjectUtils.isEmpty(login)) parseLoginInfo(false, new JsonObject(login));
        String free = CacheUtils.getString(KEY_FREE);
        if (!ObjectUtils.isEmpty(free)) parseFreeInfo(false, new JsonObject(free));
    }

    /** Logout: every session field back to empty, and the saved login dropped. */
    public void clearLoginInfo() {
        UserInfo2 empty = new UserInfo2();
        for (java.lang.reflect.Field f : UserInfo2.class.getFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
            try {
                f.set(this, f.get(empty));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        CacheUtils.put(KEY_LOGIN, null);
        CacheUtils.put(KEY_FREE, null);
    }
}
