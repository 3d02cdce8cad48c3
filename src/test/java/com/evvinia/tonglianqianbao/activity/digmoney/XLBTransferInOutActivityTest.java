package com.evvinia.tonglianqianbao.activity.digmoney;

import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.ViewListPagerAdapter;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import stubs.wallet.Bank;
import stubs.wallet.FinanceActions;

/** Transfers into and out of the partner bank fund (XLB): its balance and trade histories follow. */
@RunWith(RobolectricTestRunner.class)
public class XLBTransferInOutActivityTest {

    private static void transfer(boolean out, String yuan) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XLBTransferInOutActivity.class)
                .putExtra("isTransferOut", out);
        XLBTransferInOutActivity screen = Robolectric.buildActivity(XLBTransferInOutActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) screen.findViewById(R.id.tv_transfer_bankname)).getText().length() > 0);
        ((EditText) screen.findViewById(R.id.etv_transfer_inout_amount)).setText(yuan);
        PayWorld.click(screen, R.id.btn_trans);
        PayWorld.typePayPassword(PayWorld.PAY_PASSWORD);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        XLBTransferInOutResultActivity result = PayWorld.next(screen, XLBTransferInOutResultActivity.class);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals(today, ((TextView) result.findViewById(R.id.tv_stage_01_time)).getText().toString()); // SLSJ parsed
    }

    @Test
    public void transfersInAndOutAndSeesTheHistoryAndBalance() throws Exception {
        Bank.Member m = PayWorld.member("13900002001", "王五", 0L, "6222020000002001");
        m.idCardNo = "310101199001011234";
        FinanceActions.Fund xlb = FinanceActions.fin(m).xlb;
        xlb.opened = true;
        xlb.card = "6222020000002001";
        xlb.bank = "工商银行";
        PayWorld.login(m);

        transfer(false, "300");
        assertEquals(30000L, xlb.balance);
        transfer(true, "100");
        assertEquals(20000L, xlb.balance);

        XLBHomeActivity home = Robolectric.buildActivity(XLBHomeActivity.class).setup().get();
        waitFor(() -> "200.00".equals(((TextView) home.findViewById(R.id.tv_total)).getText().toString()));
        PayWorld.click(home, R.id.ll_total_fund);
        Activity history = PayWorld.next(home, XLBTransHistoryActivity.class);
        PullToRefreshListView trades = history.findViewById(R.id.prlv_fund_history);
        waitFor(() -> trades.getRefreshableView().getAdapter().getCount() == 3); // the header row, two trades

        XLBMyFundHistoryActivity fund = Robolectric.buildActivity(XLBMyFundHistoryActivity.class).setup().get();
        ViewPager pages = fund.findViewById(R.id.list_budget_vPager);
        PullToRefreshListView all = ((ViewListPagerAdapter) pages.getAdapter()).views.get(0).findViewById(R.id.budget_pull_to_rfresh_list);
        waitFor(() -> all.getRefreshableView().getAdapter().getCount() == 3);
    }

    /** Fund details of 51 trades: the first page shows 50, and a pull-up adds the 51st. */
    @Test
    public void fundDetailsPageOnPullUp() throws Exception {
        Bank.Member m = PayWorld.member("13900002002", "王六", 0L, null);
        for (int i = 0; i < 51; i++) {
            FinanceActions.fin(m).xlb.trades.add(new JSONObject().put("JYLS", "T" + i).put("YHLS", "T" + i).put("JYRQ", "20240101")
                    .put("JYSJ", "20240101120000").put("JYDM", "CH").put("JYJE", 100).put("JEBZ", "+"));
        }
        PayWorld.login(m);
        XLBMyFundHistoryActivity fund = Robolectric.buildActivity(XLBMyFundHistoryActivity.class).setup().get();
        ViewPager pages = fund.findViewById(R.id.list_budget_vPager);
        PullToRefreshListView all = ((ViewListPagerAdapter) pages.getAdapter()).views.get(0).findViewById(R.id.budget_pull_to_rfresh_list);
        waitFor(() -> all.getRefreshableView().getAdapter().getCount() == 51); // the header row, 50 trades
        Method pullUp = com.evvinia.tonglianqianbao.web.pullrefresh.PullToRefreshBase.class.getDeclaredMethod("startRefresh", boolean.class);
        pullUp.setAccessible(true);
        pullUp.invoke(all, false); // as a pull-up ends
        PayWorld.settle();
        waitFor(() -> !all.isRefreshing());
        assertEquals(52, all.getRefreshableView().getAdapter().getCount());
    }
}
