/*
 * Part of the wallet back end stand-in (see WalletServer): the pay core's actions. Orders (recharge, cash out,
 * transfer to a member or a card, top-up), the pay password check, pay apply and pay that move money between the
 * members' wallet accounts (Member.accounts.get(0) "balance", in fen; bound cards are outside money), the limits
 * and fee of a business type, the payee lookup, recent payees and the transfer history, the server time and the
 * phone top-up plans. Setting tl.wallet.clock=HH:mm makes the server time that time of today.
 */
package stubs.wallet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stubs.tsm.TsmServer;
import stubs.wallet.Bank.Member;
import stubs.wallet.WalletServer.Fail;

final class PayActions {
    /** Per business type (YWLX): single limit, daily amount, daily count, in fen. */
    static final long SINGLE_LIMIT = 2000000L, DAILY_LIMIT = 5000000L, DAILY_COUNT = 10L;
    /** Transfer to a card (YWLX 31): 0.1% fee, at least 1 yuan, at most 25 yuan. */
    static final double CARD_FEE_RATE = 0.001;
    static final long CARD_FEE_MIN = 100L, CARD_FEE_MAX = 2500L;

    private PayActions() {
    }

    static void register(WalletServer s) {
        s.on("productWallet", "1006_0004_05", PayActions::tradeRule);
        s.on("productWallet", "1006_0004_02", PayActions::createOrder);
        s.on("productWallet", "1006_0001_04", PayActions::checkPayPassword);
        s.on("productWallet", "1006_0005_03", PayActions::applyPay);
        s.on("productWallet", "1006_0005_04", PayActions::pay);
        s.on("productWallet", "1006_0005_01", PayActions::limits);
        s.on("productWallet", "1006_0004_11", PayActions::fee);
        s.on("productWallet", "1006_0001_31", PayActions::payee);
        s.on("productWallet", "1006_0001_08", PayActions::authLevel);
        s.on("productWallet", "1006_0001_27", PayActions::serverTime);
        s.on("productWallet", "1006_0004_35", PayActions::recentPayees);
        s.on("productWallet", "1006_0005_12", PayActions::transferHistory);
        s.on("productWallet", "1006_0006_31", PayActions::phonePlans);
        s.on("productWallet", "1004_0004_03", PayActions::oilCard);
        s.on("productWallet", "1006_0000_60", PayActions::bandOrders);
    }

    // ---------------------------------------------------------------- state helpers

    static long balance(Member m) {
        return m.accounts.get(0).optLong("balance");
    }

    static void addBalance(Member m, long fen) throws Exception {
        m.accounts.get(0).put("balance", balance(m) + fen);
    }

    /** The member's level: HYDJ kept in Member.more, else 1, or 2 with a real name. */
    static long level(Member m) {
        Object l = m.more.get("HYDJ");
        return l instanceof Number ? ((Number) l).longValue() : m.realName.isEmpty() ? 1 : 2;
    }

    static String name(Member m) {
        return m.realName.isEmpty() ? m.nickName : m.realName;
    }

    /** A member by user id; the app may send it as a number (leading zeros gone). */
    static Member byId(Bank bank, String id) {
        for (Member m : bank.members.values()) {
            if (m.userId.equals(id) || id.matches("\\d+") && Long.parseLong(m.userId) == Long.parseLong(id)) return m;
        }
        return null;
    }

    static Date now() {
        String clock = System.getProperty("tl.wallet.clock", "");
        Calendar c = Calendar.getInstance();
        if (clock.matches("\\d{1,2}:\\d{2}")) {
            String[] hm = clock.split(":");
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        }
        return c.getTime();
    }

    static String time() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now());
    }

    static JSONObject order(Member m, String no) throws Fail {
        for (JSONObject o : m.orders) if (o.optString("DDBH").equals(no)) return o;
        throw new Fail("3001", "订单不存在");
    }

    /** Fee of an amount for a business type: only transfers to a card cost one. */
    static long fee(String type, long amount) {
        if (!"31".equals(type)) return 0L;
        return Math.min(Math.max((long) Math.ceil(amount * CARD_FEE_RATE), CARD_FEE_MIN), CARD_FEE_MAX);
    }

    /** Today's paid orders of a business type of the member (transfers out, cash outs). */
    static long[] usedToday(Member m, String type) {
        String today = time().substring(0, 10);
        long amount = 0, count = 0;
        for (JSONObject o : m.orders) {
            if ("1".equals(o.optString("DDZT")) && type.equals(o.optString("YWLX")) && o.optString("ZFSJ").startsWith(today)) {
                amount += o.optLong("DDJE");
                count++;
            }
        }
        return new long[]{amount, count};
    }

    // ---------------------------------------------------------------- actions

    /**
     * 1006_0004_05 (trade rule): the accounts the member may pay with, ZHXX.CASH and ZHXX.BANKCARD. A band transit card
     * recharge (DDLX 2, YWZL 0101) whose TLDD is no order of the wallet is the TSM's order (the native recharge screen):
     * it becomes the member's order to pay.
     */
    static JSONObject tradeRule(Call c) throws Exception {
        Member m = c.member();
        String tsmOrder = c.body.optString("TLDD");
        if ("2".equals(c.body.optString("DDLX")) && "0101".equals(c.body.optString("YWZL")) && !tsmOrder.isEmpty()
                && m.orders.stream().noneMatch(o -> tsmOrder.equals(o.optString("DDBH")))) {
            m.orders.add(new JSONObject(c.body.toString()).put("DDBH", tsmOrder).put("DDZT", "0").put("CJSJ", time()).put("TSM", true));
        }
        JSONObject cash = StartActions.accountInfo(c).getJSONObject("ZHXX").getJSONObject("CASH");
        JSONArray cards = new JSONArray();
        for (JSONObject card : m.cards) {
            JSONObject o = new JSONObject(card.toString());
            String no = o.optString("ZH", o.optString("YHKH"));
            o.put("ZH", no);
            if (!o.has("ID")) o.put("ID", 100L + Math.abs(no.hashCode() % 100000));
            if (!o.has("KYZT")) o.put("KYZT", "1");
            if (!o.has("KLX")) o.put("KLX", "01");
            o.put("cardType", "01".equals(o.getString("KLX")) ? 1 : 0); // 1: a debit card (the member home page asks for one)
            if (!o.has("TLXY")) o.put("TLXY", "XY" + no);
            cards.put(o);
        }
        return new JSONObject().put("ZHXX", new JSONObject().put("CASH", cash).put("BANKCARD", cards));
    }

    /**
     * 1006_0004_02 (create order): DDLX/YWLX/YWZL, DDJE in fen; a transfer to a member names it in DFHY, one to a
     * card gives YHKH, KHMC, YHMC; a top-up the phone CZSJ. Answers the order number DDBH.
     */
    static JSONObject createOrder(Call c) throws Exception {
        Member m = c.member();
        long amount = c.body.optLong("DDJE");
        if (amount <= 0) throw new Fail("3002", "订单金额不正确");
        String type = c.body.optString("YWLX");
        JSONObject o = new JSONObject(c.body.toString()).put("DDBH", "D" + c.bank.nextSerial()).put("DDZT", "0")
                .put("CJSJ", time());
        if ("30".equals(type)) {
            Member payee = byId(c.bank, c.body.optString("DFHY"));
            if (payee == null) throw new Fail("1001", "收款用户不存在");
            if (payee == m) throw new Fail("3003", "不能向自己转账");
            o.put("DFHY", payee.userId);
        }
        m.orders.add(o);
        return new JSONObject().put("DDBH", o.getString("DDBH")).put("SPBH", "");
    }

    static void checkPassword(Call c, Member m) throws Exception {
        if (m.payPassword.isEmpty()) throw new Fail("1010", "请先设置支付密码");
        if (!m.payPassword.equals(c.pin("ZFMM", "_CKB2_", true))) throw new Fail("1009", "支付密码错误");
    }

    /** 1006_0001_04 (check pay password): ZFMM as PinCrypto makes it. */
    static JSONObject checkPayPassword(Call c) throws Exception {
        checkPassword(c, c.member());
        return new JSONObject();
    }

    /**
     * 1006_0005_03 (pay apply): the order TLDD paid as ZFXXLB says (YEJE from the wallet, YHJE from the card
     * YHKH). Refuses an amount over the balance or the limits; answers the pay serial ZFDD, ZQFS ("1" when the
     * card asks for an SMS code, which is then sent, else "3") and the phone SJHM.
     */
    static JSONObject applyPay(Call c) throws Exception {
        Member m = c.member();
        JSONObject o = order(m, c.need("TLDD"));
        if (!"0".equals(o.optString("DDZT"))) throw new Fail("3004", "订单已支付");
        JSONObject info = c.body.optJSONObject("ZFXXLB");
        if (info == null) info = new JSONObject();
        if (!o.has("DDJE")) o.put("DDJE", info.optLong("YEJE") + info.optLong("YHJE")); // a TSM order: its price is checked there on pay
        long amount = o.optLong("DDJE"), wallet = info.optLong("YEJE"), card = info.optLong("YHJE");
        String type = o.optString("YWLX");
        if (wallet + card + FinanceActions.lcbPart(m, info) + LifeActions.fltPart(c.bank, m, info) < amount + fee(type, amount)) {
            throw new Fail("3005", "支付金额不足");
        }
        if (wallet > balance(m)) throw new Fail("2001", "账户余额不足");
        if ("30".equals(type) || "31".equals(type) || "50".equals(type)) {
            long[] used = usedToday(m, type);
            if (amount > SINGLE_LIMIT || used[0] + amount > DAILY_LIMIT) throw new Fail("2002", "超过单日或单笔限额");
            if (used[1] >= DAILY_COUNT) throw new Fail("2003", "超过单日交易笔数");
        }
        String sms = "3";
        if (card > 0) {
            JSONObject bound = null;
            for (JSONObject b : m.cards) {
                if (info.optString("YHKH").equals(b.optString("ZH", b.optString("YHKH")))) bound = b;
            }
            if (bound == null) throw new Fail("3006", "银行卡未绑定");
            if ("1".equals(bound.optString("SFYZDX"))) {
                sms = "1";
                c.bank.sendSms(m.phone);
            }
        }
        o.put("ZFDD", "P" + c.bank.nextSerial()).put("ZFXX", info).put("ZQFS", sms);
        return new JSONObject().put("ZFDD", o.getString("ZFDD")).put("ZQFS", sms).put("SJHM", m.phone);
    }

    /**
     * 1006_0005_04 (pay): TLDD with the pay serial ZFDD, the pay password ZFMM (needed unless the member pays
     * without password and the amount is within noPwdPayLimit) and the SMS code DXYZ when ZQFS was "1". Moves
     * the money: the wallet pays YEJE; a recharge credits the order amount, a transfer to a member credits the
     * payee; a band transit card top-up (YWZL 0101) answers its voucher ZFPZ and code AQBM, the voucher paid at the TSM;
     * a TSM order is paid only once the TSM takes the notice, and answers its number DDBH.
     */
    static JSONObject pay(Call c) throws Exception {
        Member m = c.member();
        JSONObject o = order(m, c.need("TLDD"));
        if (!"0".equals(o.optString("DDZT")) || !o.optString("ZFDD").equals(c.body.optString("ZFDD"))) {
            throw new Fail("3007", "支付申请已失效，请重新支付");
        }
        long amount = o.optLong("DDJE");
        if (!m.freePasswordEnabled || amount > m.noPwdPayLimit || !c.body.optString("ZFMM").isEmpty()) {
            checkPassword(c, m);
        }
        if ("1".equals(o.optString("ZQFS"))) {
            try {
                c.bank.checkSms(m.phone, c.body.optString("DXYZ"));
            } catch (Fail f) {
                throw new Fail("50001", "短信验证码错误，请重新输入");
            }
        }
        long wallet = o.getJSONObject("ZFXX").optLong("YEJE");
        if (wallet > balance(m)) throw new Fail("2001", "账户余额不足");
        if (o.optBoolean("TSM") && new JSONObject(TsmServer.paid(o.getString("DDBH"), amount)).has("error")) {
            throw new Fail("3008", "充值订单支付失败");
        }
        addBalance(m, -wallet);
        FinanceActions.paid(c, m, o);
        String type = o.optString("YWLX");
        Member payee = null;
        if ("1".equals(o.optString("DDLX"))) {
            addBalance(m, amount);
        } else if ("30".equals(type)) {
            payee = byId(c.bank, o.getString("DFHY"));
            addBalance(payee, amount);
        }
        String now = time();
        o.put("DDZT", "1").put("ZFSJ", now);
        if ("30".equals(type) || "31".equals(type)) {
            JSONObject record = new JSONObject().put("TLDD", o.getString("DDBH")).put("YWLX", type)
                    .put("ZCYHBH", m.userId).put("ZCHYMC", name(m)).put("ZZJE", String.valueOf(amount))
                    .put("ZZBZ", o.optString("JYBZ")).put("ZZSJ", now).put("DDZT", 1L);
            if (payee != null) {
                record.put("ZRYHBH", payee.userId).put("ZRHYMC", name(payee)).put("ZRSJHM", payee.phone)
                        .put("ZCSJHM", m.phone);
                payee.records.add(record);
            } else {
                record.put("DFKH", o.optString("YHKH")).put("ZRHYMC", o.optString("KHMC"))
                        .put("YHMC", o.optString("YHMC")).put("YHDM", o.optString("YHDM"));
            }
            m.records.add(record);
        }
        JSONObject answer = new JSONObject().put("TLDD", o.getString("DDBH")).put("DDJE", amount).put("ZFSJ", now);
        LifeActions.paid(c, m, o, answer);
        if (o.optBoolean("TSM")) {
            answer.put("DDBH", o.getString("DDBH"));
        } else if ("0101".equals(o.optString("YWZL"))) {
            // a band transit card top-up: the voucher (a recharge order number, paid at the TSM by the notice) and its code
            o.put("ZFPZ", "V" + c.bank.nextSerial()).put("AQBM", Bank.digest(o.getString("DDBH")).substring(0, 8));
            tsmPaid(o.getString("ZFPZ"), amount);
            answer.put("ZFPZ", o.getString("ZFPZ")).put("AQBM", o.getString("AQBM"));
        }
        return answer;
    }

    /** The pay channel's notice to the TSM that the voucher no was paid; the pay stands if it fails. */
    static void tsmPaid(String no, long amount) {
        try {
            System.out.println("wallet stand-in: TSM notice of " + no + " -> " + TsmServer.paid(no, amount));
        } catch (Exception e) {
            System.out.println("wallet stand-in: TSM notice of " + no + " failed: " + e);
        }
    }

    /** 1006_0005_01 (pay risk info) for YWLX: single limit DBXE, what is left today KYJE/KYCS, daily DRXE/DRXC. */
    static JSONObject limits(Call c) throws Exception {
        Member m = c.member();
        long[] used = usedToday(m, c.body.optString("YWLX"));
        return new JSONObject().put("DBXE", SINGLE_LIMIT).put("DRXE", DAILY_LIMIT).put("DRXC", DAILY_COUNT)
                .put("KYJE", Math.max(0L, DAILY_LIMIT - used[0])).put("KYCS", Math.max(0L, DAILY_COUNT - used[1]))
                .put("DYXE", -1L);
    }

    /** 1006_0004_11 (fee of a business type): JFFS 2 (by rate FYBL, minFee, at most FDFY) or 0 (no fee). */
    static JSONObject fee(Call c) throws Exception {
        c.member();
        if (!"31".equals(c.body.optString("YWLX"))) return new JSONObject().put("JFFS", 0L).put("FYBL", 0d);
        return new JSONObject().put("JFFS", 2L).put("FYBL", CARD_FEE_RATE).put("minFee", CARD_FEE_MIN)
                .put("FDFY", CARD_FEE_MAX).put("DBFY", 0L);
    }

    /** 1006_0001_31 (payee): the member of phone SJHM or uuid HYID: YHBH, name MC, phone SHJ, SFSM "1" real-name. */
    static JSONObject payee(Call c) throws Exception {
        c.member();
        Member p = null;
        String uuid = c.body.optString("HYID"), phone = c.body.optString("SJHM");
        for (Member m : c.bank.members.values()) {
            if (!uuid.isEmpty() ? m.uuid.equals(uuid) : m.phone.equals(phone)) p = m;
        }
        if (p == null) throw new Fail("1001", "该用户尚未注册钱包");
        return new JSONObject().put("YHBH", p.userId).put("MC", name(p)).put("SHJ", p.phone)
                .put("SFSM", p.realName.isEmpty() ? "0" : "1");
    }

    /** 1006_0001_08 (authentication query): the member's level HYDJ and the level its wallet allows, QDLJ. */
    static JSONObject authLevel(Call c) throws Exception {
        long level = level(c.member());
        return new JSONObject().put("HYDJ", level).put("QDLJ", level).put("SFRZ", level >= 3 ? "1" : "0");
    }

    /** 1006_0001_27 (server time): HTSJ, yyyy-MM-dd HH:mm:ss. */
    static JSONObject serverTime(Call c) throws Exception {
        return new JSONObject().put("HTSJ", time());
    }

    /** 1006_0004_35 (recent payees): LXRLB, one entry per member (LXLX 1) or card (LXLX 2), newest first. */
    static JSONObject recentPayees(Call c) throws Exception {
        Member m = c.member();
        JSONArray list = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (int i = m.records.size() - 1; i >= 0; i--) {
            JSONObject r = m.records.get(i);
            boolean out = m.userId.equals(r.optString("ZCYHBH"));
            JSONObject e;
            if (r.has("DFKH")) {
                e = new JSONObject().put("LXLX", 2L).put("DFKH", r.getString("DFKH")).put("DFMC", r.optString("ZRHYMC"))
                        .put("YHMC", r.optString("YHMC")).put("YHDM", r.optString("YHDM")).put("DFHY", "");
            } else {
                e = new JSONObject().put("LXLX", 1L).put("DFHY", out ? r.optString("ZRYHBH") : r.optString("ZCYHBH"))
                        .put("DFMC", out ? r.optString("ZRHYMC") : r.optString("ZCHYMC"))
                        .put("SJHM", out ? r.optString("ZRSJHM") : r.optString("ZCSJHM"));
            }
            String key = e.optString("DFHY") + "|" + e.optString("DFKH");
            if (!seen.contains(key)) {
                seen.add(key);
                list.put(e);
            }
        }
        return new JSONObject().put("LXRLB", list);
    }

    /** 1006_0005_12 (transfers with one payee DFBH, or card DFKH): page DQYM of MYTS, newest first; JLZTS total. */
    static JSONObject transferHistory(Call c) throws Exception {
        Member m = c.member();
        String other = c.body.optString("DFBH"), card = c.body.optString("DFKH");
        Member o = other.isEmpty() ? null : byId(c.bank, other);
        List<JSONObject> all = new ArrayList<>();
        for (int i = m.records.size() - 1; i >= 0; i--) {
            JSONObject r = m.records.get(i);
            boolean match = o != null ? o.userId.equals(r.optString("ZRYHBH")) || o.userId.equals(r.optString("ZCYHBH"))
                    : !card.isEmpty() && card.equals(r.optString("DFKH"));
            if (match) all.add(r);
        }
        int page = Math.max(1, c.body.optInt("DQYM", 1)), size = Math.max(1, c.body.optInt("MYTS", 10));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.put(all.get(i));
        return new JSONObject().put("ZZJLLB", list).put("JLZTS", all.size());
    }

    /** 1006_0006_31 (phone plans of CZSJ): CXLB with face value TCMZ and price XSJG (fen), carrier SJYYS, place SJGS. */
    static JSONObject phonePlans(Call c) throws Exception {
        String phone = c.need("CZSJ");
        if (!phone.matches("1\\d{10}")) throw new Fail("1007", "手机号码格式不正确");
        JSONArray list = new JSONArray();
        boolean data = "N".equals(c.body.optString("CZLX"));
        long[] faces = data ? new long[]{100, 500, 1024} : new long[]{1000, 3000, 5000, 10000};
        for (long face : faces) {
            list.put(data ? new JSONObject().put("CZID", "LL" + face).put("TCMZ", String.valueOf(face)).put("CZDW", "M")
                    .put("XSJG", String.valueOf(face * 3))
                    : new JSONObject().put("TCMZ", face).put("XSJG", face * 998 / 1000).put("CZID", "HF" + face));
        }
        return new JSONObject().put("CXLB", list).put("SJYYS", phone.startsWith("13") ? "1" : "2").put("SJGS", "上海");
    }

    /** 1004_0004_03 (fuel or IoT card JBHM of unit SYDW): the card's holder and its top-up amounts CXJG (FLD4 face in yuan, YJJE price in fen). */
    static JSONObject oilCard(Call c) throws Exception {
        Member m = c.member();
        String card = c.need("JBHM").replace(" ", "");
        if (!card.matches("\\d{16,23}")) throw new Fail("1011", "卡号不正确");
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(now());
        JSONArray list = new JSONArray();
        for (long face : new long[]{10000, 20000, 50000}) {
            list.put(new JSONObject().put("NOP1", "中石化").put("NOP2", "ZSH").put("HTHM", "HT" + card).put("KHXM", name(m))
                    .put("FLD1", card).put("FLD2", "").put("FLD3", "").put("FLD4", face / 100).put("FLD5", "")
                    .put("ZHYE", "0").put("YJJE", face));
        }
        return new JSONObject().put("JBHM", card).put("SYDW", c.body.optString("SYDW")).put("JYRQ", now.substring(0, 8))
                .put("JYSJ", now.substring(8)).put("JYLS", c.bank.nextSerial()).put("JYJG", "0000").put("JYMS", "查询成功")
                .put("realName", name(m)).put("CXJG", list);
    }

    /**
     * 1006_0000_60 (the band module's unfinished orders, BandSdkPresenter): DDLB, the member's paid band transit card top-ups
     * (YWZL 0101) paid from QSSJ to JZSJ (yyyyMMdd), each its voucher ZFPZ with code AQBM for the load at the TSM (without
     * DDBH: the wallet hears nothing of the load, so each stays for the band page to settle), card YHKB, holder KFXM, SJHM,
     * SFZH, date DDRQ (yyyyMMddHHmmss) and amount ZFJE (fen).
     */
    static JSONObject bandOrders(Call c) throws Exception {
        Member m = c.member();
        String from = c.body.optString("QSSJ"), to = c.body.optString("JZSJ");
        JSONArray list = new JSONArray();
        for (JSONObject o : m.orders) {
            String day = o.optString("ZFSJ").replaceAll("\\D", "");
            if (!o.has("ZFPZ") || day.compareTo(from) < 0 || day.substring(0, 8).compareTo(to) > 0) continue;
            list.put(new JSONObject().put("ZFPZ", o.getString("ZFPZ")).put("AQBM", o.getString("AQBM"))
                    .put("YHKB", o.getJSONObject("ZFXX").optString("YHKH")).put("KFXM", m.realName).put("SJHM", m.phone)
                    .put("SFZH", m.idCardNo).put("DDRQ", day).put("ZFJE", String.valueOf(o.optLong("DDJE"))));
        }
        return new JSONObject().put("DDLB", list);
    }
}
