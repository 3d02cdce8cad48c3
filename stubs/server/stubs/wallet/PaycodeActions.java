/*
 * Part of the wallet back end stand-in (see WalletServer): the actions of the pay code, the pay password
 * (set, change, reset, password-free limit), bank card binding (card BIN, SMS apply, bind, unbind) and the
 * merchant code lookup, and merchantScan: the stand-in's play of a merchant scanning a member's pay code,
 * which pays and publishes the result to the member's MQTT topic (broker -Dtl.mqtt.broker, default
 * tcp://127.0.0.1:1883), encrypted as the app's CryptoHelper.decrypt reads it; WalletServer's POST /merchant/scan runs it.
 * Card BINs and merchants are catalogue lists of the data file ("cardBins", "qrMerchants").
 */
package stubs.wallet;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import stubs.wallet.Bank.Member;
import stubs.wallet.WalletServer.Fail;

public final class PaycodeActions {
    /** A pay code is good for this long after it was made. */
    static final long CODE_MILLIS = 5 * 60 * 1000L;

    private PaycodeActions() {
    }

    /** 1006_0005_06 (getPayCode): a new 18-digit code EWMA for the account ZFKH paid by ZFFS; the last one stays valid (logged, as a merchant's scanner reads it). */
    static JSONObject payCode(Call c) throws Exception {
        Member m = c.member();
        String code = "28" + c.bank.nextSerial();
        m.more.put("payCode", new JSONObject().put("code", code).put("ZFKH", c.body.optString("ZFKH"))
                .put("ZFFS", c.body.optInt("ZFFS", 17)).put("key", c.sessionKey).put("time", System.currentTimeMillis()));
        m.payCodeOpened = true;
        System.out.println("wallet stand-in: pay code for " + m.phone + " is " + code);
        return new JSONObject().put("EWMA", code);
    }

    /**
     * The merchant scan: the member whose current code this is pays amount (fen) to the merchant. A card that asks for an
     * SMS code (SFYZDX "1") gets one (RS1, ct 1); else paid at once when the member pays without password up to that
     * amount, else the member is asked for the pay password (RS1, ct 2); reverseSweepCheck then pays.
     * Returns the order (TLDD) or throws Fail for an unknown or expired code.
     */
    public static String merchantScan(WalletServer s, String code, long amount, String merchantName) throws Exception {
        for (Member m : s.bank.members.values()) {
            JSONObject pc = (JSONObject) m.more.get("payCode");
            if (pc == null || !pc.getString("code").equals(code)) continue;
            if (System.currentTimeMillis() - pc.getLong("time") > CODE_MILLIS) throw new Fail("2001", "付款码已失效");
            String order = s.bank.nextSerial();
            JSONObject o = new JSONObject().put("to", order).put("mn", merchantName).put("pm", amount).put("pc", pc);
            JSONObject card = card(m, pc.optString("ZFKH"));
            if (card != null && "1".equals(card.optString("SFYZDX"))) {
                m.more.put("sweep_" + order, o);
                String phone = card.optString("SJH", m.phone), seq = s.bank.sendSms(phone);
                publish(m, new JSONObject().put("nt", "RS1").put("ct", "1").put("to", order).put("seq", seq)
                        .put("mb", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone));
            } else if (m.freePasswordEnabled && amount <= m.noPwdPayLimit) {
                settle(s.bank, m, o);
            } else {
                m.more.put("sweep_" + order, o);
                publish(m, new JSONObject().put("nt", "RS1").put("ct", "2").put("to", order).put("amt", String.valueOf(amount)));
            }
            return order;
        }
        throw new Fail("2002", "付款码无效");
    }

    /** POST /merchant/scan, form code (the member's pay code), amount (fen), SHBH (a merchant of the data file, else its first). */
    static String merchantScan(WalletServer s, String form) throws Exception {
        Map<String, String> f = new java.util.HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.contains("=")) f.put(pair.substring(0, pair.indexOf('=')), java.net.URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        JSONArray all = s.bank.catalogue("qrMerchants");
        JSONObject mer = all.getJSONObject(0);
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("SHBH").equals(f.get("SHBH"))) mer = all.getJSONObject(i);
        try {
            long amount = f.getOrDefault("amount", "").matches("\\d{1,12}") ? Long.parseLong(f.get("amount")) : 0;
            if (amount <= 0) throw new Fail("3002", "金额不正确");
            return new JSONObject().put("TLDD", merchantScan(s, f.getOrDefault("code", ""), amount, mer.getString("SHMC"))).toString();
        } catch (Fail e) {
            return new JSONObject().put("error", e.code).put("message", e.getMessage()).toString();
        }
    }

    /**
     * 1006_0004_26 (checkReverseSweep): the member's answer to RS1 for order TLDD: CZLX 1 the SMS code DXMA sent under
     * FSLS, CZLX 2 the pay password ZFMM. A wrong answer comes back in JYJG/JYMS (the app then asks again).
     */
    static JSONObject reverseSweepCheck(Call c) throws Exception {
        Member m = c.member();
        JSONObject o = (JSONObject) m.more.get("sweep_" + c.need("TLDD"));
        if (o == null) throw new Fail("2003", "订单不存在或已处理");
        if (c.body.optInt("CZLX") == 2 && !m.payPassword.equals(c.pin("ZFMM", "_CKB2_", true))) {
            return new JSONObject().put("JYJG", "1002").put("JYMS", "支付密码错误");
        }
        if (c.body.optInt("CZLX") == 1) {
            JSONObject card = card(m, o.getJSONObject("pc").optString("ZFKH"));
            String phone = card == null ? m.phone : card.optString("SJH", m.phone);
            String[] sent = c.bank.sms.get(phone);
            if (sent == null || !sent[1].equals(c.body.optString("FSLS")) || !sent[0].equals(c.body.optString("DXMA"))) {
                return new JSONObject().put("JYJG", "1004").put("JYMS", "短信验证码错误");
            }
            c.bank.sms.remove(phone);
        }
        m.more.remove("sweep_" + c.need("TLDD"));
        settle(c.bank, m, o);
        return new JSONObject();
    }

    /** Pays order o (kept in Member.orders as PayActions keeps orders): the wallet balance goes down (ZFFS 17) or the card
     * is charged; the result (RS3) goes to the member. */
    private static void settle(Bank bank, Member m, JSONObject o) throws Exception {
        long amount = o.getLong("pm");
        JSONObject pc = o.getJSONObject("pc");
        boolean wallet = pc.getInt("ZFFS") == 17;
        JSONObject account = m.accounts.get(0);
        boolean ok = !wallet || account.optLong("balance") >= amount;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        if (ok) {
            if (wallet) account.put("balance", account.optLong("balance") - amount);
            m.orders.add(new JSONObject().put("DDBH", o.getString("to")).put("DDLX", "2").put("YWLX", "05").put("YWZL", "0527")
                    .put("DDJE", amount).put("DDZT", "1").put("SHMC", o.getString("mn")).put("ZFKH", pc.optString("ZFKH"))
                    .put("CJSJ", time).put("ZFSJ", time));
        }
        publish(m, new JSONObject().put("nt", "RS3").put("zt", ok ? "S" : "F").put("to", o.getString("to"))
                .put("mn", o.getString("mn")).put("om", String.valueOf(amount)).put("pm", String.valueOf(amount)).put("sm", "0")
                .put("pa", wallet ? "钱包余额" : "银行卡").put("t", time).put("msg", ok ? "支付成功" : "余额不足")
                .put("pz", ok ? bank.nextSerial() : ""));
    }

    /** Publishes a message on the member's topic, encrypted under the session key of the terminal that made the code. */
    static void publish(Member m, JSONObject message) throws Exception {
        String key = ((JSONObject) m.more.get("payCode")).getString("key");
        byte[] cipher = WalletServer.des(Cipher.ENCRYPT_MODE, key, message.toString().getBytes(StandardCharsets.UTF_8), "DESede/ECB/PKCS5Padding");
        String payload = URLEncoder.encode(WalletServer.b64(cipher), "UTF-8");
        MqttClient client = new MqttClient(System.getProperty("tl.mqtt.broker", "tcp://127.0.0.1:1883"),
                MqttClient.generateClientId(), new MemoryPersistence());
        try {
            client.connect();
            client.publish("wallet/" + m.userId, new MqttMessage(payload.getBytes(StandardCharsets.UTF_8)));
            client.disconnect();
        } finally {
            client.close();
        }
    }

    /** 1006_0001_05 (setPayPassword): the pay password ZFMM. */
    static JSONObject setPayPassword(Call c) throws Exception {
        Member m = c.member();
        m.payPassword = c.pin("ZFMM", "_CKB2_", true);
        return new JSONObject();
    }

    /** 1006_0001_02: the password YYMM becomes XSMM, MMLX "1" the login password (plain PIN, "_CKB_"), "2" the pay password. */
    static JSONObject changePassword(Call c) throws Exception {
        Member m = c.member();
        if ("1".equals(c.body.optString("MMLX"))) {
            if (!m.password.equals(c.pin("YYMM", "_CKB_", false))) throw new Fail("1002", "原登录密码错误");
            m.password = c.pin("XSMM", "_CKB_", false);
            return new JSONObject();
        }
        if (!"2".equals(c.body.optString("MMLX"))) throw new Fail("1000", "不支持的密码类型");
        if (!m.payPassword.equals(c.pin("YYMM", "_CKB2_", true))) throw new Fail("1002", "原支付密码错误");
        m.payPassword = c.pin("XSMM", "_CKB2_", true);
        return new JSONObject();
    }

    /**
     * 1006_0001_03: MMLX "1" the login password (StartActions); else the pay password ZFMM of the logged-in member after
     * the SMS code DXMA sent under FSLS, by ID number ZJHM and a bound card YHKH (ZHFS 1) or by SMS alone.
     */
    static JSONObject resetPassword(Call c) throws Exception {
        if ("1".equals(c.body.optString("MMLX"))) return StartActions.resetLoginPassword(c);
        Member m = c.member();
        String[] sent = c.bank.sms.get(m.phone);
        if (sent == null || !sent[1].equals(c.need("FSLS"))) throw new Fail("1004", "短信验证码错误");
        c.bank.checkSms(m.phone, c.need("DXMA"));
        if (c.body.optInt("ZHFS") == 1 && (!m.idCardNo.equalsIgnoreCase(c.need("ZJHM")) || card(m, c.need("YHKH").replace(" ", "")) == null)) {
            throw new Fail("1008", "身份信息与绑定银行卡不符");
        }
        m.payPassword = c.pin("ZFMM", "_CKB2_", true);
        return new JSONObject();
    }

    /** 1006_0001_11: the password-free limits (fen) to choose from. */
    static JSONObject freeQuotas(Call c) throws Exception {
        JSONArray list = new JSONArray();
        for (long fen : new long[]{30000, 50000, 100000}) list.put(new JSONObject().put("MMED", fen));
        return new JSONObject().put("EDLB", list);
    }

    /** 1006_0001_09: SFMM 0 pays with password again; SFMM 1 with the pay password ZFMM pays without it up to MMED. */
    static JSONObject setFree(Call c) throws Exception {
        Member m = c.member();
        if (c.body.optInt("SFMM") == 1) {
            if (!m.payPassword.equals(c.pin("ZFMM", "_CKB2_", true))) throw new Fail("1002", "支付密码错误");
            m.noPwdPayLimit = c.body.getLong("MMED");
        }
        m.freePasswordEnabled = c.body.optInt("SFMM") == 1;
        return new JSONObject();
    }

    /** R4001_0001_12 (queryPwdBankCard): the member's latest bound card for a pay password reset. */
    static JSONObject pwdBankCard(Call c) throws Exception {
        Member m = c.member();
        if (m.cards.isEmpty()) throw new Fail("1010", "您尚未绑定银行卡");
        JSONObject card = m.cards.get(m.cards.size() - 1);
        return new JSONObject().put("CARD_NO", card.getString("ZH")).put("BANK_NAME", card.getString("YHMC"))
                .put("MOBILE_NO", card.optString("SJH"));
    }

    /**
     * 1000_0000_15 (getCardBin): the bank of card YHKH by the data file's BINs: SYMC, YHID, YHKZ ("01" debit, "00" credit),
     * SFYZDX "1" when the data file marks the bank as asking for an SMS code on pay (the bound card keeps it).
     */
    static JSONObject cardBin(Call c) throws Exception {
        return bin(c.bank, c.need("YHKH").replace(" ", ""));
    }

    private static JSONObject bin(Bank bank, String no) throws Exception {
        JSONArray bins = bank.catalogue("cardBins");
        for (int i = 0; i < bins.length(); i++) {
            JSONObject b = bins.getJSONObject(i);
            if (no.startsWith(b.getString("bin"))) {
                return new JSONObject().put("YXBD", "0").put("SYMC", b.getString("SYMC")).put("YHID", b.getString("YHID"))
                        .put("YHKZ", b.getString("YHKZ")).put("CJF_SYBZ", "0").put("SFYZDX", b.optString("SFYZDX", "0"));
            }
        }
        throw new Fail("1009", "暂不支持该银行卡");
    }

    /** 1002_0100_01 (bindCardApply): card QYKH of holder KHMC (ID ZJHM), an SMS code to SJHM; answers the serial QYLS. */
    static JSONObject bindCardApply(Call c) throws Exception {
        Member m = c.member();
        String no = c.need("QYKH").replace(" ", ""), phone = c.need("SJHM");
        if (card(m, no) != null) throw new Fail("1011", "该银行卡已绑定");
        JSONObject bin = bin(c.bank, no);
        c.bank.sendSms(phone);
        String serial = c.bank.nextSerial();
        m.more.put("bind_" + serial, new JSONObject().put("ZH", no).put("SJH", phone).put("YHMC", bin.getString("SYMC"))
                .put("YHDM", bin.getString("YHID")).put("KLX", bin.getString("YHKZ")).put("SFYZDX", bin.getString("SFYZDX"))
                .put("KHMC", c.body.optString("KHMC")).put("ZJHM", c.body.optString("ZJHM")));
        return new JSONObject().put("QYLS", serial);
    }

    /** 1002_0100_03 (addBankCard): binds the card applied for under QYLS, with its SMS code QYDX. */
    static JSONObject addBankCard(Call c) throws Exception {
        Member m = c.member();
        JSONObject apply = (JSONObject) m.more.get("bind_" + c.need("QYLS"));
        if (apply == null) throw new Fail("1012", "绑卡申请不存在");
        c.bank.checkSms(apply.getString("SJH"), c.need("QYDX"));
        m.more.remove("bind_" + c.need("QYLS"));
        if (m.realName.isEmpty() && !apply.getString("KHMC").isEmpty()) {
            m.realName = apply.getString("KHMC");
            m.idCardNo = apply.getString("ZJHM");
        }
        apply.remove("KHMC");
        apply.remove("ZJHM");
        m.cards.add(apply.put("ID", Long.parseLong(c.need("QYLS"))).put("TLXY", "TL" + c.need("QYLS")).put("KYZT", "1").put("SFXYK", "0"));
        return new JSONObject().put("SFXYK", "0");
    }

    /** 1002_0100_04: unbinds the card of ID YHKH and contract TLXY. */
    static JSONObject unbindCard(Call c) throws Exception {
        Member m = c.member();
        for (Iterator<JSONObject> it = m.cards.iterator(); it.hasNext(); ) {
            JSONObject card = it.next();
            if (card.optString("ID").equals(c.need("YHKH")) && card.optString("TLXY").equals(c.body.optString("TLXY"))) {
                it.remove();
                return new JSONObject();
            }
        }
        throw new Fail("1013", "银行卡不存在");
    }

    /** 1006_0001_20: the merchant SHBH (store MDBH) of the data file; a query without SHBH gets the terminal's last one. */
    static JSONObject merchantInfo(Call c) throws Exception {
        String shbh = c.body.optString("SHBH");
        if (shbh.isEmpty()) shbh = LAST_MERCHANT.getOrDefault(c.terminal, "");
        JSONArray all = c.bank.catalogue("qrMerchants");
        for (int i = 0; i < all.length(); i++) {
            JSONObject mer = all.getJSONObject(i);
            if (mer.getString("SHBH").equals(shbh)) {
                LAST_MERCHANT.put(c.terminal, shbh);
                return new JSONObject(mer.toString()).put("ZXSH", shbh);
            }
        }
        throw new Fail("1014", "商户不存在");
    }

    /** terminal -> the merchant it looked up last */
    private static final Map<String, String> LAST_MERCHANT = new ConcurrentHashMap<>();

    // ---------------------------------------------------------------- prepaid cards, points, red packets, cashier

    /** The member's prepaid cards of a kind (BKLX 11 Tonglian card, 13 Shitong card), kept in Member.more. */
    @SuppressWarnings("unchecked")
    static java.util.List<JSONObject> prepaid(Member m, String kind) {
        return (java.util.List<JSONObject>) m.more.computeIfAbsent("cards" + kind, k -> new java.util.concurrent.CopyOnWriteArrayList<JSONObject>());
    }

    /** 1006_0002_02 (bind a prepaid card): KAHA, kind BKLX, its password in KAMI (PinCrypto under the card number). */
    static JSONObject bindPrepaid(Call c) throws Exception {
        Member m = c.member();
        String no = c.need("KAHA").replace(" ", ""), kind = c.body.optString("BKLX", "13");
        String kami = c.need("KAMI");
        if (!kami.startsWith("_CKB2_") || !kami.endsWith("_" + no)) throw new Fail("1006", "密码解密失败");
        try {
            WalletServer.pin(c.headers.getOrDefault("x-apciperkey", ""), kami.substring(6, kami.length() - no.length() - 1), false);
        } catch (Exception e) {
            throw new Fail("1006", "密码解密失败");
        }
        for (JSONObject card : prepaid(m, kind)) if (card.getString("ZH").equals(no)) throw new Fail("1011", "该卡已绑定");
        prepaid(m, kind).add(new JSONObject().put("ID", Long.parseLong(c.bank.nextSerial())).put("ZH", no).put("ZHYE", 10000L)
                .put("DJJE", 0L).put("ZHZT", 0L).put("KYZT", "1").put("YXQ", "2030-12-31"));
        return new JSONObject();
    }

    /** 1006_0002_03 (unbind a prepaid card): KAHA of kind BKLX. */
    static JSONObject unbindPrepaid(Call c) throws Exception {
        Member m = c.member();
        String no = c.need("KAHA").replace(" ", "");
        for (JSONObject card : prepaid(m, c.body.optString("BKLX", "13"))) {
            if (card.getString("ZH").equals(no)) {
                prepaid(m, c.body.optString("BKLX", "13")).remove(card);
                return new JSONObject();
            }
        }
        throw new Fail("1013", "卡不存在");
    }

    /** 1006_0006_11 / 1006_0006_21 (prepaid balances): WBKLB for the comma-joined card numbers in TLKH or STKH. */
    static JSONObject prepaidBalances(Call c) throws Exception {
        Member m = c.member();
        String kind = c.body.has("STKH") ? "13" : "11", key = "13".equals(kind) ? "STKH" : "TLKH";
        JSONArray list = new JSONArray();
        for (String no : c.need(key).split(",")) {
            for (JSONObject card : prepaid(m, kind)) {
                if (card.getString("ZH").equals(no)) list.put(new JSONObject(card.toString()).put(key, no));
            }
        }
        return new JSONObject().put("WBKLB", list);
    }

    /** 1006_0006_12 / 1006_0006_22 (prepaid card transactions): a page (DQYM, YEDX) of the card's FHLB. */
    static JSONObject prepaidTrans(Call c) throws Exception {
        Member m = c.member();
        String no = c.body.has("STKH") ? c.body.optString("STKH") : c.body.optString("TLKH");
        JSONArray list = new JSONArray();
        for (JSONObject o : m.orders) if (no.equals(o.optString("KAHA"))) list.put(o);
        return new JSONObject().put("FHLB", list).put("ZJLS", list.length());
    }

    /** 1006_0003_01: StartActions' account summary, with the prepaid cards (STCARD, ALLINPAYCARD) and the points (BONUS). */
    static JSONObject accountInfo(Call c) throws Exception {
        JSONObject answer = StartActions.accountInfo(c);
        Member m = c.member();
        answer.getJSONObject("ZHXX").put("STCARD", new JSONArray(prepaid(m, "13"))).put("ALLINPAYCARD", new JSONArray(prepaid(m, "11")))
                .put("BONUS", new JSONObject().put("ZH", "B" + m.userId).put("ZHYE", ((Number) m.more.getOrDefault("points", 0L)).longValue()).put("KYZT", "1"));
        return answer;
    }

    /** 1006_0003_02 (T+ points of the trade rule's PINGANGAMES account, PayCombinationActivity): KYTD, the points the member holds. */
    static JSONObject tPoints(Call c) throws Exception {
        return new JSONObject().put("KYTD", ((Number) c.member().more.getOrDefault("tpoints", 0L)).longValue());
    }

    /** 1006_0008_03 (red packet): a code DHM of the data file, once per member: cash (DHLX 1) to the wallet, else points. */
    static JSONObject redPacket(Call c) throws Exception {
        Member m = c.member();
        String code = c.need("DHM");
        JSONArray all = c.bank.catalogue("redPacketCodes");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.getString("DHM").equalsIgnoreCase(code) && m.more.putIfAbsent("redPacket" + code.toUpperCase(), Boolean.TRUE) == null) {
                long amount = p.getLong("DHJE");
                if (p.getInt("DHLX") == 1) {
                    m.accounts.get(0).put("balance", m.accounts.get(0).optLong("balance") + amount);
                } else {
                    m.more.put("points", ((Number) m.more.getOrDefault("points", 0L)).longValue() + amount);
                }
                return new JSONObject().put("DHJE", amount).put("DHLX", p.getInt("DHLX"));
            }
        }
        throw new Fail("41004", "兑换码有误或兑换码已过期");
    }

    /** 1007_0004_01 (cashier status): SFRZ "0" with the merchant and points when the member is a certified cashier. */
    static JSONObject cashierStatus(Call c) throws Exception {
        JSONObject cashier = (JSONObject) c.member().more.get("cashier");
        return cashier == null ? new JSONObject().put("SFRZ", "1") : new JSONObject(cashier.toString()).put("SFRZ", "0");
    }

    /** 1007_0004_02 (cashier apply CZLX 0 with a merchant's code RZMA of the data file, or relieve CZLX 1). */
    static JSONObject cashierUpdate(Call c) throws Exception {
        Member m = c.member();
        if ("1".equals(c.body.optString("CZLX"))) {
            if (m.more.remove("cashier") == null) throw new Fail("1015", "尚未认证收银员");
            return new JSONObject();
        }
        JSONArray all = c.bank.catalogue("cashierCodes");
        for (int i = 0; i < all.length(); i++) {
            JSONObject code = all.getJSONObject(i);
            if (code.getString("RZMA").equals(c.need("RZMA"))) {
                m.more.put("cashier", new JSONObject(code.toString()).put("JFYE", 0L).put("ZXJL", "0").put("FFRQ", ""));
                return new JSONObject();
            }
        }
        throw new Fail("1016", "认证码无效");
    }

    /** The member's bound card of number no, or null. */
    static JSONObject card(Member m, String no) {
        for (JSONObject card : m.cards) if (card.optString("ZH").equals(no)) return card;
        return null;
    }

}
