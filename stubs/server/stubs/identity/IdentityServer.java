/*
 * Stand-in for the identity SDKs' servers (servers that can't be had here), one plain JDK
 * HttpServer:
 *  - POST /servlet/json: com.calvonix IdentityService's form posts ("&k=v...", form-encoded), by funcNo.
 *    Every post is checked: its SHA-512 sign is recomputed as the client builds it, with the
 *    partner's appId (registered by addPartner under its ptycd) as the trailing key; the ID number
 *    (certseq) is decrypted as util.CryptoUtil makes it. 2000201/2000202 keep the uploaded ID card
 *    images under a new serial (sysseqnb); 2000101 compares the live picture (videopic) with the
 *    front image of the session named by placeid and answers a job serial; 2000102 answers that
 *    job's score (mpssim) and verdict (respcd 1000 at a score of 60 or more). 2000204 sends (logs) a
 *    6-digit SMS code for the phone under a new serial; 2000203 checks (and uses up) the code sent under
 *    that serial to that phone. 2000205 checks the ID number (certseq) of the session named by placeid
 *    and answers a ticket; 2000102 answers that ticket's status and verdict (respcd 1000 for an ID number
 *    of 18 characters whose check digit is right).
 *  - POST /sdkauthcheck/v1/check: the minofen licence server. It always refuses: it issues no
 *    licence and no token, so the licence check stays in force.
 *  - POST /labs/ocr/v1/id_card?token=: the ID card OCR server. It only serves tokens the licence
 *    server issued, which is none: every request is answered 401.
 *  - GET /finance/: a small page for the finance web SDK.
 */
package stubs.identity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class IdentityServer {
    public static final int DEFAULT_PORT = 18082;

    private static class Session {
        String ptyacct, ptycd;
        byte[] front, back;
    }

    private static class Job {
        String ptyacct, ptycd;
        double score;
        Boolean idValid; // set for an ID check (2000205), null for a face score
    }

    private static class Sms {
        String ptyacct, ptycd, phone, code;
    }

    private final HttpServer server;
    private final Map<String, String> partners = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final Map<String, Sms> sms = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private IdentityServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/servlet/json", ex -> guard(ex, this::identity));
        server.createContext("/sdkauthcheck/v1/check", ex -> guard(ex, this::licence));
        server.createContext("/labs/ocr/v1/id_card", ex -> send(ex, 401, "{\"resultCode\":\"-401\"}", "application/json"));
        server.createContext("/finance/", ex -> send(ex, 200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>金融服务</title></head><body><script>var bridge={invokeJs:function(r){}};"
                + "location.href='zaf://zaf.com?command='+encodeURIComponent(JSON.stringify({func:'setTitle',"
                + "params:{title:'金融服务'}}));</script></body></html>", "text/html; charset=utf-8"));
    }

    public static IdentityServer start(int port) {
        try {
            IdentityServer s = new IdentityServer(port);
            s.server.start();
            return s;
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

    /** A partner channel (ptycd) and its appId, the secret its posts are signed and encrypted with. */
    public void addPartner(String ptycd, String appId) {
        partners.put(ptycd, appId);
    }

    /** The SMS code sent under the serial and not yet checked, or null. */
    public String smsCode(String serial) {
        Sms m = sms.get(serial);
        return m == null ? null : m.code;
    }

    /** Arguments: [port [ptycd appId]] */
    public static void main(String[] args) {
        IdentityServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        if (args.length > 2) {
            s.addPartner(args[1], args[2]);
        }
        System.out.println("identity stand-in on 127.0.0.1:" + s.port());
    }

    private interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    private static void guard(HttpExchange ex, Handler h) throws IOException {
        try {
            h.handle(ex);
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e), "text/plain");
        }
    }

    private void licence(HttpExchange ex) throws Exception {
        JSONObject req;
        try {
            req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            req = new JSONObject();
        }
        JSONObject resp = new JSONObject();
        if (req.optString("appKey").isEmpty() || req.optString("appSecret").isEmpty()) {
            resp.put("status", "2").put("msg", "缺少授权参数，SDK未授权");
        } else {
            resp.put("status", "1").put("msg", "应用未授权: " + req.optString("packageName"));
        }
        send(ex, 200, resp.toString(), "application/json");
    }

    private void identity(HttpExchange ex) throws Exception {
        Map<String, String> p = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject resp;
        try {
            switch (p.getOrDefault("funcNo", "")) {
                case "2000201":
                case "2000202":
                    resp = upload(p);
                    break;
                case "2000101":
                    resp = faceVerification(p);
                    break;
                case "2000102":
                    resp = result(p);
                    break;
                case "2000204":
                    resp = sendSms(p);
                    break;
                case "2000203":
                    resp = checkSms(p);
                    break;
                case "2000205":
                    resp = idCheck(p);
                    break;
                default:
                    resp = error("-1", "不支持的功能号");
            }
        } catch (Exception e) {
            resp = error("-9", "请求数据错误: " + e.getMessage());
        }
        send(ex, 200, resp.toString(), "application/json");
    }

    private JSONObject upload(Map<String, String> p) throws Exception {
        String appId = partners.get(p.get("ptycd"));
        if (appId == null) {
            return error("-3", "渠道未开通");
        }
        String signed = "biztyp" + p.get("biztyp") + "biztypdesc" + p.get("biztypdesc") + "placeid" + p.get("placeid")
                + "ptyacct" + p.get("ptyacct") + "ptycd" + p.get("ptycd") + "sourcechnl" + p.get("sourcechnl")
                + "timestamp" + p.get("timestamp") + appId;
        if (!sha512(signed).equals(p.get("sign"))) {
            return error("-4", "签名错误");
        }
        Session s = new Session();
        s.ptyacct = p.get("ptyacct");
        s.ptycd = p.get("ptycd");
        s.front = image(p.get("cerfront"));
        s.back = image(p.get("certnegative"));
        if (s.front == null) {
            return error("-5", "身份证正面照片无法识别");
        }
        String serial = serial();
        sessions.put(serial, s);
        JSONObject r = new JSONObject().put("sysseqnb", serial).put("cerfront", serial + "F")
                .put("certnegative", s.back == null ? "" : serial + "B");
        for (String k : new String[]{"usernm", "addr", "sex", "nation", "certseq", "expirydate", "birthday", "issue"}) {
            r.put(k, ""); // this stand-in reads no text from the card
        }
        return ok("上传成功", r);
    }

    private JSONObject faceVerification(Map<String, String> p) throws Exception {
        String appId = partners.get(p.get("ptycd"));
        if (appId == null) {
            return error("-3", "渠道未开通");
        }
        String certseq = posted(p.getOrDefault("certseq", ""));
        String signed = "biztyp" + p.get("biztyp") + "biztypdesc" + p.get("biztypdesc") + "certseq" + certseq
                + "placeid" + p.get("placeid") + "ptyacct" + p.get("ptyacct") + "ptycd" + p.get("ptycd")
                + "sourcechnl" + p.get("sourcechnl") + "timestamp" + p.get("timestamp") + appId;
        if (!sha512(signed).equals(p.get("sign"))) {
            return error("-4", "签名错误");
        }
        decrypt(certseq, appId.substring(0, 16)); // the ID number must decrypt under the partner's key
        Session s = sessions.get(p.get("placeid"));
        if (s == null || !s.ptyacct.equals(p.get("ptyacct"))) {
            return error("-2", "未找到身份证信息，请先上传身份证");
        }
        byte[] live = image(p.get("videopic"));
        if (live == null) {
            return error("-6", "现场照片无法识别");
        }
        Job job = new Job();
        job.ptyacct = s.ptyacct;
        job.ptycd = s.ptycd;
        job.score = similarity(s.front, live);
        String serial = serial();
        jobs.put(serial, job);
        // the client reads the job serial under the key its own code names
        return ok("受理成功", new JSONObject().put("", serial));
    }

    private JSONObject result(Map<String, String> p) throws Exception {
        Job job = jobs.get(p.get("sysseqnb"));
        if (job == null || !job.ptyacct.equals(p.get("ptyacct"))) {
            return error("-2", "流水号不存在");
        }
        String appId = partners.get(job.ptycd);
        String signed = "ptyacct" + p.get("ptyacct") + "sysseqnb" + p.get("sysseqnb") + "timestamp" + p.get("timestamp") + appId;
        if (!sha512(signed).equals(p.get("sign"))) {
            return error("-4", "签名错误");
        }
        if (job.idValid != null) {
            return ok("查询成功", new JSONObject().put("status", "00").put("respcd", job.idValid ? "1000" : "2001")
                    .put("respinfo", job.idValid ? "身份信息一致" : "身份证号码无效"));
        }
        boolean pass = job.score >= 60;
        return ok("查询成功", new JSONObject().put("status", "00").put("respcd", pass ? "1000" : "2001")
                .put("mpssim", job.score).put("localsim", job.score)
                .put("respinfo", pass ? "比对通过" : "比对不通过"));
    }

    private JSONObject sendSms(Map<String, String> p) throws Exception {
        String appId = partners.get(p.get("ptycd"));
        if (appId == null) {
            return error("-3", "渠道未开通");
        }
        String signed = "phoneno" + p.get("phoneno") + "ptyacct" + p.get("ptyacct") + "ptycd" + p.get("ptycd")
                + "sourcechnl" + p.get("sourcechnl") + appId;
        if (!sha512(signed).equals(p.get("sign"))) {
            return error("-4", "签名错误");
        }
        Sms m = new Sms();
        m.ptyacct = p.get("ptyacct");
        m.ptycd = p.get("ptycd");
        m.phone = p.get("phoneno");
        m.code = String.format("%06d", random.nextInt(1000000));
        String serial = serial();
        sms.put(serial, m);
        System.out.println("identity stand-in: SMS code for " + m.phone + " is " + m.code);
        return ok("短信已发送", new JSONObject().put("sysseqnb", serial));
    }

    private JSONObject checkSms(Map<String, String> p) throws Exception {
        String appId = partners.get(p.get("ptycd"));
        if (appId == null) {
            return error("-3", "渠道未开通");
        }
        String certseq = posted(p.getOrDefault("certseq", "")), acctno = posted(p.getOrDefault("acctno", ""));
        String signed = "acctno" + acctno + "biztyp" + p.get("biztyp") + "biztypdesc" + p.get("biztypdesc")
                + "certseq" + certseq + "code" + p.get("code") + "phoneno" + p.get("phoneno") + "placeid" + p.get("placeid")
                + "ptyacct" + p.get("ptyacct") + "ptycd" + p.get("ptycd") + "sourcechnl" + p.get("sourcechnl")
                + "sysseqnb" + p.get("sysseqnb") + appId;
        if (!sha512(signed).equals(p.get("sign"))) {
            return error("-4", "签名错误");
        }
        decrypt(certseq, appId.substring(0, 16));
        decrypt(acctno, appId.substring(0, 16));
        Sms m = sms.get(p.getOrDefault("sysseqnb", ""));
        if (m == null || !m.ptycd.equals(p.get("ptycd")) || !m.ptyacct.equals(p.get("ptyacct"))
                || !m.phone.equals(p.get("phoneno")) || !m.code.equals(p.get("code"))) {
            return error("-7", "短信验证码错误");
        }
        sms.remove(p.get("sysseqnb"));
        return ok("验证成功", new JSONObject().put("sysseqnb", p.get("sysseqnb")));
    }

    private JSONObject idCheck(Map<String, String> p) throws Exception {
        String appId = partners.get(p.get("ptycd"));
        if (appId == null) {
            return error("-3", "渠道未开通");
        }
        String certseq = posted(p.getOrDefault("certseq", ""));
        String signed = "biztyp" + p.get("biztyp") + "biztypdesc" + p.get("biztypdesc") + "certseq" + certseq
                + "placeid" + p.get("placeid") + "ptyacct" + p.get("ptyacct") + "ptycd" + p.get("ptycd")
                + "sourcechnl" + p.get("sourcechnl") + "timestamp" + p.get("timestamp") + appId;
        if (!sha512(signed).equals(p.get("sign"))) {
            return error("-4", "签名错误");
        }
        String idNo = decrypt(certseq, appId.substring(0, 16));
        Session s = sessions.get(p.get("placeid"));
        if (s == null || !s.ptyacct.equals(p.get("ptyacct"))) {
            return error("-2", "未找到身份证信息，请先上传身份证");
        }
        Job job = new Job();
        job.ptyacct = s.ptyacct;
        job.ptycd = s.ptycd;
        job.idValid = validIdNo(idNo);
        String serial = serial();
        jobs.put(serial, job);
        // the client reads the ticket under the key its own code names
        return ok("受理成功", new JSONObject().put("", serial));
    }

    /** An 18-character ID number: 17 digits and the ISO 7064 MOD 11-2 check character (0-9 or X). */
    private static boolean validIdNo(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    // a value the client posts encrypted, then URL-encoded, then Base64: back to its encrypted form
    private static String posted(String value) throws Exception {
        return URLDecoder.decode(new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8), "UTF-8");
    }

    /**
     * Likeness of two pictures, 0 to 100 with two decimals: the correlation of their 32x32
     * grey-level thumbnails, mapped from [-1, 1] onto [0, 100].
     */
    public static double similarity(byte[] a, byte[] b) throws IOException {
        double[] x = thumb(a), y = thumb(b);
        double mx = 0, my = 0;
        for (int i = 0; i < x.length; i++) {
            mx += x[i];
            my += y[i];
        }
        mx /= x.length;
        my /= y.length;
        double sxy = 0, sxx = 0, syy = 0;
        for (int i = 0; i < x.length; i++) {
            sxy += (x[i] - mx) * (y[i] - my);
            sxx += (x[i] - mx) * (x[i] - mx);
            syy += (y[i] - my) * (y[i] - my);
        }
        double r = sxx == 0 || syy == 0 ? (sxx == syy ? 1 : 0) : sxy / Math.sqrt(sxx * syy);
        return Math.round((r + 1) * 5000) / 100.0;
    }

    private static double[] thumb(byte[] data) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        double[] t = new double[32 * 32];
        for (int ty = 0; ty < 32; ty++) {
            for (int tx = 0; tx < 32; tx++) {
                int rgb = img.getRGB(tx * img.getWidth() / 32, ty * img.getHeight() / 32);
                t[ty * 32 + tx] = 0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff);
            }
        }
        return t;
    }

    private static byte[] image(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64);
            return ImageIO.read(new ByteArrayInputStream(data)) == null ? null : data;
        } catch (Exception e) {
            return null;
        }
    }

    private static String decrypt(String base64, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static String sha512(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String serial() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    }

    private static JSONObject ok(String info, JSONObject result) throws Exception {
        return new JSONObject().put("error_no", "0").put("error_info", "").put("respinfo", info)
                .put("results", new JSONArray().put(result));
    }

    private static JSONObject error(String no, String info) throws Exception {
        return new JSONObject().put("error_no", no).put("error_info", info).put("results", new JSONArray());
    }

    private static void send(HttpExchange ex, int code, String body, String type) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
