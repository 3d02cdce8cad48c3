/*
 * Part of the wallet back end stand-in (see WalletServer): the actions of the member's activity lists. The
 * merchant orders (the web container's orders of LifeActions.externalOrder, by merchant system); the flash sale's
 * sessions of today and their goods (the data file's "flashSales"); the medals, from what the member has put into
 * finance and spent in the last half year; the referrer (Member.more "referrer", a phone, and "referTime") with
 * the invitations and bonuses computed from the members who named this one; the feedback, kept per member.
 */
package stubs.wallet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.wallet.Bank.Member;
import stubs.wallet.FinanceActions.Fin;
import stubs.wallet.FinanceActions.Fund;
import stubs.wallet.WalletServer.Fail;

final class MemberActions {
    /** The order type DDLX the order list sends for a merchant system, and the merchant system. */
    static final String[][] ORDER_TYPES = {{"dianying", "BM", "电影票"}, {"menpiao", "BS", "景区门票"}, {"waimai", "BW", "外卖"},
            {"piaowu", "BT", "票务"}, {"zhuanche", "BC", "专车"}, {"daijia", "BJ", "代驾"}, {"liuliang", "BL", "流量"}};
    /** The medal levels 1..8: from these amounts (yuan) put into finance, and spent (MedalActivity's texts). */
    static final long[] FINANCE_LEVELS = {0, 10000, 50000, 100000, 200000, 500000, 1000000, 2000000},
            CONSUME_LEVELS = {0, 150, 500, 1000, 2000, 5000, 10000, 50000};
    /** Points a member earns for an invited member: naming this one as referrer, and the invitee's first payment. */
    static final long BONUS_REFERRED = 100, BONUS_FIRST_PAY = 200;

    private MemberActions() {
    }

    static void register(WalletServer s) {
        s.on("productWallet", "1006_0004_32", MemberActions::merchantOrders);
        s.on("productWallet", "1006_0004_40", MemberActions::flashSessions);
        s.on("productWallet", "1006_0004_39", MemberActions::flashGoods);
        s.on("productWallet", "1006_0004_41", MemberActions::medals);
        s.on("memberAccess", "R1008_1003_25", MemberActions::setReferrer);
        s.on("memberAccess", "R1008_1003_27", MemberActions::invitedMembers);
        s.on("productWallet", "1006_0001_24", MemberActions::bonuses);
        s.on("productWallet", "1006_0001_29", MemberActions::bonusDetail);
        s.on("memberAccess", "R1008_1008_01", MemberActions::feedback);
    }

    static String compact(String time) {
        return time.replaceAll("\\D", "");
    }

    /** The page (from 1) of size entries of a list: [from, to). */
    static int[] page(int size, int page, int count) {
        int from = Math.min(count, (Math.max(page, 1) - 1) * Math.max(size, 1));
        return new int[]{from, Math.min(count, from + Math.max(size, 1))};
    }

    // ---------------------------------------------------------------- merchant orders

    /**
     * 1006_0004_32 (BolomeMovieOrderListActivity): the member's merchant orders of the type DDLX (any merchant when
     * it is empty), newest first; page YEMA of MYBS as DDLB (the first page's key) and orderList (the next pages'),
     * with total.
     */
    static JSONObject merchantOrders(Call c) throws Exception {
        Member m = c.member();
        String type = c.body.optString("DDLX"), sysid = null;
        for (String[] t : ORDER_TYPES) if (t[0].equals(type)) sysid = t[1];
        List<JSONObject> hits = new ArrayList<>();
        for (int i = m.orders.size() - 1; i >= 0; i--) {
            JSONObject o = m.orders.get(i);
            if (!o.optString("SYSID").isEmpty() && (sysid == null || sysid.equals(o.optString("SYSID")))) hits.add(o);
        }
        int[] p = page(c.body.optInt("MYBS", 20), c.body.optInt("YEMA", 1), hits.size());
        JSONArray list = new JSONArray();
        for (JSONObject o : hits.subList(p[0], p[1])) {
            String name = "商户订单";
            for (String[] t : ORDER_TYPES) if (t[1].equals(o.optString("SYSID"))) name = t[2];
            boolean paid = "1".equals(o.optString("DDZT"));
            list.put(new JSONObject().put("DDMC", o.optString("DDMC", name)).put("DDJE", o.optLong("DDJE"))
                    .put("DDSJ", o.optString("CJSJ")).put("DDZT", o.optString("DDZT"))
                    .put("DDZTMC", paid ? "已支付" : "待支付").put("DDYM", o.optString("SHDD")));
        }
        return new JSONObject().put("DDLB", list).put("orderList", list).put("total", hits.size());
    }

    // ---------------------------------------------------------------- flash sale

    /** A session of the data file on today's date: its start and end (HH:mm) as KSSJ and JSSJ, yyyyMMddHHmmss. */
    static JSONObject today(JSONObject session) throws Exception {
        String day = new SimpleDateFormat("yyyyMMdd").format(PayActions.now());
        return new JSONObject().put("EJYID", session.getString("EJYID")).put("EJYMC", session.optString("EJYMC"))
                .put("DJSTP", session.optString("DJSTP")).put("KSSJ", day + compact(session.getString("start")) + "00")
                .put("JSSJ", day + compact(session.getString("end")) + "00");
    }

    /** 1006_0004_40 (MSActivity): today's flash sale sessions, CCLB (EJYID, EJYMC, background DJSTP, KSSJ, JSSJ). */
    static JSONObject flashSessions(Call c) throws Exception {
        JSONArray all = c.bank.catalogue("flashSales"), list = new JSONArray();
        for (int i = 0; i < all.length(); i++) list.put(today(all.getJSONObject(i)));
        return new JSONObject().put("CCLB", list);
    }

    /**
     * 1006_0004_39 (MSActivity): the goods of the session EJYID from the row QSHH, YEDX of them, as BKLB with the
     * session's times; JSHH the next row, SFJS "1" when none is left.
     */
    static JSONObject flashGoods(Call c) throws Exception {
        JSONArray all = c.bank.catalogue("flashSales");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (!s.getString("EJYID").equals(c.body.optString("EJYID"))) continue;
            JSONObject times = today(s);
            JSONArray goods = s.optJSONArray("BKLB") == null ? new JSONArray() : s.getJSONArray("BKLB"), list = new JSONArray();
            int from = Math.min(goods.length(), c.body.optString("QSHH").matches("\\d+") ? Integer.parseInt(c.body.getString("QSHH")) : 0);
            int to = Math.min(goods.length(), from + Math.max(1, c.body.optInt("YEDX", 25)));
            for (int j = from; j < to; j++) {
                list.put(new JSONObject(goods.getJSONObject(j).toString()).put("KSSJ", times.get("KSSJ")).put("JSSJ", times.get("JSSJ")));
            }
            return new JSONObject().put("BKLB", list).put("JSHH", String.valueOf(to)).put("SFJS", to >= goods.length() ? "1" : "0");
        }
        throw new Fail("1000", "秒杀场次不存在");
    }

    // ---------------------------------------------------------------- medals

    /**
     * 1006_0004_41 (MedalActivity): the finance medal LCDJ from what went into finance in the last half year, LCJE
     * (the funds' transfers in, not the 短期理财 money going back to 理财宝, and 定期理财 purchases), and the
     * consume medal XFDJ from the paid orders other than top-ups, transfers, cash outs and finance, XFJE; each with
     * its level's bounds (LCXX..LCSX, XFXX..XFSX), in fen.
     */
    static JSONObject medals(Call c) throws Exception {
        Member m = c.member();
        Calendar cal = Calendar.getInstance();
        cal.setTime(PayActions.now());
        cal.add(Calendar.MONTH, -6);
        String since = new SimpleDateFormat("yyyyMMddHHmmss").format(cal.getTime());
        Fin f = FinanceActions.fin(m);
        Set<String> fromByb = new HashSet<>();
        for (JSONObject t : f.byb.trades) fromByb.add(t.optString("JYLS"));
        long finance = 0, consume = 0;
        for (Fund fund : new Fund[]{f.xlb, f.lcb, f.byb}) {
            for (JSONObject t : fund.trades) {
                if ("CH".equals(t.optString("JYDM")) && t.optString("JYSJ").compareTo(since) >= 0
                        && !(fund == f.lcb && fromByb.contains(t.optString("JYLS")))) finance += t.optLong("JYJE");
            }
        }
        for (JSONObject h : f.djs) if (h.optString("GMRQ").compareTo(since.substring(0, 8)) >= 0) finance += h.optLong("GMJE");
        for (JSONObject o : m.orders) {
            String type = o.optString("YWLX");
            if ("1".equals(o.optString("DDZT")) && !"1".equals(o.optString("DDLX")) && !"30".equals(type) && !"31".equals(type)
                    && !"50".equals(type) && !"08".equals(type) && compact(o.optString("ZFSJ")).compareTo(since) >= 0) {
                consume += o.optLong("DDJE");
            }
        }
        long[] fin = level(FINANCE_LEVELS, finance), con = level(CONSUME_LEVELS, consume);
        return new JSONObject().put("LCDJ", fin[0]).put("LCJE", finance).put("LCXX", fin[1]).put("LCSX", fin[2])
                .put("XFDJ", con[0]).put("XFJE", consume).put("XFXX", con[1]).put("XFSX", con[2]);
    }

    /** The level (1..8) an amount in fen reaches, with its bounds in fen; the last level's bar is full (0..amount). */
    static long[] level(long[] yuan, long amount) {
        int n = 0;
        while (n < yuan.length && yuan[n] * 100 <= amount) n++;
        return n == yuan.length ? new long[]{n, 0, amount} : new long[]{n, yuan[n - 1] * 100, yuan[n] * 100};
    }

    // ---------------------------------------------------------------- referrer and invitations

    /** R1008_1003_25 (MyRecommenderActivity): the member names a registered member (referrer, a phone) as referrer, once. */
    static JSONObject setReferrer(Call c) throws Exception {
        Member m = c.member();
        if (m.more.containsKey("referrer")) throw new Fail("1003", "已设置推荐人");
        Member referrer = c.bank.members.get(c.need("referrer"));
        if (referrer == null) throw new Fail("1001", "推荐人尚未注册");
        if (referrer == m) throw new Fail("1003", "不能将自己设为推荐人");
        m.more.put("referTime", FinanceActions.stamp());
        m.more.put("referrer", referrer.phone);
        return new JSONObject();
    }

    /** The members who named m as referrer, in the order they did. */
    static List<Member> invited(Bank bank, Member m) {
        List<Member> list = new ArrayList<>();
        for (Member o : bank.members.values()) if (m.phone.equals(o.more.get("referrer"))) list.add(o);
        list.sort((a, b) -> String.valueOf(a.more.get("referTime")).compareTo(String.valueOf(b.more.get("referTime"))));
        return list;
    }

    /** The bonus records (JLSJ, JLJF) m earns for an invitee: the naming, and the invitee's first payment if made. */
    static List<JSONObject> bonusRecords(Member invitee) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        list.add(new JSONObject().put("JLSJ", invitee.more.get("referTime")).put("JLJF", String.valueOf(BONUS_REFERRED)));
        String first = null;
        for (JSONObject o : invitee.orders) {
            String t = compact(o.optString("ZFSJ"));
            if ("1".equals(o.optString("DDZT")) && !t.isEmpty() && (first == null || t.compareTo(first) < 0)) first = t;
        }
        if (first != null) list.add(new JSONObject().put("JLSJ", first).put("JLJF", String.valueOf(BONUS_FIRST_PAY)));
        return list;
    }

    static long points(List<JSONObject> records) {
        long sum = 0;
        for (JSONObject r : records) sum += Long.parseLong(r.optString("JLJF"));
        return sum;
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** R1008_1003_27 (InviteFriendRecordsActivity): page pageIndex of pageSize invitees, List (referTime, userId, mobileNo, state), totalCount. */
    static JSONObject invitedMembers(Call c) throws Exception {
        List<Member> all = invited(c.bank, c.member());
        int[] p = page(c.body.optInt("pageSize", 20), c.body.optInt("pageIndex", 1), all.size());
        JSONArray list = new JSONArray();
        for (Member o : all.subList(p[0], p[1])) {
            list.put(new JSONObject().put("referTime", o.more.get("referTime")).put("userId", o.userId)
                    .put("mobileNo", o.phone).put("state", bonusRecords(o).size() > 1 ? 1 : 0));
        }
        return new JSONObject().put("List", list).put("totalCount", all.size());
    }

    /**
     * 1006_0001_24 (InviteFriendRecordsActivity's bonuses): page YEMA of MYTS invitees, YQLB (SJHM, latest JLSJ, JLJF
     * summed, SJHM_MD5), the total LJJL of all, FYJS "1" on the last page.
     */
    static JSONObject bonuses(Call c) throws Exception {
        List<Member> all = invited(c.bank, c.member());
        long total = 0;
        for (Member o : all) total += points(bonusRecords(o));
        int[] p = page(c.body.optInt("MYTS", 20), c.body.optInt("YEMA", 1), all.size());
        JSONArray list = new JSONArray();
        for (Member o : all.subList(p[0], p[1])) {
            List<JSONObject> records = bonusRecords(o);
            list.put(new JSONObject().put("SJHM", o.phone).put("JLSJ", records.get(records.size() - 1).get("JLSJ"))
                    .put("JLJF", String.valueOf(points(records))).put("SJHM_MD5", md5(o.phone)));
        }
        return new JSONObject().put("YQLB", list).put("LJJL", String.valueOf(total)).put("FYJS", p[1] >= all.size() ? "1" : "0");
    }

    /** 1006_0001_29 (InviteBonusRecordsActivity): the bonus records JLLB of the invitee SJHM_MD5, page YEMA of MYTS; SJHM (masked), LJJL, SFJS. */
    static JSONObject bonusDetail(Call c) throws Exception {
        String hash = c.need("SJHM_MD5");
        for (Member o : invited(c.bank, c.member())) {
            if (!md5(o.phone).equals(hash)) continue;
            List<JSONObject> records = bonusRecords(o);
            int[] p = page(c.body.optInt("MYTS", 20), c.body.optInt("YEMA", 1), records.size());
            String phone = o.phone.length() == 11 ? o.phone.substring(0, 3) + "****" + o.phone.substring(7) : o.phone;
            return new JSONObject().put("SJHM", phone).put("LJJL", String.valueOf(points(records)))
                    .put("JLLB", new JSONArray(records.subList(p[0], p[1]))).put("SFJS", p[1] >= records.size() ? "1" : "0");
        }
        throw new Fail("1001", "邀请记录不存在");
    }

    // ---------------------------------------------------------------- feedback

    /** R1008_1008_01 (FeedBackActy): the member's feedback content (at most 100 characters) and picUrls, kept with the time. */
    @SuppressWarnings("unchecked")
    static JSONObject feedback(Call c) throws Exception {
        Member m = c.member();
        String content = c.need("content");
        if (content.length() > 100) throw new Fail("1000", "最多提交100字");
        List<JSONObject> kept = (List<JSONObject>) m.more.computeIfAbsent("feedback", k -> new java.util.concurrent.CopyOnWriteArrayList<JSONObject>());
        kept.add(new JSONObject().put("content", content).put("picUrls", c.body.optString("picUrls"))
                .put("time", PayActions.time()));
        return new JSONObject();
    }
}
