/*
 * Builds the header map for each API request: fixed defaults first, then a cached terminal id, a
 * key-exchange value when the crypto helper needs a new key or no session is given, and finally
 * the caller's extra headers, which override anything set before. The static needsKeyExchange flag
 * records whether the latest call added a key exchange, so it is shared by all callers and
 * reflects only the most recent build.
 */
package com.dratania.ofa.httpclient.headers;

import android.content.Context;

import com.dratania.ofa.httpclient.crypto.CryptoHelper;
import com.dratania.ofa.httpclient.crypto.ServerConfig;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.ObjectUtils;

import java.util.HashMap;
import java.util.Map;

public class ApiHeaders {
	
	/**
	 * SessionId Header key
	 */
	public static final String SESSION_ID_HEADER = "X-APSessionID";
	
	/**
	 * Version header key
	 */
	public static final String VERSION_HEADER = "X-APVersion";
	
	/**
	 * TerminalID header key
	 */
	public static final String TERMINAL_ID_HEADER = "X-APTerminalID";
	
	public static final String TERMINAL_ID_KEY = "terminalId";
	
	public static final String DEFAULT_TERMINAL_ID = "0000000000000000";
	/**
	 * Channel header key
	 */
	public static final String CHANNEL_HEADER = "X-APChannel";
	
	public static final String ROUTE_HEADER = "X-APRoute";
	
	/**
	 * Key exchange header key 
	 */
	public static final String KEY_EXCHANGE_HEADER = "X-APKeyExchange";
	
	/**
	 * Cipher key header key 
	 */
	public static final String CIPHER_KEY_HEADER = "X-APCiperKey";
	
	/**
	 * Language header
	 */
	public static final String LANGUAGE_HEADER = "X-APPLanguage";
	
	/**
	 * Signature header key
	 */
	public static final String SIGNATURE_HEADER = "X-APSignature";
	
	/**
	 * Crypt header key
	 */
	public static final String CRYPT_HEADER = "X-APCrypt";
	
	/**
	 * Response encryption indicator header
	 */
	public static final String RES_CRYPTIC_HEADER = "X-APresCryptic";
	
	/** TAG */
	private final static String TAG = ApiHeaders.class.getSimpleName();
	
	public final static String PREF_NAME = "httpconnet";
	
	public final static String CONTENT_TYPE = "ContentType";

	/**
	 * Rewritten by every buildHeaders call; read it right after the call whose headers it
	 * describes.
	 */
	public static boolean needsKeyExchange = false;
	/**
	 * Builds the default request headers and merges in the additional headers.
	 */
	public static HashMap<String, String> buildHeaders(Context context,String session,Map<String, String> additionHeaders) {

		// Every known header is seeded, most with an empty string, so the map holds these keys
		// even when no value applies.
		HashMap<String, String> result = new HashMap<String, String>();		
		result.put(VERSION_HEADER, "2.0");
		result.put(TERMINAL_ID_HEADER, CacheUtils.getString(TERMINAL_ID_KEY, ""));
		result.put(SIGNATURE_HEADER, "");
		result.put(CRYPT_HEADER, "1");
		result.put(KEY_EXCHANGE_HEADER, "");
		result.put(SESSION_ID_HEADER, session);
		result.put(CHANNEL_HEADER, "wallet");
		result.put(CIPHER_KEY_HEADER, "");
		result.put(LANGUAGE_HEADER, "");
		result.put(ROUTE_HEADER, "");
		
		// 使用单例模式
		CryptoHelper se = CryptoHelper.getInstance();
		boolean sec = se.isValid();
		// A new key is generated before getKeyExchange is read, so the header carries the fresh
		// value; an empty session forces this even when the helper is still valid.
		if (!sec || ObjectUtils.isEmpty(session)) {
			Logger.d(TAG, "se.isValid() : " + sec);
			se.generate();
			result.put(KEY_EXCHANGE_HEADER, se.getKeyExchange());
			needsKeyExchange = true;
		}else{
			needsKeyExchange = false;
		}
		
		if(ServerConfig.serverHost != null){
			result.put(LANGUAGE_HEADER, ServerConfig.serverHost);
		}
		
		// A non-empty value cached under PREF_NAME takes precedence over the terminal id read
		// earlier.
		String oldNomalTerminalId = CacheUtils.getString(PREF_NAME); 
		if(!ObjectUtils.isEmpty(oldNomalTerminalId)){
			result.put(TERMINAL_ID_HEADER, oldNomalTerminalId);
		}
		// Merged last, so an extra header with the same key, for example X-APSessionID, replaces
		// the default.
		if(additionHeaders!= null){
			for(Map.Entry<String, String> entry : additionHeaders.entrySet()){
				result.put(entry.getKey(), entry.getValue());
			}
		}
		
		return result;
	}
	

}
