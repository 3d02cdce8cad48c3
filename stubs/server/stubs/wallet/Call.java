/*
 * Part of the wallet back end stand-in (see WalletServer): one decrypted request, as an Action sees it.
 * route is the X-APRoute header; name and body depend on it (WalletApi's shapes):
 *   productWallet   name = INFO's YWMA_JYMA_CZMA ("1006_0001_28"), body = BODY
 *   memberAccess    name = BODY.serviceCode ("R1008_1001_06"), body = BODY
 *   member          name = action ("member/login", "base/verifyVersion"), body = BODY, else the object itself
 *   productAccess   name = BODY.serviceCode ("B1006_0001_35"), body = BODY.parameters
 *   netAccess       name = BODY.method ("/basic/get_adv"), body = BODY
 *   msappAccess     name = BODY.method, body = BODY
 *   gatewayAccess   name = methods ("sign") or "", body = the object itself
 *   soa, invoice, h5, appService, sso (ServiceClient)   name = "service.method" ("MemberService.login",
 *                   or ".getTagsById" when the service is empty), body = args
 */
package stubs.wallet;

import org.json.JSONObject;

import java.util.Map;

public class Call {
    public final WalletServer server;
    public final Bank bank;
    public final String route, name, terminal;
    public final JSONObject root, body;
    public final Map<String, String> headers;
    /** The 3DES session key of the terminal (upload tokens are bound to it). */
    public final String sessionKey;

    Call(WalletServer server, Map<String, String> headers, String terminal, String sessionKey, JSONObject root) {
        this.server = server;
        this.bank = server.bank;
        this.headers = headers;
        this.terminal = terminal;
        this.sessionKey = sessionKey;
        this.root = root;
        this.route = headers.getOrDefault("x-aproute", "");
        JSONObject b = root.optJSONObject("BODY");
        switch (route) {
            case "productWallet": {
                JSONObject info = root.optJSONObject("INFO");
                name = info == null ? "" : info.optString("YWMA") + "_" + info.optString("JYMA") + "_" + info.optString("CZMA");
                body = b;
                break;
            }
            case "memberAccess":
            case "productAccess":
                name = b == null ? "" : b.optString("serviceCode");
                body = b == null ? null : "productAccess".equals(route) ? b.optJSONObject("parameters") : b;
                break;
            case "member":
                name = root.optString("action");
                body = b != null ? b : root;
                break;
            case "netAccess":
            case "msappAccess":
                name = b == null ? "" : b.optString("method");
                body = b;
                break;
            case "gatewayAccess":
                name = root.optString("methods");
                body = root;
                break;
            default:
                name = root.optString("service") + "." + root.optString("method");
                body = root.optJSONObject("args");
        }
    }

    /** The session of this terminal (made on first use). */
    public Bank.Session session() {
        return bank.session(terminal);
    }

    /** The logged-in member; 5380 (login required) without a login, 90 when the login has expired. */
    public Bank.Member member() throws WalletServer.Fail {
        return bank.member(terminal);
    }

    /** A field the body must carry. */
    public String need(String key) throws WalletServer.Fail {
        String v = body == null ? "" : body.optString(key);
        if (v.isEmpty()) throw new WalletServer.Fail("1000", "缺少参数" + key);
        return v;
    }

    /**
     * A password field encrypted by PinCrypto under the X-APCiperKey header, after its prefix when it has one
     * ("_CKB_", "_CKB2_" with the "_0000000000000000" suffix of a pay password). pinBlock: the field was made with a card
     * number (pay passwords), so it holds an ISO 9564 PIN block.
     */
    public String pin(String key, String prefix, boolean pinBlock) throws WalletServer.Fail {
        String v = body == null ? "" : body.optString(key);
        if (v.startsWith(prefix)) v = v.substring(prefix.length());
        if (v.isEmpty()) throw new WalletServer.Fail("1000", "缺少参数" + key);
        if (pinBlock && v.endsWith("_0000000000000000")) v = v.substring(0, v.length() - 17);
        try {
            return WalletServer.pin(headers.getOrDefault("x-apciperkey", ""), v, pinBlock);
        } catch (Exception e) {
            throw new WalletServer.Fail("1006", "密码解密失败");
        }
    }
}
