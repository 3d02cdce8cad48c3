package com.evvinia.tonglianqianbao.band.ui.card;

import android.app.Activity;

import java.util.Collections;
import java.util.List;

import cn.band.sdk.traffic.card.model.CardChannel;
import cn.band.sdk.traffic.card.recharge.RechargeResult;
import cn.com.melrevik.tsm.business.bean.MainOrder;

/**
 * Recharging the band transit card: how much it can still take, a recharge order at the TSM,
 * payment in the wallet, then writing the recharge to the card.
 */
public class RechargeContract {

    /** The most the card may hold, in fen. */
    static final int MAX_BALANCE = 100000;

    public interface View {
        void updateButtonStates(List<CardChannel> channels, int balanceAmount);

        void disableAmountOptions();

        void showRechargeSuccess();

        void showRechargeResult(RechargeResult.Failure result);

        void startPayment(String orderId, String orderDesc);

        void showToast(String msg);

        Activity getActivity();
    }

    public static class Presenter extends CardRecordContract.CardPresenter {
        private final View view;
        private MainOrder order;
        private byte[] appNo;

        public Presenter(View view) {
            super(view.getActivity());
            this.view = view;
        }

        /** The card's one recharge channel, open for what it can still take (in yuan). */
        public void loadChannels() {
            run(new CardRecordContract.Task<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return card.getBalance(CardRecordContract.CARD);
                }
            }, new CardRecordContract.Done<Integer>() {
                @Override
                public void on(Integer balance) {
                    if (balance == null) {
                        view.disableAmountOptions();
                    } else {
                        view.updateButtonStates(Collections.singletonList(new CardChannel(1, 1, (MAX_BALANCE - balance) / 100)), balance);
                    }
                }
            });
        }

        /** Orders the recharge (amount in fen) at the TSM, then asks the wallet to pay it. */
        public void submitRecharge(final long amount) {
            if (amount <= 0) {
                view.showToast("请选择充值金额");
                return;
            }
            run(new CardRecordContract.Task<MainOrder>() {
                @Override
                public MainOrder call() throws Exception {
                    appNo = card.getAppNo(CardRecordContract.CARD);
                    return card.applyRecharge(CardRecordContract.CARD, (int) amount, (int) amount, new byte[0], appNo);
                }
            }, new CardRecordContract.Done<MainOrder>() {
                @Override
                public void on(MainOrder created) {
                    order = created;
                    if (created == null) {
                        view.showRechargeResult(null);
                    } else {
                        view.startPayment(new String(created.getMainOrder()), "交通卡充值" + CardRecordContract.yuan(amount));
                    }
                }
            });
        }

        /** Once the wallet paid (its order walletOrderId), writes the recharge to the card. */
        public void checkOrder(final String walletOrderId) {
            if (order == null) {
                view.showRechargeResult(null);
                return;
            }
            run(new CardRecordContract.Task<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return card.recharge(order.getMainOrder(), appNo);
                }
            }, new CardRecordContract.Done<Boolean>() {
                @Override
                public void on(Boolean written) {
                    if (Boolean.TRUE.equals(written)) {
                        view.showRechargeSuccess();
                    } else {
                        view.showRechargeResult(new RechargeResult.Failure(1, walletOrderId));
                    }
                }
            });
        }
    }
}
