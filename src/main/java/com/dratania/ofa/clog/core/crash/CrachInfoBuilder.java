/*
 * Static helpers that turn a Throwable into a CrachInfo holding class name, message, package name,
 * current time and stack text, and that check or create the external crash folder.
 */
package com.dratania.ofa.clog.core.crash;

import android.content.Context;
import android.os.Environment;

import com.dratania.ofa.clog.core.CrachInfo;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常信息创建者
 * 
 */
public class CrachInfoBuilder {

	public static CrachInfo buildInfo(Context context, Thread thread,
			Throwable ex) {
		CrachInfo info = new CrachInfo();
		info.setClassType(ex.getClass().getName());
		info.setMessage(ex.getMessage());
		info.setPackname(context.getPackageName());
		info.setTime(System.currentTimeMillis());
		info.setStack(stackTraceToString(ex));
		return info;
	}

	public static String stackTraceToString(Throwable throwable) {
		StringBuffer buffer = new StringBuffer();
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);

		throwable.printStackTrace(printWriter);
		// printStackTrace already lists the Caused by chain; this loop then appends each cause's
		// own full trace after it as well.
		Throwable cause = throwable.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = stringWriter.toString();
		return buffer.append(result).toString();
	}

	/**
	 * SD卡是否存在
	 */
	public static boolean isExternalStorageMounted() {
		// Only the exact mounted state counts; read-only or absent storage gives false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 异常信息存建目录
	 */
	public static File getCrachDir() {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"BocopCrachInfos");
		// The result of mkdirs is not checked, so the returned folder may not exist.
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}
}
