package com.evvinia.tonglianqianbao.band.ui.card;

import android.app.Activity;

import com.evvinia.tonglianqianbao.band.model.Order;

import java.util.ArrayList;
import java.util.List;

import cn.band.sdk.traffic.card.model.RechargeOrder;

/**
 * The recharges paid but not yet on the card; picking one writes it to the card.
 */
public class OrderContract {

    public interface View {
        void onRetry();

        void showUnfinishedOrders(List<RechargeOrder> orders);

        void showOrders(List<Order> orders);

        void showToast(String msg);

        Activity getActivity();
    }

    /** The card's unfinished recharge as the order that onOrderSelected writes. */
    static Order toOrder(RechargeOrder o) {
        Order order = new Order();
        order.orderNo = o.getOrderId();
        order.amount = o.getAmount();
        order.tradeDate = o.getTime();
        return order;
    }

    public static class Presenter extends CardRecordContract.CardPresenter {
        private final View view;

        public Presenter(View view) {
            super(view.getActivity());
            this.view = view;
        }

        public void loadOrders() {
            run(new CardRecordContract.Task<List<Order>>() {
                @Override
                public List<Order> call() throws Exception {
                    List<Order> orders = new ArrayList<>();
                    for (RechargeOrder o : CardRecordContract.unfinishedOrders(card)) {
                        orders.add(toOrder(o));
                    }
                    return orders;
                }
            }, new CardRecordContract.Done<List<Order>>() {
                @Override
                public void on(List<Order> orders) {
                    view.showOrders(orders);
                }
            });
        }

        /** Writes the order's recharge to the card, then shows what is left. */
        public void onOrderSelected(final Order order) {
            run(new CardRecordContract.Task<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return card.doUnsolvedOrder(order.orderNo.getBytes(), card.getAppNo(CardRecordContract.CARD));
                }
            }, new CardRecordContract.Done<Integer>() {
                @Override
                public void on(Integer result) {
                    view.showToast(result != null && result == 0 ? "充值成功" : "充值失败，请重试");
                    view.onRetry();
                }
            });
        }
    }
}
