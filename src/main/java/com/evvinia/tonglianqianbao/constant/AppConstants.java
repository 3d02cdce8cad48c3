package com.evvinia.tonglianqianbao.constant;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.LabeledValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide constants: environment, H5 page addresses, merchant / system ids and the code-to-name tables
 * the screens show. Page addresses hang off the H5 host; the setting tl.h5.url points them elsewhere
 * (tl.rsa.public.key / tl.rsa.private.key / tl.sign.key give the keys, which the app does not ship).
 */
public class AppConstants {

    public static class Environment2 {
        public static final boolean IS_TEST = Boolean.getBoolean("tl.test.env");
        /** 1 = release address set. */
        public static final int URL_VERSION = 1;
    }

    public static class ConstantValues {
        public static final String EXTRA_FAKE_BODY = "extra_fake_body";
    }

    /** The H5 host every page address below starts with. */
    public static final String h5BaseUrl = System.getProperty("tl.h5.url", "https://app.walletco.example");
    public static final String cashierUrl = h5BaseUrl;
    public static final String dfsIndexUrl = h5BaseUrl + "/dfs";
    public static final String ftpBaseUrl = h5BaseUrl + "/ftp/";
    public static final String invoiceUploadUrl = h5BaseUrl + "/invoice/upload";
    public static final String invoiceShareUrl = h5BaseUrl + "/invoice/share/";
    public static final String registerUrl = h5BaseUrl + "/invoice/register/";
    public static final String safeLoginUrl = h5BaseUrl + "/wallet/safeLogin?userId=";
    public static final String joinUsUrl = h5BaseUrl + "/merchant/join";
    public static final String changeCardUrl = h5BaseUrl + "/finance/changeCard";
    public static final String bindBankUrl = h5BaseUrl + "/finance/bindBank";
    public static final String creditQaUrl = h5BaseUrl + "/credit/qa";
    public static final String couponStoreUrl = h5BaseUrl + "/coupon/store/";
    public static final String couponPromotionUrl = h5BaseUrl + "/coupon/promotion/";
    public static final String djsProductDetailUrl = h5BaseUrl + "/finance/djs/detail";
    public static final String emploanLoginUrl = h5BaseUrl + "/emploan/login";
    public static final String memberQueryUrl = h5BaseUrl + "/member/query";
    public static final String DISCOVER_URL = h5BaseUrl + "/discover";
    public static final String GAME_MALL_URL = h5BaseUrl + "/game/mall?";
    public static final String IMAGE_MALL_URL = h5BaseUrl + "/image/mall?";
    public static final String GAME_TARGET_URL = h5BaseUrl + "/game/index";
    public static final String HAPPY_VALUE_TARGET_URL = h5BaseUrl + "/happy/index";
    public static final String HEALTH_SERVICE_URL = h5BaseUrl + "/health/index";
    public static final String CREDIT_CARD_APPLY_URL = h5BaseUrl + "/credit/apply";
    public static final String NEI_GOU_URL = h5BaseUrl + "/neigou/index";
    public static final String NEI_GOU_TITLE = "内购";
    public static final String NGW_URL = h5BaseUrl + "/ngw/index";
    public static final String NGW_SYSID = "NGW";

    public static final String APP_ID = System.getProperty("tl.app.id", "");
    public static final String SIGN_KEY = System.getProperty("tl.sign.key", "");
    public static final String rsaPublicKey = System.getProperty("tl.rsa.public.key", "");
    public static final String signPrivateKey = System.getProperty("tl.rsa.private.key", "");
    public static final String emploanKey = System.getProperty("tl.emploan.key", "");

    /** Institution code (JGDM) sent with member requests. */
    public static final String institutionCode = "";
    /** The service code of the function last opened from the menu. */
    public static String lastServiceCode = "";
    public static final String emptyString = "";
    public static final int defaultPageSize = 10;

    public static String lcbInstitutionCode = "78250000";
    public static final String LCB_PRODUCT_CODE = "000709";
    public static final String customProductCode = "000710";
    public static final String memberMerchantId = "M0001";
    public static final String gameMerchantId = "BG";
    public static final String merchantIdBn = "BN";
    public static final String merchantCodeBp = "BP";
    public static final String merchantCodeBP = "BP";
    public static String merchantCodeBU = "BU";
    public static final String merchantCodeBD = "BD";
    public static final String merchantCodeBO = "BO";
    public static final String merchantCodeBQ = "BQ";
    public static final String merchantCodeDataTraffic = "BL";
    public static final String merchantCodeDesignatedDriver = "BJ";
    public static final String merchantCodeMovie = "BM";
    public static final String merchantCodeScenicTicket = "BS";
    public static final String merchantCodeSpecialCar = "BC";
    public static final String merchantCodeTakeout = "BW";
    public static final String merchantCodeTicketing = "BT";
    public static final String ORDER_MENU_SYSID_1 = "ORD1";
    public static final String ORDER_MENU_SYSID_2 = "ORD2";
    public static final String ORDER_MENU_SYSID_3 = "ORD3";
    public static final String ORDER_MENU_SYSID_4 = "ORD4";
    public static final String ORDER_MENU_SYSID_5 = "ORD5";
    public static final String ORDER_MENU_SYSID_6 = "ORD6";
    public static final String ORDER_MENU_SYSID_7 = "ORD7";
    public static final String SYSID_CLOSE_ON_BACK = "CLOSE";
    public static final String SYSID_BRAND_MALL = "BRAND";
    public static final String SYSID_WALLET_MALL = "MALL";

    /** Bank code -> logo. */
    public static final Map<String, Integer> bankLogoResMap = new HashMap<String, Integer>();
    public static final Map<String, Integer> BANK_LOGOS = bankLogoResMap;
    public static final Map<String, Integer> BANK_ICONS = bankLogoResMap;
    public static final Map<String, Integer> BANK_ICON_MAP = bankLogoResMap;
    public static final Map<Long, String> utilityTypeNames = new HashMap<Long, String>();
    public static final Map<String, String> riskTypeNames = new HashMap<String, String>();
    public static final Map<Long, String> authLevelNames = new HashMap<Long, String>();
    public static final Map<Long, String> billTypeNames = new HashMap<Long, String>();
    public static final Map<Long, String> fundTypeNames = new HashMap<Long, String>();
    public static final Map<Long, String> orderStatusNames = new HashMap<Long, String>();
    public static final Map<Long, String> refundStatusNames = new HashMap<Long, String>();
    public static final Map<Long, String> paymentCodeTypeNames = new HashMap<Long, String>();
    public static final Map<Long, String> auditStatusNames = new HashMap<Long, String>();
    public static final Map<Long, String> idAuthStatusNames = new HashMap<Long, String>();
    /** Cities the region pickers offer: label = city, value = city code, extra = province code. */
    public static final List<LabeledValue> regionList = new ArrayList<LabeledValue>();

    static {
        String[] banks = {"01020000", "01030000", "01040000", "01050000", "03010000", "03020000", "03030000",
                "03040000", "03050000", "03060000", "03070000", "03080000", "03090000", "03100000", "04030000"};
        for (String code : banks) bankLogoResMap.put(code, R.drawable.bank_logo_default);
        utilityTypeNames.put(1L, "水费");
        utilityTypeNames.put(2L, "电费");
        utilityTypeNames.put(3L, "燃气费");
        riskTypeNames.put("1", "保守型");
        riskTypeNames.put("2", "稳健型");
        riskTypeNames.put("3", "平衡型");
        riskTypeNames.put("4", "成长型");
        riskTypeNames.put("5", "进取型");
        authLevelNames.put(0L, "未认证");
        authLevelNames.put(1L, "未认证");
        authLevelNames.put(2L, "初级认证");
        authLevelNames.put(3L, "中级认证");
        authLevelNames.put(4L, "高级认证");
        billTypeNames.put(1L, "充值");
        billTypeNames.put(2L, "提现");
        billTypeNames.put(3L, "转账");
        billTypeNames.put(4L, "消费");
        billTypeNames.put(5L, "退款");
        fundTypeNames.put(1L, "红包收入");
        fundTypeNames.put(2L, "红包支出");
        orderStatusNames.put(0L, "处理中");
        orderStatusNames.put(1L, "成功");
        orderStatusNames.put(2L, "失败");
        refundStatusNames.put(0L, "退款中");
        refundStatusNames.put(1L, "退款成功");
        refundStatusNames.put(2L, "退款失败");
        paymentCodeTypeNames.put(1L, "户号");
        paymentCodeTypeNames.put(2L, "条形码");
        auditStatusNames.put(0L, "未提交");
        auditStatusNames.put(1L, "审核中");
        auditStatusNames.put(2L, "已通过");
        auditStatusNames.put(3L, "未通过");
        idAuthStatusNames.put(0L, "未认证");
        idAuthStatusNames.put(1L, "认证中");
        idAuthStatusNames.put(2L, "已认证");
        idAuthStatusNames.put(3L, "认证失败");
        regionList.add(new LabeledValue("", "310000", "上海市", "310100"));
        regionList.add(new LabeledValue("", "110000", "北京市", "110100"));
        regionList.add(new LabeledValue("", "440000", "广州市", "440100"));
        regionList.add(new LabeledValue("", "440000", "深圳市", "440300"));
    }

    /** Card type code (YHLX / YHKZ): 01 savings (debit), 02 credit, as the screens read it. */
    public static String getCardTypeName(String cardType) {
        if ("01".equals(cardType)) return "储蓄卡";
        if ("02".equals(cardType)) return "信用卡";
        return "";
    }

    public static String getOperatorName(String operator) {
        if ("1".equals(operator) || "移动".equals(operator)) return "移动";
        if ("2".equals(operator) || "联通".equals(operator)) return "联通";
        if ("3".equals(operator) || "电信".equals(operator)) return "电信";
        return operator == null ? "" : operator;
    }
}
