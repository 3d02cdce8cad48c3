/*
 * Holds process-wide constants and connection settings in static fields. configure chooses session
 * id, server URL, domain and port from the test flag, env and useNet. The getters read those
 * fields, and system properties can override URL and domain on each call. Until configure runs,
 * the getters return the field defaults. PinCrypto reads isTestMode once when its class loads, so
 * later configure calls do not change its key.
 */
package com.dratania.ofa.httpclient.crypto;

import java.io.File;

/**
 * 服务器配置
 */
public class ServerConfig {

    /**
     * 服务交易码
     */
    public static final String TRANS_CODE_LOGIN = "00004";
    /**
     * Login and query share the same transaction code.
     */
    public static final String TRANS_CODE_QUERY = "00004";
    public static final String TRANS_CODE_PAY = "00005";

    /**
     * terminal id key
     */
    public static final String TERMINAL_ID_KEY = "terminalId";
    /**
     * user default sn key
     */
    public static final String USER_DEFAULT_SN_KEY = "userDefalutsn";
    /**
     * 请求超时毫秒
     */
    public static final int TIMEOUT_MS = 60000;
    // 是否debug
    public static boolean debug = false;
    /**
     * 是否测试环境
     */
    private static boolean testMode = false;
    /**
     * Every branch of configure resets it.
     */
    private static String sessionId = "";

    private static String publicExponent = "65537";

    public static String serverHost = null;
    private static String serverUrl = "";
    private static String serverDomain = "";
    public static int port;
    /**
     * 人脸路径
     */
    public final static String FACE_DIR = File.separator + "face";
    /**
     * 根目录
     */
    public final static String ROOT_DIR = File.separator + "";
    /**
     * 头像路径
     */
    public final static String HEAD_DIR = File.separator + "head";

    public static boolean isTestMode() {
        return testMode;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getPublicExponent() {
        return publicExponent;
    }

    public static String getServerUrl() {
        // The tl.server.url system property, read on each call, wins over the configured URL.
        return System.getProperty("tl.server.url", serverUrl);
    }

    public static String getServerDomain() {
        return System.getProperty("tl.upload.host", serverDomain);
    }

    /**
     * 初始化CA配置参数
     * 
     * @param isTest
     *            是否测试环境
     * @param useNet
     *            是否内网环境
     * @param env
     *            环境类型
     */
    public static void configure(boolean isTest, int env, boolean useNet) {
        // env 1 picks one server set and any other value picks the other. In test mode, useNet
        // further picks between two hosts with different ports.
        if (isTest) {
            // 测试环境
            if (1 == env) {
                // 网络切换
                if (useNet) {
                    testMode = isTest;
                    sessionId = "";
                    serverUrl = "http://192.168.11.151:8080/apmp/mobile.action";
                    serverDomain = "";
                    port = 21077;
                } else {
                    testMode = isTest;
                    sessionId = "";
                    serverUrl = "http://203.0.113.10:18081/apmp/mobile.action";
                    serverDomain = "";
                    port = 31077;
                }
            } else {
                // 网络切换
                if (useNet) {
                    testMode = isTest;
                    sessionId = "";
                    serverUrl = "http://192.168.11.152:8080/apmp/mobile.action";
                    serverDomain = "";
                    port = 21077;
                } else {
                    testMode = isTest;
                    sessionId = "";
                    serverUrl = "http://203.0.113.10:8016/apmp/mobile.action";
                    serverDomain = "";
                    port = 21078;
                }
            }
        } else {
            // 正式环境
            if (1 == env) {
                // The production branches leave testMode at whatever value it already had.
                sessionId = "";
                serverUrl = "https://prod.example/apmp/mobile.action";
                serverDomain = "apmp2.example";
                port = 21077;

            } else {
                sessionId = "";
                serverUrl = "https://lab1.example/apmp/mobile.action";
                serverDomain = "";
                port = 21077;
            }
        }
        // Integer.getInteger returns the configured port unless the tl.upload.port property holds
        // a valid integer.
        port = Integer.getInteger("tl.upload.port", port);
    }
}
