/*
 * Lists the bank cards the server links to a phone number and identity number, so the user can
 * pick one to reset the password with. setUpViews attaches an adapter to the shared bankCards list
 * and at once sends the query. onSuccess refills that list, shows the hint when cards came back,
 * sizes the ListView to fit every row, and then notifies the adapter. Tapping a card opens the
 * old-card step with that card, and the new-card row opens the new-card flow with the same
 * identity and phone number.
 */
package com.evvinia.tonglianqianbao.activity.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.BankCardVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机号  身份证号找回密码官方  银行卡列表
 */
public class ResetPassFlowSelectBankCardActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ApiCallback {

    private static final String TAG = ResetPassFlowSelectBankCardActivity.class.getSimpleName();
    private String phoneNo;
    private String identityNo;
    private RelativeLayout newCardLayout;
    private AipApplication app;
    private ListView bankList;
    private BankCardAdapter bankCardAdapter;
    private TextView hintText;

    /**
     * The adapter holds this same list object, so refilling it in onSuccess and then calling
     * notifyDataSetChanged updates the rows shown.
     */
    private List<BankCardVo> bankCards = new ArrayList<BankCardVo>();

    @Override
    public void initContentView() {
        setContentLayout(R.layout.activity_reset_pass_flow_select_card, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("");

        //初始化AipApplication
        app = (AipApplication) getApplication();
        if (getIntent() != null) {
            phoneNo = getIntent().getStringExtra("PhoneNo");
            identityNo = getIntent().getStringExtra("IdentityNo");
            hintText = findViewById(R.id.tv_bank_list_hint);

            newCardLayout = findViewById(R.id.rl_verify_new_card);
            newCardLayout.setOnClickListener(this);
            bankList = findViewById(R.id.lv_verify_bank_list);

            bankCardAdapter = new BankCardAdapter(activity, bankCards);
            bankList.setAdapter(bankCardAdapter);
            bankList.setOnItemClickListener(this);

            // The query is sent only when an intent is present, after the adapter and listeners
            // are in place.
            queryBankCards();
        }

    }

    /**
     * Sizes the list to show every row: it measures each row with no size limit and adds the row
     * heights and the dividers between rows. For example, 3 rows of 120 px with a 2 px divider
     * give 360 + 2 × 2 = 364.
     */
    private void fitListViewHeight(ListView list) {
        ListAdapter listAdapter = list.getAdapter();
        if (listAdapter != null) {
            int temp = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, list);
                listItem.measure(0, 0);
                temp += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = list.getLayoutParams();
            params.height = temp
                    + (list.getDividerHeight() * (listAdapter.getCount() - 1)); // listview的总高度等于所有子项的总高度加上所有分割线的总高度
            list.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_verify_new_card:
                //  新卡验证
                ResetPassFlowNewCardActivity.start(activity, identityNo, phoneNo);
                break;

            default:
                break;
        }
    }

    private void queryBankCards() {
        JsonObject request = new JsonObject();
        request.putString("", phoneNo);

        request.putString("", "01");
        // Identity is uppercased here and again in onItemClick, so both screens send the same
        // form.
        request.putString("", identityNo.toUpperCase());
        // The reply reaches onSuccess tagged "doQueryBankCardByPhone".
        WalletApi.invokeR1006_0001_44(activity, request, new ActionResponseHandler(this, "doQueryBankCardByPhone"));
    }

    @Override
    public void onSuccess(JsonObject response, String action) {

        if ("doQueryBankCardByPhone".equals(action)) {

            // If the response object is missing, the old list is kept; if only the BANKCARD array
            // is missing, the list ends up empty.
            JsonObject object = response.optJsonObject("");
            if (object != null) {
                JsonArray array = object.optJsonArray("BANKCARD");
                bankCards.clear();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        BankCardVo bankCardVo = new BankCardVo(array.optJsonObject(i));
                        bankCards.add(bankCardVo);
                    }
                }
            }

            // The hint is shown when at least one card came back and is never hidden here.
            if (bankCards.size() > 0) {
                hintText.setVisibility(View.VISIBLE);
            }
            // The height is computed from the refilled list before the adapter is notified, so it
            // matches the rows about to be drawn.
            fitListViewHeight(bankList);
            bankCardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(JsonObject response, String action) {
        // Any failed request shows the server's message field in a dialog.
        CustomDialog.showMessage(activity, response.optString("message"));
    }

    @Override
    public void onResponse(String errorMessage) {
        showShortToast(getString(R.string.cancel));
    }

    @Override
    public void onRequestStart() {
        this.showLoadingDialog();
    }

    @Override
    public void onRequestFinish() {
        this.dismissLoadingDialog();
    }

    /**
     * 启动找回密码Activity
     *
     * @param activity
     * @param phone
     * @param identity
     */
    public static void start(Activity activity, String phone, String identity) {
        // Sets both extras that setUpViews reads.
        Intent intent = new Intent(activity,
                ResetPassFlowSelectBankCardActivity.class);
        intent.putExtra("PhoneNo", phone);
        intent.putExtra("IdentityNo", identity);
        activity.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes bankCards directly, the same list the adapter draws from.
        ResetPassFlowOldCardActivity.start(activity, bankCards.get(position), identityNo.toUpperCase(), phoneNo);
    }

    /**
     * Caches a row's bank name view in the row's tag, so recycled rows skip findViewById.
     */
    class BankCardViewHolder {

        TextView bankNameText;
    }

    class BankCardAdapter extends BaseAdapter {
        private Context context = null;
        private List<BankCardVo> cards;

        public BankCardAdapter(Context context, List<BankCardVo> bankCards) {
            // Keeps a reference to the caller's list rather than a copy, so changes to bankCards
            // show after a notify.
            this.cards = bankCards;
            this.context = context;
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is its position in the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            BankCardViewHolder holder;
            // A new row is inflated only when there is no convertView; fitListViewHeight passes
            // null, so each measured row is a fresh one.
            if (convertView == null) {
                holder = new BankCardViewHolder();

                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_reset_password_verify_bankcard, null);
                holder.bankNameText = convertView.findViewById(R.id.tv_verify_bank_name);

                convertView.setTag(holder);
            } else {
                holder = (BankCardViewHolder) convertView.getTag();
            }

            // Shows the bank name followed, in parentheses, by the card number after removeSpaces.
            holder.bankNameText.setText(cards.get(position).getYHMC() + "(" + CardNumberFormatter.removeSpaces(cards.get(position).getZH()) + ")");

            return convertView;
        }
    }
}
