package com.evvinia.tonglianqianbao.activity.quick;

import static com.evvinia.tonglianqianbao.pay.PayWorld.click;
import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.pay.PayCombinationActivity;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.wallet.Bank;

/** Fuel card top-up: the card's amounts (typed or entered whole), an order for the one picked, handed to the choice of payment means. */
@RunWith(RobolectricTestRunner.class)
public class OilRechargeActivityTest {

    @Test
    public void ordersAFuelCardTopUp() throws Exception {
        Bank.Member m = PayWorld.member("13800001001", "朱九", 0L, null);
        PayWorld.login(m);
        OilRechargeActivity oil = Robolectric.buildActivity(OilRechargeActivity.class).setup().get();
        click(oil, R.id.btn_phone_pay);
        EditText card = oil.findViewById(R.id.et_oilcard_no);
        for (char digit : "1000111100001111".toCharArray()) card.append(String.valueOf(digit)); // typed: "1000 1111 0000 1111"
        GridView amounts = oil.findViewById(R.id.gv_recharge_info);
        waitFor(() -> amounts.getAdapter().getCount() == 3);
        shadowOf(amounts).performItemClick(1);
        click(oil, R.id.recharge_commit_btn);
        waitFor(() -> shadowOf(oil).peekNextStartedActivityForResult() != null);

        Intent pay = shadowOf(oil).getNextStartedActivityForResult().intent;
        assertEquals(PayCombinationActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(20000L, pay.getLongExtra("payAmount", 0));
        assertEquals(m.orders.get(0).optString("DDBH"), pay.getStringExtra("orderNo"));
        assertEquals("0109", m.orders.get(0).optString("YWZL"));
        assertEquals("1000111100001111", m.orders.get(0).optString("JBHM"));
    }

    @Test
    public void listsTheAmountsOfACardNumberEnteredWhole() throws Exception {
        PayWorld.login(PayWorld.member("13800001002", "秦十", 0L, null));
        OilRechargeActivity oil = Robolectric.buildActivity(OilRechargeActivity.class).setup().get();
        click(oil, R.id.btn_phone_pay);
        ((EditText) oil.findViewById(R.id.et_oilcard_no)).setText("1000111100001111"); // pasted: left unspaced
        GridView amounts = oil.findViewById(R.id.gv_recharge_info);
        waitFor(() -> amounts.getAdapter().getCount() == 3);
    }
}
