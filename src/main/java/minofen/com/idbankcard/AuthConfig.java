package minofen.com.idbankcard;

/**
 * Licence credentials the scan screens hand to the licence check. The SDK ships none, so the check
 * gets empty credentials.
 */
public class AuthConfig {
    private static String appKey = "";
    private static String appSecret = "";
    private static String productCode = "";

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static String getProductCode() {
        return productCode;
    }
}
