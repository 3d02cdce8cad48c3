package com.evvinia.tonglianqianbao.activity.trans;

import static com.evvinia.tonglianqianbao.pay.PayWorld.click;
import static com.evvinia.tonglianqianbao.pay.PayWorld.next;
import static com.evvinia.tonglianqianbao.pay.PayWorld.text;
import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.wallet.Bank;

/** Transfer to a bank card: card, payee and amount, the bank and the fee to confirm, then the payment of amount and fee. */
@RunWith(RobolectricTestRunner.class)
public class TransToCardActivityTest {

    /** Logs the member in and fills the transfer screen: card, payee and 3000.00 (the fee is 3.00 more). */
    private static TransToCardActivity filledFor(Bank.Member m) throws Exception {
        PayWorld.login(m);
        TransToCardActivity screen = Robolectric.buildActivity(TransToCardActivity.class).setup().get();
        TextView limit = screen.findViewById(R.id.tv_remain_limit_value);
        waitFor(() -> limit.getText().length() > 0);
        PayWorld.settle();
        ((EditText) screen.findViewById(R.id.et_account_no)).setText("6222020000009001");
        ((EditText) screen.findViewById(R.id.tv_check_name)).setText("杨八");
        ((EditText) screen.findViewById(R.id.et_account_amount)).setText("3000.00");
        return screen;
    }

    @Test
    public void transfersToACardWithItsFee() throws Exception {
        Bank.Member m = PayWorld.member("13811000901", "韩七", 500000L, null);
        TransToCardActivity screen = filledFor(m);
        click(screen, R.id.btn_next_tep);
        waitFor(() -> screen.findViewById(R.id.ll_trans_card_two).getVisibility() == View.VISIBLE);
        assertEquals("3.00元", ((TextView) screen.findViewById(R.id.tv_payee_fee)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tv_payee_bank_info)).getText().toString().contains("工商银行"));

        click(screen, R.id.btn_true);
        PayWorld.typePayPassword(PayWorld.PAY_PASSWORD);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        TransAccountResultActivity result = next(screen, TransAccountResultActivity.class);
        assertTrue(text(result.getWindow().getDecorView()).contains("手续费 3.00元"));
        assertEquals(500000L - 300000L - 300L, m.accounts.get(0).optLong("balance"));
    }

    @Test
    public void aBalanceThatCannotPayTheFeeIsNotChosen() throws Exception {
        Bank.Member m = PayWorld.member("13811000902", "韩八", 300000L, null);
        TransToCardActivity screen = filledFor(m); // the balance pays the amount but not its fee
        click(screen, R.id.btn_next_tep);
        PayWorld.settle();
        assertEquals("没有可用的付款账户", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_trans_card_two).getVisibility());
    }
}
