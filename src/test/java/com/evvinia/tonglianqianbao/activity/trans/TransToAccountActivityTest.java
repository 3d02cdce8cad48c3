/*
 * Transfers between two members' wallets. open starts TransToAccountActivity with the payee's
 * phone and waits for the payee name and the remaining limit to load. The first test pays and
 * checks both balances, then logs in as the payee to see the new balance on the pay-account
 * choice. The second test shows that an amount over the single-transfer limit stops before any
 * order or password popup.
 */
package com.evvinia.tonglianqianbao.activity.trans;

import static com.evvinia.tonglianqianbao.pay.PayWorld.click;
import static com.evvinia.tonglianqianbao.pay.PayWorld.next;
import static com.evvinia.tonglianqianbao.pay.PayWorld.rows;
import static com.evvinia.tonglianqianbao.pay.PayWorld.text;
import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.wallet.Bank;

/** Transfer to another member's wallet: payee lookup, amount, pay password, result; both balances move. */
@RunWith(RobolectricTestRunner.class)
public class TransToAccountActivityTest {

    /**
     * Opens the screen for the payee's phone and returns it only after its lookups have loaded.
     */
    private TransToAccountActivity open(Bank.Member payee) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransToAccountActivity.class).putExtra("phoneNum", payee.phone);
        TransToAccountActivity screen = Robolectric.buildActivity(TransToAccountActivity.class, intent).setup().get();
        TextView name = screen.findViewById(R.id.tv_check_name);
        TextView limit = screen.findViewById(R.id.tv_remain_limit_value);
        // Both payees in this class have names with 四 (李四, 赵四), which is how the wait tells that
        // the name lookup has finished.
        waitFor(() -> name.getText().toString().contains("四") && limit.getText().length() > 0);
        PayWorld.settle();
        return screen;
    }

    @Test
    public void transfersToAnotherMember() throws Exception {
        Bank.Member payer = PayWorld.member("13811000201", "张三", 50000L, null);
        Bank.Member payee = PayWorld.member("13811000202", "李四", 1000L, null);
        PayWorld.login(payer);
        TransToAccountActivity screen = open(payee);
        ((EditText) screen.findViewById(R.id.et_account_amount)).setText("120.00");
        click(screen, R.id.btn_next_tep);
        PayWorld.typePayPassword(PayWorld.PAY_PASSWORD);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        TransAccountResultActivity result = next(screen, TransAccountResultActivity.class);
        assertTrue(text(result.getWindow().getDecorView()).contains("120.00"));
        // 120.00 is 12000 cents: 50000 - 12000 = 38000 for the payer and 1000 + 12000 = 13000 for
        // the payee.
        assertEquals(38000L, payer.accounts.get(0).optLong("balance"));
        assertEquals(13000L, payee.accounts.get(0).optLong("balance"));

        // the payee sees its new balance on the pay account choice
        PayWorld.login(payee);
        // Logging in again switches the app to the payee before this screen is opened.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SelectPayAccountActivity.class).putExtra("tradeType", "30");
        SelectPayAccountActivity accounts = Robolectric.buildActivity(SelectPayAccountActivity.class, pick).setup().get();
        ListView list = accounts.findViewById(R.id.lv_select_pay_account);
        // 13000 cents is shown as 130.00.
        waitFor(() -> list.getAdapter().getCount() > 0 && rows(list).contains("130.00"));
    }

    @Test
    public void anAmountOverTheSingleLimitMakesNoOrder() throws Exception {
        // 9000000 cents is 90000.00, so the balance is not what stops a 20000.01 transfer.
        Bank.Member payer = PayWorld.member("13811000203", "王五", 9000000L, null);
        Bank.Member payee = PayWorld.member("13811000204", "赵四", 0L, null);
        PayWorld.login(payer);
        TransToAccountActivity screen = open(payee);
        ((EditText) screen.findViewById(R.id.et_account_amount)).setText("20000.01");
        click(screen, R.id.btn_next_tep);
        PayWorld.settle();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> text(d.getWindow().getDecorView()).contains("限额")));
        assertTrue(payer.orders.isEmpty());
        // No pay password popup was shown, because the limit check came first.
        assertNull(PayWorld.inPopup(R.id.pay_password_alert_001));
    }
}
