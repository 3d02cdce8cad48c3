package com.evvinia.tonglianqianbao.activity.utilities;

import static com.evvinia.tonglianqianbao.pay.PayWorld.click;
import static com.evvinia.tonglianqianbao.pay.PayWorld.next;
import static com.evvinia.tonglianqianbao.pay.PayWorld.rows;
import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.LifeWorld;
import com.evvinia.tonglianqianbao.activity.quick.ScanningResultActivity;
import com.evvinia.tonglianqianbao.activity.base.FunctionJumper;
import com.evvinia.tonglianqianbao.customview.PullExpandableListView;
import com.evvinia.tonglianqianbao.pay.PayWorld;
import com.evvinia.tonglianqianbao.pay.StateActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.wallet.Bank;
import stubs.wallet.LifeActionsAccess;

/** Water bill: the company, the account number, the unpaid bill, paid from the wallet; electricity moves on to its bills. */
@RunWith(RobolectricTestRunner.class)
public class UtilityBillTest {

    /** From the entry of the bill type, picks the company and types the account number, then "下一步". */
    private static UtilityEntranceDetailActivity enter(long itemType, String company, String billKey) throws Exception {
        Intent type = new Intent(RuntimeEnvironment.getApplication(), UtilityEntranceDetailActivity.class).putExtra("itemType", itemType);
        UtilityEntranceDetailActivity entry = Robolectric.buildActivity(UtilityEntranceDetailActivity.class, type).setup().get();
        waitFor(() -> "上海".equals(((TextView) entry.findViewById(R.id.tv_jiaofei_city)).getText().toString()));
        PayWorld.settle();
        click(entry, R.id.rl_select_jiaofei_unit);

        Intent pick = shadowOf(entry).getNextStartedActivityForResult().intent;
        UtilityCompanyListActivity companies = Robolectric.buildActivity(UtilityCompanyListActivity.class, pick).setup().get();
        ListView list = companies.findViewById(R.id.lv_company_list);
        waitFor(() -> rows(list).contains(company));
        shadowOf(list).performItemClick(0);
        shadowOf(entry).receiveResult(pick, Activity.RESULT_OK, shadowOf(companies).getResultIntent());
        ((EditText) entry.findViewById(R.id.etv_billkey_hint)).setText(billKey);
        click(entry, R.id.btn_next_step);
        return entry;
    }

    @Test
    public void queriesABillByAccountNumberAndPaysIt() throws Exception {
        Bank.Member m = PayWorld.member("13800000605", "吴十", 10000L, null);
        PayWorld.login(m);
        UtilityEntranceDetailActivity entry = enter(1L, "上海市自来水公司", "3100012345");

        UtilityQueryBillsActivity bills = next(entry, UtilityQueryBillsActivity.class);
        ListView billList = bills.findViewById(R.id.lv_bill_list);
        waitFor(() -> billList.getAdapter().getCount() == 1);
        assertTrue(((TextView) bills.findViewById(R.id.tv_sum_amount)).getText().toString().contains("45.80"));
        shadowOf(billList).performItemClick(0);

        LifeWorld.payFromWallet(bills, "45.80");
        StateActivity state = next(bills, StateActivity.class);
        assertEquals("10009", state.getIntent().getStringExtra("type"));
        assertEquals(10000L - 4580L, m.accounts.get(0).optLong("balance"));
        assertEquals(Boolean.TRUE, m.more.get("billPaidU3101001/3100012345"));
    }

    /** A company without an account number rule (电费) moves on to its bills. */
    @Test
    public void movesOnForACompanyWithoutAnAccountRule() throws Exception {
        PayWorld.login(PayWorld.member("13800000606", "郑一", 0L, null));
        next(enter(2L, "国网上海市电力公司", "8800012345"), UtilityQueryBillsActivity.class);
    }

    /** A tag without accounts before one with an account: the history keeps the account under its own tag. */
    @Test
    public void historyKeepsAccountsUnderTheirTagAfterAnEmptyOne() throws Exception {
        Bank.Member m = PayWorld.member("13800000608", "冯三", 0L, null);
        m.more.put("utilityTags", new CopyOnWriteArrayList<JSONObject>(Arrays.asList(
                new JSONObject().put("tagId", 1L).put("tagName", "我家").put("delFlag", true),
                new JSONObject().put("tagId", 2L).put("tagName", "公司").put("delFlag", true))));
        LifeActionsAccess.list(m, "utilityItems").add(new JSONObject().put("id", 9L).put("billKey", "3100012345")
                .put("companyId", "U3101001").put("companyName", "上海市自来水公司").put("itemType", "1").put("tagId", 2L));
        PayWorld.login(m);
        UtilityHistoryActivity history = Robolectric.buildActivity(UtilityHistoryActivity.class).setup().get();
        ExpandableListAdapter tags = ((ExpandableListView) ((PullExpandableListView) history.findViewById(R.id.elv_utility_list))
                .getRefreshableView()).getExpandableListAdapter();
        waitFor(() -> tags.getGroupCount() == 2);
        assertEquals(0, tags.getChildrenCount(0));
        assertEquals(1, tags.getChildrenCount(1));
    }

    /** A member whose only tag holds no account yet starts the utilities function at the bill types, not the history. */
    @Test
    public void aTagWithoutAccountsOpensTheBillTypes() throws Exception {
        Bank.Member m = PayWorld.member("13800000607", "钱二", 0L, null);
        m.more.put("utilityTags", new CopyOnWriteArrayList<JSONObject>(Collections.singletonList(
                new JSONObject().put("tagId", 1L).put("tagName", "我家").put("delFlag", true))));
        PayWorld.login(m);
        ScanningResultActivity host = Robolectric.buildActivity(ScanningResultActivity.class).setup().get();
        new FunctionJumper(host).openFunction("LIFE0030", "SDM01", null);
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        next(host, UtilityEntranceActivity.class);
    }
}
