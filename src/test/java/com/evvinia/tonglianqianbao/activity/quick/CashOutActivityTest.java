package com.evvinia.tonglianqianbao.activity.quick;

import static com.evvinia.tonglianqianbao.pay.PayWorld.click;
import static com.evvinia.tonglianqianbao.pay.PayWorld.next;
import static com.evvinia.tonglianqianbao.pay.PayWorld.text;
import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.BalanceAccountActivity;
import com.evvinia.tonglianqianbao.activity.base.FunctionJumper;
import com.evvinia.tonglianqianbao.pay.PayWorld;
import com.evvinia.tonglianqianbao.pay.StateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.wallet.Bank;

/** Cash out from the account function (ACCT0003) or the balance screen: only 7:00-23:30 server time, and only with the right pay password. */
@RunWith(RobolectricTestRunner.class)
public class CashOutActivityTest {

    private ScanningResultActivity host;

    private CashOutActivity openAt(String clock, Bank.Member m) throws Exception {
        System.setProperty("tl.wallet.clock", clock);
        PayWorld.login(m);
        host = Robolectric.buildActivity(ScanningResultActivity.class).setup().get();
        new FunctionJumper(host).openFunction("ACCT0003", null, null);
        PayWorld.settle();
        if (shadowOf(host).peekNextStartedActivity() == null) return null;
        CashOutActivity screen = next(host, CashOutActivity.class);
        TextView count = screen.findViewById(R.id.cash_out_rool_out_num_tv);
        waitFor(() -> count.getText().length() > 0);
        ((EditText) screen.findViewById(R.id.cash_out_amount_tv)).setText("50.00");
        click(screen, R.id.btn);
        return screen;
    }

    @After
    public void clock() {
        System.clearProperty("tl.wallet.clock");
    }

    @Test
    public void cashesOutInsideTheWindow() throws Exception {
        Bank.Member m = PayWorld.member("13811000501", "吴九", 10000L, "6222020000000501");
        CashOutActivity screen = openAt("10:00", m);
        PayWorld.typePayPassword(PayWorld.PAY_PASSWORD);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        StateActivity state = next(screen, StateActivity.class);
        assertEquals(5000L, m.accounts.get(0).optLong("balance"));
        assertTrue(((TextView) state.findViewById(R.id.ime_new_state_amount)).getText().toString().contains("提现成功"));
    }

    @Test
    public void isRefusedOutsideTheWindow() throws Exception {
        Bank.Member m = PayWorld.member("13811000502", "郑十", 10000L, "6222020000000502");
        assertNull(openAt("23:45", m));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> text(d.getWindow().getDecorView()).contains("7:00-23:30")));
    }

    @Test
    public void isRefusedWithAWrongPayPassword() throws Exception {
        Bank.Member m = PayWorld.member("13811000503", "冯一", 10000L, "6222020000000503");
        CashOutActivity screen = openAt("08:00", m);
        PayWorld.typePayPassword("000000");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertEquals(10000L, m.accounts.get(0).optLong("balance"));
    }

    @Test
    public void opensFromTheBalanceScreenWithABoundCard() throws Exception {
        System.setProperty("tl.wallet.clock", "10:00");
        PayWorld.login(PayWorld.member("13811000504", "陈二", 10000L, "6222020000000504"));
        BalanceAccountActivity balance = Robolectric.buildActivity(BalanceAccountActivity.class).setup().get();
        PayWorld.settle(); // the account details, with the member's cards
        click(balance, R.id.balance_002);
        waitFor(() -> shadowOf(balance).peekNextStartedActivity() != null);
        next(balance, CashOutActivity.class);
    }
}
