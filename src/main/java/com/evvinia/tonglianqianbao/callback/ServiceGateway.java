/*
 * Static entry points that turn each app request into one call on the object returned by
 * ServiceClient.getInstance(), naming a back-end service, a remote method and the caller's
 * parameter map. Most methods first label the callback with a Chinese description when it is a
 * ResponseHandler, then pass the context, map and callback on unchanged, with null as the fourth
 * argument. The methods differ only in the label, the two strings and the ServiceClient entry they
 * use. Most use postSoa; three merchant and city lookups use postAppService, the bill and
 * fuel-card group uses postH5 with an empty service name, the two identity uploads use postSso,
 * and the invoicing group uses postInvoice. Every method returns void, so any result has to come
 * back through the callback.
 */
package com.evvinia.tonglianqianbao.callback;

import android.content.Context;

import com.dratania.ofa.httpclient.ResponseHandler;

import java.util.Map;

/**
 * Holds no fields, so nothing here is shared between calls or depends on call order; every request
 * goes through ServiceClient.getInstance() afresh. Each method is static and final, so a subclass
 * cannot hide one of them with its own version.
 */
public class ServiceGateway {

	/**
	 * 功能描述：应用登录
	*/
	public static final void login(Context context,Map<String,Object>map,SoaResponseHandler callback){
		// The description is set only when the callback is also a ResponseHandler; any other handler is sent on
		// without one. instanceof is already false for null, so a null callback skips this block
		// and reaches the post call as null. The description is set before posting, so the
		// callback carries it from the moment the request is issued. Every method below uses this
		// same guard, except faceIdentification and uploadIdCardPicture.
		if(null != callback && callback instanceof ResponseHandler){
			// The label is a fixed literal for each method and is the only value, besides the
			// service and remote method strings, that changes from method to method.
			// setDescription is called through the SoaResponseHandler type, while the guard tests
			// for ResponseHandler.
			callback.setDescription("应用登录");
		}
		// The remote name "login" matches the Java method name, as it does for most methods here.
		// Both are independent literals, so renaming the Java method leaves the request unchanged.
		// The map is handed over as the same reference; this class never reads, checks or changes
		// it, so a null or empty map reaches postSoa as given.
		ServiceClient.getInstance().postSoa(context, "MemberService", "login", null, map, callback);
	}
	
	/**
	 * 功能描述：版本检测
	*/
	public static final void checkAppVersion(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("版本检测");
		}
		// Same MemberService route as login; only the remote name and the label differ. So both
		// calls get whatever postSoa does for that service string.
		ServiceClient.getInstance().postSoa(context, "MemberService", "checkAppVersion", null, map, callback);
	}
	
	/**
	 * 功能描述：获取订单支付方式
	*/
	public static final void getTradeRule(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取订单支付方式");
		}
		// First call routed to OrderService. The service string alone picks the back-end group, so
		// editing it while keeping the remote name sends the same method name to a different
		// service.
		ServiceClient.getInstance().postSoa(context, "OrderService", "getTradeRule", null, map, callback);
	}
	
	/**
	 * 功能描述：获取会员账户信息
	*/
	public static final void getAccountInfo(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取会员账户信息");
		}
		// Account information is fetched through MemberService. AccountService appears only in
		// createAccount further down.
		ServiceClient.getInstance().postSoa(context, "MemberService", "getAccountInfo", null, map, callback);
	}
	
	/**
	 * 功能描述：获取指定支持银行列表
	*/
	public static final void getSupportBankList(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取指定支持银行列表");
		}
		// The supported bank list comes from MemberService, while the card-bin table used
		// alongside it is fetched from OrderService in getCardbin.
		ServiceClient.getInstance().postSoa(context, "MemberService", "getSupportBankList", null, map, callback);
	}
	
	/**
	 * 功能描述：获取卡bin表
	*/
	public static final void getCardbin(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取卡bin表");
		}
		// The remote name keeps the lower-case "bin" of the Java name. These strings are sent
		// exactly as written, so their case has to be kept when editing.
		ServiceClient.getInstance().postSoa(context, "OrderService", "getCardbin", null, map, callback);
	}
	
	/**
	 * 功能描述：绑定银行卡申请
	*/
	public static final void bindBankCardApply(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("绑定银行卡申请");
		}
		// The apply step and bindBankCard below are two separate remote methods on MemberService.
		// This class links them in no way. Any value the second call needs from the first has to
		// be put into its map by the caller.
		ServiceClient.getInstance().postSoa(context, "MemberService", "bindBankCardApply", null, map, callback);
	}
	
	/**
	 * 功能描述：绑定事通卡申请
	*/
	public static final void bindSTCard(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("绑定事通卡申请");
		}
		// STCard and health-card binding goes to ExternalAppService, unlike bank-card binding,
		// which stays on MemberService.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "bindSTCard", null, map, callback);
	}
	
	/**
	 * 功能描述：绑定健康卡申请
	*/
	public static final void bindHealthyCard(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("绑定健康卡申请");
		}
		// The Java and remote names both read "bindHealthyCard", while the query methods for the
		// same card use "HealthCard". Each string is sent as written, so the two spellings are not
		// interchangeable.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "bindHealthyCard", null, map, callback);
	}
	
	/**
	 * 功能描述：绑定银行卡
	*/
	public static final void bindBankCard(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("绑定银行卡");
		}
		// The second half of the bank-card pair. It carries nothing from bindBankCardApply; only
		// this call's own map is sent.
		ServiceClient.getInstance().postSoa(context, "MemberService", "bindBankCard", null, map, callback);
	}
	
	/**
	 * 功能描述：免密设置
	*/
	public static final void setFree(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("免密设置");
		}
		// No key of the map is checked here, so whatever settings the caller puts in it go to the
		// server as they are.
		ServiceClient.getInstance().postSoa(context, "MemberService", "setFree", null, map, callback);
	}
	
	/**
	 * 功能描述：重置手机支付密码
	*/
	public static final void resetPayPwd(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("重置手机支付密码");
		}
		// A separate remote method from setPayPassword and changeLoginPwd below. The three differ
		// only in the remote name and the label.
		ServiceClient.getInstance().postSoa(context, "MemberService", "resetPayPwd", null, map, callback);
	}
	
	/**
	 * 功能描述：验证手机支付密码
	*/
	public static final void checkPayPwd(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("验证手机支付密码");
		}
		// The check result reaches the caller only through the callback. No flag is stored here,
		// so later pay calls in this class do not depend on having called this first.
		ServiceClient.getInstance().postSoa(context, "MemberService", "checkPayPwd", null, map, callback);
	}
	
	/**
	 * 功能描述：设置登录密码或者手机支付密码
	*/
	public static final void changeLoginPwd(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			// Nothing in this method chooses between the login and payment password named in the
			// label. The same remote name is sent in both cases, so any such choice must travel in
			// the map.
			callback.setDescription("设置登录密码或者手机支付密码");
		}
		ServiceClient.getInstance().postSoa(context, "MemberService", "changeLoginPwd", null, map, callback);
	}
	
	/**
	 * 功能描述：创建订单
	*/
	public static final void createOrder(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("创建订单");
		}
		// Order creation lives on OrderService. createExternalOrder further down is a different
		// remote method on the same service and is not called from here.
		ServiceClient.getInstance().postSoa(context, "OrderService", "createOrder", null, map, callback);
	}
	
	/**
	 * 功能描述：卡账户查询
	*/
	public static final void queryEvviniaCard(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			// The label sent is the literal "示例卡账户查询", which is longer than the Javadoc heading.
			// The callback gets the literal, not the Javadoc text.
			callback.setDescription("示例卡账户查询");
		}
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "queryEvviniaCard", null, map, callback);
	}
	
	/**
	 * 功能描述：事通卡账户查询
	*/
	public static final void querySTCard(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("事通卡账户查询");
		}
		// The STCard account query shares ExternalAppService with the STCard bind, unbind and
		// transaction calls.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "querySTCard", null, map, callback);
	}
	/**
	 * 功能描述：查询健康卡
	*/
	public static final void queryHealthCard(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("查询健康卡");
		}
		// This query and queryHealthCardInfo below are separate remote methods. One's response
		// does not feed the other here.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "queryHealthCard", null, map, callback);
	}
	
	/**
	 * 功能描述：健康卡账户余额查询
	*/
	public static final void queryHealthCardInfo(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("健康卡账户余额查询");
		}
		// The balance query uses the "HealthCard" spelling, like queryHealthCard, and unlike the
		// bind and unbind calls.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "queryHealthCardInfo", null, map, callback);
	}

	/**
	 * 功能描述：获取短信验证码
	*/
	public static final void sendSM(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取短信验证码");
		}
		// Sending a code here and checking it in verifyCode are independent calls. Nothing is kept
		// between them, so any value the check depends on must be in the map passed to verifyCode.
		ServiceClient.getInstance().postSoa(context, "MemberService", "sendSM", null, map, callback);
	}
	
	/**
	 * 功能描述：注册用户
	*/
	public static final void register(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("注册用户");
		}
		// Registration goes through MemberService with the same null fourth argument as login. No
		// session or token handling happens in this class.
		ServiceClient.getInstance().postSoa(context, "MemberService", "register", null, map, callback);
	}
	
	/**
	 * 功能描述：混合支付申请
	*/
	public static final void payApply(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("混合支付申请");
		}
		// payApply and pay below are separate OrderService calls. If pay needs anything returned
		// by payApply, the caller has to copy it into pay's map, since this class keeps nothing.
		ServiceClient.getInstance().postSoa(context, "OrderService", "payApply", null, map, callback);
	}
	
	/**
	 * 功能描述：混合支付
	*/
	public static final void pay(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("混合支付");
		}
		// The label and remote name say "pay", the second step after payApply. The request is
		// built exactly like the apply call apart from those strings.
		ServiceClient.getInstance().postSoa(context, "OrderService", "pay", null, map, callback);
	}
	
	/**
	 * 功能描述：创建外部订单号
	*/
	public static final void createExternalOrder(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("创建外部订单号");
		}
		// A separate remote method from createOrder on the same OrderService. Neither call invokes
		// the other.
		ServiceClient.getInstance().postSoa(context, "OrderService", "createExternalOrder", null, map, callback);
	}
	
	/**
	 * 功能描述：生成二维码
	*/
	public static final void generateQrcode(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("生成二维码");
		}
		// The QR code is requested from MemberService, not OrderService. The remote name keeps the
		// lower-case "code" of the Java name.
		ServiceClient.getInstance().postSoa(context, "MemberService", "generateQrcode", null, map, callback);
	}
	
	/**
	 * 功能描述：获取支付风控信息
	*/
	public static final void getPayRiskinfo(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取支付风控信息");
		}
		// The remote name ends in lower-case "info", matching the Java name. Changing the case of
		// either string changes only that string.
		ServiceClient.getInstance().postSoa(context, "OrderService", "getPayRiskinfo", null, map, callback);
	}
	
	/**
	 * 功能描述：获取手机充值面额信息
	*/
	public static final void getPhoneInfo(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取手机充值面额信息");
		}
		// Phone top-up amounts come from ExternalAppService through postSoa, while the fuel-card
		// amounts in getFuelCardInfo go through postH5.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "getPhoneInfo", null, map, callback);
	}
	
	/**
	 * 功能描述：解绑银行卡
	*/
	public static final void unbindBankCard(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("解绑银行卡");
		}
		// Bank-card unbinding stays on MemberService, like binding. unbindTlCard uses the same
		// service, but the STCard and health-card unbinds go to ExternalAppService.
		ServiceClient.getInstance().postSoa(context, "MemberService", "unbindBankCard", null, map, callback);
	}
	
	/**
	 * 功能描述：获取免密支付额度列表
	*/
	public static final void getFreeQuotaList(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取免密支付额度列表");
		}
		// The quota list is fetched from MemberService. setFree, which applies the setting, is a
		// separate call on the same service.
		ServiceClient.getInstance().postSoa(context, "MemberService", "getFreeQuotaList", null, map, callback);
	}
	
	/**
	 * 功能描述：获取登录记录
	*/
	public static final void getLoginLog(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取登录记录");
		}
		// The login record comes from MemberService, while the account change log in
		// getAccountChgLog comes from OrderService.
		ServiceClient.getInstance().postSoa(context, "MemberService", "getLoginLog", null, map, callback);
	}
	
	/**
	 * 功能描述：一键挂失
	*/
	public static final void lockMember(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("一键挂失");
		}
		// The label is the one-tap loss-report text, and the remote name is "lockMember". The
		// label does not affect which method is called.
		ServiceClient.getInstance().postSoa(context, "MemberService", "lockMember", null, map, callback);
	}
	
	/**
	 * 功能描述：重置登录密码
	*/
	public static final void resetLoginPwd(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("重置登录密码");
		}
		// A separate remote method from changeLoginPwd. Nothing here requires getSecurityIssue or
		// getPwdBankCard to run first; any order is left to the caller.
		ServiceClient.getInstance().postSoa(context, "MemberService", "resetLoginPwd", null, map, callback);
	}
	
	/**
	 * 功能描述：获取安保问题
	*/
	public static final void getSecurityIssue(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取安保问题");
		}
		// The security-question lookup and getPwdBankCard are independent MemberService calls with
		// their own maps.
		ServiceClient.getInstance().postSoa(context, "MemberService", "getSecurityIssue", null, map, callback);
	}
	
	/**
	 * 功能描述：获取找回密码的银行卡
	*/
	public static final void getPwdBankCard(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取找回密码的银行卡");
		}
		// Sent as "getPwdBankCard" on MemberService. No result is cached, so each call goes to the
		// server.
		ServiceClient.getInstance().postSoa(context, "MemberService", "getPwdBankCard", null, map, callback);
	}
	
	/**
	 * 功能描述：验证短信验证码
	*/
	public static final void verifyCode(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("验证短信验证码");
		}
		// The remote name sent is "verifycode", all lower case, while the Java method is
		// verifyCode. The two are separate strings, and this one is sent exactly as written.
		ServiceClient.getInstance().postSoa(context, "MemberService", "verifycode", null, map, callback);
	}
	
	/**
	 * 功能描述：修改绑定手机号
	*/
	public static final void changePhone(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("修改绑定手机号");
		}
		// Changing the bound phone is a single MemberService call here. Any code check it relies
		// on must be done by the caller through sendSM and verifyCode.
		ServiceClient.getInstance().postSoa(context, "MemberService", "changePhone", null, map, callback);
	}
	
	/**
	 * 功能描述：设置昵称
	*/
	public static final void setUserName(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("设置昵称");
		}
		// The label speaks of a nickname and the remote name of a user name. Only the remote
		// string decides which method is called.
		ServiceClient.getInstance().postSoa(context, "MemberService", "setUserName", null, map, callback);
	}
	
	/**
	 * 功能描述：查询收支明细
	*/
	public static final void getAccountChgLog(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("查询收支明细");
		}
		// The account change log is requested from OrderService, not MemberService.
		ServiceClient.getInstance().postSoa(context, "OrderService", "getAccountChgLog", null, map, callback);
	}
	
	/**
	 * 功能描述：获取订单列表
	*/
	public static final void getOrderList(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取订单列表");
		}
		// The order list and order detail below are separate OrderService calls. A detail request
		// needs its own identifiers in its map.
		ServiceClient.getInstance().postSoa(context, "OrderService", "getOrderList", null, map, callback);
	}
	
	/**
	 * 功能描述：查询订单详情
	*/
	public static final void getOrderDetail(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("查询订单详情");
		}
		// The same OrderService route as getOrderList; only the remote name and the label differ.
		ServiceClient.getInstance().postSoa(context, "OrderService", "getOrderDetail", null, map, callback);
	}
	
	/**
	 * 功能描述：意见反馈
	*/
	public static final void feedback(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("意见反馈");
		}
		// Feedback goes to MemberService. The map is sent without any length or content check in
		// this class.
		ServiceClient.getInstance().postSoa(context, "MemberService", "feedback", null, map, callback);
	}
	
	/**
	 * 功能描述：省份查询
	*/
	public static final void queryPublicProvince(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("省份查询");
		}
		// queryPublicProvince, queryPublicUnit, queryPublicCity and queryPublicBill share
		// ExternalAppService and postSoa. None of them passes results to another here.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "queryPublicProvince", null, map, callback);
	}
	
	/**
	 * 功能描述：水电煤缴费单位查询
	*/
	public static final void queryPublicUnit(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("水电煤缴费单位查询");
		}
		// The unit lookup is independent of the province and city lookups in this class, so its
		// map has to carry any area it filters on.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "queryPublicUnit", null, map, callback);
	}
	
	/**
	 * 功能描述：城市查询
	*/
	public static final void queryPublicCity(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("城市查询");
		}
		// The same remote name, "queryPublicCity", is also sent by getCityLocationList, but
		// through postAppService. The two methods use different ServiceClient entries, so they are
		// not interchangeable.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "queryPublicCity", null, map, callback);
	}
	
	/**
	 * 功能描述：水电煤账单查询
	*/
	public static final void queryPublicBill(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("水电煤账单查询");
		}
		// The bill query completes the queryPublic group. Paying a bill is not done here; pay and
		// payApply are separate calls.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "queryPublicBill", null, map, callback);
	}
	
	/**
	 * 功能描述：获取用户信息
	*/
	public static final void getUserInfo(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取用户信息");
		}
		// The user info query goes to MemberService and is a different remote method from
		// getAccountInfo.
		ServiceClient.getInstance().postSoa(context, "MemberService", "getUserInfo", null, map, callback);
	}
	
	/**
	 * 功能描述：设置支付密码
	*/
	public static final void setPayPassword(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("设置支付密码");
		}
		// A third password-setting remote method, alongside resetPayPwd and changeLoginPwd. The
		// three differ only in the strings sent.
		ServiceClient.getInstance().postSoa(context, "MemberService", "setPayPassword", null, map, callback);
	}
	
	/**
	 * 功能描述：查询用欢乐值额度
	*/
	public static final void getUserTpointBalance(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("查询用欢乐值额度");
		}
		// The remote name "getUserTpointBalance" is sent as written, with capital T and lower-case
		// "point".
		ServiceClient.getInstance().postSoa(context, "MemberService", "getUserTpointBalance", null, map, callback);
	}
	
	/**
	 * 功能描述：获取联系人列表
	*/
	public static final void getContractList(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取联系人列表");
		}
		// Sent as "getContractList" on MemberService. The string has to match the remote side
		// exactly, whatever the label says.
		ServiceClient.getInstance().postSoa(context, "MemberService", "getContractList", null, map, callback);
	}
	
	/**
	 * 功能描述：查询转账交易
	*/
	public static final void queryTransferOrder(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("查询转账交易");
		}
		// The transfer query goes to OrderService. queryCounterFree, next, is separate and shares
		// no state with it.
		ServiceClient.getInstance().postSoa(context, "OrderService", "queryTransferOrder", null, map, callback);
	}
	
	/**
	 * 功能描述：查询手续费
	*/
	public static final void queryCounterFree(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("查询手续费");
		}
		// The remote name "queryCounterFree" is sent exactly as written and is independent of the
		// label text.
		ServiceClient.getInstance().postSoa(context, "OrderService", "queryCounterFree", null, map, callback);
	}
	
	/**
	 * 功能描述：设置登录定位地址
	*/
	public static final void setLoginAddress(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("设置登录定位地址");
		}
		// Location data travels only inside the map. This class neither reads nor adds any
		// position.
		ServiceClient.getInstance().postSoa(context, "MemberService", "setLoginAddress", null, map, callback);
	}
	
	/**
	 * 功能描述：卡解绑
	*/
	public static final void unbindTlCard(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			// The label is the literal "示例卡解绑", which differs from the Javadoc heading. The
			// callback receives the literal.
			callback.setDescription("示例卡解绑");
		}
		// Unlike unBindSTCard and unBindHealthyCard, this unbind goes to MemberService. Its remote
		// name also uses "unbind" with a lower-case b.
		ServiceClient.getInstance().postSoa(context, "MemberService", "unbindTlCard", null, map, callback);
	}
	
	/**
	 * 功能描述：事通卡解绑
	*/
	public static final void unBindSTCard(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("事通卡解绑");
		}
		// STCard unbinding uses "unBind" with a capital B and ExternalAppService. The casing
		// differs from unbindBankCard.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "unBindSTCard", null, map, callback);
	}
	
	/**
	 * 功能描述：健康卡解绑
	*/
	public static final void unBindHealthyCard(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("健康卡解绑");
		}
		// The health-card unbind keeps the "Healthy" spelling of bindHealthyCard, not the "Health"
		// of the query methods.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "unBindHealthyCard", null, map, callback);
	}
	
	/**
	 * 功能描述：查询手机号支持的流量套餐
	*/
	public static final void getRechargeTelcheck(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("查询手机号支持的流量套餐");
		}
		// The data-plan lookup for a phone number goes to ExternalAppService, like getPhoneInfo.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "getRechargeTelcheck", null, map, callback);
	}
	
	/**
	 * 功能描述：卡交易查询
	*/
	public static final void queryEvviniaCardTrans(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			// The label is the literal "示例卡交易查询", which differs from the Javadoc heading.
			callback.setDescription("示例卡交易查询");
		}
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "queryEvviniaCardTrans", null, map, callback);
	}
	
	/**
	 * 功能描述：事通卡交易明细查询
	*/
	public static final void querySTCardTrans(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("事通卡交易明细查询");
		}
		// The STCard transaction name ends in "Trans", while the health-card equivalent below ends
		// in "Detail". Each is sent as written.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "querySTCardTrans", null, map, callback);
	}
	
	/**
	 * 功能描述：健康卡交易明细查询
	*/
	public static final void queryHealthCardDetail(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("健康卡交易明细查询");
		}
		// Part of the health-card group on ExternalAppService. Records fetched here are not linked
		// to the hospital queries that follow.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "queryHealthCardDetail", null, map, callback);
	}
	
	/**
	 * 功能描述：查询健康卡支持的医院列表
	*/
	public static final void queryHospital(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("查询健康卡支持的医院列表");
		}
		// The hospital list and the department, outpatient and inpatient queries below are
		// independent ExternalAppService calls. Each needs its own identifiers in the map.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "queryHospital", null, map, callback);
	}
	
	/**
	 * 功能描述：查询健康卡支持的医院-科室列表
	*/
	public static final void queryKs(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("查询健康卡支持的医院-科室列表");
		}
		// The remote name is "queryKs", sent exactly as written.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "queryKs", null, map, callback);
	}
	
	/**
	 * 功能描述：查询健康卡门诊信息
	*/
	public static final void queryMzRec(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("查询健康卡门诊信息");
		}
		// The outpatient list and queryMzRecDetail are separate remote methods. A detail request
		// does not reuse anything from the list call here.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "queryMzRec", null, map, callback);
	}
	
	/**
	 * 功能描述：查询健康卡门诊详情
	*/
	public static final void queryMzRecDetail(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("查询健康卡门诊详情");
		}
		// Detail counterpart of queryMzRec. The same route is used, with only the remote name and
		// the label changed.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "queryMzRecDetail", null, map, callback);
	}
	
	/**
	 * 功能描述：查询健康卡住院信息
	*/
	public static final void queryZyRec(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("查询健康卡住院信息");
		}
		// The inpatient list mirrors queryMzRec in form. Only the strings differ.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "queryZyRec", null, map, callback);
	}
	
	/**
	 * 功能描述：查询健康卡住院详情
	*/
	public static final void queryZyRecDetail(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("查询健康卡住院详情");
		}
		// Detail counterpart of queryZyRec on ExternalAppService.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "queryZyRecDetail", null, map, callback);
	}
	
	/**
	 * 功能描述：获取服务器时间
	*/
	public static final void getServerTime(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取服务器时间");
		}
		// Even this lookup takes the map, and a null map is passed to postSoa unchanged. How that
		// is handled is decided inside ServiceClient.
		ServiceClient.getInstance().postSoa(context, "MemberService", "getServerTime", null, map, callback);
	}
	
	/**
	 * 功能描述：获取商家信息
	*/
	public static final void getMerchantInfo(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取商家信息");
		}
		// The merchant info query uses postSoa on MemberService, while getMerchantDetail below
		// uses postAppService on ExternalAppService.
		ServiceClient.getInstance().postSoa(context, "MemberService", "getMerchantInfo", null, map, callback);
	}

	/**
	 * 功能描述：获取城市定位列表
	*/
	public static final void getCityLocationList(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取城市定位列表");
		}
		// Sends the same remote name as queryPublicCity, but through postAppService rather than
		// postSoa. Switching the entry method changes how the request is sent even though the
		// strings match.
		ServiceClient.getInstance().postAppService(context, "ExternalAppService", "queryPublicCity", null, map, callback);
	}
	
	/**
	 * 功能描述：获取商户详情
	*/
	public static final void getMerchantDetail(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取商户详情");
		}
		// The Java name says detail, but the remote name sent is "merchantInformation".
		ServiceClient.getInstance().postAppService(context, "ExternalAppService", "merchantInformation", null, map, callback);
	}
	/**
	 * 功能描述：扫码信息处理
	*/
	public static final void scanCode(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("扫码信息处理");
		}
		// Unlike its postAppService neighbours, the scan call uses postSoa on MemberService.
		ServiceClient.getInstance().postSoa(context, "MemberService", "scanCode", null, map, callback);
	}
	/**
	 * 功能描述：获取商户分类信息
	*/
	public static final void getMerchantCategory(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取商户分类信息");
		}
		// The third postAppService user. The remote name is "merchantCategory", without the "get"
		// prefix of the Java name.
		ServiceClient.getInstance().postAppService(context, "ExternalAppService", "merchantCategory", null, map, callback);
	}
	
	/**
	 * 功能描述：查询水电煤可用的缴费类型
	*/
	public static final void getAvailableItemTypes(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("查询水电煤可用的缴费类型");
		}
		// The bill and fuel-card group passes an empty service name to postH5, so within this
		// group only the remote method name tells the calls apart.
		ServiceClient.getInstance().postH5(context, "", "getAvailableItemTypes", null, map, callback);
	}
	
	/**
	 * 功能描述：查询水电煤可用的城市列表
	*/
	public static final void getAreasByFirstLetter(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("查询水电煤可用的城市列表");
		}
		// Same postH5 form as getAvailableItemTypes. The city list is fetched independently of the
		// item types.
		ServiceClient.getInstance().postH5(context, "", "getAreasByFirstLetter", null, map, callback);
	}
	
	/**
	 * 功能描述：查询缴费公司
	*/
	public static final void getCompanysList(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("查询缴费公司");
		}
		// The company query uses postH5. Any area or item type it filters on has to be in the map,
		// since this class keeps no earlier results.
		ServiceClient.getInstance().postH5(context, "", "getCompanysList", null, map, callback);
	}
	
	/**
	 * 功能描述：查询未缴费账单
	*/
	public static final void getBillsForDataCenter(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("查询未缴费账单");
		}
		// The unpaid-bill query through postH5 is separate from queryPublicBill, which uses
		// postSoa on ExternalAppService.
		ServiceClient.getInstance().postH5(context, "", "getBillsForDataCenter", null, map, callback);
	}
	
	/**
	 * 功能描述：历史缴费户号查询
	*/
	public static final void getTagsById(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("历史缴费户号查询");
		}
		// The tag methods from here to moveTagItem all use postH5 with an empty service name. They
		// share no state in this class.
		ServiceClient.getInstance().postH5(context, "", "getTagsById", null, map, callback);
	}
	
	/**
	 * 功能描述：新增缴费标签
	*/
	public static final void addTag(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("新增缴费标签");
		}
		// Adding a tag sends only the map. Nothing local is updated, so a list obtained from
		// getTagsById is not refreshed by this call.
		ServiceClient.getInstance().postH5(context, "", "addTag", null, map, callback);
	}
	
	/**
	 * 功能描述：删除缴费标签
	*/
	public static final void deleteTag(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("删除缴费标签");
		}
		// Deleting a tag and deleting a tag item below are different remote methods. Neither calls
		// the other.
		ServiceClient.getInstance().postH5(context, "", "deleteTag", null, map, callback);
	}
	
	/**
	 * 功能描述：修改标签名称
	*/
	public static final void updateTag(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("修改标签名称");
		}
		// A rename goes through postH5 like the other tag calls. The label text is the only hint
		// of its purpose here.
		ServiceClient.getInstance().postH5(context, "", "updateTag", null, map, callback);
	}
	
	/**
	 * 功能描述：删除缴费项目
	*/
	public static final void deleteTagItem(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("删除缴费项目");
		}
		// Removes an item rather than a tag. The remote name "deleteTagItem" differs from
		// "deleteTag" only by its suffix.
		ServiceClient.getInstance().postH5(context, "", "deleteTagItem", null, map, callback);
	}
	
	/**
	 * 功能描述：修改缴费项所属标签
	*/
	public static final void moveTagItem(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("修改缴费项所属标签");
		}
		// Moving an item between tags is one remote call. Both tag references must travel in the
		// map.
		ServiceClient.getInstance().postH5(context, "", "moveTagItem", null, map, callback);
	}
	
	/**
	 * 功能描述：历史缴费记录的扩展字段查询
	*/
	public static final void selectQueryExt(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("历史缴费记录的扩展字段查询");
		}
		// The extended-field query for past payments is the last tag-area call on postH5.
		ServiceClient.getInstance().postH5(context, "", "selectQueryExt", null, map, callback);
	}
	
	/**
	 * 功能描述：获取油卡充值面额信息
	*/
	public static final void getFuelCardInfo(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取油卡充值面额信息");
		}
		// The fuel-card amounts come through postH5, unlike the phone amounts in getPhoneInfo.
		ServiceClient.getInstance().postH5(context, "", "getFuelCardInfo", null, map, callback);
	}
	
	/**
	 * 功能描述：获取所有安全等级风控限额信息
	*/
	public static final void queryRiskParam(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取所有安全等级风控限额信息");
		}
		// Risk limits for all security levels come from OrderService. queryOrderRiskParam below
		// uses its own service.
		ServiceClient.getInstance().postSoa(context, "OrderService", "queryRiskParam", null, map, callback);
	}
	/**
	 * 功能描述：获取支付额度详情信息
	*/
	public static final void queryOrderRiskParam(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取支付额度详情信息");
		}
		// The only call to OrderRiskService. The service string is the one piece that separates it
		// from queryRiskParam's routing.
		ServiceClient.getInstance().postSoa(context, "OrderRiskService", "queryOrderRiskParam", null, map, callback);
	}

	/**
	 * 功能描述：用户认证状态查询
	*/
	public static final void authenticationQuery(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("用户认证状态查询");
		}
		// The only call to AuthenticationQueryService. Like every other postSoa call here, it uses
		// a null fourth argument.
		ServiceClient.getInstance().postSoa(context, "AuthenticationQueryService", "authenticationQuery", null, map, callback);
	}

	/**
	 * 功能描述：获取用户安全等级变更日志
	*/
	public static final void getSafeLevleChangeLog(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取用户安全等级变更日志");
		}
		// The remote name is sent exactly as written, "getSafeLevleChangeLog", matching the Java
		// name letter for letter.
		ServiceClient.getInstance().postSoa(context, "MemberService", "getSafeLevleChangeLog", null, map, callback);
	}

	/**
	 * 功能描述：登录场景方信息签名
	*/
	public static final void generalSign(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("登录场景方信息签名");
		}
		// The signing request goes to MemberService. The result comes back only through the
		// callback.
		ServiceClient.getInstance().postSoa(context, "MemberService", "generalSign", null, map, callback);
	}
	
	/**
	 * 功能描述：校验账号是否存在
	*/
	public static final void checkLoginAccount(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("校验账号是否存在");
		}
		// Checks whether an account exists, as a plain MemberService call. Registration is not
		// triggered from here.
		ServiceClient.getInstance().postSoa(context, "MemberService", "checkLoginAccount", null, map, callback);
	}

	/**
	 * 功能描述：获取分享推荐关系列表
	*/
	public static final void getReferList(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取分享推荐关系列表");
		}
		// The referral list comes from MemberService and uses the standard labelled postSoa form.
		ServiceClient.getInstance().postSoa(context, "MemberService", "getReferList", null, map, callback);
	}

	/**
	 * 功能描述：添加会员邮箱
	*/
	public static final void addMemberEmail(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("添加会员邮箱");
		}
		// The email address travels inside the map. No format check happens in this class.
		ServiceClient.getInstance().postSoa(context, "MemberService", "addMemberEmail", null, map, callback);
	}

	/**
	 * 功能描述：获取银联实名认证申请信息
	*/
	public static final void unionPayNRSApply(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取银联实名认证申请信息");
		}
		// unionPayNRSApply and unionPaySign are separate OrderService calls. Anything the sign
		// step needs from the apply step must be carried in its map by the caller.
		ServiceClient.getInstance().postSoa(context, "OrderService", "unionPayNRSApply", null, map, callback);
	}

	/**
	 * 功能描述：获取银联实名认证签名
	*/
	public static final void unionPaySign(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取银联实名认证签名");
		}
		// The sign half of the pair. It is built the same way, with only the strings changed.
		ServiceClient.getInstance().postSoa(context, "OrderService", "unionPaySign", null, map, callback);
	}

	/**
	 * 功能描述：兑换码兑换红包
	*/
	public static final void exchangeCode(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("兑换码兑换红包");
		}
		// Code redemption goes to OrderService. The code itself is expected in the map, which is
		// not inspected here.
		ServiceClient.getInstance().postSoa(context, "OrderService", "exchangeCode", null, map, callback);
	}

	/**
	 * 功能描述：获取近期交易
	*/
	public static final void getRecentTransaction(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取近期交易");
		}
		// Recent transactions come from OrderService, like the account change log.
		ServiceClient.getInstance().postSoa(context, "OrderService", "getRecentTransaction", null, map, callback);
	}

	/**
	 * 功能描述：查询地方版平台板块
	*/
	public static final void getLocalPlatform(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("查询地方版平台板块");
		}
		// The platform lookup goes to MemberService.
		ServiceClient.getInstance().postSoa(context, "MemberService", "getLocalPlatform", null, map, callback);
	}

	/**
	 * 功能描述：获取图片地址
	*/
	public static final void getOpenLogo(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取图片地址");
		}
		// The label speaks of an image address, while the remote name is "getOpenLogo". Only the
		// remote name affects routing.
		ServiceClient.getInstance().postSoa(context, "MemberService", "getOpenLogo", null, map, callback);
	}

	/**
	 * 功能描述：场景方信任登录
	*/
	public static final void ssoLogin(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("场景方信任登录");
		}
		// Despite the "sso" in its name, this call uses postSoa to ExternalAppService. postSso is
		// used only by faceIdentification and uploadIdCardPicture.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "ssoLogin", null, map, callback);
	}

	/**
	 * 功能描述：开通钱包账户
	*/
	public static final void createAccount(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			// The label is the literal "开通示例钱包账户", which is longer than the Javadoc heading.
			callback.setDescription("开通示例钱包账户");
		}
		// The only call to AccountService.
		ServiceClient.getInstance().postSoa(context, "AccountService", "createAccount", null, map, callback);
	}
	/**
	 * 功能描述：人脸识别
	*/
	public static final void faceIdentification(Context context,Map<String,Object>map,SoaResponseHandler callback){
		// This method sets no description, even when the callback is a ResponseHandler. It also posts through
		// postSso rather than postSoa, so it does not follow the pattern of the methods above.
		ServiceClient.getInstance().postSso(context, "FaceIdentificationService", "faceIdentification", null, map, callback);
	}	

	/**
	 * 功能描述：上传身份证
	*/
	public static final void uploadIdCardPicture(Context context,Map<String,Object>map,SoaResponseHandler callback){
		// No description is set here either, so this method leaves the handler's description as it
		// was. Like faceIdentification, it posts through postSso with its own service name.
		ServiceClient.getInstance().postSso(context, "UploadIdcardPictureService", "uploadIdCardPicture", null, map, callback);
	}	
	
	/**
	 * 功能描述：根据公司名称模糊查询企业信息
	*/
	public static final void findCmpsByName(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("根据公司名称模糊查询企业信息");
		}
		// The invoicing group from here on mostly uses postInvoice, with a service of either
		// "openKaipiaoApi" or "invoiceApp". Fuzzy name search is on "openKaipiaoApi".
		ServiceClient.getInstance().postInvoice(context, "openKaipiaoApi", "findCmpsByName", null, map, callback);
	}
	
	/**
	 * 功能描述：根据公司id查询企业详情
	*/
	public static final void findCmpsByCompId(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("根据公司id查询企业详情");
		}
		// Paired with getTempCompByUuidAndCompId below. This one goes to "openKaipiaoApi", while
		// the temporary-database variant goes to "invoiceApp".
		ServiceClient.getInstance().postInvoice(context, "openKaipiaoApi", "findCmpsByCompId", null, map, callback);
	}

	
	
	/**
	 * 功能描述：根据公司id查询企业详情--临时数据库
	*/
	public static final void getTempCompByUuidAndCompId(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("根据公司id查询企业详情--临时数据库");
		}
		// The temporary-database lookup uses the "invoiceApp" service. Swapping the service string
		// with findCmpsByCompId's would send the name to the other group.
		ServiceClient.getInstance().postInvoice(context, "invoiceApp", "getTempCompByUuidAndCompId", null, map, callback);
	}
	

	/**
	 * 功能描述：根据根据用户UUID获取用户公司列表
	*/
	public static final void findCmpsByUUID(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("根据根据用户UUID获取用户公司列表");
		}
		// The company list by UUID on "openKaipiaoApi". Its temporary-database twin below uses
		// "invoiceApp".
		ServiceClient.getInstance().postInvoice(context, "openKaipiaoApi", "findCmpsByUUID", null, map, callback);
	}

	/**
	 * 功能描述：根据根据用户UUID获取用户公司列表--临时数据库
	*/
	public static final void getTempCompListByUuid(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("根据根据用户UUID获取用户公司列表--临时数据库");
		}
		// Like the other temporary-database calls, this one uses "invoiceApp".
		ServiceClient.getInstance().postInvoice(context, "invoiceApp", "getTempCompListByUuid", null, map, callback);
	}
	
	/**
	 * 功能描述：删除用户绑定的公司信息
	*/
	public static final void delMatchedComp(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("删除用户绑定的公司信息");
		}
		// Deletes a bound company through "openKaipiaoApi". delTempCompById is the "invoiceApp"
		// counterpart and is not called from here.
		ServiceClient.getInstance().postInvoice(context, "openKaipiaoApi", "delMatchedComp", null, map, callback);
	}
	
	/**
	 * 功能描述：删除用户绑定的公司信息--临时数据库
	*/
	public static final void delTempCompById(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("删除用户绑定的公司信息--临时数据库");
		}
		// The temporary-database delete on "invoiceApp", matching the other "--临时数据库" methods.
		ServiceClient.getInstance().postInvoice(context, "invoiceApp", "delTempCompById", null, map, callback);
	}
	
	
	/**
	 * 功能描述：提交信息准备开票
	*/
	public static final void makeOut(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("提交信息准备开票");
		}
		// Invoice submission goes to "openKaipiaoApi". reserveMakeOut at the end is the
		// "invoiceApp" variant.
		ServiceClient.getInstance().postInvoice(context, "openKaipiaoApi", "makeOut", null, map, callback);
	}
	
	/**
	 * 功能描述：新增企业信息
	*/
	public static final void addCmp(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("新增企业信息");
		}
		// Adding a company uses "openKaipiaoApi", like the fuzzy and UUID lookups.
		ServiceClient.getInstance().postInvoice(context, "openKaipiaoApi", "addCmp", null, map, callback);
	}
	
	/**
	 * 功能描述：生成公司名片的二维码
	*/
	public static final void shareMyCompQr(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("生成公司名片的二维码");
		}
		// The QR generation for a company card goes to "openKaipiaoApi". Scanning it is handled by
		// swiftCmp on "invoiceApp".
		ServiceClient.getInstance().postInvoice(context, "openKaipiaoApi", "shareMyCompQr", null, map, callback);
	}
	
	/**
	 * 功能描述：扫名片快捷绑定企业信息
	*/
	public static final void swiftCmp(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("扫名片快捷绑定企业信息");
		}
		// Quick binding from a scanned card goes to "invoiceApp".
		ServiceClient.getInstance().postInvoice(context, "invoiceApp", "swiftCmp", null, map, callback);
	}
	
	/**
	 * 功能描述：根据当前省市查询支持开票的商户分类
	*/
	public static final void merchantClass(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("根据当前省市查询支持开票的商户分类");
		}
		// Within the invoicing group, merchantClass, merchantList and getBarcode use postSoa on
		// ExternalAppService, not postInvoice.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "merchantClass", null, map, callback);
	}
	
	/**
	 * 功能描述：根据当前分类查询支持开票的商户列表
	*/
	public static final void merchantList(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("根据当前分类查询支持开票的商户列表");
		}
		// Merchant list by category goes through postSoa. Its category value must be in the map,
		// since merchantClass results are not kept.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "merchantList", null, map, callback);
	}
	
	
	/**
	 * 功能描述：提交加V企业的纠错材料信息
	*/
	public static final void adjustCompInfo(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("提交加V企业的纠错材料信息");
		}
		// Correction material goes to "invoiceApp" through postInvoice.
		ServiceClient.getInstance().postInvoice(context, "invoiceApp", "adjustCompInfo", null, map, callback);
	}
	
	/**
	 * 功能描述：扫哲骧拓展商户二维码，获取商户uuid和名称
	*/
	public static final void getMerchatInfoByQr(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("扫哲骧拓展商户二维码，获取商户uuid和名称");
		}
		// The remote name "getMerchatInfoByQr" is sent exactly as written, and it differs from
		// getMerchantInfo in both service and transport.
		ServiceClient.getInstance().postInvoice(context, "invoiceApp", "getMerchatInfoByQr", null, map, callback);
	}
	/**
	 * 功能描述：根据串码查询开票信息-实时开票或预约开票
	*/
	public static final void getBarcode(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("根据串码查询开票信息-实时开票或预约开票");
		}
		// Barcode lookup for invoices uses postSoa on ExternalAppService.
		ServiceClient.getInstance().postSoa(context, "ExternalAppService", "getBarcode", null, map, callback);
	}
	
	/**
	 * 功能描述：提交晒发票活动信息
	*/
	public static final void addActivityInvoice(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("提交晒发票活动信息");
		}
		// The activity invoice submission goes to "invoiceApp".
		ServiceClient.getInstance().postInvoice(context, "invoiceApp", "addActivityInvoice", null, map, callback);
	}
	
	
	/**
	 * 功能描述：获取钱包用户的开票历史记录
	*/
	public static final void getPagedHistoryInvoiceLog(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("获取钱包用户的开票历史记录");
		}
		// The paged invoice history goes to "invoiceApp". Paging values travel only in the map.
		ServiceClient.getInstance().postInvoice(context, "invoiceApp", "getPagedHistoryInvoiceLog", null, map, callback);
	}
	
	/**
	 * 功能描述：根据公司名完全匹配搜索企业信息
	*/
	public static final void findCmpByName(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			callback.setDescription("根据公司名完全匹配搜索企业信息");
		}
		// The exact-name search "findCmpByName" goes to "invoiceApp", while the fuzzy
		// "findCmpsByName", one letter longer, goes to "openKaipiaoApi".
		ServiceClient.getInstance().postInvoice(context, "invoiceApp", "findCmpByName", null, map, callback);
	}
	
	/**
	 * 功能描述：创建预约开票信息
	*/
	public static final void reserveMakeOut(Context context,Map<String,Object>map,SoaResponseHandler callback){
		if(null != callback && callback instanceof ResponseHandler){
			// The label is the short literal "预约开票", not the Javadoc wording. The callback
			// receives the literal.
			callback.setDescription("预约开票");
		}
		// The reserved-invoice counterpart of makeOut uses "invoiceApp" rather than
		// "openKaipiaoApi".
		ServiceClient.getInstance().postInvoice(context, "invoiceApp", "reserveMakeOut", null, map, callback);
	}
}
