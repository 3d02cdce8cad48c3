/*
 * Runs the cash-out screen as a chain of server calls whose results are kept in shared fields.
 * setUpViews seeds the single arrival mode and calls requestTradeRule. That response picks the
 * first usable card into selectedAccount and then calls requestRiskInfo, whose response fills
 * riskInfo and the limit texts. The submit button checks the typed amount against riskInfo, stores
 * it in fen in amountValue and calls requestOrder. The created order goes to PayController, and
 * payCallback opens StateActivity on success; onSuccess tells the three replies apart by their
 * action id strings, and every failure lands in onFailure.
 */
package com.evvinia.tonglianqianbao.activity.quick;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddAccountActivity;
import com.evvinia.tonglianqianbao.activity.account.CardModeActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.constant.AccountLimits;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.pay.PayController;
import com.evvinia.tonglianqianbao.pay.StateActivity;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.FontUtils;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

//提现页面
public class CashOutActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ApiCallback {

    private TextView cardText = null;            //账号信息文本
    private TextView arrivedModeText = null;    //到账方式文本
    private TextView rollOutAmountText = null;    //当前可提现额度文本
    private TextView rollOutCountText = null;    //剩余笔数文本

    private EditText amountInput = null;        //金额输入框
    private Dialog selectDialog = null;            //下拉框
    private Button submitButton = null;            //提交按钮
    private String tempText = null;

    private List<ArrivedMode> arrivedModes = new ArrayList<ArrivedMode>();
    private ModeAdapter modeAdapter = null;
    /**
     * Row that opens the account list; the picked account comes back through onActivityResult
     * under REQUEST_ACCOUNT.
     */
    private RelativeLayout NextBtn01 = null;
    private String amountText = null;            //金额
    /**
     * Set by the getTradeRule response or by the account picker; requestRiskInfo only runs once it
     * is set.
     */
    private AccountsInfoVo selectedAccount;        //当前选中账户
    private AipApplication app;
    private ArrivedMode selectedMode = null;        //到账类型
    /**
     * Amount in fen, written by onClick after validation and read later by requestOrder, the
     * createOrder reply and payCallback.
     */
    private Long amountValue = 0L;
    private static final int REQUEST_ACCOUNT = 1;
    private static final int REQUEST_UNUSED = 2;
    private TextView beforePayHint;
    private TextView afterPayHint;
    private LinearLayout riskHintLayout;//风险提示框

    /**
     * Null until the getPayRiskinfo reply arrives, and onClick refuses to submit while it is null;
     * the checks below treat -1 from its getters as no limit.
     */
    private AccountLimits riskInfo;

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestFinish() {

    }

    @Override
    public void initContentView() {
        setContentViewWithTitlebar(R.layout.activity_cash_out, 3);
    }

    @Override
    public void setUpViews() {
        getTitlebarView().setTitle("提现");
        app = (AipApplication) getApplication();
        cardText = findViewById(R.id.cash_out_card_tv);
        arrivedModeText = findViewById(R.id.cash_out_arrived_mode_tv);
        rollOutAmountText = findViewById(R.id.cash_out_rool_out_amount_tv);
        beforePayHint = findViewById(R.id.tv_only_pay_before);
        afterPayHint = findViewById(R.id.tv_only_pay_after);
        riskHintLayout = findViewById(R.id.ll_risk_hint);
        rollOutCountText = findViewById(R.id.cash_out_rool_out_num_tv);
        arrivedModeText.setOnClickListener(this);
        amountInput = findViewById(R.id.cash_out_amount_tv);
        amountInput.setFilters(new InputFilter[]{MoneyFormat.decimalDigitsFilter(2)});
        submitButton = findViewById(R.id.btn);
        submitButton.setOnClickListener(this);

        NextBtn01 = findViewById(R.id.cash_out_list_001);
        NextBtn01.setOnClickListener(this);
        // Clearing first keeps the list from growing if setUpViews runs again; only one mode is
        // added and it starts selected, so selectedMode is never null.
        arrivedModes.clear();
        ArrivedMode ArrivedMode = new ArrivedMode();
        ArrivedMode.setCode("1");
        ArrivedMode.setName("即时到账");
        ArrivedMode.setSelected(true);
        arrivedModes.add(ArrivedMode);
        selectedMode = arrivedModes.get(0);
        arrivedModeText.setText(selectedMode.getName());

        // Starts the request chain; the loading dialog opened here stays up through
        // requestRiskInfo until one of the reply paths dismisses it.
        requestTradeRule();
    }

    private void requestTradeRule() {
        showLoadingDialog();
        JsonObject object = new JsonObject();
        object.put("YHBH", app.constants.userId);
        object.put("YWLX", "50");
        object.put("YWZL", "5001");
        object.put("DDLX", "5");
        object.put("SHBH", app.constants.merchantId); // 商户编号
        // onSuccess picks its branch by this action id, so the string must match the one checked
        // there.
        WalletApi.invokeR1006_0004_05(activity, object, new ActionResponseHandler(this, "getTradeRule"));
    }

    /**
     * Called only after selectedAccount is set; it opens no loading dialog of its own and relies
     * on the one requestTradeRule left showing.
     */
    private void requestRiskInfo() {
        JsonObject data = new JsonObject();
        data.put("YHBH", app.constants.userId);
        data.put("ZFFS", "2000101");
        data.put("DDLX", "5");
        data.put("YWLX", "50");
        data.put("YWZL", "5001");

        WalletApi.invokeR1006_0005_01(activity, data, new ActionResponseHandler(this, "getPayRiskinfo"));
    }

    /**
     * Sends amountValue in fen with the selected card's account and contract numbers;
     * selectedAccount is non-null here because onClick needs riskInfo, which only exists after an
     * account was chosen.
     */
    private void requestOrder() {
        showLoadingDialog();
        JsonObject object = new JsonObject();
        object.put("YHBH", app.constants.userId);
        object.put("DDLX", "5");
        object.put("YWLX", "50");
        object.put("YWZL", "5001");
        object.put("DDJE", amountValue);
        object.put("YHKH", selectedAccount.getAccountNo());
        object.put("TLXY", selectedAccount.getContractNo());

        WalletApi.invokeR1006_0004_02(activity, object, new ActionResponseHandler(this, "createOrder"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cash_out_arrived_mode_tv) {
            showModeDialog();
        } else if (v.getId() == R.id.btn) {
            // Checks run in order: empty input, missing limits, no transactions left, then the
            // amount itself, and each failure stops with a toast.
            if (ObjectUtils.isEmpty(amountInput.getText())) {
                showShortToast(getString(R.string.cash_out_error));
                KeyboardPopupHelper.showKeyboard(amountInput, activity);
            } else if (riskInfo == null) {
                showShortToast("未获取到数据，请返回重试");
            } else if (riskInfo.getAvailableCount() == 0L) {
                showShortToast(getString(R.string.cash_out_error2));
            } else {
                // The trimmed text is written back in normalized form and converted to fen, so an
                // entry of 12.5 yuan is held as 1250 fen.
                amountText = amountInput.getText().toString().trim();
                amountInput.setText(MoneyFormat.normalizeYuan(amountText));
                amountValue = Long.parseLong(MoneyFormat.yuanToFen(amountText));
                // Rejects zero amounts such as 0.00, which pass the empty check.
                if (amountValue <= 0) {
                    showShortToast("请输入正确的金额");
                } else if ((riskInfo.getAvailableAmount() != -1L && amountValue > riskInfo.getAvailableAmount()) ||
                        (riskInfo.getPledgeLimit() != -1L && amountValue > riskInfo.getPledgeLimit())) {
                    // Reached when the amount exceeds any limit that is not -1; for example, with
                    // 50000 fen available and no pledge limit, 60000 fen is refused.
                    showShortToast(getString(R.string.cash_out_error1));
                } else {
                    // Hides the keyboard before requestOrder puts up the loading dialog.
                    KeyboardPopupHelper.hideKeyboard(amountInput, activity);
                    requestOrder();
                }
            }
        } else if (v.getId() == R.id.cash_out_list_001) {
            // Type "2" is passed to the account list, whose pick returns as the "item" extra under
            // REQUEST_ACCOUNT.
            Intent intent = new Intent(CashOutActivity.this, CardModeActivity.class);//跳转到账户列表
            intent.putExtra("type", "2");
            startActivityForResult(intent, REQUEST_ACCOUNT);
        }
    }

    /**
     * Builds a fresh dialog each time over the shared arrivedModes list, so the check marks follow
     * the selected flags set by selectMode.
     */
    public void showModeDialog() {
        selectDialog = new Dialog(this, R.style.custom_dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.ime_select, null);

        TextView mTitle = view.findViewById(R.id.ime_select_title);
        mTitle.setText(getString(R.string.cash_out_alert_title));

        ListView listView = view.findViewById(R.id.ime_select_listview);
        modeAdapter = new ModeAdapter(CashOutActivity.this, arrivedModes);
        listView.setAdapter(modeAdapter);
        listView.setOnItemClickListener(this);
        int rowHeight = (int) getResources().getDimension(R.dimen.item_line_height);
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // Sizes the list to fit every mode: row height times the count plus 3 pixels, so one mode
        // gives one row plus 3.
        layoutParams.height = rowHeight * arrivedModes.size() + 3;
        listView.setLayoutParams(layoutParams);

        selectDialog.setContentView(view);
        // Touching outside does not close the dialog, but back does, which leaves the previous
        // selection in place.
        selectDialog.setCanceledOnTouchOutside(false);
        selectDialog.setCancelable(true);
        Window window = selectDialog.getWindow();
        WindowManager.LayoutParams pr = window.getAttributes();
        // The dialog takes 80% of the screen width, for example 864 pixels on a display 1080
        // pixels wide.
        pr.width = (int) (getScreenWidth() * 0.8);
        window.setAttributes(pr);
        selectDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        // The tapped row becomes the selection; the dialog reference is cleared after dismiss, so
        // the next showModeDialog builds a new one.
        selectedMode = arrivedModes.get(position);
        selectMode(selectedMode);
        if (selectDialog != null) {
            selectDialog.dismiss();
            selectDialog = null;
        }
        arrivedModeText.setText(selectedMode.getName());
    }

    /**
     * Clears every flag before setting one, so only one row shows a check; modeAdapter exists here
     * because item clicks only come from the dialog that created it.
     */
    private void selectMode(ArrivedMode mode) {
        int modeCount = arrivedModes.size();
        for (int i = 0; i < modeCount; i++) {
            arrivedModes.get(i).setSelected(false);
        }
        mode.setSelected(true);
        modeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled or empty results; only REQUEST_ACCOUNT is handled, which replaces
        // selectedAccount with the picked item and refreshes the card label.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_ACCOUNT:
                    selectedAccount = (AccountsInfoVo) data.getSerializableExtra("item");
                    cardText.setText(selectedAccount.getBankName() + " " + selectedAccount.getLable() + "("
                            + CardNumberFormatter.removeSpaces(selectedAccount.getAccountNo()) + ")");
                    break;
            }
        }
    }

    @Override
    public void onSuccess(JsonObject response, String actionId) {
        if ("getTradeRule".equals(actionId)) {
            // Cards come from the BANKCARD array inside the ZHXX object of the trade rule reply.
            JsonArray bankcards = response.getJsonObject("ZHXX").getJsonArray("BANKCARD");
            // A missing or empty array goes to the not-bound message at the end of this branch.
            if (!ObjectUtils.isEmpty(bankcards) && bankcards.length() > 0) {
                for (int i = 0; i < bankcards.length(); i++) {
                    JsonObject bankcard = bankcards.getJsonObject(i);
                    // Takes the first card with KLX "01" and KYZT "1"; once selectedAccount is
                    // set, later matches are skipped, and an account chosen earlier is kept.
                    if (ObjectUtils.isEmpty(selectedAccount) &&
                            "01".equals(bankcard.getString("KLX")) && "1".equals(bankcard.getString("KYZT"))) {
                        selectedAccount = new AccountsInfoVo(0, "储蓄卡");
                        selectedAccount.setBankcard(bankcard);
                    }
                }
                // Cards exist but none matched, so a different message is shown before the user is
                // sent to add an account.
                if (selectedAccount == null) {
                    showErrorAndAddAccount("您没有可用储蓄卡，不能提现。");
                } else {
                    cardText.setText(selectedAccount.getBankName() + " " + selectedAccount.getLable() + "("
                            + CardNumberFormatter.removeSpaces(selectedAccount.getAccountNo()) + ")");
                    // Limits are fetched only after a card is selected.
                    requestRiskInfo();
                }
            } else {
                showErrorAndAddAccount("您尚未绑定储蓄卡，不能提现。");
            }
        } else if ("getPayRiskinfo".equals(actionId)) {
            riskInfo = new AccountLimits(response);
            // Both values at -1 mean no amount limit and no count limit, so the whole risk hint
            // block is hidden.
            if (riskInfo.getAvailableAmount() == -1L && riskInfo.getAvailableCount() == -1L) {
                riskHintLayout.setVisibility(View.GONE);
            } else {
                // With no amount limit and no pledge limit, the before and after hints are hidden
                // and the cap reads as unlimited per transaction.
                if (riskInfo.getAvailableAmount() == -1L && riskInfo.getPledgeLimit() == -1L) {
                    beforePayHint.setVisibility(View.GONE);
                    afterPayHint.setVisibility(View.GONE);
                    rollOutAmountText.setText("单笔无限额");
                } else {
                    // Shows the same cap that onClick enforces: the smaller of the finite values
                    // among the available amount and the pledge limit, converted from fen to yuan.
                    long cap = riskInfo.getAvailableAmount() == -1L ? riskInfo.getPledgeLimit()
                            : riskInfo.getPledgeLimit() == -1L ? riskInfo.getAvailableAmount()
                            : Math.min(riskInfo.getAvailableAmount(), riskInfo.getPledgeLimit());
                    // For example, 80000 fen available with a 50000 fen pledge limit shows the
                    // 50000 fen cap, converted to yuan.
                    rollOutAmountText.setText(MoneyFormat.fenToYuan(String.valueOf(cap)));
                }

                // A count of -1 shows the unlimited label instead of a number.
                if (riskInfo.getAvailableCount() != -1L) {
                    rollOutCountText.setText(riskInfo.getAvailableCount() + "");
                } else {
                    rollOutCountText.setText(String.valueOf("无限"));
                }
            }
            // The keyboard opens and the loading dialog closes only once the limits are in place,
            // which ends the chain started in setUpViews.
            KeyboardPopupHelper.showKeyboard(amountInput, activity);
            dismissLoadingDialog();
        } else if ("createOrder".equals(actionId)) {
            dismissLoadingDialog();
            // The order number from the reply and amountValue in fen go to PayController, and YEJE
            // in the extra object carries the same amount.
            String orderId = response.getString("DDBH");

            JsonObject ext = new JsonObject();
            ext.put("YEJE", amountValue);
            PayController controller = new PayController(CashOutActivity.this);
            // payCallback receives the outcome once PayController finishes.
            controller.setResultListener(payCallback);
            controller.setReplaceVisible(false);
            controller.startPayment(orderId, amountValue, 0L, "", ext, getResources().getString(R.string.aip_cash_hint));
        }
    }

    @Override
    public void onFailure(JsonObject response, String actionId) {
        // Every failed request ends here, whichever action it was, so the loading dialog is closed
        // and the reply's message field is shown.
        dismissLoadingDialog();
        CustomDialog.showMessage(activity, response.getString("message"));
    }

    @Override
    public void onResponse(String actionId) {
        showShortToast(R.string.cancel);
    }

    /**
     * Used when no usable card is found; passes this class name as toBackActivity to the
     * add-account screen.
     */
    private void showErrorAndAddAccount(String msg) {
        dismissLoadingDialog();
        showShortToast(msg);
        Bundle bundle = new Bundle();
        bundle.putString("toBackActivity", CashOutActivity.class.getName());
        startActivity4(AddAccountActivity.class, bundle, true);
    }

    /**
     * One row of the arrival mode dialog: display name, code and whether it is checked.
     */
    private class ArrivedMode {
        private String name = null;
        private boolean selected = false;
        private String code = null;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    /**
     * Holds the same list object as the activity, so selection changes show up after
     * notifyDataSetChanged without any copying.
     */
    private class ModeAdapter extends BaseAdapter {
        private List<ArrivedMode> modes = null;
        private Context context = null;

        public ModeAdapter(Context c, List<ArrivedMode> ms) {
            this.context = c;
            this.modes = ms;
        }

        @Override
        public int getCount() {
            return modes.size();
        }

        @Override
        public Object getItem(int position) {
            return modes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated and given the font only when no row is recycled; the holder kept
            // in the tag saves later view lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_line_01, null);
                FontUtils.applyFont(context, convertView, "font/scyahei.ttf");
                holder.labelView = convertView.findViewById(R.id.item_line_01_tv);
                holder.checkView = convertView.findViewById(R.id.item_line_01_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ArrivedMode mode = modes.get(position);
            holder.labelView.setText(mode.getName());
            // Visibility is set both ways because a recycled row may still show the check of the
            // row it was before.
            if (mode.isSelected()) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView labelView;
            ImageView checkView;
        }
    }

    /**
     * Receives the payment outcome; on success it flags the app constants for refresh and opens
     * StateActivity with the amount in fen, state "1" and type "2".
     */
    PayController.PayResultListener payCallback = new PayController.PayResultListener() {
        @Override
        public void onSuccess(String payTypeCode, String amount) {
            app.constants.needsRefresh = true;
            Bundle extras = new Bundle();
            extras.putString("amount", "" + String.valueOf(amountValue));
            extras.putString("state", "1");
            extras.putString("type", "2");
            startActivity4(StateActivity.class, extras, true);
        }

        @Override
        public void onFailure(String payTypeCode, String msg) {
            CustomDialog.showMessage(activity, msg);
        }
    };

    private TextWatcher amountWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            MoneyFormat.normalizeYuan(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Width in pixels of the default display, used to size the mode dialog.
     */
    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens this screen from any activity with no extras, since setUpViews reads none.
     */
    public static void startCashOut(Activity activity) {
        Intent intent = new Intent(activity, CashOutActivity.class);
        activity.startActivity(intent);
    }
}
