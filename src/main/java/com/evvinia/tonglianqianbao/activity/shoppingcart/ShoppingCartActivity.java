/*
 * Shows the user's shopping cart in a pull-to-refresh list. It pages through the same
 * invokeRB1006_0004_75 call as the orders screen, with "S" instead of "O" and no merchant or
 * status filter. setUpViews fills cartItems with 20 locally built entries, attaches the adapter
 * and requests page 1; a successful page 1 replaces those entries. Scrolling to the bottom asks
 * for the next page and pull-down reloads page 1. The loading flag is set in requestCartPage and
 * cleared in onRequestFinish, so scroll requests cannot overlap.
 */
package com.evvinia.tonglianqianbao.activity.shoppingcart;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.ShoppingCartAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.OrderInfo2;
import com.evvinia.tonglianqianbao.adapter.bean.OrderInfo2.GoodsItem;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartActivity extends BaseActivity implements ApiCallback {

    /**
     * Launches with no extras; the user id is read from the application when requesting.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, ShoppingCartActivity.class);
        context.startActivity(i);
    }

    private PullToRefreshListView cartList;
    private ShoppingCartAdapter cartAdapter;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_shopping_cart, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("购物车");
        getTitlebarView().getRightBtn()
                .setBackgroundResource(R.drawable.iosshopping_icon_bill);
        getTitlebarView().getRightBtn().setVisibility(View.VISIBLE);
        // Opens the orders screen and finishes this one, so the two screens swap rather than
        // stack.
        getTitlebarView().getRightBtn().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MineShoppingOrderActivity.start(activity);
                        activity.finish();
                    }
                });

        // i % 4 picks the number of goods: 0 gives 12 items, 1 gives 2, 2 gives 3 and 3 gives 4.
        // For example, i = 6 gives 6 % 4 = 2, so 3 items. Every i falls into one branch, so each
        // entry gets a list.
        for (int i = 0; i < 20; i++) {
            OrderInfo2 w = new OrderInfo2();
            if (i % 4 == 0) {
                List<GoodsItem> goods = new ArrayList<OrderInfo2.GoodsItem>();
                goods.add(new GoodsItem());
                goods.add(new GoodsItem());
                goods.add(new GoodsItem());
                goods.add(new GoodsItem());
                goods.add(new GoodsItem());
                goods.add(new GoodsItem());
                goods.add(new GoodsItem());
                goods.add(new GoodsItem());
                goods.add(new GoodsItem());
                goods.add(new GoodsItem());
                goods.add(new GoodsItem());
                goods.add(new GoodsItem());
                w.setGoodsItems(goods);
            } else if (i % 4 == 1) {
                List<GoodsItem> goods = new ArrayList<OrderInfo2.GoodsItem>();
                goods.add(new GoodsItem());
                goods.add(new GoodsItem());
                w.setGoodsItems(goods);
            } else if (i % 4 == 2) {
                List<GoodsItem> goods = new ArrayList<OrderInfo2.GoodsItem>();
                goods.add(new GoodsItem());
                goods.add(new GoodsItem());
                goods.add(new GoodsItem());
                w.setGoodsItems(goods);
            } else if (i % 4 == 3) {
                List<GoodsItem> goods = new ArrayList<OrderInfo2.GoodsItem>();
                goods.add(new GoodsItem());
                goods.add(new GoodsItem());
                goods.add(new GoodsItem());
                goods.add(new GoodsItem());
                w.setGoodsItems(goods);
            }

            cartItems.add(w);
        }

        cartList = findViewById(R.id.prlv_shopping_cart);
        // 购物车列表
        cartAdapter = new ShoppingCartAdapter(this, cartItems);
        cartList.setAdapter(cartAdapter);
        cartList.setShowIndicator(false);
        // Only pull-down is enabled; later pages come from the scroll listener.
        cartList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        cartList.setOnRefreshListener(refreshListener);

        // 滚动到最下面加载更多
        cartList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The loading check stops a second request while one is pending. pageIndex is
                // raised before requestCartPage() because requestCartPage() sends the current value.
                if (!lastPage && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && atListBottom && !loading) {
                    pageIndex++;
                    requestCartPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Recomputed on every scroll. For example, first 25 + visible 5 == total 30 gives
                // true.
                atListBottom = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
        // Sends page 1 right away; on success, onSuccess clears the 20 local entries before adding
        // rows.
        requestCartPage();
    }

    private int pageIndex = 1;// 页码
    private boolean atListBottom = false;// 表示listview是否滚动至底部
    /**
     * Starts true, so scroll paging stays off until a response whose SFJS is not "1".
     */
    private boolean lastPage = true;// 表示是否已是最后一页
    private boolean loading = false;// 表示是否正在加载

    private List<OrderInfo2> cartItems = new ArrayList<OrderInfo2>();

    private void requestCartPage() {
        // Set before sending and cleared in onRequestFinish. Scroll paging is blocked while this is
        // true.
        loading = true;
        JsonObject params = new JsonObject();
        // No SHBH or DDZT is sent, unlike the orders screen, which sends "O" to the same call.
        params.putString("CXLX", "S");
        params.putString("YHBH", ((AipApplication) getApplication()).constants.userId);
        params.putInt("YEMA", pageIndex);
        params.putInt("MYBS", 30);
        // onSuccess and onFailure match this action string.
        WalletApi.invokeRB1006_0004_75(this, params, new ActionResponseHandler(this, "getShoppingCartList"));
    }

    public static final String CART_TAG = "SHOPPINGCART";
    /**
     * Set up when the activity object is built, so it already exists when setUpViews passes it to
     * setOnRefreshListener.
     */
    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Resets the page and fetches it. The fetch at page 1 clears cartItems before adding rows.
            pageIndex = 1;
            requestCartPage();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        }
    };

    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        // Clearing loading re-enables scroll paging. onRefreshComplete ends the pull-down
        // indicator.
        loading = false;
        cartList.onRefreshComplete();
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject response, String action) {
        if (action.equals("getShoppingCartList")) {
            // Updated on every response, so reloading page 1 can turn paging on or off again.
            lastPage = "1".equals(response.optString("SFJS"));
            // Page 1 replaces the list, including the 20 entries built in setUpViews. Later pages
            // append.
            if (pageIndex == 1) {
                cartItems.clear();
                cartAdapter.notifyDataSetChanged();
            }
            JsonArray goodses = response.optJsonArray("CXLB_LST");
            // A missing or empty array adds nothing. On page 1 the list was already cleared above,
            // so it stays empty.
            if (!ObjectUtils.isEmpty(goodses) && goodses.length() > 0) {
                for (int i = 0; i < goodses.length(); i++) {
                    OrderInfo2 order = new OrderInfo2(goodses.optJsonObject(i));
                    cartItems.add(order);
                }
                cartAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFailure(JsonObject response, String action) {
        // For example, a failed page 4 request puts pageIndex back to 3, so the next scroll
        // retries page 4. A failed page 1 leaves it at 1.
        if (action.equals("getShoppingCartList") && pageIndex > 1) {
            pageIndex--;
        }

    }

    @Override
    public void onResponse(String action) {

    }

}
