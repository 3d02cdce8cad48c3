package com.calvonix.util;

import android.annotation.SuppressLint;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.calvonix.support.AppLogger;
import com.calvonix.support.HttpPoster;

public class HttpUploader {
	
	private static TrustManager trustAllManager = new X509TrustManager() {
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
			
		}
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
			
		}
	};
	
	/**
	 * params must really be a HashMap, because both branches cast it, or a ClassCastException is
	 * thrown.
	 */
	@SuppressLint("TrulyRandom")
	public static String post(String url, Map<String, String> params) {
		AppLogger.logDebug("网络上传时的网络地址---->", url);
		String body = null;
		if (url.startsWith("http://")) {
			body = HttpPoster.post(url, encodeParams((HashMap<String, String>) params), "UTF-8");
		} else {
			String query = encodeParams((HashMap<String, String>) params);
			BufferedReader reader = null;
			OutputStreamWriter osw = null;
			HttpsURLConnection conn = null;
			try {
				SSLContext sc = SSLContext.getInstance("TLS");
				// default trust managers: the server certificate is validated
				sc.init(null, null, new SecureRandom());
				// setDefaultSSLSocketFactory is static, so this factory is used by every
				// HttpsURLConnection opened later in the process, not only this one.
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		 
				// 创建URL
				URL curl = new URL(url);
				// 创建连接
				conn = (HttpsURLConnection) curl.openConnection();
				conn.setRequestMethod("POST");
				// 设置是否输出
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setDefaultUseCaches(false);
				conn.setInstanceFollowRedirects(false);
				// Up to 20 s to connect and 60 s per read; a timeout is an IOException and yields
				// null.
				conn.setConnectTimeout(20*1000);
				conn.setReadTimeout(60*1000);
				// 创建输入输出流,用于往连接里面输出携带的参数
				OutputStream outputStream = conn.getOutputStream();
				osw = new OutputStreamWriter(outputStream, "UTF-8");
				// 写入参数
				osw.write(query);
				osw.flush();
				// getInputStream runs before the status check and throws IOException for 4xx and
				// 5xx codes, so those end in the IOException catch.
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

				// Only 200 counts; a 204 or an unfollowed 3xx returns null, and the finally block
				// still closes everything.
				if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
					return null;
				}
				// Lines are joined with no separator, so "a\nb" comes back as "ab"; an empty body
				// leaves null.
				String aline = reader.readLine();
				while (aline != null) {
					if (body != null) {
						aline = body + aline;
					}
					body = aline;
					aline = reader.readLine();
				}
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				body = null;
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (osw != null) {
						osw.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return body;
	}
	
	/**
	 * Produces "&k1=v1&k2=v2" in HashMap iteration order, with a leading "&"; keys and values are
	 * percent-encoded in UTF-8. An empty map gives "". A null key or value throws at the logging call.
	 */
	private static String encodeParams(HashMap<String, String> params) {
		StringBuffer result = new StringBuffer();
		AppLogger.logDebug("", "网络请求上传的参数");
		for (Map.Entry<String, String> p : params.entrySet()) {
			// For example {"a": "x y"} gives "&a=x%20y".
			result.append("&").append(Uri.encode(p.getKey())).append("=").append(Uri.encode(p.getValue()));
			AppLogger.logDebug(p.getKey().toString(), p.getValue().toString());
		}
		return result.toString();
	}
}
