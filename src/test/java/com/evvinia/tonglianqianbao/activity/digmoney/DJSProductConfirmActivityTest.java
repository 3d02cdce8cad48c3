package com.evvinia.tonglianqianbao.activity.digmoney;

import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dratania.ofa.utils.json.JsonObject;
import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.PersonalAssetsVo;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.wallet.Bank;
import stubs.wallet.FinanceActions;

/** Buying a fixed-term (DJS) product with the 理财宝 balance: the order is in its list, the holding in my finance. */
@RunWith(RobolectricTestRunner.class)
public class DJSProductConfirmActivityTest {

    /** The 90-day product's detail, then its purchase screen through the detail's purchase button. */
    private static DJSProductConfirmActivity purchaseOfTheNinetyDayProduct() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DJSProductDetailActivity.class)
                .putExtra("CPMC", "稳盈90天").putExtra("CPDM", "000801").putExtra("CPLX", "02")
                .putExtra("JGID", "78250000").putExtra("SHBH", "BU");
        DJSProductDetailActivity detail = Robolectric.buildActivity(DJSProductDetailActivity.class, intent).setup().get();
        waitFor(() -> PayWorld.text(detail.getWindow().getDecorView()).contains("3.60"));
        PayWorld.click(detail, R.id.btn_purchase);
        waitFor(() -> org.robolectric.Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        return PayWorld.next(detail, DJSProductConfirmActivity.class);
    }

    @Test
    public void buysAFixedTermProductAndSeesTheHolding() throws Exception {
        Bank.Member m = PayWorld.member("13900001001", "李四", 0L, "6222020000001001");
        FinanceActions.Fund lcb = FinanceActions.fin(m).lcb;
        lcb.opened = true;
        lcb.balance = 500000L;
        PayWorld.login(m);

        DJSProductConfirmActivity confirm = purchaseOfTheNinetyDayProduct();
        waitFor(() -> PayWorld.text(confirm.getWindow().getDecorView()).contains("理财宝可用5000.00元"));

        ((EditText) confirm.findViewById(R.id.etv_invest_amount)).setText("1000");
        PayWorld.click(confirm, R.id.cb_agreement);
        PayWorld.click(confirm, R.id.btn_confrim_purchase);
        PayWorld.typePayPassword(PayWorld.PAY_PASSWORD);
        waitFor(() -> org.robolectric.Shadows.shadowOf(confirm).peekNextStartedActivity() != null);
        PayWorld.next(confirm, DJSPurchaseResultActivity.class);
        assertEquals(400000L, lcb.balance);

        Intent orders = new Intent(RuntimeEnvironment.getApplication(), DJSTransListActivity.class)
                .putExtra("assets", new PersonalAssetsVo(2, new JsonObject().put("LCBK", "C"), false));
        DJSTransListActivity list = Robolectric.buildActivity(DJSTransListActivity.class, orders).setup().get();
        PullToRefreshListView current = list.findViewById(R.id.lv_cur_trans);
        waitFor(() -> PayWorld.rows(current.getRefreshableView()).contains("稳盈90天"));

        XLBMyFinanceActivity mine = Robolectric.buildActivity(XLBMyFinanceActivity.class).setup().get();
        ListView holdings = mine.findViewById(R.id.lv_my_finance);
        waitFor(() -> PayWorld.rows(holdings).contains("1000.00"));
        assertTrue(PayWorld.rows(holdings).contains("定期理财"));
    }

    @Test
    public void aLoneDecimalPointInTheAmountShowsNoEstimate() throws Exception {
        Bank.Member m = PayWorld.member("13900001002", "李五", 0L, "6222020000001002");
        PayWorld.login(m);
        DJSProductConfirmActivity confirm = purchaseOfTheNinetyDayProduct();

        ((EditText) confirm.findViewById(R.id.etv_invest_amount)).setText(".");
        assertEquals("0", ((android.widget.TextView) confirm.findViewById(R.id.tv_estimate_interest)).getText().toString());
    }
}
