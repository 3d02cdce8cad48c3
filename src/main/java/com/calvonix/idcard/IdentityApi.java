package com.calvonix.idcard;

import com.calvonix.session.SessionState;

/**
 * Calls to the identity backend, each marked with its funcNo. String results are the raw response
 * body. The polling methods return the last body received, and the pollQueryResultById* pair
 * differs only in how responses are logged.
 */
public interface IdentityApi {
	
	/** 上传身份证正反面；funcNo=2000201 **/
	/** 返回带有后台返回信息的 sessionstate 对象 **/
	public SessionState uploadIdCardImages(SessionState state);
	
	/** 获取颜值计算结果；funcNo=2000101 **/
	/** 返回获取颜值接口 返回的json字符串信息 **/
	public String requestFaceVerification(SessionState state);
	
	/** 根据流水号轮询获取颜值结果；funcNo=2000102 **/
	/** 返回获取颜值接口 返回的json字符串信息 **/
	public String pollQueryResult(SessionState state,String sysSeqNb);
	
	/** 根据流水号轮询获取状态信息；funcNo=2000102 **/
	/** 返回后台json字符串信息 **/
	public String pollQueryResultByIdLogged(String sysSeqNb,String ptyAcct,String ptyCd);
	
	
	/** 根据流水号轮询获取状态信息；funcNo=2000102 **/
	/** 返回后台json字符串信息 **/
	public String pollQueryResultById(String sysSeqNb,String ptyAcct,String ptyCd);
	
	
	
	
	/** 获取短信验证码；funcNo=2000204 **/
	/** 返回信息 json 字符串信息 **/
	public String requestSmsCode(String mobileNo,String ptyAcct,String ptyCd,String appSecret);
	
	/** 人脸二次校验；funcNo=2000205 **/
	/** 返回后台json字符串信息 **/
	public String requestIdCardCheck(SessionState state);
	
	
	
	/** 验证短信验证码；funcNo=2000203 **/
	/** 返回后台json字符串信息 **/
	public String verifySmsCode(SessionState state,String verifyCode,String serialNo);
	
	/** 重新上传身份证正反面；funcNo=2000202 **/
	/** 返回带有后台返回信息的 sessionstate 对象 **/
	public SessionState reuploadIdCardImages(SessionState state);
	
}
