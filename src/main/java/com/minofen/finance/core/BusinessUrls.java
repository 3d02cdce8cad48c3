/*
 * Maps the SDK environment, and a business type carried in an intent, to a start URL for the web
 * screens. urlFor reads the "business" extra, picks an address table by FinanceSdk.env, then
 * switches on the channel. UrlProvider calls it as the fallback when no URL property is set. Only
 * the channel-mshua branches look at the business type.
 */
package com.minofen.finance.core;

import android.content.Intent;

public final class BusinessUrls {

    // 业务类型
    public static final String CREDIT = "mshua_credit";
    public static final String PAY = "mshua_pay";
    public static final String REPAY = "mshua_repay"; // 快速还款页面
    public static final String BILL = "mshua_bill";
    // 渠道
    private static final String CHANNEL_MSHUAN = "channel_mshuan";
    private static final String CHANNEL_AHDX = "channel_ahdx";
    private static final String CHANNEL_MSHUAN_2 = "channel_mshuan";

    private static final String CHANNEL_MSHUA = "channel_mshua";

    private static final String PRD_BALANCE_TRANSFER_URL = "https://fin-app.provider.example/sh/balance-transfer/#!/";
    private static final String UAT_BALANCE_TRANSFER_URL = "https://one-uat.provider.example/fcp/balance-transfer/#!/";
    private static final String TEST_BALANCE_TRANSFER_URL = "https://one-test.provider.example/fcp/balance-transfer/#!/";

    private static final String PRD_BILL_LIST_URL = "https://one.provider.example/fcp/fcp-sdk/billlist";

    private static final String UAT_FCP_SDK_URL = "https://one-uat.provider.example/fcp/fcp-sdk/";

    private static final String PRD_FCP_SDK_URL = "https://one.provider.example/fcp/fcp-sdk/";

    /**
     * Same text as PRD_FCP_SDK_URL + "msglogin?msh=credit", which is the string the production
     * credit branch builds at run time.
     */
    private static final String PRD_CREDIT_LOGIN_URL = "https://one.provider.example/fcp/fcp-sdk/msglogin?msh=credit";

    private static final String UAT_BILL_LIST_URL = "https://one-uat.provider.example/fcp/fcp-sdk/billlist";
    private static final String UAT_CREDIT_LOGIN_URL = "https://one-uat.provider.example/fcp/fcp-sdk/msglogin?msh=credit";
    private static final String UAT_QUICK_REFUND_URL = "https://one-uat.provider.example/fcp/fcp-sdk/quickrefund";

    private static final String PRD_QUICK_REFUND_URL = "https://one.provider.example/fcp/fcp-sdk/quickrefund";
    private static final String PRD_3C_URL = "https://3c.provider.example/3c/xygj/?merchantCode=MERCHANT_CODE";
    private static final String UAT_3C_URL = "https://3c-uat.provider.example/3c/xygj/?merchantCode=MERCHANT_CODE";
    private static final String TEST_3C_URL = "https://3c-test.provider.example/3c/xygj/?merchantCode=MERCHANT_CODE";

    /**
     * Same addresses as the UAT constants above. The test environment's channel-mshua branch
     * returns these, so that path reaches UAT hosts.
     */
    private static final String UAT_FCP_SDK_URL_2 = "https://one-uat.provider.example/fcp/fcp-sdk/";
    private static final String UAT_CREDIT_LOGIN_URL_2 = "https://one-uat.provider.example/fcp/fcp-sdk/msglogin?msh=credit";
    private static final String UAT_BILL_LIST_URL_2 = "https://one-uat.provider.example/fcp/fcp-sdk/billlist";
    private static final String UAT_QUICK_REFUND_URL_2 = "https://one-uat.provider.example/fcp/fcp-sdk/quickrefund";

    /**
     * Every result is either one of the constants or a constant plus a fixed path. A null intent,
     * or one without the extra, leaves business with no known type, and the channel-mshua branches
     * then fall to their default pay URL.
     */
    static String urlFor(Intent intent) {
        String business = "";
        if (intent != null) {
            business = intent.getStringExtra("business");
        }

        // 当前渠道固定为 CHANNEL_MSHUAN，按环境选择地址
        if (FinanceSdk.env.equals(FinanceSdk.ENV_PRD)) {
            // The switch value is the constant CHANNEL_MSHUAN, so the first case always matches.
            // With env equal to ENV_PRD the result is PRD_BALANCE_TRANSFER_URL, whatever the
            // business extra holds. Only changing the channel constant selects the other cases.
            switch (CHANNEL_MSHUAN) {
                case CHANNEL_MSHUAN:
                    return PRD_BALANCE_TRANSFER_URL;
                case CHANNEL_AHDX:
                    return PRD_3C_URL;
                case CHANNEL_MSHUA:
                    // Example: business "mshua_bill" fails the credit and pay tests and returns
                    // PRD_BILL_LIST_URL. An unknown or missing business returns the pay URL.
                    if (CREDIT.equals(business)) {
                        return PRD_FCP_SDK_URL + "msglogin?msh=credit";
                    } else if (PAY.equals(business)) {
                        return PRD_FCP_SDK_URL;
                    } else if (BILL.equals(business)) {
                        return PRD_BILL_LIST_URL;
                    } else if (REPAY.equals(business)) {
                        return PRD_QUICK_REFUND_URL;
                    } else {
                        // default return pay url
                        return PRD_FCP_SDK_URL;
                    }
            }
        } else if (FinanceSdk.env.equals(FinanceSdk.ENV_UAT)) {
            switch (CHANNEL_MSHUAN) {
                case CHANNEL_MSHUAN:
                    return UAT_BALANCE_TRANSFER_URL;
                case CHANNEL_AHDX:
                    return UAT_3C_URL;
                // UAT builds each page by appending a path to UAT_FCP_SDK_URL; for example,
                // "mshua_repay" gives that base plus "quickrefund".
                case CHANNEL_MSHUA:
                    if (CREDIT.equals(business)) {
                        return UAT_FCP_SDK_URL + "msglogin?msh=credit";
                    } else if (PAY.equals(business)) {
                        return UAT_FCP_SDK_URL;
                    } else if (BILL.equals(business)) {
                        return UAT_FCP_SDK_URL + "billlist";
                    } else if (REPAY.equals(business)) {
                        return UAT_FCP_SDK_URL + "quickrefund";
                    } else {
                        // default return pay url
                        return UAT_FCP_SDK_URL;
                    }
            }
        } else if (FinanceSdk.env.equals(FinanceSdk.ENV_TEST)) {
            // The test environment has its own balance-transfer and 3C hosts for the first two
            // channels.
            switch (CHANNEL_MSHUAN) {
                case CHANNEL_MSHUAN:
                    return TEST_BALANCE_TRANSFER_URL;
                case CHANNEL_AHDX:
                    return TEST_3C_URL;
                case CHANNEL_MSHUA:
                    if (CREDIT.equals(business)) {
                        return UAT_CREDIT_LOGIN_URL_2;
                    } else if (PAY.equals(business)) {
                        return UAT_FCP_SDK_URL_2;
                    } else if (BILL.equals(business)) {
                        return UAT_BILL_LIST_URL_2;
                    } else if (REPAY.equals(business)) {
                        return UAT_QUICK_REFUND_URL_2;
                    } else {
                        // default return pay url
                        return UAT_FCP_SDK_URL_2;
                    }
            }
        } else {
            // Any env other than the three named ones, including an unrecognised value, gets the
            // production addresses, the same as ENV_PRD.
            switch (CHANNEL_MSHUAN) {
                case CHANNEL_MSHUAN:
                    return PRD_BALANCE_TRANSFER_URL;
                case CHANNEL_AHDX:
                    return PRD_3C_URL;
                case CHANNEL_MSHUA:
                    if (CREDIT.equals(business)) {
                        return PRD_FCP_SDK_URL + "msglogin?msh=credit";
                    } else if (PAY.equals(business)) {
                        return PRD_FCP_SDK_URL;
                    } else if (BILL.equals(business)) {
                        return PRD_BILL_LIST_URL;
                    } else if (REPAY.equals(business)) {
                        return PRD_QUICK_REFUND_URL;
                    } else {
                        // default return pay url
                        return PRD_FCP_SDK_URL;
                    }
            }
        }

        // Reached only when a switch matches none of its cases. Each case listed above returns.
        return "";
    }

}
