package com.evvinia.tonglianqianbao.activity.fltbonus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 福利积分信用卡还款 (FLT credit-card repayment): the host of the FLT fragments. It keeps the member's repayment
 * cards (the BANKCARD list RepaymentCardChecker passes) and shows the card list, or the add-card page when
 * there is no card yet.
 */
public class FLTCCPActivity extends BaseActivity implements View.OnClickListener {

    private final List<CreditCard> cards = new ArrayList<CreditCard>();
    private PopupWindow menuPopup;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_flt_ccp);
    }

    @Override
    public void setUpViews() {
        String json = getIntent().getStringExtra("cards");
        if (!ObjectUtils.isEmpty(json)) {
            JsonArray list = new JsonArray(json);
            for (int i = 0; i < list.length(); i++) {
                cards.add(new CreditCard(list.getJsonObject(i)));
            }
        }
        replaceFragment(cards.isEmpty() ? new AddCreditCardFragment() : new CreditCardListFragment(), false);
    }

    public List<CreditCard> getCardList() {
        return cards;
    }

    public AipApplication getApp() {
        return (AipApplication) getApplication();
    }

    /** Shows the fragment in place of the current one; with addToBackStack the back key returns to that one. */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_content, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /** The menu of the title bar's more button: add a card, manage the cards. */
    public void showPopuWindow(View anchor) {
        if (menuPopup == null) {
            View menu = LayoutInflater.from(this).inflate(R.layout.pop_flt_menu, null);
            menu.findViewById(R.id.tv_add_credit_card).setOnClickListener(this);
            menu.findViewById(R.id.tv_manage_credit_card).setOnClickListener(this);
            menuPopup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            menuPopup.setOutsideTouchable(true);
        }
        menuPopup.showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        menuPopup.dismiss();
        if (v.getId() == R.id.tv_add_credit_card) {
            replaceFragment(new AddCreditCardFragment(), true);
        } else {
            replaceFragment(new CreditCardManageFragment(), true);
        }
    }

    /** Opens the repayment with the member's cards: cardsJson is their BANKCARD array ("" for none). */
    public static void start(Activity activity, String cardsJson) {
        Intent intent = new Intent(activity, FLTCCPActivity.class);
        intent.putExtra("cards", cardsJson);
        activity.startActivity(intent);
    }
}
