/*
 * Stand-in for the TSM server (trusted service manager of the band's transit card; a server that
 * can't be had here). Plain JDK HttpServer speaking the protocol of
 * cn.com.melrevik.tsm.business.BusinessManager: POST /<action> with a JSON object (with "token"
 * after login), answer a JSON object, {"error": <BusinessException.ErrorMessage name>, "message"}
 * on failure. It keeps users, sessions, orders and issued cards in memory and drives the card by
 * APDU scripts (see stubs.card.SeCard for the commands): an answer with "session" and "apdus" asks
 * the client to run them and post the responses to /script.
 * Actions: register, login, logout, modifyPassword, feedback, cardAppTypes, applyOrder (TLV apply
 * info: 01 load amount, 02 price, 03 extra, 05 pos info = an issue order, else a recharge of card
 * seid), applyPay, pay (the pay channel's notice: orderNo, price, payChannel; no login; an unknown
 * order number becomes a paid recharge order of card type 3, claimed by the first user to use it),
 * orderStatus (cancel an unpaid order), refund, order, orders (page * size offset, size 0 = all),
 * preDeposits, activities, invoices, invoice, issue, recharge, unsolved, deleteApp, script.
 * Order states as EnumOrderStatus ids: 1 unpaid, 2 paid, 3 success, 4 failure, 5 unsolved (a load
 * was started, its outcome unknown), 6 invalid, 7 refund.
 * issueCard issues a card through it as a user does with the app's client (the start command's band, the tests).
 */
package stubs.tsm;

import static stubs.card.Pboc.concat;
import static stubs.card.Pboc.hex;
import static stubs.card.Pboc.int4;
import static stubs.card.Pboc.mac;
import static stubs.card.Pboc.toInt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManager;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.exception.BusinessException;
import stubs.card.Pboc;

public class TsmServer {
    public static final int DEFAULT_PORT = 18081;
    static final int UNPAID = 1, PAID = 2, SUCCESS = 3, FAILURE = 4, UNSOLVED = 5, INVALID = 6, REFUND = 7;
    static final int ISSUE = 1, RECHARGE = 2;
    private static final Map<Integer, String> AIDS = Map.of(3, "A00000000386980701");
    private static final String TERMINAL = "000000000001";

    private static class Fail extends RuntimeException {
        final String error;

        Fail(String error, String message) {
            super(message);
            this.error = error;
        }
    }

    private static class User {
        String password;
        int failures;
        long lockedUntil;
    }

    private static class Order {
        String no, mainNo, payNo, payChannel, owner, cardNo, date, time;
        int type, cardAppType, price, amount, status = UNPAID, invoiceStatus, atc = -1;
        byte[] tac;
    }

    private static class Card {
        String appNo, seid, owner;
        int type, deposit;
    }

    private static class Script {
        Order order;
        Card card;
        String step;
        int sent, balance;
        byte[] sk;
    }

    private final HttpServer server;
    private final byte[] masterKey = new byte[16];
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, Card> cards = new HashMap<>();
    private final Map<String, Script> scripts = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private int seq;

    private TsmServer(int port) throws IOException {
        new SecureRandom().nextBytes(masterKey);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public static TsmServer start(int port) {
        try {
            return new TsmServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        System.out.println("TSM stand-in on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).port());
    }

    /**
     * Issues a transit card as a user of the TSM at tl.tsm.url does with the app's client nfcos (its APDU channel
     * on the band's card): registers (unless registered) and logs in, orders the issue, pays it (the pay channel's
     * notice, /pay) and runs the issue script onto the card. Answers the card's application number.
     */
    public static byte[] issueCard(NfcosClientManager nfcos, String user, String password) throws Exception {
        try {
            nfcos.register(user, password);
        } catch (BusinessException e) {
            if (e.getErrorMsg() != BusinessException.ErrorMessage.business_user_exist) {
                throw e;
            }
        }
        nfcos.login(user, password);
        MainOrder issue = nfcos.applyIssue(EnumCardAppType.CARD_APP_TYPE_TRANSIT, 0, new byte[0], 2000, "band", new byte[] {1, 2, 3, 4});
        paid(new String(issue.getMainOrder()), 2000);
        if (!nfcos.doIssue(issue.getMainOrder(), null)) {
            throw new IllegalStateException("the issue failed for " + user);
        }
        return nfcos.getAppNo(EnumCardAppType.CARD_APP_TYPE_TRANSIT);
    }

    /** The pay channel's notice to the TSM at tl.tsm.url (its /pay) that order orderNo was paid price fen; answers the TSM's answer. */
    public static String paid(String orderNo, long price) throws IOException {
        HttpURLConnection pay = (HttpURLConnection) new URL(System.getProperty("tl.tsm.url", "http://127.0.0.1:" + DEFAULT_PORT) + "/pay").openConnection();
        pay.setDoOutput(true);
        try (OutputStream out = pay.getOutputStream()) {
            out.write(json("orderNo", orderNo, "price", price, "payChannel", "wallet").toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(pay.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static JSONObject json(Object... pairs) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
            return json;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                answer = handle(exchange.getRequestURI().getPath().substring(1), request);
            }
        } catch (Fail f) {
            answer = json("error", f.error, "message", f.getMessage());
        } catch (Exception e) {
            answer = json("error", "business_1920_unknow", "message", e.toString());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject handle(String action, JSONObject req) throws Exception {
        switch (action) {
            case "register": {
                String name = req.optString("userName");
                if (users.containsKey(name)) {
                    throw new Fail("business_user_exist", name);
                }
                User user = new User();
                user.password = req.optString("password");
                users.put(name, user);
                return json();
            }
            case "login":
                return login(req.optString("userName"), req.optString("password"));
            case "logout":
                sessions.remove(req.optString("token"));
                return json();
            case "modifyPassword": {
                User user = users.get(user(req));
                if (!user.password.equals(req.optString("oldPassword"))) {
                    throw new Fail("business_password_error", "old password");
                }
                user.password = req.optString("newPassword");
                return json();
            }
            case "feedback":
                feedback.add(user(req) + ": " + req.optString("content"));
                return json();
            case "cardAppTypes": {
                String user = user(req);
                JSONArray types = new JSONArray();
                cards.values().stream().filter(c -> user.equals(c.owner)).map(c -> c.type).distinct().forEach(types::put);
                return json("items", types);
            }
            case "applyOrder":
                return applyOrder(user(req), req);
            case "applyPay":
                return orderJson(newOrder(user(req), req.optInt("businessOrderType"), req.optInt("cardAppType"),
                        req.optInt("price"), req.optInt("price"), req.optString("seid", null)), true);
            case "pay":
                return pay(req.optString("orderNo"), req.optInt("price"), req.optString("payChannel"));
            case "orderStatus": {
                Order order = order(user(req), req.optString("orderNo"));
                if (req.optInt("status") != INVALID || order.status != UNPAID) {
                    throw new Fail("business_order_status_error", order.no + " is in state " + order.status);
                }
                order.status = INVALID;
                return json();
            }
            case "refund": {
                Order order = order(user(req), req.optString("orderNo"));
                if (order.status != PAID && order.status != FAILURE) {
                    throw new Fail("business_order_status_error", order.no + " is in state " + order.status);
                }
                order.status = REFUND;
                return json();
            }
            case "order":
                return orderJson(order(user(req), req.optString("orderNo")), true);
            case "orders":
                return orders(user(req), req);
            case "preDeposits": {
                String user = user(req);
                JSONArray items = new JSONArray();
                for (Card card : cards.values()) {
                    if (user.equals(card.owner) && (!req.has("cardAppType") || card.type == req.optInt("cardAppType"))) {
                        items.put(json("total", card.deposit, "balance", card.deposit, "status", 1, "type", card.type));
                    }
                }
                return json("items", items);
            }
            case "activities":
                user(req);
                return json("items", new JSONArray());
            case "invoices": {
                String user = user(req);
                JSONArray items = new JSONArray();
                for (Order order : orders) {
                    if (user.equals(order.owner) && order.status == SUCCESS) {
                        items.put(json("invoiceId", order.no, "amount", order.price));
                    }
                }
                return json("items", items);
            }
            case "invoice": {
                Order order = order(user(req), req.optString("invoiceId"));
                if (order.status != SUCCESS) {
                    throw new Fail("business_order_status_error", order.no + " is in state " + order.status);
                }
                order.invoiceStatus = 1;
                return json("content", "Invoice " + order.no + ", amount " + order.price + ", paid " + order.date);
            }
            case "issue":
            case "recharge":
            case "unsolved":
                return cardOrder(action, order(user(req), req.optString("orderNo")), req.optString("appNo", null));
            case "deleteApp": {
                Script script = new Script();
                script.card = new Card();
                script.card.type = req.optInt("cardAppType");
                script.card.owner = user(req);
                return step(script, "delete", aid(script.card.type), "00B0950000", "805C000204");
            }
            case "script":
                return script(scripts.remove(req.optString("session")), req.optJSONArray("responses"));
            default:
                throw new Fail("business_business_no_support", action);
        }
    }

    private String user(JSONObject req) {
        String user = sessions.get(req.optString("token"));
        if (user == null) {
            throw new Fail("business_user_not_login", "no session");
        }
        return user;
    }

    private JSONObject login(String name, String password) {
        User user = users.get(name);
        if (user == null) {
            throw new Fail("business_user_not_exist", name);
        }
        long now = System.currentTimeMillis();
        if (user.lockedUntil > now) {
            return json("result", 2, "failureNum", user.failures, "userLockTime", (user.lockedUntil - now) / 60000 + 1);
        }
        if (!user.password.equals(password)) {
            user.failures++;
            if (user.failures >= 5) {
                user.lockedUntil = now + 30 * 60000;
            }
            return json("result", 1, "failureNum", user.failures, "userLockTime", user.failures >= 5 ? 30 : 0);
        }
        user.failures = 0;
        String token = UUID.randomUUID().toString();
        sessions.put(token, name);
        return json("result", 0, "token", token);
    }

    private static Map<Integer, byte[]> tlv(byte[] data) {
        Map<Integer, byte[]> tags = new HashMap<>();
        for (int i = 0; i + 2 <= data.length; i += 2 + (data[i + 1] & 0xFF)) {
            tags.put((int) data[i], Arrays.copyOfRange(data, i + 2, Math.min(data.length, i + 2 + (data[i + 1] & 0xFF))));
        }
        return tags;
    }

    private JSONObject applyOrder(String user, JSONObject req) {
        Map<Integer, byte[]> info = tlv(hex(req.optString("applyInfo")));
        byte[] money = info.getOrDefault(1, new byte[0]);
        int amount = money.length == 4 ? toInt(money, 0, 4) : 0;
        int price = toInt(info.getOrDefault(2, new byte[4]), 0, 4);
        String seid = req.optString("seid", null);
        boolean issue = info.containsKey(5);
        if (!issue && !cards.containsKey(seid)) {
            throw new Fail("business_card_app_not_exist", "no card " + seid);
        }
        return orderJson(newOrder(user, issue ? ISSUE : RECHARGE, req.optInt("cardAppType"), price, amount, seid), true);
    }

    private Order newOrder(String user, int type, int cardAppType, int price, int amount, String cardNo) {
        Order order = new Order();
        seq++;
        order.mainNo = String.format("M%010d", seq);
        order.no = String.format("B%010d", seq);
        order.owner = user;
        order.type = type;
        order.cardAppType = cardAppType;
        order.price = price;
        order.amount = amount;
        order.cardNo = cardNo;
        Date now = new Date();
        order.date = new SimpleDateFormat("yyyyMMdd").format(now);
        order.time = new SimpleDateFormat("HHmmss").format(now);
        orders.add(order);
        return order;
    }

    /** The pay channel's notice that an order was paid (the /pay action). */
    public synchronized JSONObject pay(String orderNo, int price, String payChannel) {
        Order order = orders.stream().filter(o -> orderNo.equals(o.mainNo) || orderNo.equals(o.no)).findFirst().orElse(null);
        if (order == null) {
            order = newOrder(null, RECHARGE, 3, price, price, null);
            order.mainNo = orderNo;
            order.no = orderNo;
        } else if (order.status != UNPAID || order.price != price) {
            throw new Fail("business_order_status_error", orderNo + " is in state " + order.status + ", price " + order.price);
        }
        order.status = PAID;
        order.payNo = String.format("P%010d", ++seq);
        order.payChannel = payChannel;
        return orderJson(order, true);
    }

    /** The order with this main or business number that the user may see; an unclaimed paid order is claimed. */
    private Order order(String user, String orderNo) {
        for (Order order : orders) {
            if (orderNo.equals(order.mainNo) || orderNo.equals(order.no)) {
                if (order.owner == null) {
                    order.owner = user;
                }
                if (user.equals(order.owner)) {
                    return order;
                }
            }
        }
        throw new Fail("business_order_not_exist", orderNo);
    }

    private JSONObject orderJson(Order o, boolean withBusiness) {
        JSONObject json = json("orderNo", o.no, "mainOrderNo", o.mainNo, "payOrderNo", o.payNo, "price", o.price,
                "amount", o.amount, "status", o.status, "tradeDate", o.date, "tradeTime", o.time, "cardNo", o.cardNo,
                "invoiceStatus", o.invoiceStatus, "payChannel", o.payChannel, "businessOrderType", o.type,
                "cardAppType", o.cardAppType);
        return withBusiness ? with(json, "businessOrders", new JSONArray().put(orderJson(o, false))) : json;
    }

    private static JSONObject with(JSONObject json, String name, Object value) {
        try {
            return json.put(name, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private JSONObject orders(String user, JSONObject req) {
        JSONArray statuses = req.optJSONArray("statuses");
        List<Order> found = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            boolean statusOk = statuses == null || statuses.length() == 0;
            for (int s = 0; !statusOk && s < statuses.length(); s++) {
                statusOk = statuses.optInt(s) == o.status;
            }
            if (user.equals(o.owner) && statusOk && (!req.has("cardAppType") || req.optInt("cardAppType") == o.cardAppType)
                    && (!req.has("businessOrderType") || req.optInt("businessOrderType") == o.type)) {
                found.add(o);
            }
        }
        int size = req.optInt("size");
        int from = size > 0 ? req.optInt("page") * size : 0;
        JSONArray items = new JSONArray();
        for (int i = from; i < found.size() && (size <= 0 || i < from + size); i++) {
            items.put(orderJson(found.get(i), true));
        }
        return json("items", items);
    }

    private String aid(int cardAppType) {
        String aid = AIDS.get(cardAppType);
        if (aid == null) {
            throw new Fail("business_business_no_support", "card type " + cardAppType);
        }
        return "00A40400" + String.format("%02X", aid.length() / 2) + aid;
    }

    private byte[] loadKey(String appNo) {
        byte[] div = hex(appNo);
        byte[] inverted = new byte[div.length];
        for (int i = 0; i < div.length; i++) {
            inverted[i] = (byte) ~div[i];
        }
        return Pboc.des3(masterKey, concat(div, inverted));
    }

    /** Starts the card work of an issue, recharge or unsolved order. */
    private JSONObject cardOrder(String action, Order order, String appNo) {
        boolean unsolved = action.equals("unsolved");
        int wanted = action.equals("issue") ? ISSUE : action.equals("recharge") ? RECHARGE : order.type;
        if (order.type != wanted || !(order.status == PAID || unsolved && (order.status == FAILURE || order.status == UNSOLVED))) {
            throw new Fail("business_order_status_error", order.no + " is in state " + order.status);
        }
        Script script = new Script();
        script.order = order;
        if (order.type == ISSUE) {
            return issue(script);
        }
        if (order.cardNo == null) {
            order.cardNo = appNo;
        }
        script.card = cards.get(order.cardNo);
        if (script.card == null || appNo != null && !appNo.equalsIgnoreCase(order.cardNo)) {
            throw new Fail("business_card_app_not_exist", "order " + order.no + " is for card " + order.cardNo);
        }
        return order.status == UNSOLVED ? step(script, "prove", aid(script.card.type), "00B0950000",
                String.format("805A000202%04X", order.atc)) : load(script);
    }

    private JSONObject step(Script script, String step, String... apdus) {
        String session = UUID.randomUUID().toString();
        script.step = step;
        script.sent = apdus.length;
        scripts.put(session, script);
        return json("session", session, "apdus", new JSONArray(Arrays.asList(apdus)));
    }

    private JSONObject issue(Script script) {
        Order order = script.order;
        String aid = AIDS.get(order.cardAppType);
        if (aid == null) {
            throw new Fail("business_business_no_support", "card type " + order.cardAppType);
        }
        String serial = String.format("3100%016d", ++seq);
        script.card = new Card();
        script.card.appNo = serial.substring(4);
        script.card.type = order.cardAppType;
        script.card.seid = order.cardNo;
        script.card.owner = order.owner;
        script.card.deposit = order.price - order.amount;
        Date now = new Date();
        String start = new SimpleDateFormat("yyyyMMdd").format(now);
        String info = "3100000000000000" + "0101" + serial + start + (Integer.parseInt(start.substring(0, 4)) + 10)
                + start.substring(4) + "0000";
        return step(script, "issue", "80E60C00" + String.format("%02X", aid.length() / 2) + aid, aid(order.cardAppType),
                "00D695001E" + info, "80D4010010" + hex(loadKey(script.card.appNo)));
    }

    private JSONObject load(Script script) {
        return step(script, "init", aid(script.card.type), "00B0950000",
                "805000020B01" + hex(int4(script.order.amount)) + TERMINAL);
    }

    private JSONObject done(Order order, int status, String message) {
        order.status = status;
        return json("result", status == SUCCESS ? 0 : 1, "message", message);
    }

    /** The card's responses to a step; the next step, or the end. */
    private JSONObject script(Script script, JSONArray responses) {
        if (script == null) {
            throw new Fail("business_business_no_support", "no such script session");
        }
        Order order = script.order;
        int count = responses == null ? 0 : responses.length();
        String last = count == 0 ? "" : responses.optString(count - 1);
        boolean allOk = last.endsWith("9000") && count == script.sent;
        switch (script.step) {
            case "issue":
                if (!allOk) {
                    return done(order, FAILURE, "issue refused: " + last);
                }
                cards.put(script.card.appNo, script.card);
                order.cardNo = script.card.appNo;
                return order.amount > 0 ? load(script) : done(order, SUCCESS, "issued");
            case "init": {
                if (!allOk) {
                    return done(order, FAILURE, "load refused: " + last);
                }
                byte[] info = hex(responses.optString(1));
                byte[] init = hex(last);
                if (!hex(Arrays.copyOfRange(info, 12, 20)).equals(script.card.appNo)) {
                    return done(order, FAILURE, "not the order's card");
                }
                script.sk = Pboc.sessionKey(loadKey(script.card.appNo), Arrays.copyOfRange(init, 8, 12), Arrays.copyOfRange(init, 4, 6));
                byte[] amount = int4(order.amount);
                byte[] term = hex(TERMINAL);
                if (!Arrays.equals(mac(script.sk, Arrays.copyOf(init, 4), amount, new byte[] {0x02}, term), Arrays.copyOfRange(init, 12, 16))) {
                    return done(order, FAILURE, "MAC1 wrong");
                }
                byte[] dateTime = hex(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                order.atc = toInt(init, 4, 2);
                order.tac = mac(script.sk, int4(toInt(init, 0, 4) + order.amount), Arrays.copyOfRange(init, 4, 6), amount,
                        new byte[] {0x02}, term, dateTime);
                order.status = UNSOLVED;
                return step(script, "credit", "805200000B" + hex(dateTime) + hex(mac(script.sk, amount, new byte[] {0x02}, term, dateTime)));
            }
            case "credit":
                if (last.isEmpty()) {
                    return done(order, UNSOLVED, "no answer from the card");
                }
                return allOk && last.startsWith(hex(order.tac)) ? done(order, SUCCESS, "loaded") : done(order, FAILURE, "credit refused: " + last);
            case "prove":
                if (allOk && last.startsWith(hex(order.tac))) {
                    return done(order, SUCCESS, "card had been loaded");
                }
                return last.endsWith("9406") ? load(script) : done(order, UNSOLVED, "no proof: " + last);
            case "delete": {
                if (!allOk) {
                    throw new Fail("local_apdu_reponse_invalid", "card answered " + last);
                }
                script.card.appNo = hex(Arrays.copyOfRange(hex(responses.optString(1)), 12, 20));
                script.balance = toInt(hex(last), 0, 4);
                String aid = AIDS.get(script.card.type);
                return step(script, "deleted", "80E40000" + String.format("%02X4F%02X", aid.length() / 2 + 2, aid.length() / 2) + aid);
            }
            case "deleted":
                if (!allOk) {
                    throw new Fail("local_apdu_reponse_invalid", "card answered " + last);
                }
                cards.remove(script.card.appNo);
                return json("result", 0, "appNo", script.card.appNo, "balance", script.balance);
            default:
                throw new IllegalStateException(script.step);
        }
    }
}
