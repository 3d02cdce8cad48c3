/*
 * Shows the user's shopping orders in a pull-to-refresh list, filtered by one merchant and one
 * order status. setUpViews first requests the filter options ("getTitles"). When that succeeds,
 * onSuccess takes the first merchant and first status as the filters, shows their names and
 * requests page 1 of orders. Scrolling to the bottom fetches the next page, and pull-down, a
 * merchant choice or a status choice each restart at page 1. Every response comes back through
 * onSuccess or onFailure, keyed by the action string given to ActionResponseHandler. The
 * pageIndex, loading and lastPage fields are shared between the scroll listener, the request
 * methods and those callbacks.
 */
package com.evvinia.tonglianqianbao.activity.shoppingcart;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.ShoppingOrderAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.OrderInfo2;
import com.evvinia.tonglianqianbao.adapter.bean.OrderQueryResult;
import com.evvinia.tonglianqianbao.adapter.bean.OrderQueryResult.MerchantItem;
import com.evvinia.tonglianqianbao.adapter.bean.OrderQueryResult.OrderItem;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshBase;
import com.evvinia.tonglianqianbao.list.pull.PullToRefreshListView;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.ChooseOrderPopup;
import com.evvinia.tonglianqianbao.ui.ChooseOrderPopup.OnOrderItemSelectListener;
import com.evvinia.tonglianqianbao.ui.ChooseOrderPopup.OnOrderTitleSelectListener;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MineShoppingOrderActivity extends BaseActivity implements
        View.OnClickListener, OnOrderItemSelectListener, OnOrderTitleSelectListener,
        ApiCallback, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Launches with no extras; the user id for requests is read from the application, not the
     * intent.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, MineShoppingOrderActivity.class);
        context.startActivity(i);
    }

    // 商户编号
    private String shopCode;
    // 订单状态编号
    private String orderStatusCode;

    private PullToRefreshListView orderList;
    /**
     * Each popup is created on the first click of its layout and reused after that; later clicks
     * toggle it between shown and dismissed.
     */
    private ChooseOrderPopup productPopup, statusPopup;
    private ShoppingOrderAdapter orderAdapter;
    private LinearLayout statusLayout;
    private LinearLayout productLayout;
    private TextView statusTitleView, productTitleView;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_mine_shopping_order, 3);
    }

    /**
     * Holds null until the first successful getTitles response, and is passed to each popup at the
     * moment the popup is created.
     */
    private OrderQueryResult titles;

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("我的订单");

        getTitlebarView().getRightBtn()
        .setBackgroundResource(R.drawable.iosshopping_icon_cart);
        getTitlebarView().getRightBtn().setVisibility(View.VISIBLE);
        // Opens the cart and finishes this activity, so the two screens swap rather than stack;
        // the cart's bill button does the reverse.
        getTitlebarView().getRightBtn().setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     ShoppingCartActivity.start(activity);
                     activity.finish();
                }
            });

        orderList = findViewById(R.id.prlv_mine_order);
        productLayout = findViewById(R.id.mine_order_choose_product_layout);
        statusLayout = findViewById(R.id.mine_order_choose_order_status_layout);

        productTitleView = findViewById(R.id.product_choose_title);
        statusTitleView = findViewById(R.id.order_state_choose_title);
        // 订单列表
        orderAdapter = new ShoppingOrderAdapter(this, orders);
        orderList.setAdapter(orderAdapter);
        orderList.setShowIndicator(false);
        // Only pull-down is enabled; later pages come from the scroll listener below rather than
        // onPullUpToRefresh.
        orderList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        orderList.setOnRefreshListener(this);

        statusLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);

        // 滚动到最下面时页码加一
        orderList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // pageIndex is raised before requestOrderPage because that method sends the
                // current value. For example, page 1 is loaded and the list sits idle at its
                // bottom with lastPage false, so page 2 is requested. If that request fails,
                // onFailure puts pageIndex back to 1.
                if (!lastPage && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && atListBottom && !loading) {
                    pageIndex++;
                    requestOrderPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Recomputed on every scroll. For example, first 22 + visible 8 == total 30 gives
                // true; an empty list (0 + 0 == 0) also counts as the bottom.
                atListBottom = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
        // No order request is sent here; the first page is requested from onSuccess once getTitles
        // succeeds.
        requestTitles();
    }
    private int pageIndex = 1;// 页码
    private boolean atListBottom = false;// 表示listview是否滚动至底部
    /**
     * Starts true, so scroll paging stays off until an order response whose SFJS is not "1".
     */
    private boolean lastPage = true;// 表示是否已是最后一页
    private boolean loading = false;// 表示是否正在加载

    private List<OrderInfo2> orders = new ArrayList<OrderInfo2>();

    /**
     * Sends pageIndex as YEMA, which is still 1 when called from setUpViews; the reply reaches
     * onSuccess or onFailure as action "getTitles".
     */
    private void requestTitles() {
        JsonObject params = new JsonObject();
        params.putInt("YEMA", pageIndex);

        WalletApi.invokeRB1006_0004_74(this, params, new ActionResponseHandler(this, "getTitles"));
    }

    /**
     * loading is set before sending so scroll paging cannot start a second request; onRequestFinish
     * clears it. shopCode and orderStatusCode are still null until "getTitles" succeeds or a popup
     * selection is made.
     */
    private void requestOrderPage() {
        loading = true;
        JsonObject params = new JsonObject();
        // The cart screen calls the same invokeRB1006_0004_75 with "S" here and without SHBH or
        // DDZT.
        params.putString("CXLX", "O");
        params.putString("YHBH", ((AipApplication) getApplication()).constants.userId);
        params.putInt("YEMA", pageIndex);
        params.putInt("MYBS", 30);
        params.putString("SHBH", shopCode);
        params.putString("DDZT", orderStatusCode);

        // onSuccess and onFailure match this action string, so it must stay the same as theirs.
        WalletApi.invokeRB1006_0004_75(this, params, new ActionResponseHandler(this, "getShoppingCartList"));
    }

    /**
     * Shows a toast, then fetches page 1 again, which replaces the list.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        showToast("下拉刷新", Toast.LENGTH_SHORT);
        pageIndex = 1;
        requestOrderPage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        // Clearing loading here is what lets the scroll listener start the next page.
        // onRefreshComplete ends the pull-down indicator.
        loading = false;
        orderList.onRefreshComplete();
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject response, String action) {
        if ("getShoppingCartList".equals(action)) {
            // Updated on every order response, so reloading page 1 can turn scroll paging on or
            // off again.
            lastPage = "1".equals(response.optString("SFJS"));
            // Pull-down and both filter choices reset pageIndex to 1, so their results replace the
            // list instead of appending. If page 1 returns no rows, the list is left empty.
            if (pageIndex == 1) {
                orders.clear();
                orderAdapter.notifyDataSetChanged();
            }
            JsonArray goodses = response.optJsonArray("CXLB_LST");
            // A missing or empty array adds no orders and skips the notify below.
            if (!ObjectUtils.isEmpty(goodses) && goodses.length() > 0) {
                for (int i = 0; i < goodses.length(); i++) {
                    OrderInfo2 order = new OrderInfo2(goodses.optJsonObject(i));
                    orders.add(order);
                }
                orderAdapter.notifyDataSetChanged();
            }
        } else if ("getTitles".equals(action)) {
            // Any other JYJG value, or an empty response, leaves the filters unset and sends no
            // order request.
            if (!ObjectUtils.isEmpty(response)
                    && "0000".equals(response.optString("JYJG"))) {
                titles = new OrderQueryResult(response);
                // The first merchant and first order item become the default filters, so each list
                // must have at least one entry.
                shopCode = titles.getMerchantItems().get(0).getMerchantId();
                orderStatusCode = titles.getOrderItems().get(0).getOrderStatus();
                productTitleView.setText(titles.getMerchantItems().get(0).getMerchantName());
                statusTitleView.setText(titles.getOrderItems().get(0).getOrderName());
                requestOrderPage();
            }
        }
    }


    @Override
    public void onFailure(JsonObject response, String action) {
        // For example, a scroll raises pageIndex to 3 and the request fails, so it drops back to 2
        // and the next scroll retries 3. Page 1 is never decremented, and getTitles failures
        // change nothing.
        if (action.equals("getShoppingCartList") && pageIndex > 1) {
            pageIndex--;
        }
    }

    @Override
    public void onResponse(String action) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.mine_order_choose_product_layout:
            if (productPopup == null) {
                // Merchant picks come back through setTitleListener to onOrderTitleSelected.
                productPopup = new ChooseOrderPopup(1, this, titles, productLayout);
                productPopup.setTitleListener(this);
                productPopup.show();
            } else {
                if (!productPopup.isShowing()) {
                    productPopup.show();
                } else {
                    productPopup.dismiss();
                }
            }

            break;

        case R.id.mine_order_choose_order_status_layout:
            if (statusPopup == null) {
                // Status picks come back through setOrderItemListener to onOrderItemSelected.
                statusPopup = new ChooseOrderPopup(2, this, titles, productLayout);
                statusPopup.setOrderItemListener(this);
                statusPopup.show();
            } else {
                if (!statusPopup.isShowing()) {
                    statusPopup.show();
                } else {
                    statusPopup.dismiss();
                }
            }
            break;
        }
    }

    @Override
    public void onOrderTitleSelected(MerchantItem item) {
        // Keeps the current status filter and reloads from page 1 with the new merchant, which
        // clears the list in onSuccess.
        shopCode = item.getMerchantId();
        productTitleView.setText(item.getMerchantName());
        pageIndex = 1;
        requestOrderPage();
    }

    @Override
    public void onOrderItemSelected(OrderItem item) {
        // Keeps the current merchant filter and reloads from page 1 with the new status.
        orderStatusCode = item.getOrderStatus();
        statusTitleView.setText(item.getOrderName());
        pageIndex = 1;
        requestOrderPage();
    }
}
