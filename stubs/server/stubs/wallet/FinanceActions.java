/*
 * Part of the wallet back end stand-in (see WalletServer): the finance products' actions. The partner bank fund
 * (XLB: open and activate the account, transfer in and out, quick redemption, scheduled transfers, trades, income),
 * 理财宝 (LCB) and 短期理财 (BYB) (open, detail, transfer in and out, records, locked amounts), 定期理财 (DJS: list,
 * detail, the holdings a paid purchase order makes, their records), the member's assets across them, the bound and
 * supported cards, the risk test result, the shares of a product, the insurance tab's list. Each member's
 * holdings live in Member.more "finance" (Fin), in fen; transfers in come from the bound bank card (outside money),
 * transfers out go back to it; 短期理财 and a DJS purchase are paid from the 理财宝 balance (a DJS order's ZFXXLB
 * "LCBJE", through PayActions' apply pay and pay: lcbPart and paid below). Fixed product fields come from the data
 * file's "finance" object. The app's readers that take the asset list under an empty key find it there too.
 */
package stubs.wallet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stubs.wallet.Bank.Member;
import stubs.wallet.WalletServer.Fail;

public final class FinanceActions {
    private FinanceActions() {
    }

    static void register(WalletServer s) {
        s.on("productWallet", "1007_0000_00", FinanceActions::products);
        s.on("productWallet", "1007_0001_03", FinanceActions::assets);
        s.on("productWallet", "1007_0001_08", FinanceActions::xlbProduct);
        s.on("productWallet", "1007_0001_04", FinanceActions::xlbAccount);
        s.on("productWallet", "1007_0001_51", FinanceActions::xlbOpenState);
        s.on("productWallet", "1007_0001_41", FinanceActions::xlbOpen);
        s.on("productWallet", "1007_0001_46", FinanceActions::xlbActivationCode);
        s.on("productWallet", "1007_0001_01", FinanceActions::xlbActivate);
        s.on("productWallet", "1007_0001_52", FinanceActions::xlbTransfer);
        s.on("productWallet", "1007_0001_02", FinanceActions::xlbQuickOut);
        s.on("productWallet", "1007_0001_09", FinanceActions::xlbQuickOut);
        s.on("productWallet", "1007_0001_21", FinanceActions::xlbCard);
        s.on("productWallet", "1007_0001_06", FinanceActions::xlbTrades);
        s.on("productWallet", "1007_0001_25", FinanceActions::xlbIncome);
        s.on("productWallet", "1007_0001_53", FinanceActions::schedules);
        s.on("productWallet", "1007_0001_54", FinanceActions::scheduleRecords);
        s.on("productWallet", "1007_0001_36", FinanceActions::orderStatus);
        s.on("productWallet", "1007_0001_17", FinanceActions::riskTest);
        s.on("productWallet", "1007_0001_15", FinanceActions::latestCard);
        s.on("productWallet", "1007_0001_23", FinanceActions::quickPayCards);
        s.on("productWallet", "1006_0002_04", FinanceActions::supportedBanks);
        s.on("productWallet", "1007_0001_27", FinanceActions::fundDetail);
        s.on("productWallet", "1007_0001_29", FinanceActions::fundAccount);
        s.on("productWallet", "1007_0001_30", FinanceActions::fundOpen);
        s.on("productWallet", "1007_0001_55", FinanceActions::terminalCheck);
        s.on("productWallet", "1007_0001_31", FinanceActions::fundTransfer);
        s.on("productWallet", "1007_0001_28", FinanceActions::fundTrades);
        s.on("productWallet", "1007_0001_37", FinanceActions::fundTrades);
        s.on("productWallet", "1007_0001_40", FinanceActions::lockRecords);
        s.on("productWallet", "1007_0001_38", FinanceActions::flexible);
        s.on("productWallet", "1007_0001_32", FinanceActions::changeCardApply);
        s.on("productWallet", "1007_0001_33", FinanceActions::changeCardResult);
        s.on("productWallet", "1007_0001_34", FinanceActions::changeCardCancel);
        s.on("productWallet", "1007_0002_01", FinanceActions::djsList);
        s.on("productWallet", "1007_0002_02", FinanceActions::djsDetail);
        s.on("productWallet", "1007_0002_03", FinanceActions::djsHoldings);
        s.on("productWallet", "1007_0002_04", FinanceActions::djsOrder);
        s.on("productWallet", "1006_0004_53", FinanceActions::insuranceList);
        s.on("productWallet", "1007_0001_39", FinanceActions::share);
    }

    // ---------------------------------------------------------------- state

    /** A fund the member holds (XLB, LCB, BYB): opened, the bound card, the balance and records, in fen. */
    public static final class Fund {
        public boolean opened;
        public String account = "", card = "", bank = "", bankCode = "", phone = "", contract = "";
        /** The day the income was last added (yyyyMMdd). */
        String accrued = "";
        public long balance, income, yesterday;
        public final List<JSONObject> trades = new ArrayList<>();
    }

    public static final class Fin {
        public final Fund xlb = new Fund(), lcb = new Fund(), byb = new Fund();
        /** XLB scheduled transfers (XHAO, DSLX, DSRQ, JYJE). */
        public final List<JSONObject> schedules = new ArrayList<>();
        /** DJS holdings, one per paid purchase order (ProductPurchase's keys). */
        public final List<JSONObject> djs = new ArrayList<>();
        /** The member's shares of a product (1007_0001_39: CPDM, FXSJ). */
        public final List<JSONObject> shares = new ArrayList<>();
        /** Finance orders by TLDD: DDZT "S" done. */
        final List<JSONObject> orders = new ArrayList<>();
        int nextSchedule = 1;
    }

    public static Fin fin(Member m) {
        return (Fin) m.more.computeIfAbsent("finance", k -> new Fin());
    }

    /**
     * The member's finance state after the income of the days passed since it was last added: a day's income is
     * the balance times the product's latest annual yield SYL / 365, added to the balance (an "SY" record).
     */
    static Fin accrued(Call c) throws Exception {
        Fin f = fin(c.member());
        String today = day(0);
        for (String key : new String[]{"xlb", "lcb", "byb"}) {
            Fund fund = "xlb".equals(key) ? f.xlb : "lcb".equals(key) ? f.lcb : f.byb;
            if (!fund.accrued.isEmpty() && fund.accrued.compareTo(today) < 0) {
                JSONArray syl = data(c, key).getJSONArray("SYL");
                fund.yesterday = Math.round(fund.balance * syl.getDouble(syl.length() - 1) / 365);
                if (fund.yesterday > 0) {
                    fund.balance += fund.yesterday;
                    fund.income += fund.yesterday;
                    trade(fund, "SY", fund.yesterday, "S" + c.bank.nextSerial());
                    fund.trades.get(fund.trades.size() - 1).put("JYRQ", day(-1));
                }
            }
            fund.accrued = today;
        }
        return f;
    }

    static JSONObject data(Call c, String key) throws Exception {
        return c.bank.data.getJSONObject("finance").getJSONObject(key);
    }

    /** The fund a product code names: LCB, BYB, else XLB. */
    static Fund fund(Call c, Fin f, String code) throws Exception {
        if (data(c, "byb").getString("CPDM").equals(code)) return f.byb;
        if (data(c, "lcb").getString("CPDM").equals(code)) return f.lcb;
        return f.xlb;
    }

    static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(PayActions.now());
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
    }

    static String stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(PayActions.now());
    }

    /** The last seven days of a yield series: [{JZRQ, key: value}], oldest first. */
    static JSONArray series(JSONObject product, String key) throws Exception {
        JSONArray values = product.getJSONArray(key), out = new JSONArray();
        for (int i = 0; i < values.length(); i++) {
            out.put(new JSONObject().put("JZRQ", day(i - values.length())).put(key, values.getDouble(i)));
        }
        return out;
    }

    static JSONObject page(List<JSONObject> newestLast, int page, int size, String listKey) throws Exception {
        JSONArray list = new JSONArray();
        int from = (Math.max(page, 1) - 1) * size;
        for (int i = newestLast.size() - 1 - from; i >= 0 && i > newestLast.size() - 1 - from - size; i--) {
            list.put(newestLast.get(i));
        }
        return new JSONObject().put(listKey, list);
    }

    /** A record of a fund: CH in, WH out, SY a day's income. */
    static void trade(Fund fund, String type, long amount, String order) throws Exception {
        String now = stamp();
        fund.trades.add(new JSONObject().put("JYLS", order).put("YHLS", order).put("DDBH", order)
                .put("JYRQ", now.substring(0, 8)).put("JYSJ", now).put("TIME", now).put("JYDM", type).put("JYLX", type)
                .put("JYJE", amount).put("JEBZ", "WH".equals(type) ? "-" : "+").put("DDZT", "S").put("SFWC", "1")
                .put("KYYE", fund.balance).put("SJBT", "CH".equals(type) ? "转入" : "SY".equals(type) ? "收益" : "转出")
                .put("SJNR", ""));
    }

    static JSONObject newOrder(Fin f, String no, long amount, String product) throws Exception {
        JSONObject o = new JSONObject().put("TLDD", no).put("DDJE", amount).put("DDZT", "S").put("CPMC", product)
                .put("SLSJ", PayActions.time());
        f.orders.add(o);
        return o;
    }

    // ---------------------------------------------------------------- assets and products

    /**
     * 1007_0000_00 (finance products of the board BKLX): the catalogue list, with the member's own state on the
     * 理财宝 entry (LCBK F): SFKH opened, ZZC its balance.
     */
    static JSONObject products(Call c) throws Exception {
        JSONObject answer = StartActions.financeProducts(c);
        Member m = null;
        try {
            m = c.member();
        } catch (Fail guest) {
            // a guest sees the catalogue as it is
        }
        if (m != null) {
            JSONArray list = answer.getJSONArray("LCCP");
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                if ("F".equals(p.optString("LCBK"))) {
                    p.put("SFKH", fin(m).lcb.opened ? "1" : "0").put("ZZC", fin(m).lcb.balance);
                }
            }
        }
        return answer;
    }

    static JSONObject holding(Call c, String lcbk, String productKey, Fund fund, String name) throws Exception {
        JSONObject p = data(c, productKey);
        return new JSONObject().put("LCBK", lcbk).put("BKLX", "0").put("CPDM", p.getString("CPDM"))
                .put("CPLX", p.getString("CPLX")).put("CPMC", name).put("CPJG", p.optString("CPJG", p.optString("LCJG")))
                .put("LCSH", p.getString("LCSH")).put("SFJH", fund.opened ? "1" : "0").put("LCZH", fund.account)
                .put("KYYE", fund.balance).put("ZHYE", 0L).put("KYJJFE", fund.balance).put("JJFE", fund.balance)
                .put("ZRSY", fund.yesterday).put("ZSY", fund.income).put("SFJR", "1").put("JJLX", "01");
    }

    /**
     * 1007_0001_03 (assets): CPDM, the member's holdings: the bank fund (LCBK B, always there, SFJH when
     * activated), 理财宝 (F) and 短期理财 (G) once opened, 定期理财 (C) while a purchase is held; ZZC their sum,
     * ZRZSY yesterday's income.
     */
    static JSONObject assets(Call c) throws Exception {
        Fin f = accrued(c);
        JSONArray list = new JSONArray();
        list.put(holding(c, "B", "xlb", f.xlb, "上海银行理财"));
        if (f.lcb.opened) list.put(holding(c, "F", "lcb", f.lcb, "理财宝"));
        if (f.byb.opened) list.put(holding(c, "G", "byb", f.byb, "短期理财"));
        long djs = 0;
        for (JSONObject h : f.djs) if (!"4".equals(h.optString("DQZT"))) djs += h.optLong("GMJE");
        if (djs > 0) {
            list.put(new JSONObject().put("LCBK", "C").put("BKLX", "0").put("CPDM", "").put("CPMC", "定期理财")
                    .put("KYYE", djs).put("SFJR", "1").put("SFJH", "1"));
        }
        long total = f.xlb.balance + f.lcb.balance + f.byb.balance + djs;
        return new JSONObject().put("CPDM", list).put("", list).put("ZZC", total)
                .put("ZRZSY", f.xlb.yesterday + f.lcb.yesterday + f.byb.yesterday)
                .put("ZSY", f.xlb.income + f.lcb.income + f.byb.income);
    }

    /**
     * 1006_0004_53 (the insurance tab's list, FinanceListFragment): the data file's insurance modules on sale now
     * (KSSJ to JSSJ). The screen sends and reads its fields under the blanked key "", so the list goes there.
     */
    static JSONObject insuranceList(Call c) throws Exception {
        String now = PayActions.time();
        JSONArray all = c.bank.catalogue("insuranceModules"), list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (o.optString("KSSJ").compareTo(now) <= 0 && now.compareTo(o.optString("JSSJ")) <= 0) list.put(o);
        }
        return new JSONObject().put("", list);
    }

    /** 1007_0001_39 (AgreementH5Activity: the member shared the product CPDM at FXSJ): kept; FXCS the shares of it. */
    static JSONObject share(Call c) throws Exception {
        Fin f = fin(c.member());
        String code = c.need("CPDM");
        boolean known = false;
        JSONArray all = c.bank.catalogue("financeProducts");
        for (int i = 0; i < all.length(); i++) known |= code.equals(all.getJSONObject(i).optString("CPDM"));
        if (!known) throw new Fail("4101", "产品不存在");
        f.shares.add(new JSONObject().put("CPDM", code).put("FXSJ", c.body.optString("FXSJ", stamp())));
        int count = 0;
        for (JSONObject o : f.shares) if (code.equals(o.optString("CPDM"))) count++;
        return new JSONObject().put("FXCS", count);
    }

    // ---------------------------------------------------------------- XLB

    /**
     * 1007_0001_08 (XLB product): the last seven days' QTSYL (SYL) and WFSY, the rules page LJDZ, the day income
     * starts SYDZ and a redemption arrives ZJDZ, the personal limit GRED, and the bound card BDKH / YHSJ.
     */
    static JSONObject xlbProduct(Call c) throws Exception {
        Fund x = fin(c.member()).xlb;
        JSONObject p = data(c, "xlb");
        return new JSONObject().put("CPDM", p.getString("CPDM")).put("CPMC", p.getString("CPMC"))
                .put("QTSYL", series(p, "SYL")).put("WFSY", series(p, "WFSY")).put("LJDZ", p.getString("LJDZ"))
                .put("SYDZ", day(1)).put("ZJDZ", day(1)).put("GRED", String.valueOf(p.getLong("GRED")))
                .put("BDKH", x.card).put("YHSJ", x.phone);
    }

    /** 1007_0001_04 (the bank fund account): the bound card BDKH, its bank YHMC / YHDM, phone YHSJ, limits. */
    static JSONObject xlbAccount(Call c) throws Exception {
        Fund x = fin(c.member()).xlb;
        return new JSONObject().put("BDKH", x.card).put("YHMC", x.bank).put("YHDM", x.bankCode).put("YHSJ", x.phone)
                .put("LCZH", x.account).put("DBXE", "5000000").put("DRXE", "20000000")
                .put("SFHKZ", x.opened && x.balance == 0 ? "3" : "0");
    }

    /** 1007_0001_51 (account state for the ID SFZH): KHZT "0" not opened, "1" opened and waiting for activation. */
    static JSONObject xlbOpenState(Call c) throws Exception {
        Fund x = fin(c.member()).xlb;
        c.need("SFZH");
        return new JSONObject().put("KHZT", x.account.isEmpty() ? "0" : "1");
    }

    static String bankOf(Call c, String card) throws Exception {
        JSONArray bins = c.bank.catalogue("cardBins");
        for (int i = 0; i < bins.length(); i++) {
            JSONObject b = bins.getJSONObject(i);
            if (card.startsWith(b.getString("bin"))) return b.getString("SYMC");
        }
        return "银行卡";
    }

    /** 1007_0001_41 (open the bank fund account): card YHKH, its phone YHSJ, name XM and ID ZJHM; opened and active. */
    static JSONObject xlbOpen(Call c) throws Exception {
        Member m = c.member();
        Fund x = fin(m).xlb;
        String card = c.need("YHKH"), phone = c.need("YHSJ"), name = c.need("XM"), id = c.need("ZJHM");
        if (!card.matches("\\d{12,19}")) throw new Fail("4101", "银行卡号不正确");
        if (!phone.matches("1\\d{10}")) throw new Fail("1007", "手机号码格式不正确");
        if (m.realName.isEmpty()) {
            m.realName = name;
            m.idCardNo = id;
        }
        x.opened = true;
        x.card = card;
        x.phone = phone;
        x.bank = bankOf(c, card);
        x.account = "6231" + m.userId;
        return new JSONObject().put("LCZH", x.account);
    }

    /** 1007_0001_46 (activation code): sent by SMS to the member's phone. */
    static JSONObject xlbActivationCode(Call c) throws Exception {
        Member m = c.member();
        return new JSONObject().put("FSLS", c.bank.sendSms(m.phone));
    }

    /** 1007_0001_01 (activate with the code JHHM): the account opened at the bank becomes active. */
    static JSONObject xlbActivate(Call c) throws Exception {
        Member m = c.member();
        Fund x = fin(m).xlb;
        c.bank.checkSms(m.phone, c.need("JHHM"));
        if (x.account.isEmpty()) x.account = "6231" + m.userId;
        x.opened = true;
        return new JSONObject().put("LCZH", x.account);
    }

    static Fund activeXlb(Member m) throws Fail {
        Fund x = fin(m).xlb;
        if (!x.opened) throw new Fail("4102", "您尚未开户，请先完成上海银行开户");
        return x;
    }

    /** Risk fields the pay risk step reads: none asked here. */
    static JSONObject noRisk(JSONObject answer) throws Exception {
        return answer.put("FXYZ", "0").put("YZCS", 0L).put("SBCS", 0L);
    }

    /**
     * 1007_0001_52 (transfer in, KHCZ "CH", or normal redemption, "WH", of DDJE with the pay password ZFMM): the
     * fund balance moves; answers the pay order ZFDD, amount SHJE, time SLSJ (yyyyMMddHHmmss, as the result screen
     * parses it) and the days income starts (JSSY/SYDZ) or the money arrives (ZCQR/ZJDZ).
     */
    static JSONObject xlbTransfer(Call c) throws Exception {
        Member m = c.member();
        Fund x = activeXlb(m);
        PayActions.checkPassword(c, m);
        long amount = c.body.optLong("DDJE");
        boolean in = "CH".equals(c.need("KHCZ"));
        if (amount <= 0) throw new Fail("3002", "金额不正确");
        if (!in && amount > x.balance) throw new Fail("2001", "可转出金额不足");
        x.balance += in ? amount : -amount;
        String no = "P" + c.bank.nextSerial();
        trade(x, in ? "CH" : "WH", amount, no);
        newOrder(fin(m), no, amount, "上海银行理财");
        JSONObject a = new JSONObject().put("ZFDD", no).put("TLDD", no).put("SHJE", String.valueOf(amount))
                .put("SLSJ", stamp());
        if (in) a.put("JSSY", day(1)).put("SYDZ", day(2));
        else a.put("ZCQR", day(1)).put("ZJDZ", day(1));
        return noRisk(a);
    }

    /** 1007_0001_02 (quick redemption of the order TLDD made by 1006_0004_02, with the pay password). */
    static JSONObject xlbQuickOut(Call c) throws Exception {
        Member m = c.member();
        Fund x = activeXlb(m);
        JSONObject o = PayActions.order(m, c.need("TLDD"));
        if (!"0".equals(o.optString("DDZT"))) throw new Fail("3004", "订单已支付");
        if (c.body.has("ZFMM")) PayActions.checkPassword(c, m);
        long amount = o.optLong("DDJE");
        if (amount > x.balance) throw new Fail("2001", "可转出金额不足");
        x.balance -= amount;
        String no = "P" + c.bank.nextSerial();
        o.put("DDZT", "1").put("ZFSJ", PayActions.time()).put("ZFDD", no);
        trade(x, "WH", amount, o.getString("DDBH"));
        newOrder(fin(m), o.getString("DDBH"), amount, "上海银行理财");
        return noRisk(new JSONObject().put("ZFDD", no).put("SHJE", String.valueOf(amount)).put("SLSJ", stamp())
                .put("SHRQ", day(0)).put("SHLS", no).put("SHSXF", "0"));
    }

    /**
     * 1007_0001_21 (the bound card, by CZBZ): "1" verify it (SFYZ "1" when it is the card the bank holds, YHMC,
     * YHKH); a change (XYHKH with the new phone XSJHM and the SMS code DXYZM) binds the new card; a sync takes it.
     */
    static JSONObject xlbCard(Call c) throws Exception {
        Member m = c.member();
        Fund x = activeXlb(m);
        String newCard = c.body.optString("XYHKH");
        if (!newCard.isEmpty()) {
            if (c.body.has("DXYZM")) c.bank.checkSms(m.phone, c.body.optString("DXYZM"));
            if (x.balance != 0) throw new Fail("4103", "账户仍有资产，请先全部转出");
            x.card = newCard;
            x.bank = bankOf(c, newCard);
            if (!c.body.optString("XSJHM").isEmpty()) x.phone = c.body.optString("XSJHM");
        }
        return new JSONObject().put("SFYZ", x.card.isEmpty() ? "0" : "1").put("YHMC", x.bank).put("YHKH", x.card);
    }

    /** 1007_0001_06 (trades): TXN, newest first, MYTS a page from the QSTS-th page; JYSJ the time (HHmmss) of day JYRQ. */
    static JSONObject xlbTrades(Call c) throws Exception {
        Fund x = fin(c.member()).xlb;
        JSONObject answer = page(x.trades, c.body.optInt("QSTS", 1), c.body.optInt("MYTS", 50), "TXN");
        JSONArray txn = answer.getJSONArray("TXN");
        for (int i = 0; i < txn.length(); i++) {
            JSONObject t = new JSONObject(txn.getJSONObject(i).toString());
            txn.put(i, t.put("JYSJ", t.getString("JYSJ").substring(8)));
        }
        return answer;
    }

    /** 1007_0001_25 (daily income): SYLB (SYSJ, SYJE), LBZS their count, ZSY the total. */
    static JSONObject xlbIncome(Call c) throws Exception {
        Fund x = accrued(c).xlb;
        List<JSONObject> days = new ArrayList<>();
        for (JSONObject t : x.trades) {
            if ("SY".equals(t.optString("JYDM"))) days.add(new JSONObject().put("SYSJ", t.getString("JYRQ")).put("SYJE", t.getLong("JYJE")));
        }
        return page(days, c.body.optInt("YEMA", 1), c.body.optInt("MYBS", 20), "SYLB").put("LBZS", days.size())
                .put("ZSY", x.income);
    }

    /**
     * 1007_0001_53 (scheduled transfers of type DSLX, "0" in, "1" out), by FLAG: "1" the list DSLB with the card
     * YHMC / YHKH; "2" a new one on day DSRQ of each month for JYJE; "3" changes XHAO; "4" deletes XHAO. 2 to 4 need
     * the pay password ZFMM.
     */
    static JSONObject schedules(Call c) throws Exception {
        Member m = c.member();
        Fin f = fin(m);
        Fund x = activeXlb(m);
        String flag = c.need("FLAG"), type = c.body.optString("DSLX", "0");
        if (!"1".equals(flag)) PayActions.checkPassword(c, m);
        JSONObject found = null;
        for (JSONObject s : f.schedules) if (s.getString("XHAO").equals(c.body.optString("XHAO"))) found = s;
        if ("2".equals(flag) || "3".equals(flag)) {
            int dayOfMonth = Integer.parseInt(c.need("DSRQ"));
            long amount = Long.parseLong(c.need("JYJE"));
            if (dayOfMonth < 1 || dayOfMonth > 28) throw new Fail("4104", "请选择每月1日至28日");
            if (amount < 10000) throw new Fail("4105", "定时金额100元起");
            if ("2".equals(flag)) {
                found = new JSONObject().put("XHAO", String.valueOf(f.nextSchedule++)).put("DSLX", type);
                f.schedules.add(found);
            } else if (found == null) {
                throw new Fail("4106", "定时计划不存在");
            }
            found.put("DSRQ", String.valueOf(dayOfMonth)).put("JYJE", String.valueOf(amount)).put("CJSJ", stamp());
        } else if ("4".equals(flag)) {
            if (found == null) throw new Fail("4106", "定时计划不存在");
            f.schedules.remove(found);
        }
        JSONArray list = new JSONArray();
        for (JSONObject s : f.schedules) if (type.equals(s.getString("DSLX"))) list.put(s);
        return new JSONObject().put("DSLB", list).put("YHMC", x.bank).put("YHKH", x.card);
    }

    /** 1007_0001_54 (what a schedule XHAO did): JLLB (JYRQ, JYJE, JYZT), LBZS, CGBS successes, CGJE their sum. */
    static JSONObject scheduleRecords(Call c) throws Exception {
        Fund x = fin(c.member()).xlb;
        List<JSONObject> done = new ArrayList<>();
        long sum = 0;
        for (JSONObject t : x.trades) {
            if (c.body.optString("XHAO").equals(t.optString("XHAO"))) {
                done.add(new JSONObject().put("JYRQ", t.getString("JYRQ")).put("JYJE", t.getLong("JYJE")).put("JYZT", "S"));
                sum += t.getLong("JYJE");
            }
        }
        return page(done, c.body.optInt("YEMA", 1), c.body.optInt("MYBS", 10), "JLLB").put("LBZS", done.size())
                .put("CGBS", done.size()).put("CGJE", String.valueOf(sum));
    }

    /** 1007_0001_36 (finance order TLDD): DDZT "S" done, "F" unknown. */
    static JSONObject orderStatus(Call c) throws Exception {
        Fin f = fin(c.member());
        String no = c.need("TLDD");
        for (JSONObject o : f.orders) if (no.equals(o.getString("TLDD"))) return new JSONObject(o.toString());
        return new JSONObject().put("TLDD", no).put("DDZT", "F");
    }

    /** 1007_0001_17 (risk test result): PCYXQZ valid until, SYPCCS tests left, LCFGLX the type; none before a test. */
    static JSONObject riskTest(Call c) throws Exception {
        Object r = c.member().more.get("riskTest");
        return r instanceof JSONObject ? new JSONObject(r.toString()) : new JSONObject();
    }

    // ---------------------------------------------------------------- cards

    static String cardNo(JSONObject card) {
        return card.optString("ZH", card.optString("YHKH"));
    }

    /** 1007_0001_15 (the card bound last): YHKH, YHMC, YHID, TLXY, limits; none gives an empty YHKH. */
    static JSONObject latestCard(Call c) throws Exception {
        Member m = c.member();
        if (m.cards.isEmpty()) return new JSONObject().put("YHKH", "");
        JSONObject card = m.cards.get(m.cards.size() - 1);
        String no = cardNo(card);
        return new JSONObject().put("YHKH", no).put("YHMC", card.optString("YHMC", bankOf(c, no)))
                .put("YHID", card.optString("YHID", card.optString("YHDM"))).put("YHLX", card.optString("KLX", "01"))
                .put("TLXY", card.optString("TLXY", "XY" + no)).put("DBXE", 5000000L).put("DRXE", 20000000L)
                .put("MRXE", 20000000L).put("YLSJ", card.optString("SJH", m.phone));
    }

    /** 1007_0001_23 (quick-pay cards): CARD, each bound card as DJSCardItem reads it. */
    static JSONObject quickPayCards(Call c) throws Exception {
        Member m = c.member();
        JSONArray list = new JSONArray();
        for (JSONObject card : m.cards) {
            String no = cardNo(card);
            list.put(new JSONObject().put("YHKH", no).put("SYMC", card.optString("YHMC", bankOf(c, no)))
                    .put("QKMC", card.optString("YHMC", bankOf(c, no))).put("QKLX", card.optString("KLX", "01"))
                    .put("TLXY", card.optString("TLXY", "XY" + no)).put("YHID", card.optString("YHID", card.optString("YHDM")))
                    .put("DBXE", 5000000L).put("MRXE", 20000000L).put("MYXE", 100000000L).put("SJMW", no.substring(no.length() - 4)));
        }
        return new JSONObject().put("CARD", list);
    }

    /** 1006_0002_04 (banks supported, KZLB "01" debit or "02" credit cards): YHLB. */
    static JSONObject supportedBanks(Call c) throws Exception {
        JSONArray all = c.bank.data.getJSONObject("finance").getJSONArray("banks"), list = new JSONArray();
        String kind = c.body.optString("KZLB");
        for (int i = 0; i < all.length(); i++) {
            JSONObject b = all.getJSONObject(i);
            if (kind.isEmpty() || kind.equals(b.getString("KZLB"))) {
                list.put(new JSONObject(b.toString()).put("XEBZ", "1").put("ZFDX", "0").put("QYDX", "0").put("YHJB", "1"));
            }
        }
        return new JSONObject().put("YHLB", list);
    }

    // ---------------------------------------------------------------- LCB and BYB

    /** 1007_0001_27 (理财宝 or 短期理财 CPDM, and the member's holding): LCBUserAssetVo's fields, LCCP none. */
    static JSONObject fundDetail(Call c) throws Exception {
        Fin f = accrued(c);
        String code = c.body.optString("CPDM");
        JSONObject p = data(c, data(c, "byb").getString("CPDM").equals(code) ? "byb" : "lcb");
        Fund fund = fund(c, f, p.getString("CPDM"));
        JSONObject a = new JSONObject();
        for (String k : new String[]{"CPDM", "CPLX", "CPMC", "GSMC", "SYGZ", "CPSM", "SFFX"}) a.put(k, p.optString(k));
        for (String k : new String[]{"QSJE", "DZJE", "GRED", "DBXE", "DRXE"}) a.put(k, p.optLong(k));
        long locked = 0;
        int days = data(c, "byb").optInt("lockDays", 7);
        if (fund == f.byb) {
            for (JSONObject t : fund.trades) if ("CH".equals(t.optString("JYDM")) && t.optString("JSRQ").compareTo(day(0)) > 0) locked += t.getLong("JYJE");
        }
        return a.put("YHBH", c.member().userId).put("SFKH", fund.opened ? "1" : "0").put("YHKH", fund.card)
                .put("TLXY", fund.contract).put("YHMC", fund.bank).put("YHID", fund.bankCode).put("YHLX", "01")
                .put("CYZC", fund.balance).put("KYYE", fund.balance - locked).put("KZCJE", fund.balance - locked)
                .put("SDJE", locked).put("ZTZJ", 0L).put("LJSY", fund.income).put("ZYSY", fund.yesterday)
                .put("CXRQ", day(0)).put("QTSYL", series(p, "SYL")).put("WFSY", series(p, "WFSY"))
                .put("SYDZ", day(2)).put("ZJDZ", day(1)).put("ZRRQ", day(0)).put("QXRQ", day(1)).put("SYRQ", day(2))
                .put("ZCRQ", day(fund == f.byb ? 1 + days : 0)).put("SDRQ", String.valueOf(fund == f.byb ? days : 0));
    }

    /** 1007_0001_29 (the 理财宝 account): SFKH opened, QRFE its balance, ZHZT "1" normal. */
    static JSONObject fundAccount(Call c) throws Exception {
        Fund l = fin(c.member()).lcb;
        return new JSONObject().put("SFKH", l.opened ? "1" : "0").put("QRFE", l.balance).put("ZHZT", "1");
    }

    /** 1007_0001_30 (open 理财宝 or 短期理财 CPDM with the card of contract TLXY, else the card bound last). */
    static JSONObject fundOpen(Call c) throws Exception {
        Member m = c.member();
        Fund fund = fund(c, fin(m), c.body.optString("CPDM", data(c, "lcb").getString("CPDM")));
        if (m.cards.isEmpty()) throw new Fail("4107", "请先绑定银行卡");
        JSONObject card = m.cards.get(m.cards.size() - 1);
        for (JSONObject b : m.cards) {
            if (c.body.optString("TLXY").equals(b.optString("TLXY", "XY" + cardNo(b)))) card = b;
        }
        fund.opened = true;
        fund.card = cardNo(card);
        fund.bank = card.optString("YHMC", bankOf(c, fund.card));
        fund.bankCode = card.optString("YHDM");
        fund.contract = card.optString("TLXY", "XY" + fund.card);
        return new JSONObject().put("SFKH", "1");
    }

    /** 1007_0001_55 (whether this terminal needs an SMS code for the transfer): SFYZDX "0", none. */
    static JSONObject terminalCheck(Call c) throws Exception {
        Member m = c.member();
        return new JSONObject().put("SFYZDX", "0").put("SJHM", m.phone).put("FSLS", "");
    }

    /**
     * 1007_0001_31 (理财宝/短期理财 transfer, with the pay password ZFMM): KHCZ "CH" in, else out; CPBH names the
     * product. 理财宝 comes from and goes back to the bound card, 短期理财 to the 理财宝 balance. Answers the order
     * TLDD, SLSJ and the days it takes effect.
     */
    static JSONObject fundTransfer(Call c) throws Exception {
        Member m = c.member();
        Fin f = fin(m);
        String code = c.body.optString("CPBH", data(c, "lcb").getString("CPDM"));
        Fund fund = fund(c, f, code);
        if (fund == f.xlb) fund = f.lcb;
        if (!fund.opened) throw new Fail("4108", "请先开通账户");
        PayActions.checkPassword(c, m);
        long amount = c.body.optLong("DDJE");
        boolean in = "CH".equals(c.body.optString("KHCZ"));
        if (amount <= 0) throw new Fail("3002", "金额不正确");
        if (!in && amount > fund.balance) throw new Fail("2001", "可转出金额不足");
        String no = "L" + c.bank.nextSerial();
        if (fund == f.byb) {
            // 短期理财 is paid from the 理财宝 balance and goes back to it
            if (in && amount > f.lcb.balance) throw new Fail("2001", "理财宝余额不足");
            f.lcb.balance += in ? -amount : amount;
            trade(f.lcb, in ? "WH" : "CH", amount, no);
        }
        fund.balance += in ? amount : -amount;
        trade(fund, in ? "CH" : "WH", amount, no);
        if (in && fund == f.byb) fund.trades.get(fund.trades.size() - 1).put("JSRQ", day(data(c, "byb").optInt("lockDays", 7)));
        newOrder(f, no, amount, c.body.optString("CPMS"));
        return noRisk(new JSONObject().put("TLDD", no).put("SLSJ", stamp()).put("JSSY", day(1))
                .put("SYDZ", day(2)).put("ZCQR", day(0)).put("ZJDZ", day(1)));
    }

    /** 1007_0001_28 / 37 (理财宝 records, JGBH / CPDM): TXN a page YEMA of MYTS, ZTS the count, SFJS "1" last page. */
    static JSONObject fundTrades(Call c) throws Exception {
        Fin f = fin(c.member());
        Fund fund = fund(c, f, c.body.optString("CPDM"));
        if (fund == f.xlb) fund = f.lcb;
        int page = c.body.optInt("YEMA", 1), size = c.body.optInt("MYTS", 10);
        return page(fund.trades, page, size, "TXN").put("ZTS", fund.trades.size())
                .put("SFJS", page * size >= fund.trades.size() ? "1" : "0");
    }

    /** 1007_0001_40 (短期理财 amounts still locked): TXN (DDBH, JYJE, JYSJ, JSRQ unlock day), ZTS. */
    static JSONObject lockRecords(Call c) throws Exception {
        Fund b = fin(c.member()).byb;
        List<JSONObject> locked = new ArrayList<>();
        for (JSONObject t : b.trades) if (t.optString("JSRQ").compareTo(day(0)) > 0) locked.add(t);
        return page(locked, c.body.optInt("YEMA", 1), c.body.optInt("MYTS", 10), "TXN").put("ZTS", locked.size());
    }

    /** 1007_0001_38 (flexible holdings): CYZC, ZXSY, LJSY in all, GMJL one per opened fund. */
    static JSONObject flexible(Call c) throws Exception {
        Fin f = accrued(c);
        JSONArray list = new JSONArray();
        long held = 0, latest = 0, income = 0;
        for (String key : new String[]{"lcb", "byb"}) {
            JSONObject p = data(c, key);
            Fund fund = "lcb".equals(key) ? f.lcb : f.byb;
            if (!fund.opened) continue;
            list.put(new JSONObject().put("CPDM", p.getString("CPDM")).put("CPMC", p.getString("CPMC"))
                    .put("CPWA", p.optString("CPSM")).put("CYZC", fund.balance).put("ZXSY", fund.yesterday)
                    .put("LJSY", fund.income).put("ZTZJ", 0L).put("LCJG", p.getString("LCJG"))
                    .put("LCSH", p.getString("LCSH")).put("SFJR", "1").put("BJRDZ", ""));
            held += fund.balance;
            latest += fund.yesterday;
            income += fund.income;
        }
        return new JSONObject().put("CYZC", held).put("ZXSY", latest).put("LJSY", income).put("GMJL", list);
    }

    /** 1007_0001_32 (理财宝 card change to XKKH): done at once while nothing is held. */
    static JSONObject changeCardApply(Call c) throws Exception {
        Fund l = fin(c.member()).lcb;
        if (l.balance != 0) throw new Fail("4103", "账户仍有资产，请先全部转出");
        l.card = c.need("XKKH");
        l.contract = c.body.optString("XKXY", l.contract);
        l.bank = bankOf(c, l.card);
        return new JSONObject().put("SLLS", "C" + c.bank.nextSerial());
    }

    /** 1007_0001_33 (card change state): SQZT "3" done, with the card. */
    static JSONObject changeCardResult(Call c) throws Exception {
        Fund l = fin(c.member()).lcb;
        return new JSONObject().put("SQZT", "3").put("ZTMS", "").put("SLLS", "").put("XKKH", l.card)
                .put("YHDM", l.bankCode).put("YHMC", l.bank).put("KALX", "01");
    }

    static JSONObject changeCardCancel(Call c) throws Exception {
        c.member();
        return new JSONObject();
    }

    // ---------------------------------------------------------------- DJS

    static JSONObject djsProduct(Call c, String code) throws Exception {
        JSONArray all = c.bank.data.getJSONObject("finance").getJSONArray("djs");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("CPDM").equals(code)) return all.getJSONObject(i);
        throw new Fail("4109", "产品不存在");
    }

    /** What is left of a product to buy: its share less what all members hold. */
    static long remaining(Call c, JSONObject p) throws Exception {
        long left = Long.parseLong(p.getString("SYFE"));
        for (Member m : c.bank.members.values()) {
            for (JSONObject h : fin(m).djs) if (p.getString("CPDM").equals(h.optString("CPDM"))) left -= h.optLong("GMJE");
        }
        return left;
    }

    /** 1007_0002_01 (定期理财 products): LCCP, the catalogue's LCBK C products with what is left SYED. */
    static JSONObject djsList(Call c) throws Exception {
        JSONArray all = c.bank.catalogue("financeProducts"), list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if ("C".equals(p.optString("LCBK"))) {
                list.put(new JSONObject(p.toString()).put("SYED", remaining(c, djsProduct(c, p.getString("CPDM")))));
            }
        }
        return new JSONObject().put("LCCP", list);
    }

    /** 1007_0002_02 (a 定期理财 product CPDM): its fields, the raising period around today, value and end days. */
    static JSONObject djsDetail(Call c) throws Exception {
        JSONObject p = djsProduct(c, c.need("CPDM"));
        int days = p.getInt("ZCQX");
        JSONObject a = new JSONObject(p.toString()).put("ZCQX", String.valueOf(days)).put("CXRQ", day(0))
                .put("MJQSR", day(-10)).put("MJJZR", day(20)).put("QXRQ", day(1)).put("DQRQ", day(1 + days))
                .put("SYSHRQ", day(2 + days)).put("SYWA", "预期年化收益率").put("SYFE", String.valueOf(remaining(c, p)));
        a.put("LCFG", a.getString("CPFXDJ")).put("PCLJ", "").put("BDLL", a.getString("CPLL"));
        return a;
    }

    /**
     * 1007_0002_03 (the member's 定期理财 purchases, DQZT "4" ended, else those held; CPDM narrows them): GMJL a page
     * YEMA of MYBS, ZJL the count, DQZJE the sum held, YJZSY the income expected.
     */
    static JSONObject djsHoldings(Call c) throws Exception {
        Fin f = fin(c.member());
        boolean ended = "4".equals(c.body.optString("DQZT"));
        String code = c.body.optString("CPDM");
        List<JSONObject> match = new ArrayList<>();
        long sum = 0, income = 0;
        for (JSONObject h : f.djs) {
            if (ended == "4".equals(h.getString("DQZT")) && (code.isEmpty() || code.equals(h.getString("CPDM")))) {
                match.add(h);
                sum += h.getLong("GMJE");
                income += h.getLong("YJSY");
            }
        }
        return page(match, c.body.optInt("YEMA", 1), c.body.optInt("MYBS", 10), "GMJL").put("ZJL", match.size())
                .put("DQZJE", String.valueOf(sum)).put("YJZSY", String.valueOf(income));
    }

    /** 1007_0002_04 (one purchase, by its order ZFDD): the holding with the paying and receiving accounts. */
    static JSONObject djsOrder(Call c) throws Exception {
        Fin f = fin(c.member());
        String no = c.need("ZFDD");
        for (JSONObject h : f.djs) {
            if (no.equals(h.getString("TLDD"))) {
                JSONObject p = djsProduct(c, h.getString("CPDM"));
                return new JSONObject(h.toString()).put("HKFS", p.getString("HKFS")).put("CPLL", p.getString("CPLL"))
                        .put("ZFKH", f.lcb.card).put("ZFKZ", "01").put("ZFYHMC", "理财宝")
                        .put("SKKH", f.lcb.card).put("SKKZ", "01").put("SKYHMC", "理财宝").put("HKRQ", h.getString("DQRQ"));
            }
        }
        throw new Fail("3001", "订单不存在");
    }

    // ---------------------------------------------------------------- pay hooks (PayActions)

    /** The part of an apply pay's ZFXXLB paid from the 理财宝 balance, LCBJE; more than the balance is refused. */
    static long lcbPart(Member m, JSONObject info) throws Fail {
        long lcb = info.optLong("LCBJE");
        if (lcb > fin(m).lcb.balance) throw new Fail("2001", "理财宝余额不足");
        return lcb;
    }

    /**
     * After PayActions' pay of a finance order (YWLX "08"): the 理财宝 part is taken, and a 定期理财 purchase
     * (YWZL "0812") becomes a holding of CPBH (DQZT "2" investing) with its expected income.
     */
    static void paid(Call c, Member m, JSONObject order) throws Exception {
        if (!"08".equals(order.optString("YWLX"))) return;
        Fin f = fin(m);
        long lcb = order.optJSONObject("ZFXX") == null ? 0 : order.getJSONObject("ZFXX").optLong("LCBJE");
        if (lcb > 0) {
            f.lcb.balance -= lcb;
            trade(f.lcb, "WH", lcb, order.getString("DDBH"));
        }
        if ("0812".equals(order.optString("YWZL"))) {
            JSONObject p = djsProduct(c, order.getString("CPBH"));
            long amount = order.getLong("DDJE");
            int days = p.getInt("ZCQX");
            long income = Math.round(amount * Double.parseDouble(p.getString("CPLL")) / 100 * days / 365);
            f.djs.add(new JSONObject().put("CPDM", p.getString("CPDM")).put("CPMC", p.getString("CPMC"))
                    .put("CPLX", p.getString("CPLX")).put("GMJE", amount).put("GMRQ", day(0)).put("DQRQ", day(1 + days))
                    .put("DQZT", "2").put("TLDD", order.getString("DDBH")).put("DJSDD", "J" + c.bank.nextSerial())
                    .put("YJSY", income));
        }
    }
}
