package com.evvinia.tonglianqianbao.activity.shoppingcart;

import static com.evvinia.tonglianqianbao.pay.PayWorld.next;
import static com.evvinia.tonglianqianbao.pay.PayWorld.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.pay.PayWorld;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.wallet.Bank;
import stubs.wallet.LifeActionsAccess;

/** The member's shopping cart, then the orders of the first shop. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

    private static JSONObject order(String no, String shop, String shopName, String state, int goods) throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 0; i < goods; i++) items.put(new JSONObject().put("SPMC", "商品" + i).put("SPDJ", "1000").put("SPSLA", "1"));
        return new JSONObject().put("DDBH", no).put("SHBH", shop).put("SHMC", shopName).put("DDZT", state)
                .put("DDJE", String.valueOf(goods * 1000)).put("DDSPSL", String.valueOf(goods)).put("SPXX_LST", items);
    }

    @Test
    public void listsTheCartAndTheOrders() throws Exception {
        Bank.Member m = PayWorld.member("13800000604", "周九", 0L, null);
        List<JSONObject> cart = LifeActionsAccess.list(m, "cart"), orders = LifeActionsAccess.list(m, "shopOrders");
        cart.add(order("", "MALL", "通联优选", "", 2));
        orders.add(order("D1", "MALL", "通联优选", "1", 1));
        orders.add(order("D2", "MALL", "通联优选", "0", 3));
        orders.add(order("D3", "FRESH", "鲜果铺", "1", 1));
        PayWorld.login(m);

        ShoppingCartActivity cartScreen = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        PullToRefreshListView cartList = cartScreen.findViewById(R.id.prlv_shopping_cart);
        waitFor(() -> cartList.getRefreshableView().getAdapter().getCount() == 2); // the header row; the 20 placeholders give way
        cartScreen.getTitlebarView().getRightBtn().performClick();

        MineShoppingOrderActivity orderScreen = next(cartScreen, MineShoppingOrderActivity.class);
        PullToRefreshListView orderList = orderScreen.findViewById(R.id.prlv_mine_order);
        waitFor(() -> orderList.getRefreshableView().getAdapter().getCount() == 4); // the header row, 全部商户, 全部订单
        assertEquals("全部商户", ((TextView) orderScreen.findViewById(R.id.product_choose_title)).getText().toString());
    }
}
