package com.calvonix.support;

import com.calvonix.session.SessionState;

/**
 * 应用常量类
 *
 */
public class AppConstants {
	
	/**
	 * 服务器地址
	 */
	public interface Server {
		SessionState SESSION_STATE = SessionState.getInstance();
		/**
		 * This is evaluated once, when the interface is first loaded. A later change of
		 * environment in SessionState does not change the URL. tl.identity.url overrides it.
		 */
		String apiUrl = System.getProperty("tl.identity.url", SESSION_STATE.isDebugMode() ? "http://203.0.113.10:9090/servlet/json"
				: SESSION_STATE.isLoggedIn() ? "https://203.0.113.11:9085/servlet/json"
				: "https://api.example:9090/servlet/json");
		/**
		 * All five URLs always point to the same endpoint.
		 */
		String faceUrl = apiUrl;
		String resultUrl = apiUrl;
		String URL_D = apiUrl;
		String URL_E = apiUrl;
	}

	/**
	 * 常量值
	 */
	public interface ConstantValues {
		int VALUE_ZERO = 0; // 整数0
		int VALUE_ONE = 1; // 整数1
		double VALUE_ANGLE = 45.0; // 45度
		int VALUE_ZERO_ALT = 0;//整数0
		int VALUE_111 = 111;//整数111
		int VALUE_222 = 222;//整数222
		int VALUE_21 = 21;//整数21
		int VALUE_22 = 22;//整数22
		int VALUE_ONE_ALT = 1;//整数1
		double VALUE_ANGLE_ALT = 45.0;
		/**
		 * Activity 启动项
		 */
		String EXTRA_FAKE_BODY = "ISFAKEBODY";
	}

}
