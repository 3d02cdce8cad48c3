/*
 * Wraps android.util.Log behind static per-level switches and prefixes most messages with the
 * caller's file, line and method, taken from the stack by getCallerLocation. A lazily created
 * singleton carries only saveEnabled, which init sets; the LogSave methods stay silent until init
 * has run with isSave true, then mirror messages to logcat and to LogFileUtil. setLogSwitch
 * replaces all six level switches at once, and the byte formatters only build strings for callers
 * to log.
 */
package com.tl.tlbandlib.util;

import android.util.Log;

import com.tl.tlbandlib.AppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志之Log包装类
 *
 */
public class LogTool {
    // 日志等级
    private static boolean debugEnabled = AppConfig.debugLog;
    /**
     * Defaults: info, error and stdout output on, verbose and warning off; debug follows
     * AppConfig.debugLog.
     */
    private static boolean infoEnabled = true;
    private static boolean errorEnabled = true;
    private static boolean verboseEnabled = false;
    private static boolean warningEnabled = false;
    private static boolean sysOutEnabled = true;
    // 保存日志
    private boolean saveEnabled;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LogTool instance = null;

    // 最常用
    private static final String LOCATION_FORMAT = "[(%1$s:%2$d)#%3$s]";
    private static final String TAG = "LogTool";
    private static final int JSON_INDENT_SPACES = 4;

    // 单例
    private LogTool() {

    }

    public static LogTool getInstance() {
        if (instance == null) {
            synchronized (LogTool.class) {
                if (instance == null) {
                    instance = new LogTool();
                }
            }
        }
        return instance;
    }


    /**
     * init creates the singleton, so later LogSave calls pass their instance check; mSave goes to
     * LogFileUtil.initBasePath only when saving is on.
     */
    public static void init(String dirPath, int mSave, boolean isSave) {
        getInstance().saveEnabled = isSave;
        if (isSave) {
            LogFileUtil.initBasePath(dirPath, mSave);
        }
    }

    // 优雅的打印代码位置
    public static void LogD(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, getCallerLocation() + " " + msg);
        }
    }

    public static void LogI(String tag, String msg) {
        if (infoEnabled) {
            // The caller location is added only while debug is on, so with debug off info and
            // error lines carry the bare message.
            msg = (debugEnabled ? getCallerLocation()+" "+ msg : msg);
            Log.i(tag, msg);
        }
    }


    public static void LogE(String tag, String msg) {
        if (errorEnabled) {
            msg = (debugEnabled ? getCallerLocation()+" "+ msg : msg);
            Log.e(tag, msg);
        }
    }

    public static void LogE_DEBUG(String tag, String msg) {
        // Needs both the error and debug switches, and always includes the location.
        if (errorEnabled && debugEnabled) {
            msg = (getCallerLocation()+" "+ msg);
            Log.e(tag, msg);
        }
    }

    public static void LogE(String tag, String msg, Throwable tr) {
        if (errorEnabled) {
            msg = (debugEnabled ? getCallerLocation()+" "+ msg : msg);
            Log.e(tag, msg, tr);
        }
    }

    public static void LogV(String tag, String msg) {
        if (verboseEnabled) {
            // Unlike the other levels, verbose output has no location prefix.
            Log.v(tag, msg);
        }
    }

    public static void LogW(String tag, String msg) {
        if (warningEnabled) {
            Log.w(tag, getCallerLocation() + " " + msg);
        }
    }

    // 处理Json的打印
    public static void json(String json) {
        // Pretty-prints with a four-space indent straight to stdout, ignoring every switch.
        // Detection looks only at the first character, so input with leading whitespace skips
        // parsing and prints just the location followed by an empty line.
        String message = "";

        try {
            if (json.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                message = jsonObject.toString(JSON_INDENT_SPACES);

                // 附带调用位置输出
                System.out.println(getCallerLocation() + "\n" + message);
                return;
            } else if (json.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                message = jsonArray.toString(JSON_INDENT_SPACES);

                // 附带调用位置输出
                System.out.println(getCallerLocation() + "\n" + message);
                return;
            }
        } catch (JSONException e) {
            message = getCallerLocation() + "\n" + json;

            // Still subject to errorEnabled; the method then falls through and also prints the raw
            // text to stdout behind two location lines.
            LogE(TAG, message, e);
        }
        message = getCallerLocation() + "\n" + message;
        System.out.println(message);
    }

    public static void SysOut(String tag, String msg) {
        if (sysOutEnabled) {
            msg = getCallerLocation() + " " + msg;
            // Produces for example "MyTag---> [(Foo.java:12)#bar] msg".
            msg = tag + "---> " + msg;
            System.out.println(msg);
        }
    }

    /**
     * 日志保存，同时以warn级别输出到logcat
     */
    public static void LogSave(String tag, String msg) {
        // Ignores the level switches; only the save flag matters. The file line has the form "tag
        // : location msg".
        if (instance != null && instance.saveEnabled) {
            msg = getCallerLocation() + " " + msg;
            Log.w(tag, msg);
            LogFileUtil.writeLog(tag + " : " + msg);
        }
    }

    public static void LogSave(String tag, String msg, Throwable tr) {
        if (instance != null && instance.saveEnabled) {
            msg = getCallerLocation() + " " + msg;
            if (tr != null) {
                // The stack trace is appended to the message so both logcat and the file receive
                // it.
                msg = msg + "\n" + Log.getStackTraceString(tr);
            }
            Log.e(tag, msg);
            LogFileUtil.writeLog(tag + " : " + msg);
        }
    }

    public static void LogSaveNoLog(String tag, String msg) {
        if (instance != null && instance.saveEnabled) {
            msg = getCallerLocation() + " " + msg;
            // Routed through LogD, so logcat sees it only when debug is on, and LogD adds a second
            // location pointing inside this method ahead of the caller's.
            LogD(tag, msg);
            LogFileUtil.writeLog(tag + " : " + msg);
        }
    }

    /**
     * 改变log打印等级
     */
    public static void setLogSwitch(boolean debug, boolean info, boolean error, boolean verbose, boolean warning, boolean sysOut) {
        LogTool.debugEnabled = debug;
        LogTool.infoEnabled = info;
        LogTool.errorEnabled = error;
        LogTool.verboseEnabled = verbose;
        LogTool.warningEnabled = warning;
        LogTool.sysOutEnabled = sysOut;
    }

    /**
     * 获取调用处的文件名、行号和方法名
     */
    private static String getCallerLocation() {
        // stack[0] is this method, [1] the LogTool method that called it and [2] that method's
        // caller, formatted like "[(FileUtil.java:43)#unpackZip]"; a public method reaching it
        // through another LogTool helper would therefore report the wrong frame. Fewer than three
        // frames gives "<unknown>".
        StackTraceElement[] stack = new Throwable().fillInStackTrace().getStackTrace();
        if (null != stack && stack.length >= 3) {
            String MethodName = stack[2].getMethodName();
            int lineNumber = stack[2].getLineNumber();
            return String.format(LOCATION_FORMAT, stack[2].getFileName(), Integer.valueOf(lineNumber), MethodName);
        }

        return "<unknown>";
    }

    /**
     * Each byte becomes two uppercase hex digits plus a space: {0x0A, -1} gives "desc = 0A FF ". A
     * null array gives "desc = null", an empty one "desc = ".
     */
    public static String LogBytes2Hex(byte[] bytes, String descption) {
        StringBuffer bufferLog = new StringBuffer();
        String sText = String.format("%s = %s", descption, "null");
        if (bytes != null) {
            for (int j = 0; j < bytes.length; ++j) {
                bufferLog.append(String.format("%02X ", bytes[j]));
            }
            sText = String.format("%s = %s", descption, bufferLog.toString());
        }
        return sText;
    }

    public static String LogBytes2Hex(ArrayList<Byte> bytes, String descption) {
        StringBuffer bufferLog = new StringBuffer();
        String sText = String.format("%s = %s", descption, "null");
        if (bytes != null) {
            for (int j = 0; j < bytes.size(); ++j) {
                bufferLog.append(String.format("%02X ", bytes.get(j)));
            }
            sText = String.format("%s = %s", descption, bufferLog.toString());
        }
        return sText;
    }

    public static String LogBytes(byte[] bytes, String descption) {
        StringBuffer bufferLog = new StringBuffer();
        String sText = String.format("%s = %s", descption, "null");
        if (bytes != null) {
            for (int j = 0; j < bytes.length; ++j) {
                // Signed decimal, so 0xFF prints as "-1 ".
                bufferLog.append(String.format("%d ", bytes[j]));
            }
            sText = String.format("%s = %s", descption, bufferLog.toString());
        }
        return sText;
    }

    public static String LogBytes(ArrayList<Byte> bytes, String descption) {
        StringBuffer bufferLog = new StringBuffer();
        String sText = String.format("%s = %s", descption, "null");
        if (bytes != null) {
            for (int j = 0; j < bytes.size(); ++j) {
                bufferLog.append(String.format("%d ", bytes.get(j)));
            }
            sText = String.format("%s = %s", descption, bufferLog.toString());
        }
        return sText;
    }

}
