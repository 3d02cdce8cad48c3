/*
 * Runs a phone top-up from plan choice to the result page. The payment screen is started for a
 * result, so the test builds PayCombinationActivity itself from the captured intent and pays with
 * the wallet balance. It then hands that screen's result back to the top-up screen by hand, which
 * is what leads to StateActivity.
 */
package com.evvinia.tonglianqianbao.activity.quick;

import static com.evvinia.tonglianqianbao.pay.PayWorld.click;
import static com.evvinia.tonglianqianbao.pay.PayWorld.next;
import static com.evvinia.tonglianqianbao.pay.PayWorld.rows;
import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.pay.PayCombinationActivity;
import com.evvinia.tonglianqianbao.pay.PayWorld;
import com.evvinia.tonglianqianbao.pay.StateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.wallet.Bank;

/** Phone top-up: the plans of the number, an order, the wallet balance chosen to pay it, the result page. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRechargeActivityTest {

    @Test
    public void topsUpAPhoneNumberFromTheWallet() throws Exception {
        Bank.Member m = PayWorld.member("13811000401", "周八", 10000L, null);
        PayWorld.login(m);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhoneRechargeActivity.class).putExtra("sysid", "");
        PhoneRechargeActivity phone = Robolectric.buildActivity(PhoneRechargeActivity.class, open).setup().get();
        GridView plans = phone.findViewById(R.id.gv_recharge_info);
        // The number has four plans; the first is 10 yuan charged at 9.98.
        waitFor(() -> plans.getAdapter().getCount() == 4);
        shadowOf(plans).performItemClick(0); // 10 yuan for 9.98
        click(phone, R.id.recharge_commit_btn);
        waitFor(() -> shadowOf(phone).peekNextStartedActivityForResult() != null);

        Intent payIntent = shadowOf(phone).getNextStartedActivityForResult().intent;
        // Built from the captured intent, so it sees the same order and amount the top-up screen
        // sent.
        PayCombinationActivity pay = Robolectric.buildActivity(PayCombinationActivity.class, payIntent).setup().get();
        ListView accounts = pay.findViewById(R.id.pcl_pinned_section_listview);
        waitFor(() -> rows(accounts).contains("钱包余额"));
        PayWorld.settle();
        // Counts the line breaks before "钱包余额" to get its row index; for a text "A\nB\n钱包余额" the
        // prefix "A\nB\n" splits into 3 pieces, giving row 2.
        int wallet = rows(accounts).substring(0, rows(accounts).indexOf("钱包余额")).split("\n", -1).length - 1;
        shadowOf(accounts).performItemClick(wallet);
        TextView confirm = pay.findViewById(R.id.pcl_confirm_tv_confirm);
        // The confirm label shows 9.98 only after the wallet row is selected, so the click waits
        // for it.
        waitFor(() -> confirm.getText().toString().contains("9.98"));
        confirm.performClick();
        PayWorld.typePayPassword(PayWorld.PAY_PASSWORD);
        waitFor(pay::isFinishing);

        // Robolectric does not deliver activity results between activities, so the payment result
        // is passed to the top-up screen explicitly.
        shadowOf(phone).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        StateActivity state = next(phone, StateActivity.class);
        // 9.98 yuan is 998 cents, so 10000 leaves 9002.
        assertEquals(10000L - 998L, m.accounts.get(0).optLong("balance"));
        assertTrue(((TextView) state.findViewById(R.id.ime_new_state_amount)).getText().toString().contains("手机充值成功"));
    }
}
