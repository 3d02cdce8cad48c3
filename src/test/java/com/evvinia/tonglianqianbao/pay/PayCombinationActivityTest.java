package com.evvinia.tonglianqianbao.pay;

import static com.evvinia.tonglianqianbao.pay.PayWorld.rows;
import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.wallet.WalletServer;

/** The pay-combination screen's coupon picker. */
@RunWith(RobolectricTestRunner.class)
public class PayCombinationActivityTest {

    /** A tap on the picker's "usable coupons" header row applies nothing: the coupon row stays. */
    @Test
    public void couponHeaderRowIsNoCoupon() throws Exception {
        WalletServer server = PayWorld.server();
        WalletServer.Action rule = PayWorld.action("productWallet", "1006_0004_05");
        server.on("productWallet", "1006_0004_05", c -> { // the trade rule offers one usable coupon too
            JSONObject answer = rule.handle(c);
            answer.getJSONObject("ZHXX").put("YHQ", new JSONArray().put(new JSONObject().put("XLH", "Q1")
                    .put("YHBT", "满50减5元券").put("YHLX", "01").put("YHJE", 500).put("ZDED", 500).put("ZDXF", 5000).put("KYZT", "1")));
            return answer;
        });
        try {
            PayWorld.login(PayWorld.member("13811000791", "冯九", 10000L, null));
            Intent open = new Intent(RuntimeEnvironment.getApplication(), PayCombinationActivity.class).putExtra("bundleKeyPayType", "2")
                    .putExtra("orderNo", "D1").putExtra("tradeType", "05").putExtra("subTrageType", "0526").putExtra("payAmount", 10000L);
            PayCombinationActivity pay = Robolectric.buildActivity(PayCombinationActivity.class, open).setup().get();
            ListView accounts = pay.findViewById(R.id.pcl_pinned_section_listview);
            waitFor(() -> rows(accounts).contains("优惠券减免   5.00"));
            shadowOf(accounts).performItemClick(0);
            waitFor(() -> PayWorld.inPopup(R.id.lv_yhq_infos) != null);
            shadowOf((ListView) PayWorld.inPopup(R.id.lv_yhq_infos)).performItemClick(0);
            assertTrue(rows(accounts), rows(accounts).contains("优惠券减免   5.00") && !rows(accounts).contains("可使用优惠券"));
        } finally {
            server.on("productWallet", "1006_0004_05", rule);
        }
    }
}
