package com.evvinia.tonglianqianbao.activity.coupons;

import static com.evvinia.tonglianqianbao.pay.PayWorld.next;
import static com.evvinia.tonglianqianbao.pay.PayWorld.rows;
import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.dratania.ofa.utils.CacheUtils;
import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.MyCouponsListActivity;
import com.evvinia.tonglianqianbao.activity.account.PaycodeActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.adapter.bean.CoupMerchantStoreVo;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.pay.PayWorld;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.json.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.wallet.Bank;
import stubs.wallet.WalletServer;

/** Local coupons: the stores near the member, a store's promotion, the member's card that the promotion takes; my coupons. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

    @Test
    public void listsNearbyStoresAndPaysAPromotionWithTheMatchingCard() throws Exception {
        Bank.Member m = PayWorld.member("13800000601", "赵六", 0L, "6258021234567890");
        AipApplication app = PayWorld.login(m);
        app.location = new BDLocation(31.219996, 121.541170, "上海市", "上海市", "浦东新区", "310100");
        CacheUtils.put("paycodeFirstAndNofree" + m.phone, false); // the pay code was set up before

        MainCouponsActivity home = Robolectric.buildActivity(MainCouponsActivity.class).setup().get();
        ListView stores = home.findViewById(R.id.plv_merchant_list_main);
        waitFor(() -> stores.getAdapter().getCount() == 3);
        String list = rows(stores);
        assertTrue(list, list.indexOf("好邻居便利店") < list.indexOf("悦来茶餐厅")); // nearest first
        shadowOf(stores).performItemClick(1);

        CoupMerchantDetailActivity store = next(home, CoupMerchantDetailActivity.class);
        ListView promotions = store.findViewById(R.id.lv_promotion_list);
        waitFor(() -> promotions.getAdapter().getCount() == 2);
        shadowOf(promotions).performItemClick(0); // 招商银行信用卡满100减20, card numbers 625802...

        CoupHuiDetailActivity promotion = next(store, CoupHuiDetailActivity.class);
        View pay = promotion.findViewById(R.id.btn_hui_pay);
        waitFor(() -> pay.getVisibility() == View.VISIBLE);
        pay.performClick();
        waitFor(() -> shadowOf(promotion).peekNextStartedActivity() != null);
        Intent paycode = shadowOf(promotion).getNextStartedActivity();
        assertEquals(PaycodeActivity.class.getName(), paycode.getComponent().getClassName());
        assertEquals("6258021234567890", paycode.getStringExtra("accountNo"));
        assertEquals(4, paycode.getIntExtra("aType", 0));
    }

    /** A store without pictures (好邻居便利店) shows its details and promotions. */
    @Test
    public void aStoreWithoutPicturesShowsItsDetails() throws Exception {
        PayWorld.login(PayWorld.member("13800000610", "钱七", 0L, null));
        CoupMerchantDetailActivity store = Robolectric.buildActivity(CoupMerchantDetailActivity.class,
                new Intent().putExtra("", 1002)).setup().get();
        ListView promotions = store.findViewById(R.id.lv_promotion_list);
        waitFor(() -> promotions.getAdapter().getCount() > 0);
        assertEquals("浦东新区世纪大道1500号", ((TextView) store.findViewById(R.id.tv_merchant_address)).getText().toString());
    }

    /** A promotion two stores take: a store's distance label opens the map at that store. */
    @Test
    public void aSupportedStoresDistanceOpensItsPlace() throws Exception {
        PayWorld.login(PayWorld.member("13800000611", "孙九", 0L, null));
        JSONArray taken = PayWorld.server().bank.catalogue("couponStores").getJSONObject(1).getJSONArray("promotions");
        taken.put("P1001"); // 好邻居便利店 takes 悦来茶餐厅's promotion too
        JSONObject yuelai = PayWorld.server().bank.catalogue("couponStores").getJSONObject(0);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CoupHuiDetailActivity.class)
                .putExtra("promotion_id", "P1001").putExtra("merchantVo", new CoupMerchantStoreVo(new JsonObject(yuelai.toString())));
        CoupHuiDetailActivity promotion = Robolectric.buildActivity(CoupHuiDetailActivity.class, open).setup().get();
        ListView stores = promotion.findViewById(R.id.lv_support_stores);
        waitFor(() -> stores.getAdapter().getCount() == 2);
        taken.remove(taken.length() - 1);
        stores.getAdapter().getView(1, null, stores).findViewById(R.id.tv_support_store_distance).performClick();
        Intent map = shadowOf(promotion).getNextStartedActivity();
        assertEquals("好邻居便利店(世纪大道店)", map.getStringExtra("title"));
        assertEquals(121.533531, map.getDoubleExtra("longitude", 0), 1e-6);
    }

    @Test
    public void aMemberListsTheCouponsTheWalletGave() throws Exception {
        PayWorld.login(PayWorld.member("13800000609", "周五", 0L, null));
        MyCouponsListActivity mine = Robolectric.buildActivity(MyCouponsListActivity.class).setup().get();
        ListView usable = ((PullToRefreshListView) mine.findViewById(R.id.plv_nouse_coupons_list)).getRefreshableView();
        waitFor(() -> rows(usable).contains("话费充值立减券") && rows(usable).contains("生活缴费9折券"));
    }

    @Test
    public void aPromotionForAnotherBanksCardsOffersToBindOne() throws Exception {
        CustomDialog.isShowing = false; // one CustomDialog at a time, app-wide: none left over from an earlier test
        Bank.Member m = PayWorld.member("13800000608", "陈四", 0L, "6222021234567890"); // 工商银行 debit card
        PayWorld.login(m);
        JSONObject store = new JSONObject().put("store_sysno", 1001).put("store_name", "悦来茶餐厅(陆家嘴店)").put("lng", "121.505882")
                .put("lat", "31.24249");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CoupHuiDetailActivity.class)
                .putExtra("promotion_id", "P1001").putExtra("merchantVo", new CoupMerchantStoreVo(new JsonObject(store.toString())));
        CoupHuiDetailActivity promotion = Robolectric.buildActivity(CoupHuiDetailActivity.class, open).setup().get();
        View pay = promotion.findViewById(R.id.btn_hui_pay);
        waitFor(() -> pay.getVisibility() == View.VISIBLE);
        pay.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && PayWorld.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("暂无支持该活动的可用银行卡"));
        assertEquals(null, shadowOf(promotion).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss(); // CustomDialog shows one dialog at a time, app-wide
        PayWorld.settle();
    }

    /** After a pull-up has fetched the second page of stores, picking a sort asks for the first page again. */
    @Test
    public void aNewSortStartsAtTheFirstPage() throws Exception {
        PayWorld.login(PayWorld.member("13800000612", "吴十", 0L, null));
        List<Integer> pages = new CopyOnWriteArrayList<>(); // page_index of each store list request
        String route = "/merchant/get_merchant_store_list";
        WalletServer.Action stores = PayWorld.action("netAccess", route);
        PayWorld.server().on("netAccess", route, c -> {
            pages.add(c.body.optInt("page_index"));
            return stores.handle(c);
        });
        try {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), CoupMerchantFilterActivity.class)
                    .putExtra("city_code", "310100").putExtra("area_code", "310100");
            CoupMerchantFilterActivity filter = Robolectric.buildActivity(CoupMerchantFilterActivity.class, open).setup().get();
            filter.onPullUpToRefresh(filter.findViewById(R.id.plv_merchant_list));
            waitFor(() -> pages.size() == 1);
            filter.findViewById(R.id.ll_filter_right).performClick();
            ListView sorts = PayWorld.popup().getContentView().findViewById(R.id.lv_left_menu_single);
            waitFor(() -> sorts.getAdapter().getCount() == 1);
            shadowOf(sorts).performItemClick(0);
            waitFor(() -> pages.size() == 2);
            assertEquals(Integer.valueOf(1), pages.get(1));
        } finally {
            PayWorld.server().on("netAccess", route, stores);
        }
    }
}
