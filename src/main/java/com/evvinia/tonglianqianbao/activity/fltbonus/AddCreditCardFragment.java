package com.evvinia.tonglianqianbao.activity.fltbonus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.base.BaseFragment;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 添加还款信用卡: the card number is checked against the card bins (a credit card only), then saved as an FLT
 * repayment card (1006_0004_63); the new card joins the host's list and the card list shows.
 */
public class AddCreditCardFragment extends BaseFragment implements View.OnClickListener, ApiCallback {

    private EditText cardNoEdit;
    private String cardNo = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return obtainContentView2(R.layout.frag_flt_cc_add, null, 3);
    }

    @Override
    public void initData() {
        getTitlebarView().setTitle("添加信用卡");
        cardNoEdit = (EditText) findView(R.id.et_credit_card_no);
        findView(R.id.btn_add_credit_card).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        cardNo = cardNoEdit.getText().toString().replace(" ", "");
        if (cardNo.length() < 12) {
            showShortToast("请输入正确的信用卡卡号");
            return;
        }
        JsonObject json = new JsonObject();
        json.put("YHKH", cardNo);
        WalletApi.getCardBin(getActivity(), json, new ActionResponseHandler(this, "getCardBin"));
    }

    @Override
    public void onSuccess(JsonObject json, String action) {
        FLTCCPActivity host = (FLTCCPActivity) getActivity();
        if ("getCardBin".equals(action)) {
            if ("01".equals(json.getString("YHKZ"))) {
                CustomDialog.showMessage(getActivity(), "请添加信用卡");
                return;
            }
            JsonObject add = new JsonObject();
            add.put("YHBH", host.getApp().constants.userId);
            add.put("YHKH", cardNo);
            add.put("YHDM", json.getString("YHID"));
            add.put("YHMC", json.getString("SYMC"));
            WalletApi.invokeR1006_0004_63(getActivity(), add, new ActionResponseHandler(this, "addFLTCreditCard"));
        } else {
            host.getCardList().add(new CreditCard(json));
            host.getSupportFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            host.replaceFragment(new CreditCardListFragment(), false);
        }
    }

    @Override
    public void onFailure(JsonObject json, String action) {
        CustomDialog.showMessage(getActivity(), json.getString("message"));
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
    public void onResponse(String s) {
    }
}
