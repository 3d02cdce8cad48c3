/*
 * Seeds one earlier 30.00 transfer into both members' records and logs in the payer. The transfer
 * hub then lists the payee, and that row opens the history screen. From there the same amount is
 * sent again with the pay password, and the test checks that both balances moved and that the
 * history now shows two 30.00 entries.
 */
package com.evvinia.tonglianqianbao.activity.trans;

import static com.evvinia.tonglianqianbao.pay.PayWorld.click;
import static com.evvinia.tonglianqianbao.pay.PayWorld.next;
import static com.evvinia.tonglianqianbao.pay.PayWorld.rows;
import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.wallet.Bank;

/** The recent payee on the transfer hub, its transfer history, and the same transfer made again from there. */
@RunWith(RobolectricTestRunner.class)
public class TransAccountHistoryActivityTest {

    @Test
    public void showsTheHistoryWithAPayeeAndRepeatsTheTransfer() throws Exception {
        Bank.Member payer = PayWorld.member("13811000301", "钱六", 20000L, null);
        Bank.Member payee = PayWorld.member("13811000302", "孙七", 0L, null);
        // an earlier transfer of 30.00 from payer to payee, as the stand-in keeps it
        JSONObject earlier = new JSONObject().put("TLDD", "D0").put("YWLX", "30").put("ZCYHBH", payer.userId)
                .put("ZCHYMC", payer.realName).put("ZCSJHM", payer.phone).put("ZRYHBH", payee.userId)
                .put("ZRHYMC", payee.realName).put("ZRSJHM", payee.phone).put("ZZJE", "3000").put("ZZBZ", "饭钱")
                .put("ZZSJ", "2024-05-01 12:00:00").put("DDZT", 1L);
        // Added to both members so that the payer's recent payees and the history both include it.
        payer.records.add(earlier);
        payee.records.add(earlier);
        // Login comes after seeding, so the hub's first load sees the earlier transfer.
        PayWorld.login(payer);

        TransAccountActivity hub = Robolectric.buildActivity(TransAccountActivity.class).setup().get();
        ListView payees = hub.findViewById(R.id.lv_history_info);
        // A single row, because the payer has transferred to only one payee.
        waitFor(() -> payees.getAdapter().getCount() == 1);
        assertTrue(rows(payees).contains("孙七"));
        shadowOf(payees).performItemClick(0);

        TransAccountHistoryActivity history = next(hub, TransAccountHistoryActivity.class);
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.lv_trans_history_list)).getRefreshableView();
        waitFor(() -> rows(list).contains("30.00"));
        // Lets the history screen's remaining work finish before the amount is typed.
        PayWorld.settle();
        ((EditText) history.findViewById(R.id.et_trans_amount)).setText("30.00");
        // The button is enabled only after a valid amount is entered, and the screen must still be
        // open to click it.
        waitFor(() -> history.findViewById(R.id.btn_trans_true).isEnabled() && !history.isFinishing());
        click(history, R.id.btn_trans_true);
        PayWorld.typePayPassword(PayWorld.PAY_PASSWORD);

        // A second record on the payer means the new transfer has been stored.
        waitFor(() -> payer.records.size() == 2);
        // 20000 minus 3000 cents leaves 17000; the payee goes from 0 to 3000.
        assertEquals(17000L, payer.accounts.get(0).optLong("balance"));
        assertEquals(3000L, payee.accounts.get(0).optLong("balance"));
        // Splitting on "30.00" gives three pieces only when the text holds exactly two such
        // entries.
        waitFor(() -> rows(list).split("30\\.00", -1).length == 3);
    }
}
