/*
 * Part of the wallet back end stand-in (see WalletServer): the actions of the home tabs (life services and
 * their modules, quality goods, finance banners and products, account summary, coupon count, push tags,
 * login address) and of the forgotten login password (SMS code check, real-name query, cards by phone and
 * ID, the new login password). Catalogue lists come from the data file; everything else from Bank.
 */
package stubs.wallet;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.wallet.Bank.Member;
import stubs.wallet.WalletServer.Fail;

final class StartActions {
    private StartActions() {
    }

    /** 1006_0001_25 (life platform): the data file's life services of the city CXCS, as one board's FWLB. */
    static JSONObject lifePlatform(Call c) throws Exception {
        String city = c.body.optString("CXCS");
        JSONArray services = new JSONArray();
        JSONArray all = c.bank.catalogue("lifeServices");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (city.isEmpty() || s.optString("cities").isEmpty() || s.optString("cities").contains(city)) {
                services.put(s);
            }
        }
        return new JSONObject().put("BKLB", new JSONArray().put(new JSONObject().put("FWLB", services)));
    }

    /** 1006_0004_37 (life modules): a page (DQYM, YEDX) of the data file's modules, with the company name. */
    static JSONObject lifeModules(Call c) throws Exception {
        return page(c, c.bank.catalogue("lifeModules")).put("GSMC", c.bank.data.optString("companyName"));
    }

    /** 1006_0004_42 (quality goods): a page (DQYM, YEDX) of the data file's goods modules. */
    static JSONObject qualityGoods(Call c) throws Exception {
        return page(c, c.bank.catalogue("qualityGoods"));
    }

    /** The page DQYM (from 1) of YEDX entries: BKLB, SFJS "1" on the last page, JSHH the next start index. */
    private static JSONObject page(Call c, JSONArray all) throws Exception {
        int page = Math.max(1, c.body.optInt("DQYM", 1));
        int size = Math.max(1, c.body.optInt("YEDX", 25));
        JSONArray list = new JSONArray();
        int from = (page - 1) * size, to = Math.min(all.length(), from + size);
        for (int i = from; i < to; i++) list.put(all.get(i));
        return new JSONObject().put("BKLB", list).put("SFJS", to >= all.length() ? "1" : "0")
                .put("JSHH", String.valueOf(to)).put("EJYID", "");
    }

    /** 1007_0000_01 (finance banners and notices): those of the page type YMLX ("LC" finance, "WD" loans). */
    static JSONObject financeBanners(Call c) throws Exception {
        String type = c.body.optString("YMLX");
        return new JSONObject().put("BKLB", ofType(c.bank.catalogue("financeBanners"), "YMLX", type))
                .put("GGLB", ofType(c.bank.catalogue("financeNotices"), "YMLX", type));
    }

    /** 1007_0000_00 (finance products): the products of the board BKLX ("0" finance, "1" loans). */
    static JSONObject financeProducts(Call c) throws Exception {
        return new JSONObject().put("LCCP", ofType(c.bank.catalogue("financeProducts"), "BKLX", c.body.optString("BKLX")));
    }

    private static JSONArray ofType(JSONArray all, String key, String value) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (value.isEmpty() || value.equals(o.optString(key))) list.put(o);
        }
        return list;
    }

    /** 1006_0004_38 (push tags): the tags (BQLB of BQID) the member has joined; none for a guest. */
    static JSONObject tags(Call c) throws Exception {
        JSONArray tags = new JSONArray();
        Member m = c.bank.byUserId(c.body.optString("YHBH"));
        Object joined = m == null ? null : m.more.get("tags");
        if (joined instanceof JSONArray) tags = (JSONArray) joined;
        return new JSONObject().put("BQLB", tags);
    }

    /** 1006_0003_01 (account summary): the member's accounts and bound bank cards. */
    static JSONObject accountInfo(Call c) throws Exception {
        Member m = c.member();
        return new JSONObject().put("ZHXX", new JSONObject().put("BANKCARD", new JSONArray(m.cards))
                .put("ACCOUNT", new JSONArray(m.accounts)));
    }

    /** 1006_0004_45 (my coupons): JLZTS, the number of the member's coupons in state KYZT, and a page of them. */
    static JSONObject coupons(Call c) throws Exception {
        Member m = c.member();
        Object all = m.more.get("coupons");
        JSONArray list = new JSONArray();
        if (all instanceof JSONArray) {
            String state = c.body.optString("KYZT");
            for (int i = 0; i < ((JSONArray) all).length(); i++) {
                JSONObject o = ((JSONArray) all).getJSONObject(i);
                if (state.isEmpty() || state.equals(o.optString("KYZT"))) list.put(o);
            }
        }
        return new JSONObject().put("JLZTS", list.length()).put("JLLB", list);
    }

    /** R1008_1003_31 (setLoginAddress): kept as the member's last login address. */
    static JSONObject loginAddress(Call c) throws Exception {
        Member m = c.bank.byUserId(c.body.optString("userId"));
        if (m == null) throw new Fail("1001", "用户不存在");
        m.more.put("loginAddress", c.body.optString("loginAddress"));
        return new JSONObject();
    }

    /** 1013_0000_02 (check an SMS code): DXMA against the code sent under FSLS; the phone may then reset its password. */
    static JSONObject checkSmsCode(Call c) throws Exception {
        String fsls = c.need("FSLS"), code = c.need("DXMA");
        for (java.util.Map.Entry<String, String[]> e : c.bank.sms.entrySet()) {
            if (fsls.equals(e.getValue()[1])) {
                c.bank.checkSms(e.getKey(), code);
                Member m = c.bank.members.get(e.getKey());
                if (m != null) m.more.put("verifiedFsls", fsls);
                return new JSONObject();
            }
        }
        throw new Fail("1004", "短信验证码错误");
    }

    /** 1006_0001_30 (real-name state of a phone): SFSM "1" when the member is real-name verified. */
    static JSONObject realName(Call c) throws Exception {
        Member m = c.bank.members.get(c.need("SJHM"));
        if (m == null) throw new Fail("1001", "该手机号尚未注册");
        return new JSONObject().put("SFSM", m.realName.isEmpty() ? "0" : "1");
    }

    /** 1006_0001_44 (bank cards of a phone and ID number): the member's cards, when ZJHM is the member's ID. */
    static JSONObject cardsByPhone(Call c) throws Exception {
        Member m = c.bank.members.get(c.need("SJHM"));
        if (m == null || m.idCardNo.isEmpty() || !m.idCardNo.equalsIgnoreCase(c.need("ZJHM"))) {
            throw new Fail("1008", "身份信息与注册信息不符");
        }
        return new JSONObject().put("YHKLB", new JSONArray(m.cards));
    }

    /**
     * 1006_0001_03 with MMLX "1": the new login password ZFMM of the phone SJHM, after its SMS code (FSLS) was
     * checked; a real-name member also gives the ID number ZJHM.
     */
    static JSONObject resetLoginPassword(Call c) throws Exception {
        Member m = c.bank.members.get(c.need("SJHM"));
        if (m == null) throw new Fail("1001", "该手机号尚未注册");
        if (!c.need("FSLS").equals(m.more.get("verifiedFsls"))) throw new Fail("1004", "请先完成短信验证");
        if (!m.realName.isEmpty() && !m.idCardNo.equalsIgnoreCase(c.body.optString("ZJHM"))) {
            throw new Fail("1008", "身份信息与注册信息不符");
        }
        m.password = c.pin("ZFMM", "_CKB_", false);
        m.more.remove("verifiedFsls");
        m.failCount = 0;
        return new JSONObject();
    }
}
