/*
 * Checks the 短期理财 transfer-in screen end to end. The 理财宝 fund is seeded open with a balance, the
 * amount is entered and paid with the pay password, and the stub balances of both funds are
 * asserted before the lock record screen is opened to find the amount.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.wallet.Bank;
import stubs.wallet.FinanceActions;

/** A first transfer into 短期理财 opens it and is paid from the 理财宝 balance; the amount is then locked. */
@RunWith(RobolectricTestRunner.class)
public class BYBTransferInOutActivityTest {

    @Test
    public void opensAndTransfersInFromTheLcbBalance() throws Exception {
        Bank.Member m = PayWorld.member("13900007001", "吴十", 0L, "6222020000007001");
        FinanceActions.Fin fin = FinanceActions.fin(m);
        fin.lcb.opened = true;
        // Amounts are held in hundredths of a yuan: 100000 shows as 可用余额1,000元 below.
        fin.lcb.balance = 100000L;
        PayWorld.login(m);
        BYBTransferInOutActivity in = Robolectric.buildActivity(BYBTransferInOutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BYBTransferInOutActivity.class).putExtra("isTransferIn", true)
                        .putExtra("JGBH", "78250000").putExtra("SHBH", "BU").putExtra("CPDM", "000711")).setup().get();
        // The balance text appearing means the account query has returned, so only then is the
        // amount typed.
        waitFor(() -> PayWorld.text(in.getWindow().getDecorView()).contains("可用余额1,000元"));
        ((EditText) in.findViewById(R.id.etv_transfer_money_amount)).setText("600");
        PayWorld.click(in, R.id.btn_transfer_inout);
        PayWorld.typePayPassword(PayWorld.PAY_PASSWORD);
        waitFor(() -> shadowOf(in).peekNextStartedActivity() != null);
        PayWorld.next(in, BYBTransferInOutResultActivity.class);
        // 600 yuan in is 60000 in the short-term fund, and the 理财宝 balance drops from 100000 to
        // 40000.
        assertEquals(60000L, fin.byb.balance);
        assertEquals(40000L, fin.lcb.balance);

        // The lock record screen is opened with the same JGBH and CPDM as the transfer.
        BYBLockRecordActivity locked = Robolectric.buildActivity(BYBLockRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BYBLockRecordActivity.class)
                        .putExtra("JGBH", "78250000").putExtra("CPDM", "000711")).setup().get();
        // The list sits inside a pull-to-refresh view, so rows are read from its inner ListView.
        ListView records = ((PullToRefreshListView) locked.findViewById(R.id.lv_record)).getRefreshableView();
        // The locked amount is shown with two decimals, 600 becoming 600.00.
        waitFor(() -> PayWorld.rows(records).contains("600.00"));
    }
}
