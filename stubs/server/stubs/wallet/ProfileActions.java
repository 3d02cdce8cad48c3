/*
 * Part of the wallet back end stand-in (see WalletServer): the actions of the bills, profile, security,
 * authentication (with the face check), change of phone and notification screens. Bills are computed from the
 * member's own money movements at the stand-in: paid orders (PayActions), transfers received (the records of
 * PayActions) and pay code payments (PaycodeActions). Profile fields, shipping addresses, the login log (logLogin,
 * from the login), the loss report, the ID registration, the face check and the phone changes are kept per member
 * (Member.more). The notices and the function mapping (a function code to the screen or link it opens) are read
 * from the data file.
 */
package stubs.wallet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.wallet.Bank.Member;
import stubs.wallet.WalletServer.Fail;

final class ProfileActions {
    /** Bill categories (SXDM): name and colour. */
    static final String[][] CATEGORIES = {{"1", "充值", "#2A8CE6"}, {"2", "转账", "#F5A623"}, {"3", "提现", "#7ED321"},
            {"4", "消费", "#E05040"}};

    private ProfileActions() {
    }

    static void register(WalletServer s) {
        s.on("productWallet", "1006_0004_12", ProfileActions::billSummary);
        s.on("productWallet", "1006_0001_01", ProfileActions::billOrders);
        s.on("productWallet", "1006_0004_10", ProfileActions::ledger);
        s.on("productWallet", "1006_0004_04", ProfileActions::orderDetail);
        s.on("memberAccess", "R1008_1003_04", ProfileActions::nickname);
        s.on("memberAccess", "R1008_1003_03", ProfileActions::email);
        s.on("memberAccess", "R1008_1003_09", ProfileActions::portrait);
        s.on("productWallet", "1008_0001_01", ProfileActions::addresses);
        s.on("productWallet", "1008_0001_02", ProfileActions::saveAddress);
        s.on("productWallet", "1008_0001_03", ProfileActions::saveAddress);
        s.on("productWallet", "1008_0001_04", ProfileActions::deleteAddress);
        s.on("productWallet", "1008_0001_05", ProfileActions::regions);
        s.on("memberAccess", "R1008_1006_02", ProfileActions::loginLog);
        s.on("memberAccess", "R1008_1003_01", ProfileActions::lock);
        s.on("productWallet", "1006_0001_08", ProfileActions::authStatus);
        s.on("productWallet", "1006_0001_12", ProfileActions::riskLimits);
        s.on("memberAccess", "R1008_1006_03", ProfileActions::levelLog);
        s.on("memberAccess", "R1008_1003_02", ProfileActions::idRegistration);
        s.on("productAccess", "B1006_0001_35", ProfileActions::notifications);
        s.on("productWallet", "1006_0001_32", ProfileActions::notification);
        s.on("productWallet", "1006_0004_44", ProfileActions::function);
        s.on("productWallet", "1013_0001_06", ProfileActions::faceCheck);
        s.on("productWallet", "1006_0004_70", ProfileActions::phoneChangesLeft);
        s.on("productWallet", "1006_0004_82", ProfileActions::newPhoneSms);
        s.on("productWallet", "1006_0004_72", ProfileActions::phoneCard);
        s.on("productWallet", "1006_0004_73", ProfileActions::phoneCardCheck);
        s.on("productWallet", "1006_0004_80", ProfileActions::phoneNewCard);
        s.on("productWallet", "1006_0004_81", ProfileActions::phoneNewCardCheck);
        s.on("productWallet", "1006_0004_71", ProfileActions::changePhone);
    }

    // ---------------------------------------------------------------- bills

    /**
     * The member's money movements, oldest first: DDBH, time SCRQ (yyyyMMddHHmmss), name DDMC, amount DDJE
     * (fen, + in, - out), category SXDM, wallet (the wallet balance moved by YEJE fen, signed).
     */
    static List<JSONObject> movements(Member m) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        String wallet = m.accounts.get(0).optString("accountNo");
        for (JSONObject o : m.orders) {
            if (!"1".equals(o.optString("DDZT"))) continue;
            String type = o.optString("YWLX");
            long amount = o.optLong("DDJE");
            JSONObject info = o.optJSONObject("ZFXX");
            long fromWallet = info == null ? 0 : info.optLong("YEJE");
            boolean recharge = "1".equals(o.optString("DDLX"));
            String category = recharge ? "1" : "30".equals(type) || "31".equals(type) ? "2" : "50".equals(type) ? "3" : "4";
            String name = recharge ? "充值" : "30".equals(type) ? "转账" : "31".equals(type) ? "转账到银行卡"
                    : "50".equals(type) ? "提现" : o.optString("DDMC", "消费");
            list.add(movement(o.optString("DDBH"), o.optString("ZFSJ"), name, recharge ? amount : -amount, category,
                    recharge ? amount - fromWallet : -fromWallet).put("YWLX", type).put("YWZL", o.optString("YWZL")));
        }
        for (JSONObject r : m.records) {
            if (m.userId.equals(r.optString("ZRYHBH"))) {
                long amount = Long.parseLong(r.optString("ZZJE", "0"));
                list.add(movement(r.optString("TLDD"), r.optString("ZZSJ"), "转账收入-" + r.optString("ZCHYMC"), amount, "2",
                        amount).put("YWLX", "30"));
            } else if (r.has("JYLX") && r.has("SHMC")) {
                long amount = r.optLong("JYJE");
                String card = r.optString("ZFKH");
                list.add(movement(r.optString("DDBH"), r.optString("JYSJ"), r.optString("SHMC"), amount, "4",
                        card.isEmpty() || card.equals(wallet) ? amount : 0).put("YWLX", "01"));
            }
        }
        list.sort((a, b) -> a.optString("SCRQ").compareTo(b.optString("SCRQ")));
        return list;
    }

    private static JSONObject movement(String no, String time, String name, long amount, String category, long wallet)
            throws Exception {
        return new JSONObject().put("DDBH", no).put("SCRQ", time.replaceAll("\\D", "")).put("DDMC", name)
                .put("DDJE", amount).put("SXDM", Integer.parseInt(category)).put("wallet", wallet).put("DDZT", "1");
    }

    private static boolean inRange(JSONObject mv, Call c) {
        String day = mv.optString("SCRQ").length() >= 8 ? mv.optString("SCRQ").substring(0, 8) : "";
        String from = c.body.optString("QSRQ"), to = c.body.optString("JZRQ");
        int sx = c.body.optInt("SXDM", -1);
        return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)
                && (sx == -1 || sx == mv.optInt("SXDM"));
    }

    /**
     * 1006_0004_12 (bill statistics) for QSRQ..JZRQ (yyyyMMdd) and category SXDM: one entry a month, newest first,
     * in SRLB (income) and ZCLB (pay), each JYRQ (yyyyMM), SRZE, ZCZE and its categories BTLB (FLMC, JYJE, XSSZ,
     * SXDM, the days ZTLB); SXLB the categories to filter by.
     */
    static JSONObject billSummary(Call c) throws Exception {
        Member m = c.member();
        String from = c.need("QSRQ"), to = c.need("JZRQ");
        List<JSONObject> all = movements(m);
        JSONArray income = new JSONArray(), pay = new JSONArray();
        SimpleDateFormat month = new SimpleDateFormat("yyyyMM");
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(new SimpleDateFormat("yyyyMMdd").parse(to));
        String first = from.substring(0, 6);
        for (String ym = month.format(cal.getTime()); ym.compareTo(first) >= 0; cal.add(java.util.Calendar.MONTH, -1),
                ym = month.format(cal.getTime())) {
            long in = 0, out = 0;
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject mv : all) {
                if (mv.optString("SCRQ").startsWith(ym) && inRange(mv, c)) {
                    mine.add(mv);
                    if (mv.optLong("DDJE") > 0) in += mv.optLong("DDJE");
                    else out -= mv.optLong("DDJE");
                }
            }
            income.put(new JSONObject().put("JYRQ", ym).put("SRZE", in).put("ZCZE", out).put("BTLB", slices(mine, true)));
            pay.put(new JSONObject().put("JYRQ", ym).put("SRZE", in).put("ZCZE", out).put("BTLB", slices(mine, false)));
        }
        JSONArray filters = new JSONArray();
        for (String[] cat : CATEGORIES) {
            filters.put(new JSONObject().put("SXDM", Integer.parseInt(cat[0])).put("SXMC", cat[1]).put("SXSZ", cat[2]));
        }
        return new JSONObject().put("SRLB", income).put("ZCLB", pay).put("SXLB", filters);
    }

    private static JSONArray slices(List<JSONObject> movements, boolean income) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] cat : CATEGORIES) {
            long sum = 0;
            JSONArray days = new JSONArray();
            for (JSONObject mv : movements) {
                long amount = mv.optLong("DDJE");
                if (String.valueOf(mv.optInt("SXDM")).equals(cat[0]) && (amount > 0) == income) {
                    sum += Math.abs(amount);
                    days.put(new JSONObject().put("JYRQ", mv.optString("SCRQ").substring(0, 8)).put("JYJE", Math.abs(amount)));
                }
            }
            if (sum > 0) {
                list.put(new JSONObject().put("FLMC", cat[1]).put("JYJE", sum).put("XSSZ", cat[2])
                        .put("SXDM", Integer.parseInt(cat[0])).put("ZTLB", days));
            }
        }
        return list;
    }

    /**
     * 1006_0001_01 (the orders of QSRQ..JZRQ, category SXDM; page YEMA of MYBS): returnValue.DDLB, newest first.
     * DFHY is the member's own id on money paid out, which the bill list shows as negative. TonglianCardActivity
     * reads the member's bound Tonglian cards from the same answer, ZHXX.ALLINPAYCARD.
     */
    static JSONObject billOrders(Call c) throws Exception {
        Member m = c.member();
        List<JSONObject> all = movements(m);
        List<JSONObject> hits = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) if (inRange(all.get(i), c)) hits.add(all.get(i));
        int page = Math.max(1, c.body.optInt("YEMA", 1)), size = Math.max(1, c.body.optInt("MYBS", 10));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
            JSONObject mv = hits.get(i);
            list.put(new JSONObject(mv.toString()).put("DDJE", Math.abs(mv.optLong("DDJE")))
                    .put("DFHY", mv.optLong("DDJE") < 0 ? m.userId : ""));
        }
        return new JSONObject().put("returnValue", new JSONObject().put("DDLB", list).put("ZJLS", hits.size()))
                .put("ZHXX", new JSONObject().put("ALLINPAYCARD", new JSONArray(PaycodeActions.prepaid(m, "11"))));
    }

    /**
     * 1006_0004_10 (the income and expense list of account ZHBH; DZFX 1 income, 0 expense, absent both; page FYYM
     * of MYSL, newest first): SZLB with JYRQ, JYSJ, JYMC, JYJE (signed fen), ZHYE (the balance after it), SHDD.
     * Only the wallet account (001) has movements here.
     */
    static JSONObject ledger(Call c) throws Exception {
        Member m = c.member();
        String account = c.body.optString("ZHBH");
        List<JSONObject> all = account.isEmpty() || "001".equals(account) ? movements(m) : new ArrayList<>();
        long balance = PayActions.balance(m);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject mv = all.get(i);
            long w = mv.optLong("wallet");
            if (w == 0) continue;
            String t = mv.optString("SCRQ");
            JSONObject row = new JSONObject().put("JYRQ", t.substring(0, 8)).put("JYSJ", t.length() >= 14 ? t.substring(8) : "")
                    .put("JYMC", mv.optString("DDMC")).put("JYJE", w).put("ZHYE", balance).put("SHDD", mv.optString("DDBH"))
                    .put("BZXX", "");
            balance -= w;
            String dir = c.body.optString("DZFX");
            if (dir.isEmpty() || "1".equals(dir) == (w > 0)) rows.add(row);
        }
        int page = Math.max(1, c.body.optInt("FYYM", 1)), size = Math.max(1, c.body.optInt("MYSL", 10));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) list.put(rows.get(i));
        return new JSONObject().put("SZLB", list).put("ZTS", rows.size());
    }

    /**
     * 1006_0004_04 (the detail of order DDBH): the order's own fields (DDLX, YWLX, YWZL, DDJE, DFHY, DDMC), its state
     * DDZT (S paid, A waiting for payment), its time SCSJ and how it was paid, FKXX (ZFMC, ZFJE, YHJE 0, SXF 0,
     * tradeAccountName; the card's YHKH). A movement that is no order of the member (a transfer received, a pay
     * code payment) is answered from the movement.
     */
    static JSONObject orderDetail(Call c) throws Exception {
        Member m = c.member();
        String no = c.need("DDBH");
        for (JSONObject o : m.orders) {
            if (!no.equals(o.optString("DDBH"))) continue;
            JSONObject info = o.optJSONObject("ZFXX");
            JSONArray pay = new JSONArray();
            if (info != null && info.optLong("YEJE") > 0) {
                pay.put(new JSONObject().put("ZFMC", "钱包余额").put("ZFJE", info.optLong("YEJE")).put("YHJE", 0L).put("SXF", 0L)
                        .put("tradeAccountName", "钱包余额"));
            }
            if (info != null && info.optLong("YHJE") > 0) {
                pay.put(new JSONObject().put("ZFMC", "银行卡").put("YHKH", info.optString("YHKH")).put("ZFJE", info.optLong("YHJE"))
                        .put("YHJE", 0L).put("SXF", 0L).put("tradeAccountName", "银行卡"));
            }
            return new JSONObject(o.toString()).put("SCSJ", o.optString("CJSJ").replaceAll("\\D", "")).put("FKXX", pay)
                    .put("DDZT", "1".equals(o.optString("DDZT")) ? "S" : "A");
        }
        for (JSONObject mv : movements(m)) {
            if (no.equals(mv.optString("DDBH"))) {
                return new JSONObject().put("DDBH", no).put("DDLX", mv.optLong("DDJE") > 0 ? "3" : "2")
                        .put("YWLX", mv.optString("YWLX")).put("DDZT", "S").put("DDJE", Math.abs(mv.optLong("DDJE")))
                        .put("DDMC", mv.optString("DDMC")).put("SHMC", mv.optString("DDMC")).put("SCSJ", mv.optString("SCRQ"))
                        .put("FKXX", new JSONArray());
            }
        }
        throw new Fail("3001", "订单不存在");
    }

    // ---------------------------------------------------------------- profile

    /** R1008_1003_04 (set nickname): nickName, at most 30 characters. */
    static JSONObject nickname(Call c) throws Exception {
        Member m = c.member();
        String name = c.need("nickName").trim();
        if (name.length() > 30) throw new Fail("1008", "昵称过长");
        m.nickName = name;
        return new JSONObject();
    }

    /** R1008_1003_03 (add e-mail): email. */
    static JSONObject email(Call c) throws Exception {
        Member m = c.member();
        String email = c.need("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("1008", "邮箱格式不正确");
        m.email = email;
        return new JSONObject();
    }

    /** R1008_1003_09 (set portrait): the uploaded file's path (url, or fileUrl) becomes portraitUrl. */
    static JSONObject portrait(Call c) throws Exception {
        Member m = c.member();
        String path = c.body.optString("url", c.body.optString("fileUrl"));
        if (path.isEmpty() || !c.bank.files.containsKey(path)) throw new Fail("1011", "头像文件未上传");
        m.portraitUrl = path;
        return new JSONObject().put("url", path);
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> list(Member m, String key) {
        return (List<JSONObject>) m.more.computeIfAbsent(key, k -> new java.util.concurrent.CopyOnWriteArrayList<JSONObject>());
    }

    /** 1008_0001_01 (shipping addresses; pageIndex, pageSize): List, totalCount; the default one first. */
    static JSONObject addresses(Call c) throws Exception {
        List<JSONObject> all = new ArrayList<>(list(c.member(), "addresses"));
        all.sort((a, b) -> b.optString("isDefault").compareTo(a.optString("isDefault")));
        int page = Math.max(1, c.body.optInt("pageIndex", 1)), size = Math.max(1, c.body.optInt("pageSize", 20));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) out.put(all.get(i));
        return new JSONObject().put("List", out).put("totalCount", all.size());
    }

    /** 1008_0001_02 (add) and 1008_0001_03 (modify, by id): a default address makes the others not default. */
    static JSONObject saveAddress(Call c) throws Exception {
        List<JSONObject> all = list(c.member(), "addresses");
        String id = c.body.optString("id");
        JSONObject a = null;
        for (JSONObject x : all) if (!id.isEmpty() && x.optString("id").equals(id)) a = x;
        if (!id.isEmpty() && a == null) throw new Fail("1012", "地址不存在");
        if (a == null && all.size() >= 20) throw new Fail("1013", "最多添加20条地址");
        c.need("name");
        c.need("telephone");
        c.need("address");
        if (a == null) {
            a = new JSONObject().put("id", c.bank.nextSerial());
            all.add(a);
        }
        for (String k : new String[]{"name", "telephone", "provinceId", "provinceName", "cityId", "cityName", "areaId",
                "areaName", "address", "isDefault"}) {
            a.put(k, c.body.optString(k));
        }
        if ("1".equals(a.optString("isDefault"))) {
            for (JSONObject x : all) if (x != a) x.put("isDefault", "0");
        }
        return new JSONObject().put("id", a.getString("id"));
    }

    /** 1008_0001_04 (delete address id). */
    static JSONObject deleteAddress(Call c) throws Exception {
        List<JSONObject> all = list(c.member(), "addresses");
        String id = c.need("id");
        if (!all.removeIf(x -> x.optString("id").equals(id))) throw new Fail("1012", "地址不存在");
        return new JSONObject();
    }

    /**
     * 1008_0001_05 (regions of the data file): provinceList without provinceId, cityList of provinceId without
     * cityId, else areaList of cityId.
     */
    static JSONObject regions(Call c) throws Exception {
        String province = c.body.optString("provinceId"), city = c.body.optString("cityId");
        JSONArray all = c.bank.catalogue("regions");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (province.isEmpty()) {
                out.put(new JSONObject().put("provinceId", p.getString("provinceId")).put("provinceName", p.getString("provinceName")));
            } else if (p.getString("provinceId").equals(province)) {
                JSONArray cities = p.getJSONArray("cityList");
                for (int j = 0; j < cities.length(); j++) {
                    JSONObject ct = cities.getJSONObject(j);
                    if (city.isEmpty()) {
                        out.put(new JSONObject().put("cityId", ct.getString("cityId")).put("cityName", ct.getString("cityName")));
                    } else if (ct.getString("cityId").equals(city)) {
                        out = ct.getJSONArray("areaList");
                    }
                }
            }
        }
        return new JSONObject().put(province.isEmpty() ? "provinceList" : city.isEmpty() ? "cityList" : "areaList", out);
    }

    // ---------------------------------------------------------------- security

    /** Called by the login: one entry of the member's login log (mobile, Android, the terminal). */
    static void logLogin(Call c, Member m) throws Exception {
        list(m, "loginLog").add(new JSONObject().put("source", "2").put("platformType", "1")
                .put("platformName", c.body.optString("deviceModel", c.body.optString("YDZD")))
                .put("loginAddress", String.valueOf(m.more.getOrDefault("loginAddress", "")))
                .put("loginDate", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
    }

    /** R1008_1006_02 (login log; pageIndex, pageSize): List, newest first; totalCount. */
    static JSONObject loginLog(Call c) throws Exception {
        List<JSONObject> all = new ArrayList<>(list(c.member(), "loginLog"));
        java.util.Collections.reverse(all);
        int page = Math.max(1, c.body.optInt("pageIndex", 1)), size = Math.max(1, c.body.optInt("pageSize", 10));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) out.put(all.get(i));
        return new JSONObject().put("List", out).put("totalCount", all.size());
    }

    /** R1008_1003_01 (report loss, status 03): the member is locked and every login of it ends. */
    static JSONObject lock(Call c) throws Exception {
        Member m = c.member();
        if (!"03".equals(c.need("status"))) throw new Fail("1000", "状态不正确");
        m.more.put("status", "03");
        for (Bank.Session s : c.bank.sessions.values()) if (s.member == m) s.member = null;
        return new JSONObject();
    }

    /** Whether a loss report locked the member (the login refuses it). */
    static boolean locked(Member m) {
        return "03".equals(m.more.get("status"));
    }

    // ---------------------------------------------------------------- real-name authentication

    static final long FACE_TRIES = 3;

    /**
     * 1006_0001_08 (authentication status): PayActions' HYDJ, QDLJ, SFRZ, plus the face check (tries SBZS, used
     * SBCS, state SBZT: 4 not done yet or failed with tries left, 2 passed, 0 tries used up; SFSC) and the ID
     * registration (SHZT 0 none, 1 in review, 2 approved; SBYY the reason of a refusal). A registration in review is
     * approved at this query: the member reaches level 3.
     */
    static JSONObject authStatus(Call c) throws Exception {
        Member m = c.member();
        JSONObject id = (JSONObject) m.more.get("idRegistration");
        if (id != null && id.optLong("SHZT") == 1) {
            id.put("SHZT", 2L);
            raise(m, 3, "身份证登记审核通过");
        }
        return PayActions.authLevel(c).put("SBZS", FACE_TRIES).put("SBCS", (long) m.more.getOrDefault("faceTries", 0L))
                .put("SBZT", (long) m.more.getOrDefault("faceState", 4L))
                .put("SFSC", id == null ? "0" : "1").put("SHZT", id == null ? 0L : id.optLong("SHZT"))
                .put("SBYY", id == null ? "" : id.optString("SBYY"));
    }

    /** The member's level rises to at least level, logged with the memo. */
    private static void raise(Member m, long level, String memo) throws Exception {
        long old = PayActions.level(m);
        m.more.put("HYDJ", Math.max(old, level));
        list(m, "levelLog").add(new JSONObject().put("userId", m.userId).put("oldLevel", old).put("newLevel", PayActions.level(m))
                .put("addTime", PayActions.time()).put("memo", memo).put("operationType", 4L));
    }

    /**
     * 1013_0001_06 (face check of the photo ZMLJ uploaded to the stand-in): it matches a real-name member's ID photo
     * when the photo is not empty. SBZT 0 passed (level 3, or 4 after an approved ID registration), 2 failed with
     * SFRZ "1" while tries are left (SBZS, SBCS used); 1006_0001_08 then reports the state in its own codes.
     */
    static JSONObject faceCheck(Call c) throws Exception {
        Member m = c.member();
        long tries = (long) m.more.getOrDefault("faceTries", 0L);
        if (tries >= FACE_TRIES) throw new Fail("1019", "人脸识别次数已用完");
        byte[] photo = c.bank.files.get(c.need("ZMLJ"));
        if (photo == null) throw new Fail("1011", "照片文件未上传");
        if (photo.length > 0 && !m.idCardNo.isEmpty()) {
            m.more.put("faceState", 2L);
            raise(m, PayActions.level(m) >= 3 ? 4 : 3, "人脸识别认证通过");
            return new JSONObject().put("SBZT", 0L).put("SBZS", FACE_TRIES).put("SBCS", tries);
        }
        m.more.put("faceTries", ++tries);
        m.more.put("faceState", tries >= FACE_TRIES ? 0L : 4L);
        return new JSONObject().put("SBZT", 2L).put("SFRZ", tries < FACE_TRIES ? "1" : "0").put("SBZS", FACE_TRIES).put("SBCS", tries);
    }

    /** 1006_0001_12 (the limits of every level): YIJEDLB .. SIJEDLB, rows JYLX with the day limit DRXE (fen). */
    static JSONObject riskLimits(Call c) throws Exception {
        c.member();
        String[] keys = {"YIJEDLB", "ERJEDLB", "SAJEDLB", "SIJEDLB"};
        long[][] day = {{0, 100000, 0, 0, 100000}, {-1, 500000, 500000, 500000, 500000},
                {-1, 2000000, 5000000, 5000000, 5000000}, {-1, -1, 20000000, 20000000, 20000000}};
        String[] types = {"10", "50", "30", "31", "01"};
        JSONObject out = new JSONObject();
        for (int l = 0; l < keys.length; l++) {
            JSONArray rows = new JSONArray();
            for (int t = 0; t < types.length; t++) rows.put(new JSONObject().put("JYLX", types[t]).put("DRXE", day[l][t]));
            out.put(keys[l], rows);
        }
        return out;
    }

    /** R1008_1006_03 (level change log): List of userId, oldLevel, newLevel, addTime, memo, operationType. */
    static JSONObject levelLog(Call c) throws Exception {
        return new JSONObject().put("List", new JSONArray(list(c.member(), "levelLog")));
    }

    /**
     * R1008_1003_02 (ID registration): pid must be the member's ID number, frontPhoto and backPhoto files uploaded
     * to the stand-in; the registration goes into review (SHZT 1).
     */
    static JSONObject idRegistration(Call c) throws Exception {
        Member m = c.member();
        String pid = c.need("pid");
        if (!pid.equalsIgnoreCase(m.idCardNo)) throw new Fail("1014", "身份证信息与实名信息不符");
        for (String k : new String[]{"frontPhoto", "backPhoto"}) {
            if (!c.bank.files.containsKey(c.need(k))) throw new Fail("1011", "身份证照片未上传");
        }
        JSONObject reg = new JSONObject(c.body.toString()).put("SHZT", 1L).put("SBYY", "");
        m.more.put("idRegistration", reg);
        list(m, "levelLog").add(new JSONObject().put("userId", m.userId).put("oldLevel", PayActions.level(m))
                .put("newLevel", PayActions.level(m)).put("addTime", PayActions.time()).put("memo", "身份证登记提交审核")
                .put("operationType", 3L));
        return new JSONObject();
    }

    // ---------------------------------------------------------------- change of phone

    static final int PHONE_CHANGES_A_YEAR = 3;

    private static int phoneChanges(Member m) {
        String year = new SimpleDateFormat("yyyy").format(new Date());
        int n = 0;
        for (JSONObject o : list(m, "phoneChanges")) if (o.optString("date").startsWith(year)) n++;
        return n;
    }

    /** 1006_0004_70 (may the member change its phone): XGCS changes this year, SYCS left; refused when none is left. */
    static JSONObject phoneChangesLeft(Call c) throws Exception {
        int used = phoneChanges(c.member());
        if (used >= PHONE_CHANGES_A_YEAR) throw new Fail("1018", "本年度修改手机号次数已用完");
        return new JSONObject().put("XGCS", used).put("SYCS", PHONE_CHANGES_A_YEAR - used);
    }

    /** 1006_0004_82 (the new phone SJHM): SFZC "1" when it is a member's already, else "0" with an SMS code sent, FSLS. */
    static JSONObject newPhoneSms(Call c) throws Exception {
        c.member();
        if (c.bank.members.containsKey(c.need("SJHM"))) return new JSONObject().put("SFZC", "1");
        return CoreActions.sendSms(c).put("SFZC", "0");
    }

    /** 1006_0004_72 (the bound card to prove the member by): XM (masked name), YHMC, YHKH (the last 4), BDFS, BDLS. */
    static JSONObject phoneCard(Call c) throws Exception {
        Member m = c.member();
        if (m.cards.isEmpty() || m.realName.isEmpty()) throw new Fail("1013", "您尚未绑定银行卡");
        JSONObject card = m.cards.get(0);
        String no = card.optString("ZH");
        return new JSONObject().put("XM", "*" + m.realName.substring(1)).put("YHMC", card.optString("YHMC"))
                .put("YHKH", no.substring(Math.max(0, no.length() - 4))).put("BDFS", "01").put("BDLS", card.optString("TLXY"));
    }

    /** 1006_0004_73 (the ID SFZH, a bound card YHKH and its phone SJHM): an SMS code to SJHM; FSLS, QMXX. */
    static JSONObject phoneCardCheck(Call c) throws Exception {
        Member m = c.member();
        JSONObject card = PaycodeActions.card(m, c.need("YHKH"));
        if (card == null || !m.idCardNo.equalsIgnoreCase(c.need("SFZH")) || !card.optString("SJH").equals(c.need("SJHM"))) {
            throw new Fail("1008", "身份证、银行卡或预留手机号不符");
        }
        String fsls = CoreActions.sendSms(c).getString("FSLS");
        m.more.put("phoneProof", fsls);
        return new JSONObject().put("FSLS", fsls).put("QMXX", fsls);
    }

    /** 1006_0004_80 (a new card YHKH with its phone SJHM to prove the member by): an SMS code to SJHM; FSLS, QMXX. */
    static JSONObject phoneNewCard(Call c) throws Exception {
        Member m = c.member();
        PaycodeActions.cardBin(c);
        String fsls = CoreActions.sendSms(c).getString("FSLS");
        m.more.put("phoneNewCard", new JSONObject().put("SJHM", c.need("SJHM")).put("QMXX", fsls));
        return new JSONObject().put("FSLS", fsls).put("QMXX", fsls);
    }

    /** 1006_0004_81 (that card phone's code DXMA, under QMXX): the review serial RZLS. */
    static JSONObject phoneNewCardCheck(Call c) throws Exception {
        Member m = c.member();
        JSONObject apply = (JSONObject) m.more.get("phoneNewCard");
        if (apply == null || !apply.getString("QMXX").equals(c.body.optString("QMXX"))) throw new Fail("1012", "请先提交新卡信息");
        c.bank.checkSms(apply.getString("SJHM"), c.need("DXMA"));
        String rzls = c.bank.nextSerial();
        m.more.put("phoneProof", rzls);
        return new JSONObject().put("RZLS", rzls);
    }

    /**
     * 1006_0004_71 (change the phone): the pay password ZFMM, the new phone XSJHM with its code XDXMA sent under
     * XFSLS (SMSVerifyPhoneActivity: XSHH, DXMA, FSLS), and the proof YZFS asks for (1 the old phone SJHM's code
     * checked under FSLS, 2 the bound card's phone code of 1006_0004_73, 3 the new card's review RZLS). The member's
     * phone becomes the new one: its logins end and the old phone no longer logs in.
     */
    static JSONObject changePhone(Call c) throws Exception {
        Member m = c.member();
        PayActions.checkPassword(c, m);
        boolean x = c.body.has("XSJHM");
        String phone = c.need(x ? "XSJHM" : "XSHH"), fsls = c.need(x ? "XFSLS" : "FSLS"), old = x ? c.body.optString("FSLS") : "";
        int way = c.body.optInt("YZFS");
        boolean checked = old.equals(m.more.get("verifiedFsls"));
        if (!(way == 0 || way == 1 && checked && m.phone.equals(c.body.optString("SJHM")) || way == 2 && checked
                && old.equals(m.more.get("phoneProof")) || way == 3 && c.body.optString("RZLS").equals(m.more.get("phoneProof")))) {
            throw new Fail("1008", "身份验证未通过");
        }
        if (phoneChanges(m) >= PHONE_CHANGES_A_YEAR) throw new Fail("1018", "本年度修改手机号次数已用完");
        if (c.bank.members.containsKey(phone)) throw new Fail("1005", "该手机号已注册");
        String[] sent = c.bank.sms.get(phone);
        if (sent == null || !sent[1].equals(fsls)) throw new Fail("1004", "短信验证码错误");
        c.bank.checkSms(phone, c.need(x ? "XDXMA" : "DXMA"));
        list(m, "phoneChanges").add(new JSONObject().put("date", new SimpleDateFormat("yyyyMMdd").format(new Date()))
                .put("from", m.phone).put("to", phone));
        c.bank.members.remove(m.phone);
        m.phone = phone;
        c.bank.members.put(phone, m);
        m.more.remove("verifiedFsls");
        m.more.remove("phoneProof");
        for (Bank.Session s : c.bank.sessions.values()) if (s.member == m) s.member = null;
        return new JSONObject().put("SJHM", phone);
    }

    // ---------------------------------------------------------------- notifications

    /**
     * B1006_0001_35 (the back end's notices since KSSJ, yyyyMMddHHmmss): returnValue.XXLB, oldest first, from the data
     * file's notifications: XXID, XXLX, XXZT, XXTZL, TZLX (the type 1..6 of the centre), ZSLX, XXNR, XXTP, TZHM,
     * TZZHM, FSSJ.
     */
    static JSONObject notifications(Call c) throws Exception {
        c.member();
        String since = c.body == null ? "" : c.body.optString("KSSJ");
        JSONArray all = c.bank.catalogue("notifications"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("FSSJ").compareTo(since) > 0) out.put(all.getJSONObject(i));
        }
        return new JSONObject().put("returnValue", new JSONObject().put("XXLB", out));
    }

    /**
     * 1006_0004_44 (the function a code GNBH names, as FunctionJumper opens it for a push or a notification):
     * its entry of the data file's functions (GNBH, FWMC, BJRLX "0" a screen of the app, "1"/"2" a link TZDZ, SFDL).
     */
    static JSONObject function(Call c) throws Exception {
        String code = c.need("GNBH");
        JSONArray all = c.bank.catalogue("functions");
        for (int i = 0; i < all.length(); i++) {
            if (code.equals(all.getJSONObject(i).optString("GNBH"))) return new JSONObject(all.getJSONObject(i).toString());
        }
        throw new Fail("1017", "暂不支持该功能");
    }

    /** 1006_0001_32 (one notification's content XXID): XXID, XXNR, XXTP_URL. */
    static JSONObject notification(Call c) throws Exception {
        c.member();
        String id = c.need("XXID");
        JSONArray all = c.bank.catalogue("notifications");
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            if (n.optString("XXID").equals(id)) {
                return new JSONObject().put("XXID", id).put("XXNR", n.optString("XXNR")).put("XXTP_URL", n.optString("XXTP"));
            }
        }
        throw new Fail("1015", "消息不存在");
    }
}
