package com.evvinia.tonglianqianbao.activity.digmoney;

import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.wallet.Bank;
import stubs.wallet.FinanceActions;

/** A scheduled monthly transfer into the partner bank fund: set up from its home, listed, then deleted. */
@RunWith(RobolectricTestRunner.class)
public class XLBRegularInOutActivityTest {

    /** Logs in a member whose partner bank fund is open on the given card, and opens the fund's home. */
    private static XLBHomeActivity fundHomeOf(Bank.Member m, String card) throws Exception {
        FinanceActions.Fund xlb = FinanceActions.fin(m).xlb;
        xlb.opened = true;
        xlb.card = card;
        xlb.bank = "工商银行";
        PayWorld.login(m);
        XLBHomeActivity home = Robolectric.buildActivity(XLBHomeActivity.class).setup().get();
        waitFor(() -> ((TextView) home.findViewById(R.id.tv_qr)).getText().toString().endsWith("%"));
        return home;
    }

    /** The scheduled transfer's setup, opened from the fund's home. */
    private static XLBRegularInOutActivity setupFrom(XLBHomeActivity home) throws Exception {
        PayWorld.click(home, R.id.rl_salary_auto_in);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return PayWorld.next(home, XLBRegularInOutActivity.class);
    }

    @Test
    public void setsUpThenDeletesAScheduledTransfer() throws Exception {
        Bank.Member m = PayWorld.member("13900003001", "赵六", 0L, "6222020000003001");
        XLBHomeActivity home = fundHomeOf(m, "6222020000003001");
        XLBRegularInOutActivity setup = setupFrom(home);
        waitFor(() -> ((TextView) setup.findViewById(R.id.tv_trans_bank_name)).getText().toString().contains("(3001)"));
        ((EditText) setup.findViewById(R.id.etv_transfer_amount)).setText("500");
        ((EditText) setup.findViewById(R.id.etv_transfer_date)).setText("每月15日");
        PayWorld.click(setup, R.id.cb_agreement);
        PayWorld.click(setup, R.id.btn_transfer);
        PayWorld.typePayPassword(PayWorld.PAY_PASSWORD);
        waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        PayWorld.next(setup, XLBRegularInOutResultActivity.class);
        assertEquals(1, FinanceActions.fin(m).schedules.size());

        PayWorld.click(home, R.id.rl_salary_auto_in);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        XLBRegularInOutRecordActivity records = PayWorld.next(home, XLBRegularInOutRecordActivity.class);
        ListView list = records.findViewById(R.id.lv_regular_records);
        waitFor(() -> PayWorld.rows(list).contains("500.00/月"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_delete).performClick();
        PayWorld.typePayPassword(PayWorld.PAY_PASSWORD);
        waitFor(() -> FinanceActions.fin(m).schedules.isEmpty() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void submitWaitsForTheAgreement() throws Exception {
        Bank.Member m = PayWorld.member("13900003002", "赵七", 0L, "6222020000003002");
        XLBRegularInOutActivity setup = setupFrom(fundHomeOf(m, "6222020000003002"));
        ((EditText) setup.findViewById(R.id.etv_transfer_amount)).setText("500");
        ((EditText) setup.findViewById(R.id.etv_transfer_date)).setText("每月15日");
        assertFalse(setup.findViewById(R.id.btn_transfer).isEnabled());
        PayWorld.click(setup, R.id.cb_agreement);
        assertTrue(setup.findViewById(R.id.btn_transfer).isEnabled());
    }
}
