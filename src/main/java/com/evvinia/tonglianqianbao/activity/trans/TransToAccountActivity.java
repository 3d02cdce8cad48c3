/*
 * Runs a transfer to another wallet user found by phone number or uuid, from payee lookup to
 * payment. setUpViews starts a chained load in three steps. The trade-rule reply fills accountsMap
 * and starts the risk query. The risk reply sets riskInfo and starts the authentication query,
 * which sets authenInfo; a failure at any step closes the screen. A payee lookup fills the payee
 * label that updateNextButton checks, and pressing next validates the amount, picks an account,
 * creates an order and hands it to PayController, whose success opens TransAccountResultActivity.
 */
package com.evvinia.tonglianqianbao.activity.trans;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.authentication.CheckAllLimitsActivity;
import com.evvinia.tonglianqianbao.activity.authentication.MyAuthenticationRevisionActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.AccountStatus;
import com.evvinia.tonglianqianbao.adapter.bean.SortModel;
import com.evvinia.tonglianqianbao.constant.AccountLimits;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayController;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.MaskUtil;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.evvinia.tonglianqianbao.util.PhoneUtil;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 转账到账戶
 */
public class TransToAccountActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

	private AipApplication app;
	private EditText accountNoEdit;
	private EditText amountEdit;
	private EditText remarkEdit;
	private ImageView contactButton;
	private TextView checkNameText;
	private Button nextButton;
	private TextView remainLimitText;
	private TextView remainNumText;
	private LinearLayout remainNumLayout;
	/**
	 * Transfer amount as returned by MoneyFormat.yuanToFen from the amount field. It is set on
	 * each next press and reused by findAvailableAccount, startPay and the payment success
	 * callback.
	 */
	private Long amount = 0L;
	private String remark = "";
	private String payeeName = "";
    /**
     * Taken from YHBH of a successful payee lookup and sent as DFHY when the order is created; it
     * stays null until a lookup succeeds.
     */
    private Long payeeCode;
	private String phoneNum = "";
	private String uuid = "";
    /**
     * Paying accounts keyed by getId(), in insertion order: bank cards in reply order, then the
     * cash entry. An entry whose id is already present replaces the stored value but keeps the
     * earlier position.
     */
    private Map<Long, AccountsInfoVo> accountsMap = new LinkedHashMap<Long, AccountsInfoVo>();
    private boolean hasBankCards = false;
    private String orderNo = "";
    /**
     * Id of the account used by the last successful transfer, read from the cache key that
     * payCallback writes; findAvailableAccount tries it first.
     */
    private long defaultAccountId = 0;
    private InputMethodManager inputMethodManager;
    private AccountsInfoVo selectedAccount = null;
    /**
     * Null until the risk query succeeds; a value of -1 in it means no limit to the hints and to
     * the next-button checks.
     */
    private AccountLimits riskInfo;
    /**
     * Ties the contact picker launched in onClick to its result in onActivityResult.
     */
    private final int contactRequestCode = 1002;
    /**
     * Null until the authentication query succeeds; findAvailableAccount reads it only for type-1
     * accounts.
     */
    private AccountStatus authenInfo = null;

	
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_trans_toaccount, 3);
	}

	@Override
	public void setUpViews() {
		inputMethodManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		getTitlebarView().setTitle(R.string.trans_toaccount_title);
		app = (AipApplication) getApplication();
		accountNoEdit = findViewById(R.id.et_account_no);
		amountEdit = findViewById(R.id.et_account_amount);
		amountEdit.setFilters(new InputFilter[] { MoneyFormat.decimalDigitsFilter(2)});
		remarkEdit = findViewById(R.id.et_remart);
		contactButton = findViewById(R.id.iv_account_no_list);
		checkNameText = findViewById(R.id.tv_check_name);
		nextButton = findViewById(R.id.btn_next_tep);
		nextButton.setOnClickListener(this);
		contactButton.setOnClickListener(this);
		// The watchers are attached before any text is set, so the setText calls below and in
		// onSuccess and onActivityResult also pass through them.
		accountNoEdit.addTextChangedListener(phoneWatcher);
		amountEdit.addTextChangedListener(amountWatcher);
		remainLimitText = findViewById(R.id.tv_remain_limit_value);
		remainNumText = findViewById(R.id.tv_remain_num_value);
		remainNumLayout = findViewById(R.id.ll_remain_num_info);
		defaultAccountId = CacheUtils.getLong("historyTransToAccount");
	    	// This is the first step of the chained load; the risk and authentication queries run
	    	// only from its success handler.
	    	requestTradeRule();
		if (getIntent() != null && getIntent().getExtras() != null) {
			phoneNum = getIntent().getExtras().getString("phoneNum");
			uuid = getIntent().getExtras().getString("uuid");
			// Through phoneWatcher, an 11-character number with no '*' starts a payee lookup at
			// once.
			accountNoEdit.setText(phoneNum == null ? "" : phoneNum);
		}
        // A uuid fixes the payee: the field is locked, the contact picker is hidden and the lookup
        // goes by uuid rather than by phone.
        if (!ObjectUtils.isEmpty(uuid)) {
            accountNoEdit.setEnabled(false);
            contactButton.setVisibility(View.GONE);
            queryUserInfo(null, uuid);
        }
		
	}
	

	/**
     * 查询用户账户交易规则
     */
    private void requestTradeRule() {
        JsonObject params = new JsonObject();
        params.put("YHBH",app.constants.userId);
        params.put("YWLX", "30");
        params.put("DDLX", "3");
        params.put("SHBH", app.constants.merchantId);
        WalletApi.invokeR1006_0004_05(activity, params, new ActionResponseHandler(this, "getTradeRule"));
    }
	
	/**
	 * 查询转账到账户风险控制
	 */
	private void queryPayRisk() {
	    JsonObject params = new JsonObject();
	    params.put("YHBH", app.constants.userId);
	    params.put("YWLX", "30");
	    params.put("YWZL", "");
	    params.put("ZFFS", "2000101");
	    params.put("DDLX", "3");

	    WalletApi.invokeR1006_0005_01(activity, params, new ActionResponseHandler(this, "getPayRiskinfo"));
	}
	
	/**
	 * 查询认证信息
	 */
	private void queryAuthentication() {
	    JsonObject params = new JsonObject();
	    params.put("YHBH",app.constants.userId);

	    WalletApi.invokeR1006_0001_08(activity, params, new ActionResponseHandler(this, "authenticationQuery"));
	}
	
	/**
	 * 获取账户所有者信息
	 */
	private void queryUserInfo(String phoneNum, String uuid) {
		JsonObject params = new JsonObject();
		// A non-empty uuid always wins, so every lookup after arriving with one is sent as HYID,
		// including lookups from the next button, and the phone argument is ignored.
		if (!ObjectUtils.isEmpty(uuid)) {
            params.put("HYID", uuid);
        } else {
            params.put("SJHM", phoneNum);
        }
		WalletApi.invokeR1006_0001_31(activity, params, new ActionResponseHandler(this, "getUserInfo"));
	}
	
	/**
	 * 创建交易订单
	 */
	private void createOrder() {
		JsonObject params = new JsonObject();
	    	params.put("YHBH", app.constants.userId);
	    	params.put("YWLX", "30");
	    	params.put("DDLX", "3");
	    	params.put("DDJE", amount);
	    	params.put("DFHY", payeeCode);
	    	params.put("JYBZ", remark);

	    	WalletApi.invokeR1006_0004_02(activity, params, new ActionResponseHandler(this, "createOrder"));
	}
		
	/**
	 * 开始支付
	 */
	private void startPay() {
        JsonObject cardInfo = new JsonObject();
        String msg = null;
        // Type 1 sends only the amount under YEJE with the plain label. Any other type sends the
        // card number, contract number and amount, and appends the space-free card number to the
        // label.
        if (selectedAccount.getaType() == 1) {
            cardInfo.put("YEJE", amount);
            msg = selectedAccount.getLable();
        } else {
            cardInfo.put("YHKH", selectedAccount.getAccountNo());
            cardInfo.put("TLXY", selectedAccount.getContractNo());
            cardInfo.put("YHJE", amount);
            msg = selectedAccount.getLable() + " (" + CardNumberFormatter.removeSpaces(selectedAccount.getAccountNo()) + ")";
        }
        // Each payment builds a new controller. The replace listener opens account selection,
        // whose result comes back through onActivityResult and calls this method again.
        PayController payController = new PayController(this);
        payController.setResultListener(payCallback);
        payController.setReplaceListener(payAccountCallback);
        // Depends on orderNo from the createOrder reply and on a non-null selectedAccount.
        payController.startPayment(orderNo, amount, 0L, "", cardInfo, msg);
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
	public void onSuccess(JsonObject data, String actionId) {
        int status = 1;
        if ("getUserInfo".equals(actionId)) {
            // An empty SFSM shows the hint text, which updateNextButton treats as no payee.
            if (ObjectUtils.isEmpty(data.getString("SFSM"))) {
                checkNameText.setText(getResources().getString(R.string.trans_account_check_hint));
            } else {
                // An SFSM of "0" clears payeeName and shows the hint instead of a name.
                if ("0".equals(data.getString("SFSM"))) {
                    status = 0;
                }
                // For a uuid entry the phone comes from SHJ and is shown masked. The '*' keeps
                // phoneWatcher from looking it up again and keeps onClick from replacing phoneNum
                // with the masked text.
                if (!ObjectUtils.isEmpty(uuid)) {
                    phoneNum = data.getString("SHJ");
                    accountNoEdit.setText(PhoneUtil.maskPhone(phoneNum));
                }
                if (status != 0) {
                    payeeName = data.getString("MC");
                    checkNameText.setText(MaskUtil.maskAllButLast(data.getString("MC")));
                    checkNameText.clearFocus();
                    amountEdit.requestFocus();
                    payeeCode = data.getLong("YHBH");
                    // This clears the flag that a failed lookup set, so the button state depends
                    // again only on the field checks.
                    nameChecked = false;
                    updateNextButton();
                } else {
                    payeeName = "";
                    checkNameText.setText(getResources().getString(R.string.trans_account_check_hint));
                }
            }
        } else if ("createOrder".equals(actionId)) {
            // The order number is kept because choosing another account later restarts payment on
            // this same order.
            orderNo = data.getString("DDBH");
            startPay();
        } else if ("getTradeRule".equals(actionId)) {
            JsonObject accountInfo = data.getJsonObject("ZHXX");
            // With no ZHXX the chain stops here: no risk or authentication query runs, so riskInfo
            // and authenInfo stay null.
            if (ObjectUtils.isEmpty(accountInfo)) {
                showShortToast("返回账户信息为空");
            } else {
                JsonArray bankCards = accountInfo.getJsonArray("BANKCARD");
                // hasBankCards feeds the authentication step, which prompts for verification only
                // when no card came back.
                if (bankCards != null && bankCards.length() > 0) {
                    hasBankCards = true;
                    for (int i = 0; i < bankCards.length(); i++) {
                        JsonObject cardInfo = bankCards.getJsonObject(i);
                        AccountsInfoVo lableVo = new AccountsInfoVo(0, cardInfo.getString("YHMC"));
                        lableVo.setBankcard(cardInfo);
                        accountsMap.put(lableVo.getId(), lableVo);
                    }
                }
                // The cash entry is added after the cards whether or not CASH is present, so it
                // comes last in iteration unless its id repeats an earlier one.
                JsonObject cashAccountInfo = accountInfo.getJsonObject("CASH");
                AccountsInfoVo lableVo = new AccountsInfoVo(0, getResources().getString(R.string.aip_cash_hint));
                lableVo.setCash(cashAccountInfo);
                accountsMap.put(lableVo.getId(), lableVo);
                queryPayRisk();
            }
        } else if ("getPayRiskinfo".equals(actionId)) {
            riskInfo = new AccountLimits(data);
            // A per-transaction limit of -1 gives a no-limit hint; any other value is formatted
            // into the hint text through fenToYuan.
            if (riskInfo.getPledgeLimit() == -1) {
                amountEdit.setHint("单笔无限额");
            } else {
                String amountNoBandHint = getResources().getString(R.string.trans_card_amount_noband_hint);
                amountEdit.setHint(String.format(amountNoBandHint, MoneyFormat.fenToYuan("" + riskInfo.getPledgeLimit())));
            }
            
            // A count of -1 hides the remaining-count row; the remaining amount is shown in both
            // cases.
            if (riskInfo.getAvailableCount() == -1) {
                remainNumLayout.setVisibility(View.GONE);
                remainLimitText.setText(MoneyFormat.fenToYuan("" + riskInfo.getAvailableAmount()));
            } else {
                remainNumLayout.setVisibility(View.VISIBLE);
                remainLimitText.setText(MoneyFormat.fenToYuan("" + riskInfo.getAvailableAmount()));
                remainNumText.setText(riskInfo.getAvailableCount() + "");
            }
            queryAuthentication();
        } else if ("authenticationQuery".equals(actionId)) {
            authenInfo = new AccountStatus(data);
            // The prompt appears only when no card came back and the queue limit is below 3, the
            // same threshold findAvailableAccount applies to type-1 accounts.
            if (!hasBankCards && authenInfo.getQueueLimit() < 3) {// 未绑卡
                showAuthenDialog();
            }
        } else if ("checkMyAuthenLimits".equals(actionId)) {
            Bundle bundle = new Bundle();
            bundle.putString("allLevelInfo", data.toString());
            startActivity4(CheckAllLimitsActivity.class, bundle, false);
        }
    }

	//联系认证提示
    private void showAuthenDialog() {
        String msg = getResources().getString(R.string.transfer_authen_toast_title);
        CustomDialog customDialog = new CustomDialog(activity);
        customDialog
            .showDoubleButtonWithTitles("", "", msg, "取消", "去认证",
                new CustomDialog.DoubleButtonListener() {
                    @Override
                    public void onRightBtnListener() {
                        startActivity3(MyAuthenticationRevisionActivity.class, true);
                    }

                    @Override
                    public void onLeftBtnListener() {
                        // Cancelling closes the transfer screen as well as the dialog.
                        finish();
                    }

                });
    }

	@Override
	public void onFailure(JsonObject data, String actionId) {
        // A failed lookup puts the server message in the payee label and sets nameChecked, so next
        // stays disabled until a later lookup succeeds.
        if ("getUserInfo".equals(actionId)) {
            checkNameText.setText(data.getString("message"));
            nameChecked = true;
            updateNextButton();
        } else if ("getTradeRule".equals(actionId) || "getPayRiskinfo".equals(actionId) || "authenticationQuery".equals(actionId)) {
            CustomDialog customDialog = new CustomDialog(activity);
            customDialog.showSingleButton("", "", data.getString("message"), "确认", new CustomDialog.SingleButtonListener() {
                @Override
                public void onOkListener() {
                    finish();
                }
            });
        } else {
            // Order creation and limit-query failures only show the message and leave the form as
            // it is.
            CustomDialog.showMessage(activity, data.getString("message"));
        }
    }

	@Override
	public void onResponse(String actionId) {
        // For a lookup this clears the payee label, and for the trade-rule request it closes the
        // screen; other action ids are ignored.
        if ("getUserInfo".equals(actionId)) {
            checkNameText.setText("");
        } else if ("getTradeRule".equals(actionId)) {
            finish();
        }
    }
	
	@Override
	public void onClick(View view) {
	    switch (view.getId()) {
            case R.id.iv_account_no_list:
                Intent intent = new Intent(this, ContactPersonActivity.class);
                startActivityForResult(intent, contactRequestCode);
                break;

            case R.id.btn_next_tep:
                // 取消软键盘
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
                // A daily count equal to 0L blocks the transfer before any field is checked; while
                // riskInfo is still null this check is skipped.
                if (riskInfo != null && riskInfo.getDailyInCount().equals(0l)) {
                    showShortToast(R.string.risk_limit_num);
                } else {
                    String phoneNumStr = accountNoEdit.getText().toString();
                    if (ObjectUtils.isEmpty(phoneNumStr)) {
                        showShortToast(R.string.trans_please_input_accountno);
                        return;
                    }
                    // Masked text means the number came from a uuid lookup, so the phoneNum stored
                    // at that time is kept.
                    if (!phoneNumStr.contains("*")) {
                        phoneNum = phoneNumStr;
                    }

                    // The press goes on only when the payee label holds a looked-up name;
                    // otherwise it runs the payee lookup again with the typed text.
                    if (!ObjectUtils.isEmpty(checkNameText.getText())
                            && !getResources().getString(R.string.trans_account_check_hint).equals((checkNameText.getText().toString()))) {
                    	// The field is rewritten in normalized form before conversion, which also
                    	// fires amountWatcher.
                    	amountEdit.setText(MoneyFormat.normalizeYuan(amountEdit.getText().toString()));
                        amount = Long.parseLong(MoneyFormat.yuanToFen(amountEdit.getText().toString()));
                        if (amount <= 0) {
                            showShortToast(R.string.trans_please_input_amount);
                            return;
                        } else if(riskInfo.getAvailableAmount() != -1 && (amount > riskInfo.getAvailableAmount()
                        		|| riskInfo.getPledgeLimit() != -1 && amount > riskInfo.getPledgeLimit())) {
                        	CustomDialog customDialog = new CustomDialog(activity);
                            String dialogHint = "转账金额超过当前认证等级的累积限额";
                            customDialog.showDoubleButtonWithTitles("", "", dialogHint, "确定", "查看我的限额", new CustomDialog.DoubleButtonListener() {
                                @Override
                                public void onRightBtnListener() {
                                	// The success handler of that query opens
                                	// CheckAllLimitsActivity with the whole reply as a string.
                                	queryAuthenLimits();
                                }

                                @Override
                                public void onLeftBtnListener() {
                                }
                            });
                        	return;
                        } else if(riskInfo.getPledgeLimit() != -1 && amount > riskInfo.getPledgeLimit()) {
                        	showShortToast(R.string.risk_limit_money);
                        	return;
                        }
                        remark = remarkEdit.getText().toString();
                        // The order is created only when some account qualifies for this amount.
                        selectedAccount = findAvailableAccount();
                        if (selectedAccount == null) {
                            showShortToast(R.string.trans_please_not_enable_account);
                        } else {
                            createOrder();
                        }
                    } else {
                        queryUserInfo(phoneNumStr, uuid);
                    }
                }
                break;
            default:
                break;
        }
	}
	
	private void queryAuthenLimits() {
	    JsonObject params = new JsonObject();
	    params.put("YHBH", app.constants.userId);
	    WalletApi.invokeR1006_0001_12(activity, params, new ActionResponseHandler(this, "checkMyAuthenLimits"));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or an empty result changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		SortModel sortModel = null;
		if (requestCode == contactRequestCode) {
			sortModel = (SortModel) data.getSerializableExtra("contactPersonData");
			if (sortModel != null) {
				// Setting the normalized number fires phoneWatcher, which starts the payee lookup
				// if the number has 11 characters and no '*'.
				phoneNum = PhoneUtil.normalizePhone(sortModel.getPhone());
				accountNoEdit.setText(phoneNum);
			}
		}
		else if (requestCode == 10004) {
            // This is the account chosen through the replace listener; payment restarts with the
            // existing orderNo.
            selectedAccount = (AccountsInfoVo) data.getSerializableExtra("accountInfo");
            startPay();
        }
	}

    private PayController.PayResultListener payCallback = new PayController.PayResultListener() {

        @Override
        public void onSuccess(String orderNo, String msg) {
            app.constants.needsRefresh = true;
            // Caching the id makes this account the first candidate in findAvailableAccount next
            // time.
            CacheUtils.putLong("historyTransToAccount", selectedAccount.getId());
            selectedAccount.setSelectAmount(amount);
            // Type 1 selects the account display of the result screen; this flow always passes fee
            // 0 and an empty bank name.
            TransAccountResultActivity.start(activity, 1, amount, 0l, payeeName, "", phoneNum, "即时到账");
            finish();
        }

        @Override
        public void onFailure(String orderNo, String msg) {
            CustomDialog customDialog = new CustomDialog(activity);
            // No listener is passed, so the dialog only closes and the user stays on the form.
            customDialog.showSingleButton("", null, msg, "返回", null);
        }
    };

    private PayController.ReplaceListener payAccountCallback = new PayController.ReplaceListener() {

        @Override
        public void onReplace() {
            // Opens account selection with the same "30" business value the queries send and the
            // id of the account now in use.
            SelectPayAccountActivity.launch(activity, "30", "", selectedAccount.getId());
        }
    };

	/**
	 * Returns the cached default account if it qualifies, else the first one that qualifies in map
	 * order, else null. An account qualifies when isAvailableState() holds and either it is type
	 * 4, or it is type 1, exists, holds at least amount and authenInfo's queue limit is at least
	 * 3. For example, a type-1 account holding 10000 fails for an amount of 20000, so the search
	 * moves on.
	 */
	private AccountsInfoVo findAvailableAccount() {
		AccountsInfoVo defaultAccount = accountsMap.get(defaultAccountId);
		if (defaultAccount != null && defaultAccount.isAvailableState()
            && (defaultAccount.getaType() == 1 && defaultAccount.isExits() && defaultAccount.getAmount() >= amount && authenInfo.getQueueLimit() >= 3 || defaultAccount.getaType() == 4)) {
				return defaultAccount;
		}
		// Iteration follows insertion order, so earlier entries win over the cash entry added
		// last.
		Iterator<Map.Entry<Long, AccountsInfoVo>> it = accountsMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Long, AccountsInfoVo> entry = (Map.Entry<Long, AccountsInfoVo>)it.next();
			AccountsInfoVo lableVo = (AccountsInfoVo) entry.getValue();
			if (lableVo.isAvailableState() && (lableVo.getaType() == 1 && lableVo.isExits() && lableVo.getAmount() >= amount && authenInfo.getQueueLimit() >= 3||lableVo.getaType() == 4))
				return lableVo;
		}
		return null;
	}
	
	/**
	 * Set only by a failed payee lookup and cleared only by a successful one; while it is true,
	 * next stays disabled.
	 */
	private boolean nameChecked = false;

    /**
     * Every edit to the amount checks the next button again.
     */
    private TextWatcher amountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateNextButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}

    };
    
	private TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only a full 11-character entry with no '*' starts a lookup; the button is then
            // updated by the lookup's callbacks rather than here.
            if (s != null && s.length() == 11 && !s.toString().contains("*")) {
                phoneNum = s.toString();
                queryUserInfo(phoneNum, uuid);
            } else if (s.length() == 0) {
                checkNameText.setText("");
            } else {
            	updateNextButton();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };
    
    /**
     * Next is enabled only when nameChecked is false, the account field has at least 11
     * characters, the amount field is not empty and the payee label passes the empty and hint
     * checks; any failed check disables it.
     */
    private void updateNextButton() {
    	if (nameChecked) {
    		nextButton.setEnabled(false);
    	} else if (ObjectUtils.isEmpty(accountNoEdit.getText()) || accountNoEdit.getText().toString().length() < 11) {
            nextButton.setEnabled(false);
        } else if (ObjectUtils.isEmpty(amountEdit.getText())) {
            nextButton.setEnabled(false);
        } else if (ObjectUtils.isEmpty(checkNameText.getText()) || (getResources().getString(R.string.trans_account_check_hint).equals(checkNameText.getText()))) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

}
