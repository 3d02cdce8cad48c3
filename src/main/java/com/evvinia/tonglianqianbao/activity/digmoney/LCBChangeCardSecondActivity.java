/*
 * Lets the user pick a different quick-pay card to replace the bound one, then submits the change.
 * setUpViews reads the SHBH and JGBH codes and parses the LCBUserAsset JSON for the bound card.
 * Each onResume with needRefresh set reloads the list, and onSuccess rebuilds cardItems, marking
 * as current the card whose last four digits match the bound card. Tapping another card stores its
 * number and TLXY value. The next button sends these with the old card's values, and success hands
 * over to LCBChangeCardStartActivity.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.DJSCardAdapter;
import com.evvinia.tonglianqianbao.adapter.bean.DJSCardItem;
import com.evvinia.tonglianqianbao.adapter.bean.LCBUserAssetVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JSONException;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class LCBChangeCardSecondActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback {
    /**
     * Being public and static, this flag can be set from outside the class to force a reload on
     * the next onResume. setUpViews sets it so that the first resume queries.
     */
    public static boolean needRefresh = true;
    /**
     * Renders cardItems and must be notified after the list or its flags change.
     */
    private DJSCardAdapter cardAdapter;
    private String orgCode;
    /**
     * Card number and TLXY of the tapped card. Both stay null until a non-current card is tapped,
     * and the next button checks them.
     */
    private String selectedAgreementCode;
    private String selectedCardNo;
    private LCBUserAssetVo userAsset;
    /**
     * Raw asset JSON, kept so it can be forwarded unchanged to LCBChangeCardStartActivity.
     */
    private String userAssetJson;
    private ListView cardListView;
    private LinearLayout bindNewCardLayout;
    private Button nextButton;
    private AipApplication app;
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<DJSCardItem> cardItems = new ArrayList<>();
    /**
     * SHBH code sent with the list query, the change request and the add-card bundle.
     */
    private String shCodeInit = "";

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_lcb_change_card_second, 3);
    }

    @Override
    public void setUpViews() {
        app = (AipApplication) getApplication();

        getTitlebarView().setTitle("更换绑定银行卡");

        if (getIntent().getExtras() != null) {
            shCodeInit = getIntent().getStringExtra("SHBH");
            orgCode = getIntent().getStringExtra("JGBH");
        }

        // Read even when extras are absent. A parse failure only toasts, leaving userAsset null.
        userAssetJson = getIntent().getStringExtra("LCBUserAsset");
        if (!ObjectUtils.isEmpty(userAssetJson)) {
            try {
                userAsset = new LCBUserAssetVo(new JsonObject(userAssetJson));
            } catch (JSONException e) {
                showShortToast("解析数据有误");
            }

            // Views and listeners are wired only in this branch, so an empty asset JSON leaves
            // them unset.
            cardListView = findViewById(R.id.lv_added_cards);
            cardListView.setOnItemClickListener(this);

            bindNewCardLayout = findViewById(R.id.ll_bind_new_card);
            bindNewCardLayout.setOnClickListener(this);
            nextButton = findViewById(R.id.btn_change_next);
            nextButton.setOnClickListener(this);

            cardAdapter = new DJSCardAdapter(activity, cardItems);
            cardListView.setAdapter(cardAdapter);

            needRefresh = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag first means later resumes skip the query until needRefresh is set true
        // again.
        if (needRefresh) {
            needRefresh = false;
            queryCardList();
        }
    }

    /**
     * The reply comes back in onSuccess under the action name given to the handler.
     */
    private void queryCardList() {
        JsonObject head = new JsonObject();
        head.put("SHBH", shCodeInit);
        head.put("XYLX", "02");
        head.put("YHBH", app.constants.userId);

        WalletApi.doQueryQuickPayCardList(activity, head, new ActionResponseHandler(this, "doQueryQuickPayCardList"));
    }

    /**
     * Sends the old card (LKXY, LKKH from the parsed asset) and the new one (XKXY, XKKH from the
     * tapped item). onClick makes sure the new values are non-empty before calling this.
     */
    private void submitChangeCard() {
        JsonObject head = new JsonObject();
        head.put("YHBH", app.constants.userId);
        head.put("SHBH", shCodeInit);
        head.put("JGBH", orgCode);
        head.put("LKXY", userAsset.getTLXY());
        head.put("LKKH", userAsset.getYHKH());
        head.put("XKXY", selectedAgreementCode);
        head.put("XKKH", selectedCardNo);

        WalletApi.doLCBApplyChangeCard(activity, head, new ActionResponseHandler(this, "doLCBApplyChangeCard"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_bind_new_card:
                Bundle bundle = new Bundle();
                bundle.putString("account", app.constants.phoneNumber);
                bundle.putString("CJF_SHBH", shCodeInit);
                bundle.putString("JGID", orgCode);
                bundle.putString("merberCode", "LCB");
                bundle.putString("toBackActivity", "LCBChangeCardSecondActivity");

                startActivity4(AddCardActivity.class, bundle, false);
                break;
            case R.id.btn_change_next:
                // Both the card number and its TLXY must be set; the early return keeps the
                // request from going out.
                if (ObjectUtils.isEmpty(selectedCardNo) || ObjectUtils.isEmpty(selectedAgreementCode)) {
                    CustomDialog.showMessage(activity, "请选择一张可用的新卡");
                    return;
                }
                submitChangeCard();
                break;
        }
    }

    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(JsonObject info, String action) {
        if ("doQueryQuickPayCardList".equals(action)) {
            // A missing or empty CARD array leaves the old list as it is. Otherwise the list is
            // cleared and rebuilt in server order.
            JsonArray banks = info.optJsonArray("CARD");
            if (!ObjectUtils.isEmpty(banks)) {
                cardItems.clear();
                for (int i = 0; i < banks.length(); i++) {
                    DJSCardItem item = new DJSCardItem(banks.optJsonObject(i));
                    // A card is current when its last four digits equal the bound card's, e.g.
                    // bound "6222...1234" and item "6217...1234" both give "1234". If either
                    // number is shorter than four characters, the flag stays at the item's
                    // default.
                    if (userAsset.getYHKH().length() >= 4 && item.getYHKH().length() >= 4) {
                        String lastBind = userAsset.getYHKH().substring(userAsset.getYHKH().length() - 4);
                        String bankCard = item.getYHKH().substring(item.getYHKH().length() - 4);
                        item.setCurrent(false);
                        if (lastBind.equals(bankCard)) item.setCurrent(true);
                    }
                    cardItems.add(item);
                }
                cardAdapter.notifyDataSetChanged();
            }
        } else if ("doLCBApplyChangeCard".equals(action)) {
            // Success of the change request opens its status screen and closes this one.
            LCBChangeCardStartActivity.start(activity, orgCode, shCodeInit, userAssetJson);
            finish();
        }
    }

    @Override
    public void onFailure(JsonObject info, String action) {
        CustomDialog.showMessage(activity, info.optString("message"));
    }

    @Override
    public void onResponse(String response) {
        showShortToast(R.string.cancel);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // All highlight flags are cleared first, so at most one card stays clicked. Tapping a
        // current card sets no flag and keeps the earlier selection values.
        for (DJSCardItem item : cardItems) item.setClicked(false);
        DJSCardItem item = cardItems.get(position);
        if (!item.isCurrent()) {
            item.setClicked(true);
            selectedCardNo = item.getYHKH();
            selectedAgreementCode = item.getTLXY();
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keys match those read in setUpViews; the asset travels as a JSON string.
     */
    public static void start(Activity ac, String shCode, String orgCode, String userAssetJson) {
        Intent i = new Intent(ac, LCBChangeCardSecondActivity.class);
        i.putExtra("SHBH", shCode);
        i.putExtra("JGBH", orgCode);
        i.putExtra("LCBUserAsset", userAssetJson);
        ac.startActivity(i);
    }
}
