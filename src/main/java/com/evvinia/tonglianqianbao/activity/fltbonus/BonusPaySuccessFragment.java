/*
 * Final page of a bonus repayment. It shows the repaid amount, the bank and card number, and the
 * arrival time passed in by BonusApplyFragment, and its single 完成 button closes the whole
 * activity.
 */
package com.evvinia.tonglianqianbao.activity.fltbonus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.base.BaseFragment;

public class BonusPaySuccessFragment extends BaseFragment implements
        View.OnClickListener {

    private TextView payMoneyView;
    private TextView timeHintView;
    private String payAmount;
    private String bankName;
    private String cardNo;
    private String payTime;

    /**
     * payAmount is an amount in fen held as a string and converted to yuan for display; payTime is
     * shown as given.
     */
    @SuppressLint("ValidFragment")
    public BonusPaySuccessFragment(String payAmount, String bankName, String cardNo,
                                   String payTime) {
        this.payAmount = payAmount;
        this.bankName = bankName;
        this.cardNo = cardNo;
        this.payTime = payTime;
    }

    public BonusPaySuccessFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return obtainContentView2(R.layout.frag_flt_ccp_success, null, 3);
    }

    @Override
    public void initData() {
        getTitlebarView().setTitle("信用卡还款");
        // Hiding the back button leaves the right-hand button as the only way out.
        getTitlebarView().hideLeftButton();
        Button rightBtn = getTitlebarView().getRightBtn();
        RelativeLayout.LayoutParams btnParam = (RelativeLayout.LayoutParams) rightBtn
                .getLayoutParams();
        // The button sizes itself to its text instead of the fixed square used on the apply page.
        btnParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
        btnParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightBtn.setText("完成");
        rightBtn.setLayoutParams(btnParam);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        payMoneyView = (TextView) findView(R.id.tv_pay_money);
        timeHintView = (TextView) findView(R.id.tv_time_hint);
        payMoneyView.setText(MoneyFormat.fenToYuan(payAmount) + "元\n" + bankName + "（尾号" + CardNumberFormatter.removeSpaces(cardNo) + ")");
        timeHintView.setText(payTime);
    }

    @Override
    public void onClick(View v) {
        // Finishing the activity, rather than popping this fragment, ends the whole repayment
        // flow.
        getActivity().finish();
    }
}
