package com.evvinia.tonglianqianbao.pay;

import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratania.ofa.utils.json.JsonObject;
import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.quick.ScanningResultActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.wallet.Bank;

/** PayController's steps: no password within the member's free limit, the password above it, the SMS code a card asks for, the balance check. */
@RunWith(RobolectricTestRunner.class)
public class PayControllerTest {

    private final String[] result = new String[1];

    private PayController controller(AipApplication app) {
        app.constants.freePasswordEnabled = true;
        app.constants.noPwdPayLimit = 10000L;
        PayController c = new PayController(Robolectric.buildActivity(ScanningResultActivity.class).setup().get());
        c.setResultListener(new PayController.PayResultListener() {
            public void onSuccess(String code, String msg) {
                result[0] = code;
            }

            public void onFailure(String code, String msg) {
                result[0] = msg;
            }
        });
        return c;
    }

    private static String order(Bank.Member m, long amount) throws Exception {
        String no = "D" + System.nanoTime();
        m.orders.add(new JSONObject().put("DDBH", no).put("DDLX", "2").put("YWLX", "01").put("DDJE", amount).put("DDZT", "0"));
        return no;
    }

    private static JsonObject wallet(long amount) {
        JsonObject pay = new JsonObject();
        pay.putLong("YEJE", amount);
        return pay;
    }

    @Test
    public void paysWithoutPasswordWithinTheFreeLimit() throws Exception {
        Bank.Member m = PayWorld.member("13811000601", "陈二", 20000L, null);
        m.freePasswordEnabled = true;
        m.noPwdPayLimit = 10000L;
        PayController c = controller(PayWorld.login(m));
        c.startPaymentWithLimitCheck("", order(m, 8000L), 8000L, 0L, "", wallet(8000L), "钱包余额");
        waitFor(() -> result[0] != null);
        assertEquals("0000", result[0]);
        assertNull(PayWorld.inPopup(R.id.pay_password_alert_001));
        assertEquals(12000L, m.accounts.get(0).optLong("balance"));
    }

    @Test
    public void asksThePasswordAboveTheFreeLimit() throws Exception {
        Bank.Member m = PayWorld.member("13811000602", "褚三", 20000L, null);
        m.freePasswordEnabled = true;
        m.noPwdPayLimit = 10000L;
        PayController c = controller(PayWorld.login(m));
        c.startPaymentWithLimitCheck("", order(m, 12000L), 12000L, 0L, "", wallet(12000L), "钱包余额");
        PayWorld.typePayPassword(PayWorld.PAY_PASSWORD);
        waitFor(() -> result[0] != null);
        assertEquals("0000", result[0]);
        assertEquals(8000L, m.accounts.get(0).optLong("balance"));
    }

    @Test
    public void asksTheSmsCodeWhenTheCardWantsOne() throws Exception {
        Bank.Member m = cardRechargeAskingTheSmsCode("13811000604", "蒋五", "6222020000000604");
        PayWorld.typeSmsCode("000000"); // a wrong code asks again
        waitFor(() -> PayWorld.inPopup(R.id.moblie_verifvcode_002) != null && result[0] == null);
        PayWorld.settle();
        PayWorld.typeSmsCode(PayWorld.server().bank.lastSms(m.phone));
        waitFor(() -> result[0] != null);
        assertEquals("0000", result[0]);
        assertEquals(3000L, m.accounts.get(0).optLong("balance"));
    }

    @Test
    public void paysWithTheCodeOfAResentSms() throws Exception {
        Bank.Member m = cardRechargeAskingTheSmsCode("13811000605", "沈六", "6222020000000605");
        waitFor(() -> PayWorld.inPopup(R.id.moblie_verifvcode_002) != null);
        String applied = m.orders.get(0).optString("ZFDD");
        PayWorld.inPopup(R.id.alert_ok_btn).performClick(); // resend: the order is applied for again
        waitFor(() -> !applied.equals(m.orders.get(0).optString("ZFDD")));
        PayWorld.settle();
        PayWorld.typeSmsCode(PayWorld.server().bank.lastSms(m.phone));
        waitFor(() -> result[0] != null);
        assertEquals("0000", result[0]);
        assertEquals(3000L, m.accounts.get(0).optLong("balance"));
    }

    @Test
    public void refusesAnAmountOverTheBalance() throws Exception {
        Bank.Member m = PayWorld.member("13811000603", "卫四", 5000L, null);
        PayController c = controller(PayWorld.login(m));
        c.startPaymentWithLimitCheck("", order(m, 6000L), 6000L, 0L, "", wallet(6000L), "钱包余额");
        waitFor(() -> result[0] != null);
        assertTrue(result[0], result[0].contains("余额不足"));
        assertEquals(5000L, m.accounts.get(0).optLong("balance"));
    }

    /** A 30 yuan recharge from a card that wants the SMS code, paid up to the code's popup. */
    private Bank.Member cardRechargeAskingTheSmsCode(String phone, String name, String cardNo) throws Exception {
        Bank.Member m = PayWorld.member(phone, name, 0L, cardNo);
        m.cards.get(0).put("SFYZDX", "1");
        m.freePasswordEnabled = true;
        m.noPwdPayLimit = 10000L;
        PayController c = controller(PayWorld.login(m));
        String no = order(m, 3000L);
        m.orders.get(0).put("DDLX", "1").put("YWLX", "10"); // a recharge from the card
        JsonObject card = new JsonObject();
        card.putString("YHKH", cardNo);
        card.putLong("YHJE", 3000L);
        c.startPayment(no, 3000L, 0L, "", card, "示例银行");
        PayWorld.typePayPassword(PayWorld.PAY_PASSWORD);
        return m;
    }
}
