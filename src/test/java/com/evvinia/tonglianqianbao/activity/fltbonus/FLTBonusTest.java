package com.evvinia.tonglianqianbao.activity.fltbonus;

import static com.evvinia.tonglianqianbao.pay.PayWorld.next;
import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.FunctionJumper;
import com.evvinia.tonglianqianbao.activity.coupons.CoupCitySelectActivity;
import com.evvinia.tonglianqianbao.api.SignedPostClient;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.wallet.Bank;

/** FLT points repay a saved credit card: the card list, the points to cash preview, the payment with the points. */
@RunWith(RobolectricTestRunner.class)
public class FLTBonusTest {

    @Test
    public void pointsRepayASavedCreditCard() throws Exception {
        Bank.Member m = PayWorld.member("13800000603", "孙八", 0L, null);
        m.cards.add(new JSONObject().put("ZH", "6258029876543210").put("YHMC", "招商银行").put("YHDM", "03080000")
                .put("KLX", "00").put("TLXY", "XY6258029876543210").put("KYZT", "1"));
        m.more.put("fltPoints", 50000L);
        PayWorld.login(m);
        CoupCitySelectActivity host = Robolectric.buildActivity(CoupCitySelectActivity.class).setup().get();
        new FunctionJumper(host).openFunctionById(R.id.ACCT1032); // 信用卡还款

        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        FLTCCPActivity flt = next(host, FLTCCPActivity.class);
        assertTrue(ShadowLog.getLogsForTag(SignedPostClient.TAG).stream().anyMatch(l -> l.msg.contains("[queryFLTRepaymentCardInfo]")
                && l.msg.contains("\"YHBH\":\"" + m.userId + "\""))); // the card query names the member
        ListView cards = flt.findViewById(R.id.lv_card_list);
        waitFor(() -> cards.getAdapter().getCount() == 1);
        cards.getAdapter().getView(0, null, (ViewGroup) cards).findViewById(R.id.btn_repayment).performClick();
        waitFor(() -> flt.findViewById(R.id.et_apply_flt_bonus) != null);
        TextView balance = flt.findViewById(R.id.tv_balance_bouns);
        waitFor(() -> balance.getText().toString().contains("50000"));
        ((EditText) flt.findViewById(R.id.et_apply_flt_bonus)).setText("20000");
        assertTrue(((TextView) flt.findViewById(R.id.tv_apply_money)).getText().toString().contains("100.00"));
        flt.findViewById(R.id.btn_apply).performClick();
        PayWorld.typePayPassword(PayWorld.PAY_PASSWORD);

        waitFor(() -> flt.findViewById(R.id.tv_pay_money) != null);
        assertTrue(((TextView) flt.findViewById(R.id.tv_pay_money)).getText().toString().contains("100.00元"));
        assertEquals(30000L, m.more.get("fltPoints"));
    }
}
