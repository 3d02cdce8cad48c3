package com.evvinia.tonglianqianbao.activity.account;

import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dratania.ofa.utils.json.JsonObject;
import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.more.SafetyActivity;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.pay.PayController;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.wallet.Bank;

/** Bills: what the member's own payments at the stand-in (a recharge from its card, a purchase from the wallet) show. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    /** Pays an order of the member (as the order screens create them) through PayController, without password. */
    static void pay(Bank.Member m, String kind, String type, long amount, JsonObject means) throws Exception {
        String no = "D" + System.nanoTime();
        m.orders.add(new JSONObject().put("DDBH", no).put("DDLX", kind).put("YWLX", type).put("DDJE", amount)
                .put("DDZT", "0").put("DDMC", "示例商品"));
        final String[] result = new String[1];
        PayController c = new PayController(Robolectric.buildActivity(SafetyActivity.class).setup().get());
        c.setResultListener(new PayController.PayResultListener() {
            public void onSuccess(String code, String msg) {
                result[0] = code;
            }

            public void onFailure(String code, String msg) {
                result[0] = msg;
            }
        });
        c.startPaymentWithLimitCheck("", no, amount, 0L, "", means, "");
        waitFor(() -> result[0] != null);
        assertTrue(result[0], "0000".equals(result[0]));
    }

    static Bank.Member memberWithPayments(String phone) throws Exception {
        Bank.Member m = PayWorld.member(phone, "周一", 5000L, "6222020000000901");
        m.freePasswordEnabled = true;
        m.noPwdPayLimit = 100000L;
        AipApplication app = PayWorld.login(m);
        app.constants.freePasswordEnabled = true;
        app.constants.noPwdPayLimit = 100000L;
        JsonObject card = new JsonObject();
        card.putLong("YHJE", 10000L);
        card.putString("YHKH", "6222020000000901");
        pay(m, "1", "10", 10000L, card);
        JsonObject wallet = new JsonObject();
        wallet.putLong("YEJE", 3000L);
        pay(m, "2", "01", 3000L, wallet);
        return m;
    }

    @Test
    public void billStatisticsShowTheMonthsPayments() throws Exception {
        memberWithPayments("13800000901");
        BillCountActivity bills = Robolectric.buildActivity(BillCountActivity.class).setup().get();
        ExpandableListView list = bills.findViewById(R.id.elv_order_list);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0 && list.isGroupExpanded(0));
        String month = PayWorld.text(list.getExpandableListAdapter().getGroupView(0, true, null, list));
        assertTrue(month, month.contains("收入 100.00") && month.contains("支出 30.00"));
        String orders = PayWorld.text(list.getExpandableListAdapter().getChildView(0, 0, false, null, list))
                + PayWorld.text(list.getExpandableListAdapter().getChildView(0, 1, true, null, list));
        assertTrue(orders, orders.contains("示例商品") && orders.contains("-30.00") && orders.contains("充值"));
    }

    /** Opening an earlier month after a later one keeps each month's orders under its own group. */
    @Test
    public void openedMonthsKeepTheirOwnOrders() throws Exception {
        memberWithPayments("13800000903");
        BillCountActivity bills = Robolectric.buildActivity(BillCountActivity.class).setup().get();
        ExpandableListView list = bills.findViewById(R.id.elv_order_list);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 2 && list.isGroupExpanded(0));
        bills.onGroupClick(list, null, 2, 2);
        waitFor(() -> list.isGroupExpanded(2));
        bills.onGroupClick(list, null, 1, 1);
        waitFor(() -> list.isGroupExpanded(1));
        assertTrue(list.getExpandableListAdapter().getChildrenCount(2) == 1
                && list.getExpandableListAdapter().getChildrenCount(0) == 2);
    }

    @Test
    public void incomeAndExpenseListShowsTheWalletMovements() throws Exception {
        memberWithPayments("13800000902");
        BudgetDetailActivity budget = Robolectric.buildActivity(BudgetDetailActivity.class,
                new Intent().putExtra("type", "1")).setup().get();
        ViewGroup pages = budget.findViewById(R.id.list_budget_vPager);
        ListView[] all = new ListView[1];
        waitFor(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                ListView rows = ((PullToRefreshListView) pages.getChildAt(i).findViewById(R.id.budget_pull_to_rfresh_list))
                        .getRefreshableView();
                if (rows.getAdapter() != null && rows.getAdapter().getCount() > 2) all[0] = rows;
            }
            return all[0] != null;
        });
        ListView rows = all[0];
        String text = PayWorld.rows(rows);
        assertTrue(text, text.contains("示例商品") && text.contains("充值") && text.contains("余额"));
    }
}
