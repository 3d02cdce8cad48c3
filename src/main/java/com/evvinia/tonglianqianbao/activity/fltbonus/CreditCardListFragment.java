/*
 * Shows the activity's credit card list and routes each tap to another screen. The adapter is
 * built over the list returned by getCardList, and onResume only re-notifies it, so changes made
 * to that list while another screen was on top appear on return. A row button carries its card in
 * the view tag and opens BonusApplyFragment for that card. The other buttons go back, open the
 * card application function, show the popup menu, or open the add or manage screens.
 */
package com.evvinia.tonglianqianbao.activity.fltbonus;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.FunctionJumper;
import com.evvinia.tonglianqianbao.adapter.CardListAdapter;
import com.dratania.ofa.base.BaseFragment;

/**
 * 信用卡列表
 */
public class CreditCardListFragment extends BaseFragment implements View.OnClickListener {

    private CardListAdapter cardAdapter;
    private ListView cardListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflateContentView(R.layout.frag_flt_cc_list, null);
    }

    @Override
    public void initData() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findView(R.id.v_5_down).setVisibility(View.GONE);
        }
        cardListView = (ListView) findView(R.id.lv_card_list);
        findView(R.id.tv_manage_credit_card).setOnClickListener(this);
        findView(R.id.tv_apply_credit_card).setOnClickListener(this);
        findView(R.id.btn_left).setOnClickListener(this);
        findView(R.id.iv_more).setOnClickListener(this);
        findView(R.id.iv_add_credit_card).setOnClickListener(this);

        // The adapter keeps the list it is given, which is why a notify in onResume is enough to
        // refresh it.
        cardAdapter = new CardListAdapter(getActivity(), ((FLTCCPActivity) getActivity()).getCardList());
        cardListView.setAdapter(cardAdapter);
        cardAdapter.setListener(new CardListAdapter.OnButtonClickListener() {

            // The clicked view's tag is expected to be the row's CreditCard, handed to the apply
            // screen's card constructor.
            @Override
            public void onButtonClick(View v) {
                ((FLTCCPActivity) getActivity()).replaceFragment(
                        new BonusApplyFragment((CreditCard) v.getTag()), true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on initData having created the adapter before the fragment resumes.
        cardAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                getActivity().onBackPressed();
                break;
            case R.id.tv_apply_credit_card:
                new FunctionJumper(((FLTCCPActivity) getActivity())).openFunctionById(R.id.LIFE0031);
                break;
            case R.id.iv_more:
                ((FLTCCPActivity) getActivity()).showPopuWindow(v);
                break;
            case R.id.iv_add_credit_card:
                ((FLTCCPActivity) getActivity()).replaceFragment(new AddCreditCardFragment(), true);
                break;
            case R.id.tv_manage_credit_card:
                ((FLTCCPActivity) getActivity()).replaceFragment(
                        new CreditCardManageFragment(), true);
                break;
            default:
                break;
        }
    }
}
