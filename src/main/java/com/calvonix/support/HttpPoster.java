package com.calvonix.support;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 访问工具类
 */
public class HttpPoster {
	private final static int BUFFER_SIZE = 2048;

	/**
	 * 发送HTTP交易信息
	 * @param url URL地址
	 * @param body POST的内容
	 * @param encoding 编码
	 */
	public static String post(String url, String body, String encoding) {
		HttpURLConnection urlConnection = null;
		OutputStream out = null; 
		OutputStreamWriter osw = null;
		InputStream in = null;
		BufferedReader reader = null;
		StringBuffer sb = null; // 用来保存本次响应的数据
		try {
			URL getUrl = new URL(url);
			AppLogger.logDebug("网络访问地址", url);

			// 获得连接
			urlConnection = (HttpURLConnection) getUrl.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setDefaultUseCaches(false);
			urlConnection.setConnectTimeout(30 * 1000); // 连接超时：30秒
			urlConnection.setReadTimeout(60 * 1000); // 读取超时：60秒

			// 发送数据
			out = urlConnection.getOutputStream();
			// The request body is always UTF-8. The encoding argument only affects how the
			// response is decoded.
			osw = new OutputStreamWriter(out, "UTF-8");
			osw.write(body);
			osw.flush();


			// 读取响应
			if (urlConnection.getResponseCode() == 200) {
				// The buffer is local to this call, so concurrent posts keep their own response.
				sb = new StringBuffer();
				in = urlConnection.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(in,
						encoding));
				String line;
				while ((line = br.readLine()) != null) {
					// readLine strips line breaks, so the returned text has all lines joined with
					// no separators.
					sb.append(line);
				}
			}
			
		} catch (Exception ex) {
			// Any failure, including a timeout, is logged and null is returned, also when part of
			// the reply was read.
			AppLogger.logDebug("ex.printStackTrace()", ex.getMessage());
			sb = null;
		} finally {
			// 关闭连接
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				if (osw != null) {
					osw.close();
				}
				if (reader != null) {
					reader.close();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			} catch (Exception ex) {
			}
		}

		// Unless this call read a whole 200 reply, sb is null and null is returned.
		return sb == null ? null : sb.toString();
	}

}
