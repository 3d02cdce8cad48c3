/*
 * The presenters get the card from the band manager and run each card or TSM call on a thread of
 * its own, returning the result to the main thread unless the presenter is destroyed. A failed
 * call reaches the view as null, so each Done handler and view method must take null. Card records
 * and pending orders become list rows through row(), with amounts shown by yuan().
 */
package com.evvinia.tonglianqianbao.band.ui.card;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.evvinia.tonglianqianbao.band.adapter.RecordAdapter;
import com.evvinia.tonglianqianbao.band.service.BandManager;
import com.evvinia.tonglianqianbao.band.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import cn.band.sdk.traffic.card.model.RechargeOrder;
import cn.band.sdk.traffic.card.model.TradeRecord;
import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManager;
import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.CardAppRecord;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.tsm.business.enums.EnumTradeType;

/**
 * The band transit card's records: what the card holds, and the recharges paid but not yet on
 * the card. Card and TSM calls run off the main thread.
 */
public class CardRecordContract {

    /**
     * Every card and TSM call in these screens names the transit card app.
     */
    static final EnumCardAppType CARD = EnumCardAppType.CARD_APP_TYPE_TRANSIT;

    public interface View {
        void showRecords(List<TradeRecord> records);

        void showUnfinishedOrders(List<RechargeOrder> orders);

        void showEmptyState();

        void openCardPage(boolean hasUnfinishedOrders);

        Activity getActivity();
    }

    /** Recharges of the card paid but not written to it (yet), from the TSM. */
    static List<RechargeOrder> unfinishedOrders(NfcosClientManager card) throws Exception {
        List<RechargeOrder> orders = new ArrayList<>();
        // Only recharge orders that are paid or unsolved count; a null reply gives an empty list.
        List<BusinessOrder> found = card.queryBusinessOrders(0, 20, CARD, EnumBusinessOrderType.ORDER_TYPE_RECHARGE,
                Arrays.asList(EnumOrderStatus.paid, EnumOrderStatus.unsolved));
        if (found != null) {
            for (BusinessOrder o : found) {
                // The order bytes become the id via the default charset, and the time is the trade
                // date followed directly by the trade time.
                orders.add(new RechargeOrder(new String(o.getOrder()), o.getAmount(), o.getTradeDate() + o.getTradeTime(),
                        o.getTradeState().getId()));
            }
        }
        return orders;
    }

    static String yuan(long fen) {
        // Amounts are in fen, e.g. 1234 gives "12.34元"; Locale.CHINA keeps a dot as the decimal
        // mark.
        return String.format(Locale.CHINA, "%.2f元", fen / 100.0);
    }

    /** Base of the card screens' presenters: the card, and its calls run off the main thread. */
    abstract static class CardPresenter extends BasePresenter {
        protected final NfcosClientManager card;
        private final Handler main = new Handler(Looper.getMainLooper());

        CardPresenter(Activity activity) {
            card = BandManager.getInstance(activity).getTransitCard();
        }

        /** Runs work off the main thread; its result (or null on failure) goes to done there. */
        protected <T> void run(final Task<T> work, final Done<T> done) {
            // Each call gets a new thread with no queue, so when calls overlap their results may
            // arrive in any order.
            new Thread() {
                @Override
                public void run() {
                    T result;
                    try {
                        result = work.call();
                    } catch (Exception e) {
                        result = null;
                    }
                    final T value = result;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the main thread, so destroy() before delivery drops the
                            // result; the work itself still runs to its end.
                            if (!destroyed) {
                                done.on(value);
                            }
                        }
                    });
                }
            }.start();
        }
    }

    public static class Presenter extends CardPresenter {
        private final View view;

        public Presenter(View view) {
            super(view.getActivity());
            this.view = view;
        }

        public void loadRecords() {
            run(new Task<List<TradeRecord>>() {
                @Override
                public List<TradeRecord> call() throws Exception {
                    List<TradeRecord> records = new ArrayList<>();
                    // A null list from the card throws here and reaches the view as null.
                    for (CardAppRecord r : card.getCardAppRecords(CARD)) {
                        records.add(new TradeRecord(r.getTradeType().getId(), r.getAmount(), r.getTradeDate() + r.getTradeTime()));
                    }
                    return records;
                }
            }, new Done<List<TradeRecord>>() {
                @Override
                public void on(List<TradeRecord> records) {
                    // Null means the records could not be read.
                    view.showRecords(records);
                }
            });
        }

        public void loadRechargeRecords() {
            run(new Task<List<RechargeOrder>>() {
                @Override
                public List<RechargeOrder> call() throws Exception {
                    return unfinishedOrders(card);
                }
            }, new Done<List<RechargeOrder>>() {
                @Override
                public void on(List<RechargeOrder> orders) {
                    // Null means the query failed; an empty list means none are pending.
                    view.showUnfinishedOrders(orders);
                }
            });
        }

        /** Unfinished recharges go first: with any, the orders page opens instead of a new recharge. */
        public void onRechargeClick() {
            run(new Task<List<RechargeOrder>>() {
                @Override
                public List<RechargeOrder> call() throws Exception {
                    return unfinishedOrders(card);
                }
            }, new Done<List<RechargeOrder>>() {
                @Override
                public void on(List<RechargeOrder> orders) {
                    // A failed query counts as no pending orders, so the normal recharge page
                    // opens.
                    view.openCardPage(orders != null && !orders.isEmpty());
                }
            });
        }

        /**
         * The list must not be null; a trade of the load type is shown as a recharge, any other as
         * a payment.
         */
        public List<RecordAdapter.Record> convertRecords(List<TradeRecord> records) {
            List<RecordAdapter.Record> rows = new ArrayList<>();
            for (final TradeRecord r : records) {
                rows.add(row(r.getType() == EnumTradeType.TRADE_TYPE_LOAD.getId() ? "充值" : "消费", r.getTime(), yuan(r.getAmount())));
            }
            return rows;
        }

        public List<RecordAdapter.Record> convertOrders(List<RechargeOrder> orders) {
            List<RecordAdapter.Record> rows = new ArrayList<>();
            for (RechargeOrder o : orders) {
                // The order id is the row's title and its time the detail.
                rows.add(row(o.getOrderId(), o.getTime(), yuan(o.getAmount())));
            }
            return rows;
        }
    }

    /**
     * The row's three texts are fixed when it is made.
     */
    static RecordAdapter.Record row(final String title, final String detail, final String value) {
        return new RecordAdapter.Record() {
            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public String getDetail() {
                return detail;
            }

            @Override
            public String getValue() {
                return value;
            }
        };
    }

    /**
     * Work run off the main thread; any exception it throws becomes a null result.
     */
    interface Task<T> {
        T call() throws Exception;
    }

    /**
     * Receives the result on the main thread.
     */
    interface Done<T> {
        void on(T value);
    }
}
