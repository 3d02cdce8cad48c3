/*
 * Checks the row views of two list adapters against data built the way their screens build it from
 * a server reply. accountsFrom turns a reply's ZHXX object into the pay-combination list: title
 * entries around one cash entry and one card entry per BANKCARD element. Each test inflates rows
 * with getView into a throwaway FrameLayout and reads the TextViews by id. Transfer-contact rows
 * come from LXRLB entries, each wrapped in an AdapterTransHistoryVo through setData.
 */
package com.evvinia.tonglianqianbao.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;
import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.bean.AdapterTransHistoryVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay-combination list (PayCombinationActivity) and the transfer contact list
 * (TransAccountActivity), filled the way those screens fill them from a reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountRowsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the text of a TextView inside a built row. Any other view type at that id would fail
     * the cast.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * For a reply with n cards the list is: index 0 title, 1 cash, 2 title, then 3 to 2+n cards.
     * One card therefore gives a count of 4, with the card at index 3. The constructor's first
     * argument is 1 for the title entries and 0 for the account entries.
     */
    private List<AccountsInfoVo> accountsFrom(String reply) {
        JsonObject zhxx = new JsonObject(reply).optJsonObject("ZHXX");
        List<AccountsInfoVo> accounts = new ArrayList<AccountsInfoVo>();
        accounts.add(new AccountsInfoVo(1, "云禾账户"));
        AccountsInfoVo cash = new AccountsInfoVo(0, "钱包余额");
        cash.setaType(1);
        // The cash entry keeps the whole CASH object. The balance text and the lock state are
        // later derived from its ZHYE and DJJE.
        cash.setCash(zhxx.optJsonObject("CASH"));
        accounts.add(cash);
        accounts.add(new AccountsInfoVo(1, "快捷支付"));
        JsonArray cards = zhxx.optJsonArray("BANKCARD");
        for (int i = 0; i < cards.length(); i++) {
            // Each card entry is named after its YHMC and keeps the full card object. The test
            // later reads ID 21 and TLXY "X1" back from it through getId and getContractNo.
            AccountsInfoVo card = new AccountsInfoVo(0, cards.optJsonObject(i).optString("YHMC"));
            card.setaType(4);
            card.setBankcard(cards.optJsonObject(i));
            accounts.add(card);
        }
        return accounts;
    }

    @Test
    public void payCombinationRowsShowTheAccountsOfTheReply() {
        List<AccountsInfoVo> accounts = accountsFrom("{\"ZHXX\":{"
                + "\"CASH\":{\"ID\":11,\"ZHYE\":5000,\"DJJE\":1000,\"SFKH\":\"1\"},"
                + "\"BANKCARD\":[{\"ID\":21,\"ZH\":\"6222021234567890\",\"YHMC\":\"招商银行\",\"YHDM\":\"03080000\","
                + "\"KLX\":\"01\",\"TLXY\":\"X1\",\"SFYZDX\":\"0\"}]}}");
        PayCombinationAdapter adapter = new PayCombinationAdapter(context, accounts);
        FrameLayout parent = new FrameLayout(context);

        assertEquals(4, adapter.getCount());
        assertEquals("云禾账户", text(adapter.getView(0, null, parent), R.id.tv_pay_combination_title));
        View cashRow = adapter.getView(1, null, parent);
        assertEquals("钱包余额", text(cashRow, R.id.tv_pay_combination_detail002_name));
        // 5000 fen less 1000 frozen.
        assertEquals("余额40.00元", text(cashRow, R.id.tv_pay_combination_detail002_num));
        View cardRow = adapter.getView(3, null, parent);
        assertEquals("招商银行", text(cardRow, R.id.tv_pay_combination_detail002_name));
        // The form text is the card-type name AppConstants gives for KLX "01", then the last four
        // digits of ZH in parentheses: 6222021234567890 becomes " (7890)".
        assertEquals(AppConstants.getCardTypeName("01") + " (7890)",
                text(cardRow, R.id.tv_pay_combination_detail002_form));
        assertEquals(Long.valueOf(21L), accounts.get(3).getId());
        assertEquals("X1", accounts.get(3).getContractNo());
    }

    @Test
    public void aWalletWithEverythingFrozenIsLockedAsShortOfBalance() {
        // ZHYE 3000 less DJJE 3000 leaves nothing available, which is the case this test covers.
        List<AccountsInfoVo> accounts = accountsFrom("{\"ZHXX\":{"
                + "\"CASH\":{\"ZHYE\":3000,\"DJJE\":3000,\"SFKH\":\"1\"},\"BANKCARD\":[]}}");
        View cashRow = new PayCombinationAdapter(context, accounts).getView(1, null, new FrameLayout(context));

        // After its row is built, the cash entry reports itself locked. The row's state label is
        // visible with the short-of-balance text.
        assertEquals(true, accounts.get(1).isLock());
        assertEquals(View.VISIBLE, cashRow.findViewById(R.id.tv_account_state).getVisibility());
        assertEquals("余额不足", text(cashRow, R.id.tv_account_state));
    }

    @Test
    public void transferContactRowsShowUserAndCard() {
        // One contact of LXLX 1, carrying a phone number, and one of LXLX 2, carrying a bank name
        // and card number.
        JsonArray contacts = new JsonObject("{\"LXRLB\":["
                + "{\"LXLX\":1,\"DFHY\":\"M1\",\"DFMC\":\"张三\",\"SJHM\":\"13812345678\"},"
                + "{\"LXLX\":2,\"DFHY\":\"M2\",\"DFMC\":\"李小四\",\"YHMC\":\"招商银行\",\"DFKH\":\"6222021234567890\"}]}")
                .optJsonArray("LXRLB");
        List<AdapterTransHistoryVo> items = new ArrayList<AdapterTransHistoryVo>();
        for (int i = 0; i < contacts.length(); i++) {
            AdapterTransHistoryVo vo = new AdapterTransHistoryVo();
            vo.setData(contacts.getJsonObject(i));
            items.add(vo);
        }
        TransHistoryAdapter adapter = new TransHistoryAdapter(context, items);
        FrameLayout parent = new FrameLayout(context);

        View userRow = adapter.getView(0, null, parent);
        assertEquals("张三", text(userRow, R.id.tv_account_name));
        // The phone keeps its first three and last four digits: 13812345678 becomes 138****5678.
        assertEquals("138****5678", text(userRow, R.id.tv_account_info));
        View cardRow = adapter.getView(1, null, parent);
        // Here the three-character name keeps only its last character, behind two asterisks.
        assertEquals("**四", text(cardRow, R.id.tv_account_name));
        assertEquals("招商银行 尾号7890", text(cardRow, R.id.tv_account_info));
        // The divider is hidden on index 1, the last of the two rows.
        assertEquals(View.GONE, cardRow.findViewById(R.id.v_line).getVisibility());
    }
}
