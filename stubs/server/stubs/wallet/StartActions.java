/*
 * Part of the wallet back end stand-in (see WalletServer): the actions of the home tabs (life services and
 * their modules, quality goods, finance banners and products, account summary, coupon count, push tags,
 * login address), the opening of the wallet account, and of the forgotten login password (SMS code check,
 * real-name query, cards by phone and ID, the new login password, by SMS or by a bank card). Catalogue lists
 * come from the data file; everything else from Bank.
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

    /** Yearly wallet pay allowance per level (fen): level 1 1000 yuan, 2 100000, 3 and 4 200000. */
    static final long[] YEAR_LIMITS = {100000L, 10000000L, 20000000L, 20000000L};

    /**
     * 1006_0003_01 (account summary): the member's accounts, bound bank cards and the wallet account CASH (ID, ZH,
     * balance ZHYE, frozen DJJE, KYZT, ZHZT, opened SFKH, day limit DRXE, SYED, and NDSYED what the level's yearly
     * allowance leaves after this year's payments from the wallet).
     */
    static JSONObject accountInfo(Call c) throws Exception {
        Member m = c.member();
        JSONObject a = m.accounts.get(0);
        long paid = 0;
        String year = new java.text.SimpleDateFormat("yyyy").format(PayActions.now());
        for (JSONObject mv : ProfileActions.movements(m)) {
            if (mv.optLong("wallet") < 0 && mv.optString("SCRQ").startsWith(year)) paid -= mv.optLong("wallet");
        }
        long limit = YEAR_LIMITS[(int) Math.min(4, Math.max(1, PayActions.level(m))) - 1];
        JSONObject cash = new JSONObject().put("ID", 1L).put("ZH", a.optString("accountNo")).put("ZHYE", PayActions.balance(m))
                .put("DJJE", 0L).put("KYZT", "1").put("ZHZT", 0L).put("SFKH", a.optString("SFKH", "1"))
                .put("DRXE", PayActions.DAILY_LIMIT).put("SYED", -1L).put("NDSYED", Math.max(0, limit - paid));
        return new JSONObject().put("ZHXX", new JSONObject().put("BANKCARD", new JSONArray(m.cards))
                .put("ACCOUNT", new JSONArray(m.accounts)).put("CASH", cash));
    }

    /** 1006_0003_03 (open the wallet account ZHLX 001 of TYKH): marks it opened; answers the CASH block. */
    static JSONObject openAccount(Call c) throws Exception {
        Member m = c.member();
        if (!"001".equals(c.need("ZHLX")) || !m.accounts.get(0).optString("accountNo").equals(c.need("TYKH"))) {
            throw new Fail("1013", "账户不存在");
        }
        m.accounts.get(0).put("SFKH", "1");
        return accountInfo(c).getJSONObject("ZHXX").getJSONObject("CASH");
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
                if (m == null) m = c.session().member; // a bound card's own phone (change of phone)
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

    /**
     * 1006_0001_44 (bank cards of a phone and ID number): the member's cards, when ZJHM is the member's ID; the
     * terminal may then reset that member's password by a card. ResetPassFlowSelectBankCardActivity sends only the
     * ID (under the empty key) and reads the cards under "" as BANKCARD: that member's, of this terminal.
     */
    static JSONObject cardsByPhone(Call c) throws Exception {
        if (!c.body.has("SJHM")) {
            Member m = resetting(c);
            if (!m.idCardNo.equalsIgnoreCase(c.body.optString(""))) throw new Fail("1008", "身份信息与注册信息不符");
            return new JSONObject().put("", new JSONObject().put("BANKCARD", new JSONArray(m.cards)));
        }
        Member m = byPhoneAndId(c);
        for (Member o : c.bank.members.values()) o.more.remove("resetTerminal", c.terminal);
        m.more.put("resetTerminal", c.terminal);
        return new JSONObject().put("YHKLB", new JSONArray(m.cards));
    }

    /** The member of the phone SJHM, when ZJHM is its ID number. */
    private static Member byPhoneAndId(Call c) throws Exception {
        Member m = c.bank.members.get(c.need("SJHM"));
        if (m == null || m.idCardNo.isEmpty() || !m.idCardNo.equalsIgnoreCase(c.need("ZJHM"))) {
            throw new Fail("1008", "身份信息与注册信息不符");
        }
        return m;
    }

    /** The member whose phone and ID this terminal gave last (1006_0001_44), for the requests without them. */
    private static Member resetting(Call c) throws Exception {
        for (Member m : c.bank.members.values()) if (c.terminal.equals(m.more.get("resetTerminal"))) return m;
        throw new Fail("1008", "请先验证手机号与身份证号");
    }

    /**
     * 1006_0001_43 (may the card YHKH reset the password of SJHM with the ID ZJHM): SFXK "1" for a card not bound
     * yet (a new card, to be signed), "0" for a bound one; the card's bank YHMC, YHDM and KALX ("00" credit).
     * ResetPassFlowOldCardActivity sends only the phone (under "") and reads "" ("1" stops it); its card is one
     * the terminal was shown, so it answers "0".
     */
    static JSONObject cardCheck(Call c) throws Exception {
        if (!c.body.has("SJHM")) {
            if (c.bank.members.get(c.body.optString("")) != resetting(c)) throw new Fail("1008", "身份信息与注册信息不符");
            return new JSONObject().put("", "0");
        }
        Member m = byPhoneAndId(c);
        JSONObject bin = PaycodeActions.cardBin(c);
        return new JSONObject().put("SFXK", PaycodeActions.card(m, c.need("YHKH")) == null ? "1" : "0").put("YHMC", bin.getString("SYMC"))
                .put("YHDM", bin.getString("YHID")).put("KALX", bin.getString("YHKZ"));
    }

    /**
     * 1006_0001_41 (sign a new card to reset the password): the card YHKH of holder XM (the member's real name)
     * with its bank phone YHSJH, which gets an SMS code; answers the sign serial QMXX.
     */
    static JSONObject signResetCard(Call c) throws Exception {
        Member m = byPhoneAndId(c);
        if (!m.realName.equals(c.need("XM"))) throw new Fail("1008", "持卡人姓名与实名信息不符");
        JSONObject bin = PaycodeActions.cardBin(c);
        String qmxx = c.bank.nextSerial();
        c.bank.sendSms(c.need("YHSJH"));
        m.more.put("resetSign", new JSONObject().put("QMXX", qmxx).put("ZH", c.need("YHKH")).put("SJH", c.need("YHSJH"))
                .put("YHMC", bin.getString("SYMC")).put("YHDM", bin.getString("YHID")).put("KLX", bin.getString("YHKZ")));
        return new JSONObject().put("QMXX", qmxx);
    }

    /**
     * 1006_0001_42 (reset the login password by a card): the new password XSMM ("_CKB_") of SJHM with ID ZJHM, by
     * a bound card YHKH, or by the new card signed under QMXX with the SMS code DXMA (the card is then bound).
     * ResetPassFlowOldCardActivity sends only the new password (under ""), for the member of this terminal.
     */
    static JSONObject resetByCard(Call c) throws Exception {
        Member m;
        if (!c.body.has("SJHM")) {
            m = resetting(c);
            m.password = c.pin("", "_CKB_", false);
        } else {
            m = byPhoneAndId(c);
            if (!m.realName.equals(c.need("XM"))) throw new Fail("1008", "持卡人姓名与实名信息不符");
            if (PaycodeActions.card(m, c.need("YHKH")) == null) {
                JSONObject sign = (JSONObject) m.more.get("resetSign");
                if (sign == null || !sign.getString("QMXX").equals(c.body.optString("QMXX"))
                        || !sign.getString("ZH").equals(c.need("YHKH"))) {
                    throw new Fail("1012", "请先验证银行卡");
                }
                c.bank.checkSms(sign.getString("SJH"), c.need("DXMA"));
                m.more.remove("resetSign");
                m.cards.add(sign.put("ID", Long.parseLong(sign.getString("QMXX"))).put("TLXY", "TL" + sign.remove("QMXX"))
                        .put("KYZT", "1").put("SFXYK", "0"));
            }
            m.password = c.pin("XSMM", "_CKB_", false);
        }
        m.more.remove("resetTerminal");
        m.failCount = 0;
        return new JSONObject();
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
