/*
 * Lists the credit cards whose isFltEnabled flag is set and lets the user delete one or add a new
 * one. onResume rebuilds the local cards list from the activity's card list, keeping only enabled
 * cards, and refreshes the adapter and the count label. A delete asks for confirmation, records
 * the card in selectedCard and sends the delete request. On success that card is removed from both
 * the local list and the activity's list, and the activity finishes once its list is empty.
 */
package com.evvinia.tonglianqianbao.activity.fltbonus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.adapter.CardManageAdapter;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.base.BaseFragment;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 信用卡管理
 */
public class CreditCardManageFragment extends BaseFragment implements ApiCallback {

    /**
     * The filtered list held by the adapter; it is refilled in place on each resume so the adapter
     * keeps the same list object.
     */
    private List<CreditCard> cards = new ArrayList<CreditCard>();
    private CardManageAdapter cardAdapter;
    private ListView cardListView;
    private TextView creditCountView;
    /**
     * Set when a delete is confirmed and read in onSuccess to know which card to remove.
     */
    private CreditCard selectedCard = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return obtainContentView2(R.layout.frag_flt_cc_list_manage, null, 3);
    }

    @Override
    public void initData() {
        getTitlebarView().setTitle("信用卡管理");
        creditCountView = (TextView) findView(R.id.tv_credit_count);
        cardListView = (ListView) findView(R.id.lv_card_list);
        cardAdapter = new CardManageAdapter(getActivity(), cards);
        cardListView.setAdapter(cardAdapter);
        // The suffix value is taken from the application constants.
        cardAdapter.setSuffix(((FLTCCPActivity) getActivity()).getApp().constants.cardSuffix);
        cardAdapter.setListener(new CardManageAdapter.OnDeleteClickListener() {

            @Override
            public void onButtonClick(final View v) {
                // Deletion needs confirmation; the left button does nothing and only the right
                // button sends the request.
                new CustomDialog(getActivity())
                        .showDoubleButtonWithSubtitle(
                                "",
                                "确定要删除这张" + "银行卡" + "吗？",
                                "保留", "继续删除", new CustomDialog.DoubleButtonListener() {

                                    @Override
                                    public void onLeftBtnListener() {

                                    }

                                    @Override
                                    public void onRightBtnListener() {
                                        // The tag is checked to be a CreditCard first, so a view
                                        // without one sends nothing.
                                        if (v.getTag() instanceof CreditCard) {
                                            selectedCard = (CreditCard) v.getTag();
                                            deleteCard(
                                                    selectedCard.getCardNo(),
                                                    selectedCard.getAgreementNo());
                                        }
                                    }
                                });
            }
        });

        findView(R.id.btn_add_credit_card).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((FLTCCPActivity) getActivity()).replaceFragment(
                                new AddCreditCardFragment(), true);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared and refilled rather than replaced because the adapter holds this list; with
        // three cards of which two are enabled, the count shows 2. Relies on initData having
        // created the adapter and count view.
        cards.clear();
        for (CreditCard card : ((FLTCCPActivity) getActivity())
                .getCardList()) {
            if (card.isFltEnabled()) {
                cards.add(card);
            }
        }
        cardAdapter.notifyDataSetChanged();
        creditCountView.setText(String.format(
                getString(R.string.flt_credit_card_count_hint), "" + cards.size()));
    }

    private void deleteCard(String cardNo, String agreementNo) {
        JsonObject json = new JsonObject();
        json.put("YHBH", ((FLTCCPActivity) getActivity())
                .getApp().constants.userId);
        json.put("YHKH", cardNo);
        json.put("TLXY", agreementNo);
        // The response comes back tagged doDeleteFLTCreditCard.
        WalletApi.doDeleteFLTCreditCard(getActivity(),
                json, new ActionResponseHandler(this, "doDeleteFLTCreditCard"));
    }

    @Override
    public void onResponse(String arg0) {

    }

    @Override
    public void onRequestStart() {
        showLoading();
    }

    @Override
    public void onRequestFinish() {
        dismissLoading();
    }

    @Override
    public void onFailure(JsonObject json, String action) {
        // A failure shows the server message and leaves both lists and selectedCard unchanged.
        CustomDialog.showMessage(getActivity(), json.getString("message"));
    }

    @Override
    public void onSuccess(JsonObject json, String action) {
        // The action is not checked because delete is the only request sent here; List.remove
        // matches by equals, so the card is taken out of both lists.
        cards.remove(selectedCard);
        ((FLTCCPActivity) getActivity()).getCardList().remove(selectedCard);
        cardAdapter.notifyDataSetChanged();
        creditCountView.setText(String.format(
                getString(R.string.flt_credit_card_count_hint), "" + cards.size()));
        // The activity closes only when its full card list is empty, not merely the enabled
        // subset.
        if (((FLTCCPActivity) getActivity()).getCardList().isEmpty()) {
            getActivity().finish();
        }
    }
}
