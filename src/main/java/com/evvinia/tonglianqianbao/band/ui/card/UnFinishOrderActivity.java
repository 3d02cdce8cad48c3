/*
 * Lists orders for the user to pick from, using either OrderAdapter over Order rows or
 * UnfinishedOrderAdapter over SDK RechargeOrder rows, whichever result the presenter delivered
 * last. Both adapters share one click listener, which maps the tapped position back to an Order
 * and passes it to the presenter. loadOrders runs when the view is ready and again on retry. Each
 * result shows either the content layout or the empty image.
 */
package com.evvinia.tonglianqianbao.band.ui.card;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.band.sdk.traffic.card.model.RechargeOrder;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.band.adapter.OrderAdapter;
import com.evvinia.tonglianqianbao.band.adapter.UnfinishedOrderAdapter;
import com.evvinia.tonglianqianbao.band.model.Order;
import com.evvinia.tonglianqianbao.band.ui.base.BaseMVPActivity;
import com.evvinia.tonglianqianbao.band.ui.base.BasePresenter;
import com.evvinia.tonglianqianbao.band.ui.base.widget.recycler.BaseRecyclerAdapter;
import com.evvinia.tonglianqianbao.band.ui.base.widget.decoration.DividerDecoration;

import java.util.List;

/**
 * 未完成订单页面
 */
public class UnFinishOrderActivity extends BaseMVPActivity implements OrderContract.View {
    private LinearLayout contentLayout;
    private RecyclerView orderList;
    private ImageView emptyImage;

    private OrderAdapter orderAdapter;
    /**
     * Both lists are kept so the click listener can map a position back to its item, and each one
     * is replaced by its latest callback.
     */
    private List<Order> orders;
    private List<RechargeOrder> unfinishedOrders;

    private BaseRecyclerAdapter.OnItemClickListener itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // The row belongs to whichever list the recycler shows now.
            Order order;
            // Compares by identity: if the recycler holds orderAdapter, the position indexes
            // orders; otherwise the SDK order at that position is converted with
            // OrderContract.toOrder.
            if (orderList.getAdapter() == orderAdapter) {
                order = orders.get(position);
            } else {
                order = OrderContract.toOrder(unfinishedOrders.get(position));
            }
            ((OrderContract.Presenter) presenter).onOrderSelected(order);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_unfinish_order;
    }

    @Override
    protected void initView() {
        contentLayout = findView(R.id.unfinish_linear_orders);
        orderList = findView(R.id.unfinish_recycler_orders);
        emptyImage = findView(R.id.unfinish_img_nodata);

        orderList.setLayoutManager(new LinearLayoutManager(UnFinishOrderActivity.this));
        orderList.addItemDecoration(new DividerDecoration(UnFinishOrderActivity.this, R.drawable.divider_darkgray_1px));
    }

    @Override
    protected void initData() {
        setTopTitle(getString(R.string.title_unfinish_order));
    }

    @Override
    protected void onViewReady() {
        ((OrderContract.Presenter) presenter).loadOrders();
    }

    /**
     * The presenter field is cast to OrderContract.Presenter wherever it is used, so
     * createPresenter must keep returning that type.
     */
    protected BasePresenter newPresenter() {
        return createPresenter();
    }

    protected OrderContract.Presenter createPresenter() {
        return new OrderContract.Presenter(this);
    }

    @Override
    public void onRetry() {
        ((OrderContract.Presenter) presenter).loadOrders();
    }

    @Override
    public void showUnfinishedOrders(List<RechargeOrder> orders) {
        // The list is stored even when it is null or empty. The adapter is built before the size
        // check but attached only when there are rows, so an empty result leaves the previous
        // adapter in place behind the hidden layout.
        unfinishedOrders = orders;
        UnfinishedOrderAdapter adapter = new UnfinishedOrderAdapter(this, orders, itemClickListener);
        if (orders != null && orders.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
            orderList.setAdapter(adapter);
        } else {
            contentLayout.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showOrders(final List<Order> orders) {
        this.orders = orders;
        if (orders != null && orders.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);

            // Reassigning orderAdapter here keeps the listener's identity check true for the
            // adapter now shown.
            orderAdapter = new OrderAdapter(UnFinishOrderActivity.this, orders, itemClickListener);
            orderList.setAdapter(orderAdapter);
        } else {
            contentLayout.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }
    }
}
