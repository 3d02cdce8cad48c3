package com.evvinia.tonglianqianbao.activity.quick;

import static com.evvinia.tonglianqianbao.pay.PayWorld.click;
import static com.evvinia.tonglianqianbao.pay.PayWorld.next;
import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.BalanceAccountActivity;
import com.evvinia.tonglianqianbao.activity.account.CardModeActivity;
import com.evvinia.tonglianqianbao.pay.PayWorld;
import com.evvinia.tonglianqianbao.pay.StateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.wallet.Bank;

/** Recharge: amount, the bound card on the card choice, the pay password, then the result page and the balance. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    @Test
    public void rechargesTheWalletFromABoundCard() throws Exception {
        Bank.Member m = PayWorld.member("13811000101", "张一", 0L, "6222020000000101");
        PayWorld.login(m);
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ((EditText) recharge.findViewById(R.id.recharge_ed_account)).setText("100.50");
        click(recharge, R.id.recharge_btn);
        waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);

        CardModeActivity cards = next(recharge, CardModeActivity.class);
        ListView list = cards.findViewById(R.id.ime_pinned_section_listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(1);
        PayWorld.typePayPassword(PayWorld.PAY_PASSWORD);
        waitFor(() -> shadowOf(cards).peekNextStartedActivity() != null);

        StateActivity state = next(cards, StateActivity.class);
        assertEquals(10050L, m.accounts.get(0).optLong("balance"));
        String text = ((TextView) state.findViewById(R.id.ime_new_state_amount)).getText().toString();
        assertTrue(text, text.contains("充值成功") && text.contains("100.50"));

        BalanceAccountActivity balance = Robolectric.buildActivity(BalanceAccountActivity.class).setup().get();
        TextView shown = balance.findViewById(R.id.tv_ime_balance_account);
        waitFor(() -> "100.50".equals(shown.getText().toString()));
    }
}
