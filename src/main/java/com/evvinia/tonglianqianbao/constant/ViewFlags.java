/*
 * Holds a fixed table of on/off flags keyed by view resource ids, and a check of whether a URL
 * string points at one of a list of host/path entries. The table is filled once in the static
 * block and afterwards only read by isEnabled. isKnownHost parses the URL, picks the entry list by
 * the test-environment flag, and hands host, port and path to matchesEnv for each entry, stopping
 * at the first match.
 */
package com.evvinia.tonglianqianbao.constant;

import com.evvinia.tonglianqianbao.R;
import com.dratania.ofa.utils.ObjectUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * View id 对应的开关配置
 */
public class ViewFlags {
    /**
     * Keys are boxed R.id values; a second put for the same id would keep only the last value.
     */
    private static final Map<Integer, Boolean> flagsById = new HashMap<Integer, Boolean>();

    static {
        flagsById.put(R.id.LIFE0005, false);
        flagsById.put(R.id.LIFE0004, false);
        flagsById.put(R.id.LIFE0011, true);
        flagsById.put(R.id.LIFE0012, false);
        flagsById.put(R.id.LIFE0006, true);
        flagsById.put(R.id.LIFE0035, true);
        flagsById.put(R.id.LIFE0036, true);
        flagsById.put(R.id.THIR0007, true);
        flagsById.put(R.id.THIR0008, false);
        flagsById.put(R.id.LIFE0001, false);
        flagsById.put(R.id.HJP0001, false);
        flagsById.put(R.id.LIFE0037, false);
        flagsById.put(R.id.HJP0002, false);
        flagsById.put(R.id.FIN0001, false);
        flagsById.put(R.id.ACCT0001, true);
        flagsById.put(R.id.SETT0014, true);
        flagsById.put(R.id.ACCT0008, true);
        flagsById.put(R.id.ACCT0002, true);
        flagsById.put(R.id.ACCT0003, true);
        flagsById.put(R.id.ACCT1006, true);
        flagsById.put(R.id.ACCT1003, true);
        flagsById.put(R.id.ACCT1009, true);
        flagsById.put(R.id.ACCT1004, true);
        flagsById.put(R.id.ACCT1010, true);
        flagsById.put(R.id.ACCT1005, true);
        flagsById.put(R.id.ACCT1011, true);
        flagsById.put(R.id.ACCT1007, true);
        flagsById.put(R.id.ACCT1029, true);
        flagsById.put(R.id.ACCT1008, true);
        flagsById.put(R.id.ACCT1030, true);
        flagsById.put(R.id.ACCT1031, true);
        flagsById.put(R.id.ACCT1013, true);
        flagsById.put(R.id.ACCT1014, true);
        flagsById.put(R.id.ACCT1015, true);
        flagsById.put(R.id.ACCT1016, true);
        flagsById.put(R.id.SETT0011, true);
        flagsById.put(R.id.SETT0003, true);
        flagsById.put(R.id.ACCT1019, true);
        flagsById.put(R.id.ACCT1020, true);
        flagsById.put(R.id.ACCT1022, true);
        flagsById.put(R.id.ACCT1023, true);
        flagsById.put(R.id.ACCT1024, true);
        flagsById.put(R.id.ACCT1025, true);
        flagsById.put(R.id.SETT0008, true);
        flagsById.put(R.id.ACCT1028, true);
        flagsById.put(R.id.SETT0013, true);
        flagsById.put(R.id.SETT0009, true);
        flagsById.put(R.id.ACCT1026, true);
        flagsById.put(R.id.SETT0002, true);
        flagsById.put(R.id.LIFE0003, true);
        flagsById.put(R.id.LIFE0016, true);
        flagsById.put(R.id.LIFE0014, false);
        flagsById.put(R.id.LIFE0002, true);
        flagsById.put(R.id.LIFE0010, true);
        flagsById.put(R.id.LIFE1003, true);
        flagsById.put(R.id.LIFE0008, false);
        flagsById.put(R.id.LIFE0021, true);
        flagsById.put(R.id.LIFE0030, true);
        flagsById.put(R.id.LIFE0032, true);
        flagsById.put(R.id.LIFE0033, true);
        flagsById.put(R.id.LIFE0034, true);
        flagsById.put(R.id.LIFE0041, true);
        flagsById.put(R.id.LIFE0007, true);
        flagsById.put(R.id.LIFE0031, true);
        flagsById.put(R.id.LIFE0040, true);
        flagsById.put(R.id.FIN0007, true);
        flagsById.put(R.id.FIN0006, false);
        flagsById.put(R.id.FIN0005, false);
        flagsById.put(R.id.FIN0008, true);
        flagsById.put(R.id.FIN0009, true);
        flagsById.put(R.id.tv_my_finance, true);
        flagsById.put(R.id.SETT0015, true);
        flagsById.put(R.id.SETT0005, true);
        flagsById.put(R.id.SETT0010, true);
        flagsById.put(R.id.SETT0012, true);
        flagsById.put(R.id.COM0001, false);
        flagsById.put(R.id.tv_msg_info, true);
        flagsById.put(R.id.HJP0003, true);
        flagsById.put(R.id.ACCT1032, true);
    }

    // 未配置的 id 返回 false
    public static boolean isEnabled(int id) {
        // An id with no entry gets null here, and null fails the instanceof Boolean check too, so
        // unconfigured ids end up as false.
        Object value = flagsById.get(id);
        if (ObjectUtils.isEmpty(value)) {
            return false;
        } else if (value instanceof Boolean) {
            return (Boolean) value;
        } else {
            return false;
        }
    }

    /**
     * 判断 url 是否指向已知的地址
     *
     * @param url
     * @return
     */
    public static boolean isKnownHost(String url) {
        if (!ObjectUtils.isEmpty(url)) {
            URL parsed;
            try {
                // Trimming lets surrounding whitespace through; a string without a known protocol,
                // such as "wallet-prod.example/bqr", throws here and yields false.
                parsed = new URL(url.trim());
            } catch (MalformedURLException e) {
                return false;
            }
            String host = parsed.getHost();
            // A URL such as "file:/x" parses but has an empty host, so it is rejected before any
            // entry is compared.
            if (host == null || host.length() == 0) {
                return false;
            }
            // Keeps the later startsWith call from receiving null; a URL with no path gives ""
            // here.
            String path = parsed.getPath() == null ? "" : parsed.getPath();
            // 测试环境的判断
            String[] envs;
            // The entry list is rebuilt on every call from the current flag value.
            if (AppConstants.Environment2.IS_TEST) {
                envs = new String[]{"staging-pay.example/bqr",
                        "regional-test.example",
                        "merchant-portal.example",
                        "transfer-gateway.example",
                        "mall-staging.example/yz/Scan/Index",
                        "203.0.113.10:23601/bqr",
                        "192.168.14.25:9094/invoiceApp/sqr",
                        "203.0.113.10:23601/bqr",
                        "staging-pay.example/bqr",
                        "mall-staging.example/mmpapp",
                        "192.168.12.210:8003"};
            } else {
                // 正式环境的判断
                envs = new String[]{"wallet-prod.example/bqr",
                        "checkout-prod.example/bqr",
                        "regional-test.example",
                        "merchant-portal.example",
                        "transfer-gateway.example",
                        "shop-prod.example/yz/Scan/Index",
                        "invoice-prod.example/invoiceApp/sqr",
                        "wallet-prod.example/bqr",
                        "checkout-prod.example/bqr",
                        "shop-prod.example/yz/mmp",
                };
            }
            // Order and repeated entries do not change the result, since any single match returns
            // true.
            for (String env : envs) {
                if (matchesEnv(host, parsed.getPort(), path, env)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matchesEnv(String host, int port, String path, String env) {
        // Splits the entry at its first slash, e.g. "mall-staging.example/yz/Scan/Index" gives
        // authority "mall-staging.example" and path "/yz/Scan/Index"; an entry with no slash gets
        // path "", which every path starts with.
        int slash = env.indexOf('/');
        String authority = slash < 0 ? env : env.substring(0, slash);
        String envPath = slash < 0 ? "" : env.substring(slash);
        String envHost = authority;
        int colon = authority.indexOf(':');
        if (colon >= 0) {
            envHost = authority.substring(0, colon);
            // The port text must be digits, otherwise parseInt throws NumberFormatException out of
            // isKnownHost.
            if (port != Integer.parseInt(authority.substring(colon + 1))) {
                return false;
            }
        }
        // Locale.US keeps lowercasing free of locale rules such as the Turkish dotted i, so host
        // comparison does not depend on the device locale.
        String lowerHost = host.toLowerCase(Locale.US);
        String lowerEnvHost = envHost.toLowerCase(Locale.US);
        // Accepts the exact host or any subdomain: "pay.wallet-prod.example" matches
        // "wallet-prod.example", while "xwallet-prod.example" does not, because a dot must precede
        // the entry host.
        if (!lowerHost.equals(lowerEnvHost) && !lowerHost.endsWith("." + lowerEnvHost)) {
            return false;
        }
        // A plain, case-sensitive prefix test on the raw path, so "/bqr" accepts "/bqr/pay" and
        // also "/bqrx".
        return path.startsWith(envPath);
    }
}
