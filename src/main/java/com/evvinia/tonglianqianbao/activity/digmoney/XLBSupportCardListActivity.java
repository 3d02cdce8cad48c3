/*
 * Lists the deposit cards supported for a bank code. setUpViews takes the code from the "SHBH"
 * extra, or from the app default when that is empty. It then binds an adapter to the cardItems
 * list and requests the list at once. onSuccess refills the same list object from the "YHLB" array
 * and notifies the adapter. The adapter keeps a reference to that list rather than a copy, so the
 * ListView sees changes made to it in place.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.CardItem;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.FontUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 列出支持的储蓄卡
 */
public class XLBSupportCardListActivity extends BaseActivity implements ApiCallback {
    /**
     * 银行列表视图
     **/
    private ListView cardListView;

    /**
     * 绑卡展示适配器
     **/
    private SupportCardAdapter cardAdapter;

    /**
     * 支持的银行列表
     **/
    private List<CardItem> cardItems = new ArrayList<CardItem>();

    /**
     * Sent as SHBH in the request.
     */
    private String bankCode = "";

    private AipApplication app;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_xlb_support_card_list, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("支持储蓄卡列表");

        app = (AipApplication) getApplication();

        if (getIntent().getExtras() != null) {
            bankCode = getIntent().getStringExtra("SHBH");
        }

        // Covers both a missing extra, where getStringExtra gives null, and an empty one.
        if (ObjectUtils.isEmpty(bankCode)) {
            bankCode = app.constants.defaultBankCode;
        }

        cardListView = findViewById(R.id.lv_hlc_support_card);
        // The adapter shares cardItems by reference. Assigning a new list to cardItems would leave
        // the adapter showing the old one.
        cardAdapter = new SupportCardAdapter(activity, cardItems);
        cardListView.setAdapter(cardAdapter);

        // Requests the list as soon as the views exist.
        queryDepositCards();
    }

    /**
     * Sends the bank code with fixed ZFFS "12" and KZLB "01". onSuccess handles the reply under
     * "doGetSupportDepositCard".
     */
    private void queryDepositCards() {
        JsonObject params = new JsonObject();
        params.put("SHBH", bankCode);
        params.put("ZFFS", "12");
        params.put("KZLB", "01");

        WalletApi.invokeR1006_0002_04(activity, params, new ActionResponseHandler(this,
                "doGetSupportDepositCard"));
    }

    @Override
    public void onSuccess(JsonObject json, String action) {
        if ("doGetSupportDepositCard".equals(action)) {
            JsonArray jsonArray = json.getJsonArray("YHLB");

            // A missing or empty YHLB array leaves the earlier list in place, because clear only
            // runs when there are items.
            if (!ObjectUtils.isEmpty(jsonArray)) {
                cardItems.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    CardItem cardItem = new CardItem(jsonArray.getJsonObject(i));
                    cardItems.add(cardItem);
                }
                // Notifies once, after every item has been added, so the list redraws a single
                // time.
                cardAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onFailure(JsonObject json, String action) {
        CustomDialog.showMessage(activity, json.getString("message"));
    }

    @Override
    public void onResponse(String action) {
        this.showShortToast(getString(R.string.cancel));
    }

    @Override
    public void onRequestStart() {
        showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        dismissLoadingDialog();
    }

    /**
     * Adapter over the shared card list. Each row shows the card's YHMC value.
     */
    class SupportCardAdapter extends BaseAdapter {
        private Context context = null;

        private List<CardItem> cards;

        public SupportCardAdapter(Context context, List<CardItem> cards) {
            this.context = context;
            this.cards = cards;
        }

        @Override
        public int getCount() {
            return this.cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardViewHolder cardHolder = null;
            // Inflates and sets the font only for new rows. Recycled rows get their holder back
            // from the tag, so the font and view lookup are not repeated.
            if (convertView == null) {
                cardHolder = new CardViewHolder();
                convertView = LayoutInflater.from(this.context).inflate(
                        R.layout.item_xlb_support_card_list, null);
                FontUtils.applyFont(this.context, convertView, "font/scyahei.ttf");
                cardHolder.nameView = convertView.findViewById(R.id.tv_support_bank_name);
                convertView.setTag(cardHolder);
            } else {
                cardHolder = (CardViewHolder) convertView.getTag();
            }

            CardItem card = cards.get(position);
            cardHolder.nameView.setText(card.getYHMC());

            return convertView;
        }
    }

    class CardViewHolder {
        TextView nameView;
    }

    /**
     * Passes bankCode as the "SHBH" extra. An empty value makes setUpViews fall back to the app
     * default.
     */
    public static void startActivity(Activity activity, String bankCode, boolean flag) {
        Intent i = new Intent(activity, XLBSupportCardListActivity.class);
        i.putExtra("SHBH", bankCode);
        activity.startActivity(i);
    }
}
