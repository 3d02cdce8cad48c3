/*
 * Logcat wrapper under one fixed tag that stays silent until setEnabled(true) is called. When
 * enabled, each message is prefixed with the calling class, method and line. Each public level
 * method builds a stack trace, takes the caller's frame from it and formats the text.
 */
package com.minofen.finance.core;

import android.util.Log;

/**
 * 日志，进行了调用堆栈封装和正式环境隐藏
 */

public class Logger {
    private static String tag = "ZAFinance";
    private static boolean enabled = false;

    /**
     * trace comes from a Throwable created inside a level method, so index 0 is that Logger method
     * and index 1 is its caller. Splitting on '$' maps an inner class such as Foo$1 to Foo.
     */
    private static CallerInfo getCallerInfo(StackTraceElement[] trace) {
        CallerInfo callerInfo = new CallerInfo();
        callerInfo.className = trace[1].getClassName().split("\\$")[0];
        callerInfo.methodName = trace[1].getMethodName();
        callerInfo.lineNumber = trace[1].getLineNumber();
        return callerInfo;
    }

    private static String formatMessage(CallerInfo callerInfo, String msg) {
        StringBuffer stringBuffer = new StringBuffer();
        // Example output: "[com.app.Home:onClick:42]loaded".
        stringBuffer.append("[")
                .append(callerInfo.className)
                .append(":")
                .append(callerInfo.methodName)
                .append(":")
                .append(callerInfo.lineNumber)
                .append("]")
                .append(msg);
        return stringBuffer.toString();
    }

    public static void verbose(String msg) {
        // The check comes first so that no stack trace is built while logging is off.
        if (isEnabled()) {
            CallerInfo callerInfo = getCallerInfo(new Throwable().getStackTrace());
            Log.v(tag, formatMessage(callerInfo, msg));
        }
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void debug(String msg) {
        if (isEnabled()) {
            CallerInfo callerInfo = getCallerInfo(new Throwable().getStackTrace());
            Log.d(tag, formatMessage(callerInfo, msg));
        }
    }

    public static void info(String msg) {
        if (isEnabled()) {
            CallerInfo callerInfo = getCallerInfo(new Throwable().getStackTrace());
            Log.i(tag, formatMessage(callerInfo, msg));
        }
    }

    public static void error(String msg) {
        if (isEnabled()) {
            CallerInfo callerInfo = getCallerInfo(new Throwable().getStackTrace());
            Log.e(tag, formatMessage(callerInfo, msg));
        }
    }

    private static class CallerInfo {
        public String className;
        public String methodName;
        public int lineNumber;
    }

}
