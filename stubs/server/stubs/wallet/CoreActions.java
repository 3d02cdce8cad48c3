/*
 * Part of the wallet back end stand-in (see WalletServer): the actions of the start path (version check,
 * guest login, SMS code, register, login, login with the saved session, logout, pay-without-password state,
 * start logo), the upload token, and the catalogue reads the core answers (banners, cities).
 */
package stubs.wallet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import stubs.wallet.Bank.Member;
import stubs.wallet.WalletServer.Fail;

final class CoreActions {
    private CoreActions() {
    }

    /** base/verifyVersion (WalletApi.verifyVersion / getAppVersion): the newer version of the data file, if any. */
    static JSONObject verifyVersion(Call c) throws Exception {
        JSONObject latest = c.bank.data.getJSONObject("appVersion");
        if (compareVersions(c.body.optString("version"), latest.getString("version")) >= 0) {
            throw new Fail("c1013", "已经是最新版本");
        }
        return new JSONObject().put("update", latest.optBoolean("forced")).put("appStatus", 1)
                .put("version", latest.getString("version")).put("url", latest.optString("url"))
                .put("publishTime", latest.optString("publishTime")).put("description", latest.optString("description"));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** R1008_1001_06: browse mode; the terminal gets a guest user id, no login. */
    static JSONObject guestLogin(Call c) throws Exception {
        Bank.Session s = c.session();
        if (s.guestId.isEmpty()) s.guestId = "G" + Bank.digest(c.terminal + c.body.optString("deviceId"));
        return new JSONObject().put("userId", s.guestId);
    }

    /** 1013_0000_01 (sendSms): a new code for SJHM, kept as its last code; answers the send serial FSLS. */
    static JSONObject sendSms(Call c) throws Exception {
        String phone = c.need("SJHM");
        if (!phone.matches("1\\d{10}")) throw new Fail("1007", "手机号码格式不正确");
        return new JSONObject().put("FSLS", c.bank.sendSms(phone));
    }

    /** 1006_0001_00 (appRegister): SJHM with the SMS code DXMA sent under FSLS, login password DLMM. */
    static JSONObject register(Call c) throws Exception {
        String phone = c.need("SJHM");
        if (c.bank.members.containsKey(phone)) throw new Fail("1005", "该手机号已注册，可直接登录");
        String[] sent = c.bank.sms.get(phone);
        String fsls = c.body.optString("FSLS");
        if (sent != null && !fsls.isEmpty() && !fsls.equals(sent[1])) throw new Fail("1004", "短信验证码错误");
        c.bank.checkSms(phone, c.need("DXMA"));
        Member m = c.bank.register(phone, c.pin("DLMM", "_CKB_", false));
        return new JSONObject().put("YHBH", m.userId).put("SJHM", m.phone);
    }

    /** R1008_1001_04 (checkAccount): the app reads its answer under a key of its own; an empty one goes on to register. */
    static JSONObject checkAccount(Call c) throws Exception {
        return new JSONObject();
    }

    /** member/login (WalletApi.login / loginMember): loginName and the PinCrypto-encrypted loginPassword. */
    static JSONObject login(Call c) throws Exception {
        Member m = c.bank.members.get(c.need("loginName"));
        if (m == null) throw new Fail("1001", "该手机号尚未注册");
        if (ProfileActions.locked(m)) throw new Fail("1016", "账户已挂失，请联系客服");
        if (!m.password.equals(c.pin("loginPassword", "_CKB_", false))) {
            m.failCount++;
            throw new Fail("1002", "登录密码错误");
        }
        m.failCount = 0;
        m.token = UUID.randomUUID().toString().replace("-", "");
        m.lastLoginTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        Bank.Session s = c.session();
        s.member = m;
        s.lastSeen = System.currentTimeMillis();
        ProfileActions.logLogin(c, m);
        return c.bank.loginInfo(m);
    }

    /**
     * R1008_1004_09 (getLoginInfo, and the start page's login with the saved session): the member logged in on
     * this terminal. The start page's call (sessionFlag 0) without a live login is told the login expired (90).
     */
    static JSONObject loginInfo(Call c) throws Exception {
        Member m;
        try {
            m = c.member();
        } catch (Fail f) {
            if ("0".equals(c.body.optString("sessionFlag")) && "5380".equals(f.code)) {
                throw new Fail("90", "登录已失效，请重新登录");
            }
            throw f;
        }
        String userId = c.body.optString("userId");
        if (!userId.isEmpty() && !userId.equals(m.userId)) throw new Fail("90", "登录已失效，请重新登录");
        return c.bank.loginInfo(m);
    }

    /** member/logout: the terminal's login ends. */
    static JSONObject logout(Call c) throws Exception {
        c.session().member = null;
        return new JSONObject();
    }

    /** 1006_0001_28 (queryPayFree, queryFree): the member's pay-without-password and pay code state. */
    static JSONObject payFree(Call c) throws Exception {
        Member m = c.member();
        return new JSONObject().put("freePasswordEnabled", m.freePasswordEnabled ? "1" : "0")
                .put("noPwdPayLimit", m.noPwdPayLimit).put("payCodeOpened", m.payCodeOpened ? "1" : "0");
    }

    /** R1008_1006_04 (getOpenLogo): the start page picture of the data file. */
    static JSONObject openLogo(Call c) throws Exception {
        return new JSONObject().put("openLogoURL", c.bank.data.optString("openLogoURL"));
    }

    /** R3008_0003_01 (requestUploadToken): a token and msgNums paths ("|"-joined) for the upload socket. */
    static JSONObject uploadToken(Call c) throws Exception {
        Member m = c.member();
        int n = Math.max(1, c.body.optInt("msgNums", 1));
        String token = UUID.randomUUID().toString().replace("-", "");
        Bank.Upload up = new Bank.Upload(c.sessionKey);
        StringBuilder urls = new StringBuilder();
        for (int i = 0; i < n; i++) {
            String path = "/upload/" + m.userId + "/" + c.bank.nextSerial() + "." + c.body.optString("fileFormat", "jpg");
            up.paths.add(path);
            urls.append(i == 0 ? "" : "|").append(path);
        }
        c.bank.uploads.put(token, up);
        return new JSONObject().put("token", token).put("fileUrl", urls.toString());
    }

    /** /basic/get_adv (getAdv, getAdvList): the data file's adverts at adv_location for the province, now shown. */
    static JSONObject adverts(Call c) throws Exception {
        String location = c.body.optString("adv_location"), province = c.body.optString("province_codeid");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JSONArray list = new JSONArray();
        JSONArray all = c.bank.catalogue("adverts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if ((location.isEmpty() || location.equals(a.optString("adv_location")))
                    && (province.isEmpty() || a.optString("province_codeid").isEmpty()
                    || province.equals(a.optString("province_codeid")))
                    && a.optString("starttime").compareTo(now) <= 0 && now.compareTo(a.optString("endtime")) <= 0) {
                list.put(a);
            }
        }
        return new JSONObject().put("AdvList", list);
    }

    /** ExternalAppService.queryPublicCity (ServiceGateway.getCityLocationList): the data file's cities, by keyWord. */
    static JSONObject cities(Call c) throws Exception {
        String word = c.body == null ? "" : c.body.optString("keyWord");
        JSONArray list = new JSONArray();
        JSONArray all = c.bank.catalogue("cities");
        for (int i = 0; i < all.length(); i++) {
            JSONObject city = all.getJSONObject(i);
            if (word.isEmpty() || city.optString("cityName").contains(word)) list.put(city);
        }
        return new JSONObject().put("cityList", list);
    }
}
