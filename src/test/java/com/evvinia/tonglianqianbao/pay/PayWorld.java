package com.evvinia.tonglianqianbao.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dratania.ofa.httpclient.crypto.PinCrypto;
import com.dratania.ofa.utils.json.JsonObject;
import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.common.password.GridPasswordView;
import com.evvinia.tonglianqianbao.common.password.IMEEditText;
import com.evvinia.tonglianqianbao.ui.CustomDialog;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.wallet.Bank;
import stubs.wallet.WalletServer;

/** The wallet stand-in and logged-in members for the pay flow tests (not a test). */
public final class PayWorld {
    public static final String PAY_PASSWORD = "135790";
    private static WalletServer server;

    private PayWorld() {
    }

    public static WalletServer server() {
        if (server == null) {
            server = WalletServer.start(0);
        }
        System.setProperty("tl.server.url", server.url());
        return server;
    }

    /** The stand-in's own answer for a request, for a test that wraps it and puts it back. */
    @SuppressWarnings("unchecked")
    public static WalletServer.Action action(String channel, String code) throws Exception {
        java.lang.reflect.Field table = WalletServer.class.getDeclaredField("table");
        table.setAccessible(true);
        return ((java.util.Map<String, WalletServer.Action>) table.get(server())).get(channel + " " + code);
    }

    /** A registered member with a real name, a pay password, a wallet balance (fen) and, if cardNo is given, a bound card. */
    public static Bank.Member member(String phone, String realName, long balance, String cardNo) throws Exception {
        Bank.Member m = server().bank.register(phone, "pass1234");
        m.realName = realName;
        m.payPassword = PAY_PASSWORD;
        m.more.put("HYDJ", 3L);
        m.accounts.get(0).put("balance", balance);
        if (cardNo != null) {
            m.cards.add(new JSONObject().put("ZH", cardNo).put("YHMC", "示例银行").put("YHDM", "0100").put("KLX", "01")
                    .put("KYZT", "1").put("SJH", phone));
        }
        return m;
    }

    /** Records what ActionResponseHandler hands its callback. */
    private static final class Answer implements ApiCallback {
        JsonObject body, error;

        public void onRequestStart() {
        }

        public void onRequestFinish() {
        }

        public void onSuccess(JsonObject response, String action) {
            body = response;
        }

        public void onFailure(JsonObject error, String action) {
            this.error = error;
        }

        public void onResponse(String action) {
        }

        JsonObject await() throws InterruptedException {
            waitFor(() -> body != null || error != null);
            assertTrue("refused: " + error, body != null);
            return body;
        }
    }

    /** Logs the member in through WalletApi, as LoginActivity does, and fills the app's session with the answer. */
    public static AipApplication login(Bank.Member m) throws Exception {
        AipApplication app = (AipApplication) RuntimeEnvironment.getApplication();
        CustomDialog.isShowing = false; // a dialog an earlier test left open would keep every new one from showing
        Answer time = new Answer(); // the first request makes the key exchange PinCrypto needs
        WalletApi.getServerTime(app, new JsonObject(), new ActionResponseHandler(time, "getServerTime"));
        time.await();
        String[] pin = PinCrypto.encryptPin("pass1234", (String) null);
        JsonObject body = new JsonObject();
        body.putString("loginName", m.phone);
        body.putString("loginPassword", pin[1]);
        Answer login = new Answer();
        WalletApi.loginMember(app, pin[0], body, new ActionResponseHandler(login, "applogin"));
        app.constants.parseLoginInfo(false, login.await());
        return app;
    }

    /** Lets app time and server answers pass until the condition holds (at most about 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A view shown in a window of its own (a popup), the one added last. */
    public static <T extends View> T inPopup(int id) {
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        T found = null;
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.isAttachedToWindow() && root.findViewById(id) != null) found = root.findViewById(id);
        }
        return found;
    }

    /** Types the pay password into PayController's password popup. */
    public static void typePayPassword(String digits) throws InterruptedException {
        waitFor(() -> inPopup(R.id.pay_password_alert_001) != null);
        GridPasswordView grid = inPopup(R.id.pay_password_alert_001);
        int[] boxes = {R.id.password_001, R.id.password_002, R.id.password_003, R.id.password_004, R.id.password_005,
                R.id.password_006};
        for (int i = 0; i < 6; i++) {
            grid.onKeyInput(digits.substring(i, i + 1), (EditText) grid.findViewById(boxes[i]));
        }
    }

    /** Types a code into PayController's SMS popup. */
    public static void typeSmsCode(String code) throws InterruptedException {
        waitFor(() -> inPopup(R.id.moblie_verifvcode_002) != null);
        IMEEditText input = inPopup(R.id.moblie_verifvcode_002);
        EditText box = input.findViewById(R.id.ime_edittext_001);
        for (char c : code.toCharArray()) input.onKeyInput(String.valueOf(c), box);
        input.onConfirm();
    }

    /** The activity the given one started last, built and set up. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + ", got " + intent,
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text of every TextView in the view, joined. */
    public static String text(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append(' ');
        if (v instanceof android.view.ViewGroup && !(v instanceof android.widget.AdapterView)) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(text(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The text of the rows of a list, as its adapter draws them. */
    public static String rows(android.widget.AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(text(list.getAdapter().getView(i, null, (android.view.ViewGroup) list))).append('\n');
        }
        return sb.toString();
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
    }
}
