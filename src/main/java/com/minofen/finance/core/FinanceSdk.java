/*
 * Entry point the host calls at startup. init maps an environment number to a name in env and
 * passes the debug flag and the application to AppHelper and Logger. setBaseUrl and setUserParams
 * store values that are read later.
 */
package com.minofen.finance.core;

import android.app.Application;

/**
 * 金融一体的配置相关钩子
 */

public class FinanceSdk {
    public static final String ENV_TEST = "test";
    public static final String ENV_UAT = "uat";
    public static final String ENV_PRD = "prd";


    /**
     * Empty until init runs; after that, it holds one of the three constants.
     */
    public static String env = "";

    // set by the host app before the web page opens; handed to the page by getBusinessInfo
    private static String userParams = "";

    public static void init(Application application, boolean debug) {
        init(application, debug, 0); // prd
    }

    public static void init(Application application, boolean debug, int environment) {
        // 0 is production, 1 is UAT and 2 is test. Any other number falls back to production, so 5
        // gives "prd".
        switch (environment) {
            case 0:
                env = ENV_PRD;
                break;
            case 1:
                env = ENV_UAT;
                break;
            case 2:
                env = ENV_TEST;
                break;
            default:
                env = ENV_PRD;
                break;
        }

        // init must run before other code calls AppHelper.getContext, which is null until then.
        AppHelper.setDebugMode(debug);
        AppHelper.init(application);
        Logger.setEnabled(debug);
    }

    public static void setBaseUrl(String url) {
        AppHelper.setBaseUrl(url);
    }

    public static void setUserParams(String params) {
        userParams = params;
    }

    public static String getUserParams() {
        return userParams;
    }
}
