package com.evvinia.tonglianqianbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.LoginActivity;
import com.evvinia.tonglianqianbao.activity.account.PaycodeActivity;
import com.dratania.ofa.utils.json.JsonObject;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayReverseSweepStateActivity;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.wallet.Bank;
import stubs.wallet.PaycodeActions;
import stubs.wallet.WalletServer;

/** A logged-in member's pay code (QR and bar code); a merchant's scan of it at the stand-in shows the result over MQTT. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AipApplication.class)
public class PaycodeActivityTest {
    static {
        System.setProperty("tl.mqtt.broker", System.getProperty("tl.mqtt.broker", "tcp://127.0.0.1:1883"));
    }

    private final WalletServer server = AppRun.server();
    private ActivityController<PaycodeActivity> paycode;

    @After
    public void tearDown() {
        if (paycode != null) paycode.destroy();   // unsubscribes and disconnects the shared MqttManager
        server.stop();
    }

    /** Registers the member at the stand-in and logs in through the login screen. */
    static Bank.Member login(WalletServer server, String phone) throws Exception {
        Bank.Member m = server.bank.register(phone, "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        boolean[] done = new boolean[1];   // a first request, as the start page makes: the key exchange
        WalletApi.invokeR1008_1001_06(login, new JsonObject(), new ActionResponseHandler(new ApiCallback() {
            public void onRequestStart() {
            }

            public void onRequestFinish() {
                done[0] = true;
            }

            public void onSuccess(JsonObject response, String action) {
            }

            public void onFailure(JsonObject error, String action) {
            }

            public void onResponse(String action) {
            }
        }, "browse"));
        AppRun.waitFor(() -> done[0]);
        ((EditText) login.findViewById(R.id.login_tv_username)).setText(phone);
        ((EditText) login.findViewById(R.id.login_tv_password)).setText("abc123");
        login.findViewById(R.id.login_btn).performClick();
        assertNotNull(AppRun.next());
        return m;
    }

    /** Opens the pay code of a member paying with a bank card; answers the code shown. */
    private String openPayCode(Bank.Member m) throws Exception {
        m.cards.add(new JSONObject().put("ID", 7L).put("ZH", "6222020000001234").put("YHMC", "工商银行")
                .put("YHDM", "01020000").put("KLX", "01").put("TLXY", "TL7").put("KYZT", "1"));
        paycode = Robolectric.buildActivity(PaycodeActivity.class).setup();
        ImageView qr = paycode.get().findViewById(R.id.pay_qrcode_iv), bar = paycode.get().findViewById(R.id.pay_barcode_iv);
        assertTrue(AppRun.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable && bar.getDrawable() instanceof BitmapDrawable));
        assertTrue(AppRun.shows(paycode.get(), "工商银行"));
        return ((JSONObject) m.more.get("payCode")).getString("code");
    }

    /** The merchant scans the code (again until the screen's MQTT subscription is up); answers what the app opened. */
    private Intent scan(String code, Bank.Member m) throws Exception {
        Intent opened = null;
        for (int i = 0; i < 5 && opened == null && m.orders.isEmpty(); i++) {
            PaycodeActions.merchantScan(server, code, 1250, "示例便利店");
            opened = AppRun.next();
        }
        return opened != null ? opened : AppRun.next();
    }

    @Test
    public void payCodeShowsAndAMerchantScanShowsTheResult() throws Exception {
        Bank.Member m = login(server, "13900002222");
        m.freePasswordEnabled = true;
        PayReverseSweepStateActivity state = AppRun.open(scan(openPayCode(m), m), PayReverseSweepStateActivity.class);
        assertTrue(AppRun.shows(state, "支付成功"));
        assertTrue(AppRun.shows(state, "12.50"));
    }

    /** A member of level 3 (the level the manual choice of the wallet balance asks for) without a card pays from the balance. */
    @Test
    public void levelThreeMemberWithoutACardGetsAPayCodeOnTheBalance() throws Exception {
        Bank.Member m = login(server, "13900002244");
        m.more.put("HYDJ", 3L);
        m.accounts.get(0).put("balance", 5000L);
        paycode = Robolectric.buildActivity(PaycodeActivity.class).setup();
        ImageView qr = paycode.get().findViewById(R.id.pay_qrcode_iv);
        assertTrue(AppRun.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable));
        assertTrue(AppRun.shows(paycode.get(), "钱包余额"));
    }

    @Test
    public void reverseScanAsksThePayPasswordAndRefusesAWrongOne() throws Exception {
        Bank.Member m = login(server, "13900002233");
        m.payPassword = "135790";
        String code = openPayCode(m);
        for (int i = 0; i < 5 && PayWorld.inPopup(R.id.pay_password_alert_001) == null; i++) {
            PaycodeActions.merchantScan(server, code, 1250, "示例便利店");
            AppRun.waitFor(() -> PayWorld.inPopup(R.id.pay_password_alert_001) != null);
        }
        PayWorld.typePayPassword("111111");            // refused: the app asks again
        assertTrue(AppRun.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast())));
        PayWorld.typePayPassword("135790");
        PayReverseSweepStateActivity state = AppRun.open(AppRun.next(), PayReverseSweepStateActivity.class);
        assertTrue(AppRun.shows(state, "支付成功"));
        assertEquals(1, m.orders.size());
    }
}
