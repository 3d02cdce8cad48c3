/*
 * Builds request envelopes for several server routes and posts each one through
 * SignedPostClient.getInstance().postObject, with an X-APRoute header that picks the route. The
 * envelope depends on the route. productAccess puts an INFO block from buildRequestInfo beside a
 * BODY that holds serviceCode and parameters. memberAccess, netAccess and msappAccess wrap the
 * caller's body under BODY alone. productWallet gets an INFO block derived from the service id
 * plus device data, and gatewayAccess and verifyVersion send the body itself. Most public methods
 * only add a service code, path or flag to the caller's JsonObject and delegate to one of these
 * builders, so the caller's object is changed in place. AppConstants.institutionCode is read each
 * time an envelope is built, and login is the one method that changes the client's API prefix.
 */
package com.evvinia.tonglianqianbao.api;

import android.content.Context;

import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.dratania.ofa.utils.DeviceInfo;
import com.evvinia.tonglianqianbao.util.NetworkUtil;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Holds no mutable state of its own: every field is a static final String, and each request method
 * builds a fresh header map and envelope per call.
 */
public class WalletApi {
    /**
     * X-APRoute value shared by postWallet and postWalletEncrypted, and so by every service-id
     * wrapper in the wallet section.
     */
    private static final String productWalletRoute = "productWallet";
    /**
     * Body key under which the netAccess wrappers store the request path, for example
     * /basic/get_tag_list in getTagList.
     */
    private static final String methodKey = "method";
    /**
     * Body key used only by login for its service code; the memberAccess wrappers write the
     * literal "serviceCode", which is the same key text.
     */
    private static final String serviceCodeKey = "serviceCode";

    /**
     * Route header used only by msappAccess, which callMsapp reaches unchanged.
     */
    private static final String msappAccessRoute = "msappAccess";
    /**
     * Route shared by verifyVersion, login and logout, the three requests that carry an action
     * value.
     */
    private static final String memberRoute = "member";
    /**
     * Route header for netAccess, and therefore for every /basic, /merchant and /promotion path
     * wrapper below.
     */
    private static final String netAccessRoute = "netAccess";

    /**
     * Body key holding the HTTP verb for netAccess calls; every wrapper that sets it writes "GET".
     */
    private static final String reqMedKey = "reqMed";

    /**
     * Posts the caller's body with no INFO or BODY wrapper, and the action string goes into the
     * body itself, whereas login and logout put their action at the root beside BODY.
     * getAppVersion forwards here unchanged.
     */
    public static final void verifyVersion(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        Map<String, String> headers = new HashMap<String,String>();
        headers.put("X-APRoute",memberRoute);
        headers.put("appKey", "");
        // The action is added to the caller's own object, so it is still present there after this
        // call returns.
        bodyObj.put("action","base/verifyVersion");
        SignedPostClient.getInstance().postObject(context, headers, bodyObj, handler);
    }

    /**
     * Builds the INFO block for the two productAccess senders only; a new object is made per call,
     * so its timestamp and serialValue reflect the moment each request is assembled.
     */
    private static JsonObject buildRequestInfo(){
        JsonObject headInfo = new JsonObject();
        headInfo.put("sysId","SH-PAYMENT-GENGERAL-0001");
        headInfo.put("charset","UTF-8");
        // The timestamp uses the compact date-time pattern, while the serialValue below starts
        // from the millisecond pattern, so the two clock-based values are formatted differently.
        headInfo.put("timestamp", DateTimeUtils.getCurrentTime(DateTimeUtils.COMPACT_DATE_TIME_PATTERN));
        // serialValue is generated anew for every INFO block, so two requests built in the same
        // second usually still differ in their millisecond and random parts.
        headInfo.put("serialValue",generateSerialValue());
        headInfo.put("version", "1.0");
        
        // JGDM is added only when AppConstants.institutionCode is non-null. Otherwise the key is left
        // out rather than sent with a null value.
        if(AppConstants.institutionCode != null){
        	headInfo.put("JGDM", AppConstants.institutionCode);
        }
        return headInfo;
    }

    /**
     * Returns a new map on each call holding only the productAccess route, so
     * productAccessB1006_0004_06 and queryServiceList never share a header map between requests.
     */
    private static Map<String, String> productAccessHeaders(){
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-APRoute",productAccessRoute);
        return headers;
    }

    /**
     * Sends service B1006_0004_06 as {INFO: buildRequestInfo(), BODY: {serviceCode,
     * auxiliaryMethod: "queryAll", parameters: bodyObj}}; unlike the memberAccess wrappers, the
     * service code sits beside the caller's data rather than inside it.
     */
    public static final void productAccessB1006_0004_06(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
    	// When institutionCode is set, JGDM goes into the parameters here and again into INFO through
    	// buildRequestInfo, so it appears in both places. When institutionCode is null, it is absent
    	// from both.
    	if(AppConstants.institutionCode != null){
    		bodyObj.put("JGDM", AppConstants.institutionCode);
    	}

        JsonObject rootObj = new JsonObject();
        rootObj.put("INFO",buildRequestInfo());

        JsonObject reqDataObj = new JsonObject();
        // serviceCode goes into BODY next to parameters, so the server sees it at BODY.serviceCode
        // while the caller's fields sit one level deeper.
        reqDataObj.put("serviceCode","B1006_0004_06");
        reqDataObj.put("auxiliaryMethod","queryAll");
        // The caller's body becomes the parameters value, so a field the caller set as amount
        // would be sent at BODY.parameters.amount.
        reqDataObj.put("parameters",bodyObj);

        rootObj.put("BODY",reqDataObj);

        SignedPostClient.getInstance().postObject(context, productAccessHeaders(), rootObj, handler);
    }

    /**
     * Same envelope as productAccessB1006_0004_06 but for service B1006_0001_35, with
     * auxiliaryMethod made optional. queryNotifications forwards here unchanged.
     */
    public static final void queryServiceList(Context context,String amssFlag, JsonObject bodyObj, ActionResponseHandler handler) {
    	if(AppConstants.institutionCode != null){
    		bodyObj.put("JGDM", AppConstants.institutionCode);
    	}

        JsonObject rootObj = new JsonObject();
        rootObj.put("INFO",buildRequestInfo());

        JsonObject reqDataObj = new JsonObject();
        reqDataObj.put("serviceCode","B1006_0001_35");
        // The constant comes first in the comparison, so a null amssFlag just means no
        // auxiliaryMethod. Example: amssFlag "1" gives BODY {serviceCode, auxiliaryMethod:
        // "queryAll", parameters}; "0" or null gives BODY {serviceCode, parameters}.
        if("1".equals(amssFlag)){
        	reqDataObj.put("auxiliaryMethod","queryAll");
        }
        reqDataObj.put("parameters",bodyObj);

        rootObj.put("BODY",reqDataObj);

        SignedPostClient.getInstance().postObject(context, productAccessHeaders(), rootObj, handler);
    }

    /**
     * Sends the caller's body directly, with no INFO block, no BODY wrapper and no service code of
     * its own; gatewaySign is its only caller in this class.
     */
    public static final void gatewayAccess(Context context,JsonObject bodyObj, ActionResponseHandler handler) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-APRoute",gatewayAccessRoute);

        SignedPostClient.getInstance().postObject(context, headers, bodyObj, handler);
    }

    public static final void gatewaySign(Context context,JsonObject bodyObj, ActionResponseHandler handler) {
        // The marker is written into the caller's object before delegating, so the body that
        // reaches gatewayAccess already holds it. doGeneralSign and signAndSendGateway both arrive
        // here.
        bodyObj.put("methods","sign");
        gatewayAccess(context,bodyObj, handler);
    }

    /**
     * Wraps the body as {BODY: bodyObj} with no INFO block. The service code has to be inside the
     * body already, and every wrapper in the member section writes it there first, so it ends up
     * at BODY.serviceCode.
     */
    public static final void memberAccess(Context context,JsonObject bodyObj, ActionResponseHandler handler) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-APRoute",memberAccessRoute);

        JsonObject rootObj = new JsonObject();
        rootObj.put("BODY", bodyObj);

        SignedPostClient.getInstance().postObject(context, headers, rootObj, handler);
    }

    /**
     * Puts service code R3008_0001_01 into the body, sends the given key in X-APCiperKey, and
     * places action "member/login" at the root beside BODY. loginMember forwards here unchanged.
     */
    public static final void login(Context context,String rsaKey,JsonObject bodyObj,ActionResponseHandler handler){
        // This is the only setApiPrefix call in the class. It runs before the envelope is built
        // and posted, and it acts on the client returned by getInstance, not on anything local to
        // this request.
        SignedPostClient.getInstance().setApiPrefix("");
        bodyObj.put(serviceCodeKey,"R3008_0001_01");

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-APRoute",memberRoute);
        // Among the member-route requests only login adds a cipher key header; verifyVersion and
        // logout send none.
        headers.put("X-APCiperKey",rsaKey);

        // Unlike memberAccess, the root carries both BODY and action, so the body stays nested one
        // level down while the action is its sibling.
        JsonObject rootObj = new JsonObject();
        rootObj.put("BODY",bodyObj);
        rootObj.put("action","member/login");
        SignedPostClient.getInstance().postObject(context,headers,rootObj,handler);
    }

    /**
     * Sends only an action at the root, with no BODY and no cipher key header; logoutMember
     * forwards here unchanged.
     */
    public static final void logout(Context context,ActionResponseHandler handler){
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-APRoute",memberRoute);

        JsonObject rootObj = new JsonObject();
        rootObj.put("action","member/logout");
        SignedPostClient.getInstance().postObject(context, headers, rootObj, handler);
    }

    /**
     * Route for gatewayAccess. Static fields may be declared after the methods that read them, so
     * its place below those methods has no effect.
     */
    private static final String gatewayAccessRoute = "gatewayAccess";
    private static final String memberPublicRoute = "memberPublic";
    /**
     * Route read through productAccessHeaders by productAccessB1006_0004_06 and queryServiceList.
     */
    private static final String productAccessRoute = "productAccess";
    /**
     * Route for memberAccess, and so for every wrapper in the member section.
     */
    private static final String memberAccessRoute = "memberAccess";
    private static final String memberContractRoute = "memberContract";
    private static final String memberAppcenterRoute = "memberAppcenter";
    private static final String memberUsercenterRoute = "memberUsercenter";

    /**--------------------member route--------------------*/

    public static final void updateUserPortrait(Context context,JsonObject bodyObj,ActionResponseHandler handler){
        // Like every method in this section, writes the code into the caller's body with its R
        // prefix kept and lets memberAccess wrap it, giving {BODY: {..., serviceCode:
        // "R1008_1003_09"}}.
        bodyObj.put("serviceCode","R1008_1003_09");
        memberAccess(context, bodyObj, handler);
    }

    public static final void invokeR1008_1008_02(Context context,JsonObject bodyObj,ActionResponseHandler handler){
        bodyObj.put("serviceCode","R1008_1008_02");
        memberAccess(context, bodyObj, handler);
    }

    /**
     * getLoginInfo and sendMemberRequest both forward here, so the two aliases send the same
     * request.
     */
    public static final void invokeR1008_1004_09(Context context, JsonObject bodyObj, ActionResponseHandler handler){
        bodyObj.put("serviceCode", "R1008_1004_09");
        memberAccess(context, bodyObj, handler);
    }

    public static final void invokeR1008_1001_06(Context context, JsonObject bodyObj, ActionResponseHandler handler){
        bodyObj.put("serviceCode", "R1008_1001_06");
        memberAccess(context, bodyObj, handler);
    }

    /**
     * requestUploadToken forwards here. The code begins R3008 like login's, but this request goes
     * through memberAccess on the memberAccess route, with no action key and no cipher header.
     */
    public static final void invokeR3008_0003_01(Context context,JsonObject bodyObj, ActionResponseHandler handler){
        bodyObj.put("serviceCode","R3008_0003_01");
        memberAccess(context, bodyObj, handler);
    }

    /**
     * Sends R1008_1006_04; the request shape is the same as for the invoke-named wrappers around
     * it.
     */
    public static final void getOpenLogo(Context context,JsonObject bodyObj, ActionResponseHandler handler){
        bodyObj.put("serviceCode", "R1008_1006_04");
        memberAccess(context, bodyObj, handler);
    }

    /**
     * queryPwdBankCard forwards here, so that alias travels on the memberAccess route rather than
     * productWallet.
     */
    public static final void invokeR4001_0001_12(Context context,JsonObject bodyObj, ActionResponseHandler handler){
        bodyObj.put("serviceCode", "R4001_0001_12");
        memberAccess(context, bodyObj, handler);
    }

    public static final void invokeR1008_1003_02(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.put("serviceCode","R1008_1003_02");
        memberAccess(context, bodyObj, handler);
    }

    public static final void invokeR1008_1008_01(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.put("serviceCode", "R1008_1008_01");
        memberAccess(context, bodyObj, handler);
    }

    public static final void invokeR1008_1006_02(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.put("serviceCode", "R1008_1006_02");
        memberAccess(context, bodyObj, handler);
    }

    public static final void invokeR1008_1006_03(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.put("serviceCode", "R1008_1006_03");
        memberAccess(context, bodyObj, handler);
    }

    /**
     * The parameter is named commonBodyObj here and in the next few wrappers, yet it is handled
     * exactly like bodyObj: written to and wrapped under BODY.
     */
    public static final void invokeR1008_1003_04(Context context,JsonObject commonBodyObj, ActionResponseHandler handler) {
        commonBodyObj.put("serviceCode", "R1008_1003_04");
        memberAccess(context, commonBodyObj, handler);
    }

    /**
     * Sends R1008_1003_31; any fields the caller put in the body travel next to serviceCode under
     * BODY.
     */
    public static final void setLoginAddress(Context context,JsonObject commonBodyObj, ActionResponseHandler handler) {
        commonBodyObj.put("serviceCode", "R1008_1003_31");
        memberAccess(context, commonBodyObj, handler);
    }

    public static final void invokeR1008_1003_01(Context context,JsonObject commonBodyObj, ActionResponseHandler handler) {
        commonBodyObj.put("serviceCode", "R1008_1003_01");
        memberAccess(context, commonBodyObj, handler);
    }

    public static final void addMemberEmail(Context context, JsonObject commonBodyObj, ActionResponseHandler handler) {
        commonBodyObj.put("serviceCode", "R1008_1003_03");
        memberAccess(context, commonBodyObj, handler);
    }

    public static final void invokeR1008_1006_09(Context context, JsonObject commonBodyObj, ActionResponseHandler handler) {
        commonBodyObj.put("serviceCode", "R1008_1006_09");
        memberAccess(context, commonBodyObj, handler);
    }

    public static final void invokeR1008_1006_08(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.put("serviceCode", "R1008_1006_08");
        memberAccess(context, bodyObj, handler);
    }

    /**
     * checkAccount sends R1008_1001_04 and getLoginUrl below sends R1008_1001_05; the two build
     * otherwise identical envelopes.
     */
    public static final void checkAccount(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.put("serviceCode", "R1008_1001_04");
        memberAccess(context, bodyObj, handler);
    }

    public static final void getLoginUrl(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.put("serviceCode", "R1008_1001_05");
        memberAccess(context, bodyObj, handler);
    }

    /**
     * Sends R1008_1003_27 through memberAccess. queryInvitedBonusRecords, despite the similar
     * name, is a postWallet call with an INFO block.
     */
    public static final void queryInvitedFriendRecords(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.put("serviceCode", "R1008_1003_27");
        memberAccess(context, bodyObj, handler);
    }

    public static final void invokeR1008_1003_25(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.put("serviceCode", "R1008_1003_25");
        memberAccess(context, bodyObj, handler);
    }

    /**
     * Wraps the body with an INFO header whose first five fields are the
     * underscore-separated parts of the service id.
     */
    private static JsonObject buildWalletRequest(Context context, JsonObject bodyObj,String serviceCode) {
        // split("_") must yield at least five parts, or reading index 4 throws
        // ArrayIndexOutOfBoundsException; parts past the fifth are ignored. Example:
        // "1006_0001_01_00003_02" gives YWMA 1006, JYMA 0001, CZMA 01, JRDM 00003, CZLY 02.
        String[] serviceCodeDetail = serviceCode.split("_");
        JsonObject rootObj = new JsonObject();
        JsonObject headInfo = new JsonObject();
        headInfo.put("YWMA", serviceCodeDetail[0]);
        headInfo.put("JYMA", serviceCodeDetail[1]);
        headInfo.put("CZMA", serviceCodeDetail[2]);
        headInfo.put("JRDM", serviceCodeDetail[3]);
        headInfo.put("CZLY", serviceCodeDetail[4]);
        // CPBH is the same constant for every wallet request and is not taken from the service id.
        headInfo.put("CPBH", "0127");
        // The network and device values are read anew each time an envelope is built, so they
        // reflect the device state at the moment of the call.
        headInfo.put("QQIP", NetworkUtil.getIpAddress(context));
        headInfo.put("WKBH", DeviceInfo.getMacAddress(context));
        headInfo.put("YDZD", DeviceInfo.getDeviceId(context));
        headInfo.put("IMSI", DeviceInfo.getImsi(context));
        // String concatenation turns the root flag into its text form, so SFYY is sent as a string
        // whatever type getRootFlag returns.
        headInfo.put("SFYY", "" + DeviceInfo.getRootFlag());
        headInfo.put("BBHM", DeviceInfo.getVersionName(context));
        headInfo.put("PTBM", DeviceInfo.getOsVersion());
        // PTLX is a constant, whereas PTBM just above is the OS version read at build time.
        headInfo.put("PTLX", "AD");
        // JRLS gets a fresh serial per envelope, so sending the same body again usually carries a
        // different value, because it includes the current milliseconds and random parts.
        headInfo.put("JRLS", generateSerialValue());
        
        // Same rule as in buildRequestInfo: JGDM is present only when AppConstants.institutionCode is
        // non-null.
        if(AppConstants.institutionCode != null){
        	headInfo.put("JGDM", AppConstants.institutionCode);
        }

        // INFO is put in before BODY. The caller's bodyObj is placed under BODY, so anything a
        // wrapper added beforehand, such as MYBS in invokeRB1006_0004_74, is sent inside BODY.
        rootObj.put("INFO", headInfo);

        rootObj.put("BODY", bodyObj);
        return rootObj;
    }

    /**
     * Timestamp followed by three random numbers.
     */
    public static String generateSerialValue(){
        // The timestamp uses the millisecond pattern, so serials made in different milliseconds
        // differ even before the random parts are appended.
        String time = DateTimeUtils.getCurrentTime(DateTimeUtils.COMPACT_DATE_TIME_MILLIS_PATTERN);
        // A new Random is created on every call and seeded by the library default.
        Random random = new Random();
        // Each part is Math.abs(nextInt() % 9000 + 1000). nextInt() % 9000 lies in -8999..8999, so
        // a part lies in 0..9999 and may have one to four digits. Example: a remainder of -999
        // gives 1, 3500 gives 4500 and -3000 gives 2000, so the serial's length is not fixed.
        return  time
                    + (Math.abs(random.nextInt()%9000 + 1000))
                    + (Math.abs(random.nextInt()%9000 + 1000))
                    + (Math.abs(random.nextInt()%9000 + 1000));
    }

    /**
     * Unkeyed wallet sender: builds the envelope with buildWalletRequest from the service id and
     * posts it on the productWallet route.
     */
    public static void postWallet(Context context,String serviceId, JsonObject bodyObj, ActionResponseHandler handler) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-APRoute", productWalletRoute);
        // buildWalletRequest reads the device data and AppConstants.institutionCode at this point,
        // so each send carries current values and a new JRLS.
        JsonObject data = buildWalletRequest(context, bodyObj, serviceId);
        SignedPostClient.getInstance().postObject(context, headers, data, handler);
    }

    /**
     * Identical to postWallet except for the X-APCiperKey header, so a keyed and an unkeyed
     * wrapper with the same service id, such as invokeR1006_0005_04 and invokeKeyedR1006_0005_04,
     * send the same envelope shape.
     */
    public static void postWalletEncrypted(Context context,String serviceId, String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-APRoute", productWalletRoute);
        // rsaKey is placed in the header map as passed; whether to send one at all is decided by
        // callers such as checkReverseSweep.
        headers.put("X-APCiperKey",rsaKey);
        // The envelope does not depend on the headers: buildWalletRequest never receives the
        // cipher key.
        JsonObject data = buildWalletRequest(context, bodyObj, serviceId);
        SignedPostClient.getInstance().postObject(context, headers, data, handler);
    }

    /**
     * Wallet service ids drop the R of the method name. This one sends "1013_0000_01_00003_02",
     * which splits into YWMA 1013, JYMA 0000, CZMA 01, JRDM 00003, CZLY 02. sendSms forwards here.
     */
    public static final void invokeR1013_0000_01(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        // Every service id passed to postWallet or postWalletEncrypted in this class ends in
        // _00003_02, so JRDM and CZLY are always 00003 and 02 and only the first three parts vary.
        postWallet(context,"1013_0000_01_00003_02", bodyObj, handler);
    }

    /**
     * queryAllServices forwards here.
     */
    public static final void invokeR1006_0001_01(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0001_01_00003_02", bodyObj, handler);
    }

    /**
     * Sends its service id with the caller's key in X-APCiperKey through postWalletEncrypted.
     */
    public static final void appRegister(Context context,String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {

        postWalletEncrypted(context,"1006_0001_00_00003_02", rsaKey, bodyObj, handler);
    }

    /**
     * Keyed like appRegister; its service id 1006_0001_05 differs from appRegister's only in CZMA,
     * 05 against 00.
     */
    public static final void setPayPassword(Context context,String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {

        postWalletEncrypted(context,"1006_0001_05_00003_02", rsaKey, bodyObj, handler);
    }

    public static final void invokeKeyedR1006_0001_02(Context context,String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {

        postWalletEncrypted(context,"1006_0001_02_00003_02", rsaKey, bodyObj, handler);
    }

    /**
     * checkPayPassword forwards here, passing its key along.
     */
    public static final void invokeKeyedR1006_0001_04(Context context,String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {

        postWalletEncrypted(context,"1006_0001_04_00003_02", rsaKey, bodyObj, handler);
    }

    /**
     * Sends without the cipher key header when no key is given.
     */
    public static final void checkReverseSweep(Context context,String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {
        // Both branches send the same service id, so the branch decides only whether X-APCiperKey
        // is present; the envelope from buildWalletRequest is otherwise identical.
        if(ObjectUtils.isEmpty(rsaKey)){
            postWallet(context,"1006_0004_26_00003_02", bodyObj, handler);
        }else{
            postWalletEncrypted(context,"1006_0004_26_00003_02", rsaKey, bodyObj, handler);
        }
    }

    public static final void invokeKeyedR1006_0001_03(Context context,String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {

        postWalletEncrypted(context,"1006_0001_03_00003_02", rsaKey, bodyObj, handler);
    }

    /**
     * getCardBin forwards here.
     */
    public static final void invokeR1000_0000_15(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1000_0000_15_00003_02", bodyObj, handler);
    }

    public static final void bindCardApply(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1002_0100_01_00003_02", bodyObj, handler);
    }

    public static final void addBankCard(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1002_0100_03_00003_02", bodyObj, handler);
    }

    /**
     * getTradeRule and queryTradeRule both forward here, so they send identical requests.
     */
    public static final void invokeR1006_0004_05(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0004_05_00003_02", bodyObj, handler);
    }

    /**
     * queryAccountInfo forwards here.
     */
    public static final void invokeR1006_0003_01(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0003_01_00003_02", bodyObj, handler);
    }


    public static final void invokeR1002_0100_04(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1002_0100_04_00003_02", bodyObj, handler);
    }

    /**
     * authenticationQuery and queryAuthenticationStatus both forward here.
     */
    public static final void invokeR1006_0001_08(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0001_08_00003_02", bodyObj, handler);
    }

    /**
     * doCreateOrder forwards here.
     */
    public static final void invokeR1006_0004_02(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0004_02_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_38(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0004_38_00003_02", bodyObj, handler);
    }

    /**
     * createExternalOrder forwards here.
     */
    public static final void invokeR1006_0004_07(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0004_07_00003_02", bodyObj, handler);
    }

    public static final void invokeKeyedR1009_0001_06(Context context,String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {

        postWalletEncrypted(context,"1009_0001_06_00003_02", rsaKey, bodyObj, handler);
    }

    /**
     * applyPay forwards here; the 1006_0005_04 wrappers below use the next CZMA value.
     */
    public static final void invokeR1006_0005_03(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0005_03_00003_02", bodyObj, handler);
    }

    /**
     * Unkeyed twin of invokeKeyedR1006_0005_04: same service id, no X-APCiperKey header. pay and
     * payExternalOrder use the keyed one, not this.
     */
    public static final void invokeR1006_0005_04(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0005_04_00003_02", bodyObj, handler);
    }

    public static final void invokeKeyedR1006_0005_04(Context context,String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {

        postWalletEncrypted(context,"1006_0005_04_00003_02", rsaKey, bodyObj, handler);
    }

    /**
     * getServerTime and queryServerTime both forward here.
     */
    public static final void invokeR1006_0001_27(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0001_27_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0001_25(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0001_25_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_44(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0004_44_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0005_11(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0005_11_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0001_31(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0001_31_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0001_30(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0001_30_00003_02", bodyObj, handler);
    }


    public static final void invokeR1013_0000_02(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1013_0000_02_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0001_10(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0001_10_00003_02", bodyObj, handler);
    }

    /**
     * Unkeyed twin of invokeKeyedR1006_0001_09; choosing between the two decides only whether the
     * cipher key header is sent.
     */
    public static final void invokeR1006_0001_09(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0001_09_00003_02", bodyObj, handler);
    }

    public static final void invokeKeyedR1006_0001_09(Context context,String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {

        postWalletEncrypted(context,"1006_0001_09_00003_02", rsaKey, bodyObj, handler);
    }


    public static final void invokeR1006_0001_11(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0001_11_00003_02", bodyObj, handler);
    }

    public static final void queryModifyPhoneCount(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0004_70_00003_02", bodyObj, handler);
    }

    public static final void invokeKeyedR1006_0004_71(Context context,String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {

        postWalletEncrypted(context,"1006_0004_71_00003_02", rsaKey,bodyObj, handler);
    }

    public static final void invokeR1006_0004_82(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0004_82_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_73(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0004_73_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_80(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0004_80_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_81(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0004_81_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_72(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0004_72_00003_02", bodyObj, handler);
    }

    /**
     * The FLT methods use CZMA 60 to 63 of group 1006_0004: 61 here, 60 for queryFLTBonusInfo, 62
     * for doDeleteFLTCreditCard and 63 for invokeR1006_0004_63.
     */
    public static final void queryFLTRepaymentCardInfo(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0004_61_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_63(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0004_63_00003_02", bodyObj, handler);
    }

    public static final void queryFLTBonusInfo(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0004_60_00003_02", bodyObj, handler);
    }

    public static final void doDeleteFLTCreditCard(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0004_62_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0003_03(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0003_03_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0002_04(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0002_04_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0002_01(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0002_01_00003_02", bodyObj, handler);
    }

    public static final void invokeKeyedR1006_0002_02(Context context,String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {

        postWalletEncrypted(context,"1006_0002_02_00003_02", rsaKey, bodyObj, handler);
    }

    public static final void invokeR1006_0002_03(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0002_03_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0003_02(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0003_02_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0006_11(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0006_11_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0006_21(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0006_21_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0006_01(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0006_01_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0006_31(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0006_31_00003_02", bodyObj, handler);
    }

    /**
     * Goes through postWallet with a full INFO block, unlike queryInvitedFriendRecords, which uses
     * memberAccess.
     */
    public static final void queryInvitedBonusRecords(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0001_24_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0001_29(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0001_29_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0005_01(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0005_01_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_11(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0004_11_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0006_02(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0006_02_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0006_07(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0006_07_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0006_08(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0006_08_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0006_03(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0006_03_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0006_04(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0006_04_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0006_05(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0006_05_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0006_06(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0006_06_00003_02", bodyObj, handler);
    }


    /**
     * queryAllRiskLimits forwards here.
     */
    public static final void invokeR1006_0001_12(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0001_12_00003_02", bodyObj, handler);
    }

    /**
     * queryFree, queryFreeCard and queryPayFree all forward here, so the three aliases send the
     * same request.
     */
    public static final void invokeR1006_0001_28(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0001_28_00003_02", bodyObj, handler);
    }

    /**
     * No field is added to the body before sending, unlike invokeRB1006_0004_74.
     */
    public static final void invokeRB1006_0004_75(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "B1006_0004_75_00003_02", bodyObj, handler);
    }

    /**
     * MYBS is set to 30 in the caller's body before the envelope is built, so it is sent under
     * BODY; a caller that reuses this body for another request sends MYBS along with it.
     */
    public static final void invokeRB1006_0004_74(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.putInt("MYBS",30);

        // split keeps the B in the first part here, giving YWMA "B1006", JYMA 0004, CZMA 74, JRDM
        // 00003, CZLY 02.
        postWallet(context, "B1006_0004_74_00003_02", bodyObj, handler);
    }


    public static final void invokeR1013_0001_06(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1013_0001_06_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_10(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context,"1006_0004_10_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0008_03(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0008_03_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0001_20(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0001_20_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0006_22(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0006_22_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0006_12(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0006_12_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_12(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0004_12_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_04(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0004_04_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0005_12(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0005_12_00003_02", bodyObj, handler);
    }

    public static final void invokeR1004_0004_03(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1004_0004_03_00003_02", bodyObj, handler);
    }

    /**
     * queryMyFinanceAssets forwards here.
     */
    public static final void invokeR1007_0001_03(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_03_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0001_08(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_08_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0001_01(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_01_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0001_46(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_46_00003_02", bodyObj, handler);
    }

    public static final void invokeKeyedR1007_0001_52(Context context,String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {
        postWalletEncrypted(context,"1007_0001_52_00003_02", rsaKey, bodyObj, handler);
    }

    /**
     * sendWalletRequest forwards here, so that alias sends a keyed request.
     */
    public static final void invokeKeyedR1007_0001_53(Context context,String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {
        postWalletEncrypted(context,"1007_0001_53_00003_02", rsaKey, bodyObj, handler);
    }

    public static final void invokeR1007_0001_54(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_54_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0001_55(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_55_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0001_51(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_51_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0001_41(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_41_00003_02", bodyObj, handler);
    }


    public static final void invokeR1007_0001_09(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_09_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0001_04(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_04_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0001_06(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_06_00003_02", bodyObj, handler);
    }

    public static final void invokeKeyedR1007_0001_02(Context context,String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {
        postWalletEncrypted(context,"1007_0001_02_00003_02", rsaKey, bodyObj, handler);
    }

    public static final void invokeR1007_0001_21(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_21_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0001_25(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_25_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0000_01(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0000_01_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0000_00(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0000_00_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0002_01(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0002_01_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0002_03(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0002_03_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0001_27(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_27_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0001_40(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_40_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0001_28(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_28_00003_02", bodyObj, handler);
    }

    /**
     * doLCBOpenAccount forwards here.
     */
    public static final void invokeR1007_0001_30(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_30_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0001_36(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_36_00003_02", bodyObj, handler);
    }

    /**
     * invokeR1006_0004_21B sends the same service id, so either method produces the same envelope.
     */
    public static final void invokeR1006_0004_21A(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0004_21_00003_02", bodyObj, handler);
    }


    /**
     * Same service id as {@link #invokeR1006_0004_21A}.
     */
    public static final void invokeR1006_0004_21B(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0004_21_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_42(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0004_42_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_37(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0004_37_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_52(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0004_52_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_40(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0004_40_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_39(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0004_39_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_32(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0004_32_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_36(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0004_36_00003_02", bodyObj, handler);
    }


    public static final void getContractList(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0004_35_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_45(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0004_45_00003_02", bodyObj, handler);
    }


    public static final void invokeR1007_0002_02(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0002_02_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0002_04(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0002_04_00003_02", bodyObj, handler);
    }

    /**
     * queryLatestBindBankCard forwards here.
     */
    public static final void invokeR1007_0001_15(Context context, JsonObject bodyObj, ActionResponseHandler handler) {

        postWallet(context, "1007_0001_15_00003_02", bodyObj, handler);
    }


    /**
     * doQueryQuickPayCardList forwards here.
     */
    public static final void invokeR1007_0001_23(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_23_00003_02", bodyObj, handler);
    }

    /**
     * queryLcfxExamResult forwards here.
     */
    public static final void invokeR1007_0001_17(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_17_00003_02", bodyObj, handler);
    }


    public static final void invokeR1007_0001_29(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_29_00003_02", bodyObj, handler);
    }

    public static final void invokeKeyedR1007_0001_31(Context context,String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {
        postWalletEncrypted(context,"1007_0001_31_00003_02", rsaKey, bodyObj, handler);
    }

    /**
     * The LCB change-card methods use consecutive CZMA values in group 1007_0001: 32 here, 33 for
     * doLCBChangeCardResult and 34 for doLCBCancelChangeCard, with the keyed 31 just above.
     */
    public static final void doLCBApplyChangeCard(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_32_00003_02", bodyObj, handler);
    }

    public static final void doLCBChangeCardResult(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_33_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0001_44(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0001_44_00003_02", bodyObj, handler);
    }


    public static final void invokeR1006_0001_43(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0001_43_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0001_41(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0001_41_00003_02", bodyObj, handler);
    }

    public static final void invokeKeyedR1006_0001_42(Context context,String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {
        postWalletEncrypted(context,"1006_0001_42_00003_02", rsaKey, bodyObj, handler);
    }



    public static final void doLCBCancelChangeCard(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_34_00003_02", bodyObj, handler);
    }


    /**
     * The shipping-address methods share group 1008_0001 with CZMA 01 to 05 for query, add,
     * modify, delete and regions; invokeR1008_0001_06 and invokeR1008_0001_07 use the same group.
     */
    public static final void queryShippingAddresses(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1008_0001_01_00003_02", bodyObj, handler);
    }

    public static final void addShippingAddress(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1008_0001_02_00003_02", bodyObj, handler);
    }

    public static final void modifyShippingAddress(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1008_0001_03_00003_02", bodyObj, handler);
    }

    public static final void deleteShippingAddress(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1008_0001_04_00003_02", bodyObj, handler);
    }

    public static final void queryShippingRegions(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1008_0001_05_00003_02", bodyObj, handler);
    }

    public static final void invokeR1008_0001_06(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1008_0001_06_00003_02", bodyObj, handler);
    }


    /**
     * Sends CZMA 06 of group 1006_0005, between the 04 used by pay and the 07 of
     * invokeR1006_0005_07.
     */
    public static final void getPayCode(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0005_06_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0000_60(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0000_60_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0005_07(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0005_07_00003_02", bodyObj, handler);
    }

    public static final void invokeR1008_0001_07(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1008_0001_07_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0001_38(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_38_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0001_37(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_37_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0001_39(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0001_39_00003_02", bodyObj, handler);
    }


    public static final void invokeR1006_0004_53(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0004_53_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0001_32(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0001_32_00003_02", bodyObj, handler);
    }

    public static final void invokeR1006_0004_41(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1006_0004_41_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0004_01(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0004_01_00003_02", bodyObj, handler);
    }

    public static final void invokeR1007_0004_02(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        postWallet(context, "1007_0004_02_00003_02", bodyObj, handler);
    }

    /**
     * Wraps the body as {BODY: bodyObj} on the netAccess route with no INFO block. The path and
     * verb have to be inside the body already, which the wrappers below take care of.
     */
    public static final void netAccess(Context context,
                                JsonObject bodyObj, ActionResponseHandler handler) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-APRoute", netAccessRoute);

        JsonObject data = new JsonObject();
        data.put("BODY", bodyObj);

        SignedPostClient.getInstance().postObject(context, headers, data, handler);
    }

    public static final void getHomeModuleList(Context context,JsonObject bodyObj, ActionResponseHandler handler) {
        // Like every netAccess wrapper below, stores the path under methodKey and "GET" under
        // reqMedKey in the caller's body, so the envelope sent is {BODY: {..., method:
        // "/basic/get_homemodule_list", reqMed: "GET"}}.
        bodyObj.put(methodKey,"/basic/get_homemodule_list");
        bodyObj.put(reqMedKey,"GET");
        netAccess(context, bodyObj, handler);
    }

    public static final void getCategoryList(Context context,JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.put(methodKey,"/basic/get_category_list");
        bodyObj.put(reqMedKey,"GET");
        netAccess(context, bodyObj, handler);
    }

    public static final void getTagList(Context context,JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.put(methodKey,"/basic/get_tag_list");
        bodyObj.put(reqMedKey,"GET");
        netAccess(context, bodyObj, handler);
    }

    public static final void getAreaBusinessList(Context context,JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.put(methodKey,"/basic/get_area_business_list");
        bodyObj.put(reqMedKey,"GET");
        netAccess(context, bodyObj, handler);
    }

    /**
     * getAdvList forwards here unchanged.
     */
    public static final void getAdv(Context context,JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.put(methodKey,"/basic/get_adv");
        bodyObj.put(reqMedKey,"GET");
        netAccess(context, bodyObj, handler);
    }

    public static final void getChildAreaList(Context context,JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.put(methodKey,"/basic/get_child_area_list");
        bodyObj.put(reqMedKey,"GET");
        netAccess(context, bodyObj, handler);
    }

    /**
     * The /merchant paths use the same two keys as the /basic ones; only the path text changes.
     * queryPromotionStoreList forwards here.
     */
    public static final void getMerchantStoreList(Context context,JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.put(methodKey,"/merchant/get_merchant_store_list");
        bodyObj.put(reqMedKey,"GET");
        netAccess(context, bodyObj, handler);
    }

    public static final void getMerchantStore(Context context,JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.put(methodKey,"/merchant/get_merchant_store");
        bodyObj.put(reqMedKey,"GET");
        netAccess(context, bodyObj, handler);
    }

    public static final void getPromotionList(Context context,JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.put(methodKey,"/promotion/get_promotion_list");
        bodyObj.put(reqMedKey,"GET");
        netAccess(context, bodyObj, handler);
    }

    /**
     * getPromotionDetail and queryPromotionDetail both forward here.
     */
    public static final void getPromotion(Context context,JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.put(methodKey,"/promotion/get_promotion");
        bodyObj.put(reqMedKey,"GET");
        netAccess(context, bodyObj, handler);
    }

    /**
     * getPromotionCardBins and queryPromotionCardBins both forward here.
     */
    public static final void getPromotionCardBinList(Context context,JsonObject bodyObj, ActionResponseHandler handler) {
        bodyObj.put(methodKey,"/promotion/get_promotion_card_bin_list");
        bodyObj.put(reqMedKey,"GET");
        netAccess(context, bodyObj, handler);
    }

    /**
     * Same envelope as netAccess, {BODY: bodyObj}, but on the msappAccess route and with no path
     * or verb added.
     */
    public static final void msappAccess(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-APRoute", msappAccessRoute);

        JsonObject data = new JsonObject();
        data.put("BODY", bodyObj);

        SignedPostClient.getInstance().postObject(context, headers, data, handler);
    }

    /**
     * Forwards unchanged and adds nothing to the body.
     */
    public static final void callMsapp(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        msappAccess(context, bodyObj, handler);
    }

    /**--------------------calls by name: each is the service above that the same action uses--------------------*/

    public static final void applyPay(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        // Adds nothing to the body; the request is exactly the one invokeR1006_0005_03 sends.
        invokeR1006_0005_03(context, bodyObj, handler);
    }

    public static final void authenticationQuery(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1006_0001_08(context, bodyObj, handler);
    }

    /**
     * Keeps the rsaKey parameter and passes it on, so this alias sends X-APCiperKey like its
     * target.
     */
    public static final void checkPayPassword(Context context, String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeKeyedR1006_0001_04(context, rsaKey, bodyObj, handler);
    }

    public static final void createExternalOrder(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1006_0004_07(context, bodyObj, handler);
    }

    public static final void doCreateOrder(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1006_0004_02(context, bodyObj, handler);
    }

    /**
     * Reaches gatewayAccess through gatewaySign, so the body gains the methods marker and is sent
     * without a BODY wrapper.
     */
    public static final void doGeneralSign(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        gatewaySign(context, bodyObj, handler);
    }

    public static final void doLCBOpenAccount(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1007_0001_30(context, bodyObj, handler);
    }

    public static final void doQueryQuickPayCardList(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1007_0001_23(context, bodyObj, handler);
    }

    public static final void getAdvList(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        getAdv(context, bodyObj, handler);
    }

    /**
     * Goes to the member route through verifyVersion, so the body gets its action key and the
     * request carries the X-APRoute and appKey headers.
     */
    public static final void getAppVersion(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        verifyVersion(context, bodyObj, handler);
    }

    public static final void getCardBin(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1000_0000_15(context, bodyObj, handler);
    }

    /**
     * memberAccess request R1008_1004_09; sendMemberRequest below sends the same one.
     */
    public static final void getLoginInfo(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1008_1004_09(context, bodyObj, handler);
    }

    public static final void getPromotionCardBins(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        getPromotionCardBinList(context, bodyObj, handler);
    }

    public static final void getPromotionDetail(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        getPromotion(context, bodyObj, handler);
    }

    public static final void getServerTime(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1006_0001_27(context, bodyObj, handler);
    }

    public static final void getTradeRule(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1006_0004_05(context, bodyObj, handler);
    }

    /**
     * Passes through login, so calling this also changes the client's API prefix.
     */
    public static final void loginMember(Context context, String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {
        login(context, rsaKey, bodyObj, handler);
    }

    public static final void logoutMember(Context context, ActionResponseHandler handler) {
        logout(context, handler);
    }

    /**
     * pay and payExternalOrder build the same keyed request; neither adds anything that tells them
     * apart.
     */
    public static final void pay(Context context, String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeKeyedR1006_0005_04(context, rsaKey, bodyObj, handler);
    }

    public static final void payExternalOrder(Context context, String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeKeyedR1006_0005_04(context, rsaKey, bodyObj, handler);
    }

    public static final void queryAccountInfo(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1006_0003_01(context, bodyObj, handler);
    }

    public static final void queryAllRiskLimits(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1006_0001_12(context, bodyObj, handler);
    }

    public static final void queryAllServices(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1006_0001_01(context, bodyObj, handler);
    }

    public static final void queryAuthenticationStatus(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1006_0001_08(context, bodyObj, handler);
    }

    public static final void queryFree(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1006_0001_28(context, bodyObj, handler);
    }

    public static final void queryFreeCard(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1006_0001_28(context, bodyObj, handler);
    }

    public static final void queryLatestBindBankCard(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1007_0001_15(context, bodyObj, handler);
    }

    public static final void queryLcfxExamResult(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1007_0001_17(context, bodyObj, handler);
    }

    public static final void queryMyFinanceAssets(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1007_0001_03(context, bodyObj, handler);
    }

    /**
     * Keeps amssFlag, so the queryAll option follows the same "1" rule as in queryServiceList.
     */
    public static final void queryNotifications(Context context, String amssFlag, JsonObject bodyObj, ActionResponseHandler handler) {
        queryServiceList(context, amssFlag, bodyObj, handler);
    }

    public static final void queryPayFree(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1006_0001_28(context, bodyObj, handler);
    }

    public static final void queryPromotionCardBins(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        getPromotionCardBinList(context, bodyObj, handler);
    }

    public static final void queryPromotionDetail(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        getPromotion(context, bodyObj, handler);
    }

    public static final void queryPromotionStoreList(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        getMerchantStoreList(context, bodyObj, handler);
    }

    /**
     * Routed to memberAccess through invokeR4001_0001_12, not to productWallet.
     */
    public static final void queryPwdBankCard(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR4001_0001_12(context, bodyObj, handler);
    }

    public static final void queryServerTime(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1006_0001_27(context, bodyObj, handler);
    }

    public static final void queryTradeRule(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1006_0004_05(context, bodyObj, handler);
    }

    /**
     * memberAccess request R3008_0003_01, sent without a cipher key header.
     */
    public static final void requestUploadToken(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR3008_0003_01(context, bodyObj, handler);
    }

    public static final void sendMemberRequest(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1008_1004_09(context, bodyObj, handler);
    }

    /**
     * productWallet request 1013_0000_01 with no cipher key.
     */
    public static final void sendSms(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeR1013_0000_01(context, bodyObj, handler);
    }

    /**
     * Keyed productWallet request 1007_0001_53; rsaKey is sent in X-APCiperKey.
     */
    public static final void sendWalletRequest(Context context, String rsaKey, JsonObject bodyObj, ActionResponseHandler handler) {
        invokeKeyedR1007_0001_53(context, rsaKey, bodyObj, handler);
    }

    /**
     * Same path as doGeneralSign: gatewaySign, then gatewayAccess.
     */
    public static final void signAndSendGateway(Context context, JsonObject bodyObj, ActionResponseHandler handler) {
        gatewaySign(context, bodyObj, handler);
    }
}
