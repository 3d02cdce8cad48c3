/*
 * Lists the user's bound cards of type 11 and offers adding, deleting and per-card transaction
 * details. Each onResume requests the card list; a successful reply replaces the list and fires a
 * second request for the balances of all card numbers joined by commas, whose reply is matched
 * back to cards by number. Deleting sends an unbind for the card at selectedPosition and, on
 * success, removes that row or closes the screen if it was the last one. All requests share one
 * ApiCallback told apart by action string, and after a list load or unbind the "aipCardNumMaxim"
 * preference records whether five or more cards are bound, which the add button checks.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.EvviniaCardAdapter;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CommonUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 通联卡管理
 */
public class TonglianCardActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ApiCallback {
    private ListView listView;
    private EvviniaCardAdapter adapter;
    private AipApplication app;
    private List<AccountsInfoVo> accountList = new ArrayList<AccountsInfoVo>();
    /**
     * Index of the card confirmed for deletion; unbindCard reads it for the request and onSuccess
     * reads it again to remove the same row.
     */
    private int selectedPosition = 0;

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_tongliancard, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle(R.string.tongliancard_title);
        app = (AipApplication) this.getApplication();
        Button rightBtn = getTitlebarView().getRightBtn();
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.btn_add_img);
        rightBtn.setOnClickListener(this);
        // Leaves the screen when no intent is present; the list view and adapter are then never
        // set up.
        if (getIntent() == null) {
            showShortToast("卡列表信息为空");
            finish();
            return;
        }

        this.listView = findViewById(R.id.lv_evvinia_card);
        this.adapter = new EvviniaCardAdapter(activity, accountList);
        this.adapter.setClickListener(itemClickListener);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);
    }

    /**
     * Reloads on every return to the screen, so a card added in AddShitongCardActivity shows up
     * without extra wiring.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadCards();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only flips the selection flag of the tapped row; the adapter redraws to show it.
        if (accountList.get(position).isSelected()) {
            accountList.get(position).setSelected(false);
        } else {
            accountList.get(position).setSelected(true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Written after each list load or unbind: true when five or more cards were present at
        // that moment.
        boolean max = CommonUtils.getPrefBoolean(activity, "aipCardNumMaxim");
        if (max) {
            CustomDialog.showMessage(activity, "最多支持5张通联卡同时绑定，已超出限制，请先解绑。");
            return;
        } else {
            //跳转添加通联卡界面
            Bundle bundle = new Bundle();
            // Same card type value that unbindCard sends as BKLX.
            bundle.putString(AddShitongCardActivity.BIND_CARD_TYPE_KEY, "11");
            startActivity4(AddShitongCardActivity.class, bundle, false);
            return;
        }
    }

    /**
     * Handles the buttons inside each adapter row, where position is the index into accountList.
     */
    EvviniaCardAdapter.CardClickListener itemClickListener = new EvviniaCardAdapter.CardClickListener() {

        @Override
        public void onClick(View view, int position) {
            switch (view.getId()) {
                case R.id.btn_delete_card:
                    new CustomDialog(activity).showDoubleButtonWithTitles("", "",
                            "删除通联卡将无法使用该卡进行交易，是否确认删除", "取消", "确定", new CustomDialog.DoubleButtonListener() {
                                @Override
                                public void onRightBtnListener() {
                                    // The index is stored only once the user confirms, so
                                    // cancelling leaves the previous selection untouched.
                                    selectedPosition = position;
                                    unbindCard();
                                }

                                @Override
                                public void onLeftBtnListener() {
                                }
                            });
                    break;
                case R.id.btn_trans_detail:
                    Bundle bundle = new Bundle();
                    // The detail screen receives the card number under "cardNo".
                    bundle.putString("cardNo", accountList.get(position).getAccountNo());
                    startActivity4(TonglianCardTransActivity.class, bundle, false);
            }
        }
    };

    /**
     * Sends the unbind request for the card at selectedPosition.
     */
    private void unbindCard() {
        JsonObject jsonSend = new JsonObject();
        jsonSend.putString("YHBH", app.constants.userId);
        jsonSend.putString("KAHA", accountList.get(selectedPosition).getAccountNo());
        // Card type sent with the unbind, matching the value passed when adding.
        jsonSend.putInt("BKLX", 11);
        WalletApi.invokeR1006_0002_03(activity, jsonSend, new ActionResponseHandler(this, "unbindT1Card"));
    }

    /**
     * The reply arrives in onSuccess or onFailure under the action "getTonglianCardNum".
     */
    private void loadCards() {
        JsonObject jsonSend = new JsonObject();
        jsonSend.putString("YHBH", app.constants.userId);
        WalletApi.invokeR1006_0001_01(activity, jsonSend, new ActionResponseHandler(this, "getTonglianCardNum"));
    }


    /**
     * tlCardNo holds one or more card numbers separated by commas.
     */
    private void queryBalances(String tlCardNo) {
        JsonObject jsonSend = new JsonObject();
        jsonSend.putString("YHBH", app.constants.userId);
        jsonSend.putString("TLKH", tlCardNo);
        WalletApi.invokeR1006_0006_11(activity, jsonSend, new ActionResponseHandler(this, "queryEvviniaCard"));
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
    public void onSuccess(JsonObject response, String action) {
        if ("unbindT1Card".equals(action)) { // 解绑成功
            showShortToast("解绑成功");
            // Marks the shared app state so other screens know the card data changed.
            app.constants.needsRefresh = true;
            //判断list的大小，如果只剩一张就取消，返回列表并刷新
            if (null == accountList || accountList.size() == 1) {
                finish();
            } else {
                //list大小大于1
                accountList.remove(selectedPosition);
                adapter.notifyDataSetChanged();
                // The limit flag is recomputed from the shortened list, so removing one of six
                // cards still leaves it set.
                if (accountList.size() >= 5) {
                    CommonUtils.setPrefBoolean(activity, "aipCardNumMaxim", true);
                } else {
                    CommonUtils.setPrefBoolean(activity, "aipCardNumMaxim", false);
                }
                return;
            }
        } else if ("getTonglianCardNum".equals(action)) { // 获取通联卡
            JsonArray allinpays = response.optJsonObject("ZHXX").optJsonArray("ALLINPAYCARD");
            // The list is always replaced by what the server returns, including an empty result.
            accountList.clear();
            if (allinpays != null && allinpays.length() > 0) {
                String evviniaCard = "";
                for (int i = 0; i < allinpays.length(); i++) {
                    AccountsInfoVo vo = new AccountsInfoVo(0, "通联卡");
                    vo.setAllinpaycard(allinpays.optJsonObject(i));
                    accountList.add(vo);
                    // Builds "A,B," with a trailing comma that is cut before sending. Example:
                    // cards 111 and 222 give "111,222," and the request receives "111,222".
                    evviniaCard += (vo.getAccountNo() + ",");
                }

                if (!ObjectUtils.isEmpty(evviniaCard)) {
                    queryBalances(evviniaCard.substring(0, evviniaCard.length() - 1));
                }
            }
            adapter.notifyDataSetChanged();
            if (accountList.size() >= 5) {
                CommonUtils.setPrefBoolean(activity, "aipCardNumMaxim", true);
            } else {
                CommonUtils.setPrefBoolean(activity, "aipCardNumMaxim", false);
            }
        } else if ("queryEvviniaCard".equals(action)) { // 查询余额
            // Each WBKLB entry is matched to cards by TLKH; entries without a number are skipped,
            // and every card with a matching number is updated. An empty or missing array sets
            // every amount to -2, the same value used when the balance request fails.
            JsonArray array = response.optJsonArray("WBKLB");
            if (!ObjectUtils.isEmpty(array)) {
                JsonObject object;
                for (int i = 0; i < array.length(); i++) {
                    object = array.optJsonObject(i);
                    String acctno = object.optString("TLKH");
                    if (ObjectUtils.isEmpty(acctno)) {
                        continue;
                    }
                    for (AccountsInfoVo vo : accountList) {
                        if (acctno.equals(vo.getAccountNo())) {
                            vo.setAllinpaycardAmount(object);
                        }
                    }
                }
            } else {
                for (AccountsInfoVo vo : accountList) {
                    vo.setAmount(-2L);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(JsonObject response, String action) {
        // A failed balance query only marks the amounts with -2 and shows no message; any other
        // failed action shows the server's "message" text.
        if ("queryEvviniaCard".equals(action)) {
            for (AccountsInfoVo vo : accountList) {
                vo.setAmount(-2L);
            }
            adapter.notifyDataSetChanged();
        } else {
            CustomDialog.showMessage(activity, response.optString("message"));
        }
    }

    @Override
    public void onResponse(String action) {
        // Shows the cancel string resource for any action that reaches this callback.
        showToast(R.string.cancel);

    }

    /**
     * Starts the screen with no extras; setUpViews only checks that an intent is present.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TonglianCardActivity.class);
        context.startActivity(intent);
    }

}
