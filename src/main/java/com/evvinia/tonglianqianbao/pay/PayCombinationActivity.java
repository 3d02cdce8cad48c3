/*
 * Lets the user split one order's payment across a coupon, wallet balance, points, stored-value
 * cards, partner accounts and a bank card, then hands the chosen split to PayController. Whenever
 * needRefresh is set, onResume calls requestTradeRule. Its response, handled in onSuccess,
 * rebuilds the accounts list with section headers and starts balance and authentication queries,
 * whose responses patch rows in place through the saved row positions. Taps go through
 * selectAccount, which changes selectedTotal by each amount it assigns or releases and lets a
 * selected bank card absorb whatever remains. refreshAmountText and animateProgress turn
 * selectedTotal into the progress bar and the confirm button, and the confirm tap builds the
 * request body from every selected row.
 */
package com.evvinia.tonglianqianbao.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.AddAccountActivity;
import com.evvinia.tonglianqianbao.activity.account.AddCardActivity;
import com.evvinia.tonglianqianbao.activity.authentication.MyAuthenticationRevisionActivity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.activity.digmoney.HLCSupportCardListActivity;
import com.evvinia.tonglianqianbao.adapter.PayCombinationAdapter;
import com.evvinia.tonglianqianbao.adapter.PayCombinationAdapter.SubItemClickListener;
import com.evvinia.tonglianqianbao.adapter.PayCombinationAdapter2;
import com.evvinia.tonglianqianbao.adapter.bean.AccountStatus;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.list.AccountsInfoVo;
import com.evvinia.tonglianqianbao.merchant.EducationPayActivity;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.ui.CustomDialog.DoubleButtonListener;
import com.evvinia.tonglianqianbao.util.CardNumberFormatter;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.evvinia.tonglianqianbao.util.PopupHelper;
import com.dratania.ofa.utils.Logger;
import com.dratania.ofa.utils.CacheUtils;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Acts as its own click, list-item, adapter sub-item and API callback listener. Each WalletApi
 * response reaches onSuccess, onFailure or onResponse tagged with the action string given to its
 * ActionResponseHandler, and those methods branch on that tag.
 */
public class PayCombinationActivity extends BaseActivity implements OnClickListener, OnItemClickListener, SubItemClickListener, ApiCallback {

	private static final String TAG = PayCombinationActivity.class.getSimpleName();

	/**
	 * Read only by OnSubItemClicked: when true, the supported-card list opens with
	 * AppConstants.emptyString instead of outSystemId. Being static, a value set for one payment
	 * stays for later instances until it is reset.
	 */
	public static boolean isSpecialMode = false;

	/**
	 * This is static, so it outlives the instance. setUpViews sets it and onResume clears it and
	 * reloads the rules once.
	 */
	public static boolean needRefresh = true;

	/**
	 * Set by startPayWithHandler before the activity starts, and used only when the intent also
	 * carries handler=true. On a successful payment it receives a message with what 200 and the
	 * server message as obj. Being static, it keeps the last caller's Handler after this activity
	 * finishes.
	 */
	public static Handler resultHandler = null;
	/**
	 * From the handler extra; only startPayWithHandler sets it to true.
	 */
	private boolean hasHandler;
	/**
	 * From the reqCode extra. When true, the result goes back through setResult, both on success
	 * (with code, msg and fee) and on leaving through back or the title bar's left button (plain
	 * RESULT_OK).
	 */
	private boolean needResult;

	/**
	 * Hint image; the title text toggles it, and a tap on the image hides it.
	 */
	private View hintView;

	private AipApplication app;

	/**
	 * Rows backing accountAdapter, in display order: a coupon row first when coupons exist, then
	 * the partner and own-account sections, then bank cards. Rows built with first argument 1 act
	 * as section headers. The index maps below store positions into this list, so they hold only
	 * until the next getTradeRule response clears and rebuilds it.
	 */
	private List<AccountsInfoVo> accounts = new ArrayList<AccountsInfoVo>();

	/**
	 * Built on the first coupon row tap and reused after that.
	 */
	private PopupWindow couponPopup = null;
	private PayCombinationAdapter2 couponAdapter;
	/**
	 * Popup contents: a header with the available count followed by the available coupons, then a
	 * header with the unavailable count followed by those coupons.
	 */
	private List<AccountsInfoVo> coupons = new ArrayList<AccountsInfoVo>();

	private AccountsInfoVo selectedAccount = null;

	/**
	 * Maps a stored-value card number (the ZH field) to its row position, so the queryEvviniaCard
	 * response can patch that row.
	 */
	private Map<String, Integer> evviniaCardIndex = new HashMap<String, Integer>();
	/**
	 * Maps each partner card number to its row position; its key set also drives one querySTCard
	 * request per card.
	 */
	private Map<String, Integer> shitongCardIndex = new HashMap<String, Integer>();
	/**
	 * Position of the health card row, or -1 when the trade rule has none; queryHealthCardInfo is
	 * requested only when it is set.
	 */
	private int healthCardIndex = -1;

	private RelativeLayout confirmLayout;
	/**
	 * Amounts here are in the unit that MoneyFormat.fenToYuan formats. payAmount starts from the
	 * intent extra and is lowered in place by the applied coupon's YHJE, but never below 0.
	 */
	private Long payAmount = 0L;// 订单总额
	/**
	 * Sum of the select amounts of the selected rows, bank card included. selectAccount takes the
	 * bank card's share out first, so other rows can be added as long as they alone leave
	 * something unmet.
	 */
	private Long selectedTotal = 0L;// 已选中总额
	/**
	 * Recomputed on each confirm tap from the selected rows' fees. It is charged on top of
	 * payAmount and returned as the fee extra on success.
	 */
	private Long totalFee = 0L;// 手续费总额

	/**
	 * Number of selected partner rows (aType 5 to 8), kept by their select methods. selectAccount
	 * refuses a fourth, and applyCoupon resets the count to 0.
	 */
	private int selectedCount = 0;// 已选中合作账户个数(欢乐值、特殊账户、事通卡、健康卡)
	/**
	 * The selected bank card, which holds the remainder payAmount - selectedTotal. selectAccount
	 * takes its amount out before other changes and fills it again afterwards.
	 */
	private AccountsInfoVo selectedBankCard = null;

	private String orderNo = null;
	private String goodsNo = null;
	private String tradeType = null;
	private String subTradeType = null;
	private String outSystemId = null;

	/**
	 * Start as empty strings, but setUpViews overwrites them with getStringExtra, which returns
	 * null when the extra is absent. requestTradeRule tests seid with ObjectUtils.isEmpty, so both
	 * cases count as missing.
	 */
	private String payType = "";
	private String seid = "";

	/**
	 * Compared with EducationPayActivity's simple name. When they match and the trade rule has no
	 * bank cards, the add-card screen opens at once.
	 */
	private String fromActivity = "";

	private PayCombinationAdapter accountAdapter = null;
	private ListView accountListView = null;
	private TextView amountText = null;
	private ProgressBar progressBar;
	private TextView confirmText;

	/**
	 * Position of the aType 5 row, set when the trade rule includes it. The points balance
	 * response and selectPinganT's fee rate both read this row.
	 */
	private int pinganIndex = -1;

	/**
	 * Filled by the authenticationQuery response; while it is null, selectWallet skips the
	 * verification check.
	 */
	private AccountStatus authInfo = null;
	
	@Override
	public void initContentView() {

		// The layout is set here, and every findViewById in setUpViews depends on it.
		setContentViewWithTitlebar(R.layout.activity_pay_combination, 3);

	}

	/**
	 * Wires the title bar buttons and reads every payment parameter from the launching intent; the
	 * extra keys must match the ones the static start methods write. The list and confirm views
	 * are set up here, before onResume first runs, because onResume writes to confirmLayout and
	 * confirmText.
	 */
	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("选择支付方式");
		app = (AipApplication) getApplication();

		getTitlebarView().getTitleView().setOnClickListener(this);
		getTitlebarView().getLeftBtn().setOnClickListener(this);

		Button right_btn = getTitlebarView().getRightBtn();
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setBackgroundResource(R.drawable.btn_add_img);
		right_btn.setOnClickListener(this);

		hintView = findViewById(R.id.ic_hint_img);
		hintView.setOnClickListener(this);

		Intent intent = this.getIntent();

		if (intent != null) {
			payType = intent.getStringExtra("bundleKeyPayType");
			orderNo = intent.getStringExtra("orderNo");
			tradeType = intent.getStringExtra("tradeType");
			subTradeType = intent.getStringExtra("subTrageType");
			payAmount = intent.getLongExtra("payAmount", 0);
			outSystemId = intent.getStringExtra("outSysid");
			goodsNo = intent.getStringExtra("goodsNo");
			seid = intent.getStringExtra("SEID");
			needResult = intent.getBooleanExtra("reqCode", false);
			hasHandler = intent.getBooleanExtra("handler", false);
			fromActivity = intent.getStringExtra("fromActivity");

			initAccountList();
			initConfirmViews();

			// Forces a reload in the next onResume, even if an earlier instance has already
			// cleared the shared static flag.
			needRefresh = true;
		} else {
			// Without an intent there is no order to pay, so the screen closes.
			showShortToast("传入参数不能为空");
			this.finish();
		}
	}

	/**
	 * Reloads the trade rule once per needRefresh, starting the selection from zero with no bank
	 * card. When payAmount is 0, for instance after a full discount, selectedTotal already equals
	 * it, so the confirm text shows at once instead of the selection bar.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (needRefresh) {
			needRefresh = false;

			selectedTotal = 0L;
			selectedBankCard = null;
			// Animates the bar from its current position back to 0 and resets the amount text.
			refreshAmountText();
			if (selectedTotal < payAmount) {
				confirmLayout.setVisibility(View.VISIBLE);
				confirmText.setVisibility(View.GONE);
			} else {
				confirmLayout.setVisibility(View.GONE);
				confirmText.setVisibility(View.VISIBLE);
			}

			// Runs after the reset; the rows it builds in onSuccess replace the old list, card
			// indexes and coupon rows.
			requestTradeRule();
		}
	}

	/**
	 * Closes any popup held by PopupHelper when the screen leaves the foreground; the coupon popup
	 * is a separate PopupWindow and is not closed here.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		PopupHelper.dismissPopup();
	}

	/**
	 * The bar's maximum is payAmount as read from the intent; progressHandler treats any value at
	 * or above payAmount as full.
	 */
	private void initConfirmViews() {
		progressBar = findViewById(R.id.pay_progress);
		progressBar.setMax(payAmount.intValue());
		progressBar.setProgress(0);

		confirmLayout = findViewById(R.id.pcl_confirm_payment);

		amountText = findViewById(R.id.pcl_confirm_tv_amount);
		amountText.setText("订单金额 " + MoneyFormat.fenToYuan(String.valueOf(payAmount - selectedTotal)) + "元");
		confirmText = findViewById(R.id.pcl_confirm_tv_confirm);
		confirmText.setOnClickListener(this);
	}

	/**
	 * The adapter wraps the accounts list itself, so changes to that list appear after
	 * notifyDataSetChanged. Row taps go to onItemClick and sub-view taps go to OnSubItemClicked.
	 */
	private void initAccountList() {

		accountListView = findViewById(R.id.pcl_pinned_section_listview);
		accountAdapter = new PayCombinationAdapter(this, accounts);
		accountAdapter.setSubItemListener(this);
		accountListView.setAdapter(accountAdapter);
		accountListView.setOnItemClickListener(this);

	}

	/**
	 * 获取组合支付交易规则
	 */
	private void requestTradeRule() {

		// onRequestFinish dismisses this when the request ends.
		showLoadingDialog();

		JsonObject requestBodyJson = new JsonObject();
		requestBodyJson.put("YHBH", app.constants.userId);
		requestBodyJson.put("YWLX", tradeType);
		requestBodyJson.put("YWZL", subTradeType);
		requestBodyJson.put("DDLX", payType);
		// Without an outside system id, the app's own merchant id is sent. SEID and SPBH are sent
		// only when present.
		if (ObjectUtils.isEmpty(outSystemId)) {
			requestBodyJson.put("SHBH", app.constants.merchantId);
		} else {
			requestBodyJson.put("SHBH", outSystemId);
		}
		if (!ObjectUtils.isEmpty(seid)) {
			requestBodyJson.put("SEID", seid);
		}
		if (!ObjectUtils.isEmpty(goodsNo)) {
			requestBodyJson.put("SPBH", goodsNo);
		}
		requestBodyJson.put("TLDD", orderNo);
		// The response comes back to onSuccess or onFailure with the action getTradeRule.
		WalletApi.invokeR1006_0004_05(activity, requestBodyJson, new ActionResponseHandler(this, "getTradeRule"));

	}

	/**
	 * 请求欢乐值余额
	 */
	private void requestTpointBalance() {
		// Called only after the aType 5 row and pinganIndex are set, because the response writes
		// into that row.
		JsonObject requestBodyJson = new JsonObject();
		requestBodyJson.put("YHBH", app.constants.userId);
		WalletApi.invokeR1006_0003_02(activity, requestBodyJson, new ActionResponseHandler(this, "getUserTpointBalance"));
	}

	/**
	 * 查询卡余额
	 */
	private void queryEvviniaCard(String cardNo) {
		// cardNo may hold several card numbers joined by commas, as onSuccess builds it, so one
		// request covers every stored-value card.
		JsonObject requestBodyJson = new JsonObject();
		requestBodyJson.put("YHBH", app.constants.userId);
		requestBodyJson.put("TLKH", cardNo);
		WalletApi.invokeR1006_0006_11(activity, requestBodyJson, new ActionResponseHandler(this, "queryEvviniaCard"));
	}

	/**
	 * 查询事通卡余额
	 */
	private void querySTCard(String cardNo) {
		// One request per partner card; each response updates only its own card row.
		JsonObject requestBodyJson = new JsonObject();
		requestBodyJson.put("YHBH", app.constants.userId);
		requestBodyJson.put("STKH", cardNo);
		WalletApi.invokeR1006_0006_21(activity, requestBodyJson, new ActionResponseHandler(this, "querySTCard"));
	}

	/**
	 * 查询健康卡余额
	 */
	private void queryHealthCardInfo() {
		// Called only when healthCardIndex is set, because its response writes into that row.
		JsonObject requestBodyJson = new JsonObject();
		requestBodyJson.put("YHBH", app.constants.userId);
		WalletApi.invokeR1006_0006_01(activity, requestBodyJson, new ActionResponseHandler(this, "queryHealthCardInfo"));
	}

	/**
	 * 更新卡余额
	 */
	private void updateEvviniaCards(JsonArray cardList) {
		// Entries whose TLKH is not in evviniaCardIndex are ignored. A matching row takes its
		// balance from the whole entry.
		for (int i = 0; i < cardList.length(); i++) {
			JsonObject cardJson = cardList.optJsonObject(i);
			Integer index = evviniaCardIndex.get(cardJson.getString("TLKH"));
			if (index != null) {
				accounts.get(index).setAllinpaycardAmount(cardJson);
			}
		}
	}

	/**
	 * 查询认证信息
	 */
	private void queryAuthentication() {
		// Its result only sets authInfo; a failure is ignored.
		JsonObject requestBodyJson = new JsonObject();
		requestBodyJson.put("YHBH", app.constants.userId);
		WalletApi.invokeR1006_0001_08(activity, requestBodyJson, new ActionResponseHandler(this, "authenticationQuery"));
	}

	/**
	 * 更新余额
	 */
	private void updateShitongCard(JsonObject json) {
		// Reads only the first WBKLB entry, because each querySTCard request names one card. An
		// empty or missing list leaves the row unchanged.
		JsonArray cardList = json.optJsonArray("WBKLB");
		if (ObjectUtils.isEmpty(cardList) || cardList.length() <= 0) {
			return;
		}
		Integer index = shitongCardIndex.get(cardList.optJsonObject(0).optString("STKH"));
		if (index != null) {
			accounts.get(index).setShitongcardAmount(cardList.optJsonObject(0));
		}
	}

	/**
	 * 更新余额
	 */
	private void updateHealthCard(Long balance, String cardNo) {
		// healthCardIndex must already be set. This is reached only from the queryHealthCardInfo
		// response, which is requested only when the index is not -1.
		accounts.get(healthCardIndex).setHealthcardAmount(balance);
	}

	/**
	 * 获取历史选择的组合
	 */
	private String[] getHistoryCombination() {

		// The cache holds account ids joined by commas, e.g. "a1,b2" gives {"a1","b2"}; an empty
		// or missing entry gives null.
		String historyString = CacheUtils.getString("historyCombination");
		if (ObjectUtils.isEmpty(historyString)) {
			return null;
		}
		return historyString.split(",");
	}

	/**
	 * 选择上一次的组合
	 */
	private void selectHistoryCombination() {
		String[] historyArray = getHistoryCombination();
		if (historyArray != null && historyArray.length > 0) {
			// Each id is matched against every row's id and goes through selectAccount, so the
			// same limits apply as for a tap. Ids with no matching row are skipped.
			for (String history : historyArray) {
				for (AccountsInfoVo account : accounts) {
					if (history.equals(account.getId())) {
						selectAccount(account);
					}
				}
			}
		} else {
			// With no history the list is only redrawn; when rows are selected, selectAccount
			// redraws it itself.
			accountAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 选择一条账户数据
	 * 
	 * @param account
	 */
	private void selectAccount(AccountsInfoVo account) {

		// Toggles one row, with the bank card holding the remainder. The bank card's amount is
		// taken out of selectedTotal first; the type-specific method then works against that
		// reduced total, and the card is refilled with whatever is still unmet. Example: payAmount
		// 1000 with the bank card at 1000. Tapping a wallet with 300 usable drops the total to 0,
		// the wallet takes 300, and the card is reset to 700. A null or locked row is ignored.
		if (account == null || account.isLock()) {
			return;
		}

		// The limit applies only when adding a partner row (aType 5 to 8); unselecting one is
		// still allowed. Example: with three partner rows selected, tapping an unselected health
		// card shows the message and nothing changes.
		if (selectedCount >= 3 && !account.isSelected()
				&& (account.getaType() == 5 || account.getaType() == 6
						|| account.getaType() == 7 || account.getaType() == 8)) {
			CustomDialog.showMessage(activity, "单笔交易最多支持3个合作账户参与支付");
			return;
		}

		if (selectedBankCard != null) {
			selectedTotal -= selectedBankCard.getSelectAmount();
		}
		// Any other aType changes nothing apart from the bank card refill below.
		switch (account.getaType()) {
			case 1:
				selectWallet(account);
				break;
			case 2:
				selectBonus(account);
				break;
			case 3:
				selectEvviniaCard(account);
				break;
			// Returns before the refill step, because selectBankCard sets the card's amount
			// itself.
			case 4:
				selectBankCard(account);
				accountAdapter.notifyDataSetChanged();
				return;
			case 5:
				selectPinganT(account);
				break;
			case 6:
				selectSpecialAccount(account);
				break;
			case 7:
				selectShitongCard(account);
				break;
			case 8:
				selectHealthCard(account);
				break;
			case 12:
				selectFltBonus(account);
				break;
			case 10:
				// Only opens the popup; the choice takes effect later in applyCoupon.
				showCouponPopup(account);
				break;
		}

		if (selectedBankCard != null) {
			if (selectedTotal < payAmount) {
				// The card takes the difference, e.g. payAmount 1000 with selectedTotal 650 leaves
				// 350 for the card.
				selectedBankCard.setSelected(true);
				selectedBankCard.setSelectAmount(payAmount - selectedTotal);
				selectedTotal = payAmount;
			} else {
				selectedBankCard.setSelected(false);
				selectedBankCard.setSelectAmount(0L);
			}

			// A card that carries nothing stops being the remainder holder, so later taps no
			// longer subtract it.
			if (selectedBankCard.getSelectAmount() <= 0) {
				selectedBankCard = null;
			}
		}

		accountAdapter.notifyDataSetChanged();

	}

	/**
	 * Toggles the wallet row. The wallet must exist and, once authInfo is known, its queue limit
	 * must be at least 3. The usable balance is amount minus the frozen amount, capped by
	 * availableLimit when that limit is 0 or more; a negative limit means no cap. Example: amount
	 * 500, frozen 100, limit 300 and 1000 still needed give min(400, 300) = 300 selected.
	 */
	private void selectWallet(AccountsInfoVo account) {
		if (!account.isExits()) {
			CustomDialog.showMessage(activity, "钱包余额 尚未开通");
			return;
		}

		if (authInfo != null && authInfo.getQueueLimit() < 3) {
			new CustomDialog(activity).showDoubleButtonWithTitles("", "", "账户未达到实名认证要求，请完成高级认证后使用钱包余额", "取消", "去认证",
					new DoubleButtonListener() {

						@Override
						public void onRightBtnListener() {
							startActivity2(MyAuthenticationRevisionActivity.class);
						}

						@Override
						public void onLeftBtnListener() {
						}
					});
			return;
		}

		// Returns when there is no usable balance, the row is locked, or the order is already
		// covered and the row is being added; unselecting is still possible.
		if (account.getAmount() - account.getFreezeAmount() <= 0 || account.isLock() || (!account.isSelected() && payAmount - selectedTotal <= 0)) {
			return;
		}

		// 取消选择
		if (account.isSelected()) {
			// Unselecting returns the row's amount to the unmet part.
			selectedTotal -= account.getSelectAmount();
			account.setSelected(false);
			account.setSelectAmount(0L);
			return;
		}

		// 选择
		Long notMetAmount = payAmount - selectedTotal;
		Long availableAmount = 0L;
		if (account.getAvailableLimit() >= 0) {
			availableAmount = Math.min(account.getAmount() - account.getFreezeAmount(), account.getAvailableLimit());
		} else {
			availableAmount = account.getAmount() - account.getFreezeAmount();
		}

		// The row takes the smaller of its usable balance and the unmet amount, e.g. 300 usable
		// against 120 unmet selects 120.
		if (availableAmount >= notMetAmount) {
			account.setSelectAmount(notMetAmount);
			selectedTotal = selectedTotal + notMetAmount;
		} else {
			account.setSelectAmount(availableAmount);
			selectedTotal = selectedTotal + availableAmount;
		}

		account.setSelected(true);
	}

	/**
	 * Same toggle as the wallet but with no existence, verification or limit checks. The usable
	 * balance is amount minus the frozen amount, and the row takes the smaller of that and the
	 * unmet part.
	 */
	private void selectBonus(AccountsInfoVo account) {
		if (account.getAmount() - account.getFreezeAmount() <= 0 || account.isLock() || (!account.isSelected() && payAmount - selectedTotal <= 0)) {
			return;
		}

		if (account.isSelected()) {
			selectedTotal -= account.getSelectAmount();
			account.setSelected(false);
			account.setSelectAmount(0L);
		} else {
			Long notMetAmount = payAmount - selectedTotal;

			if (account.getAmount() - account.getFreezeAmount() >= notMetAmount) {
				account.setSelectAmount(notMetAmount);
				selectedTotal = selectedTotal + notMetAmount;
			} else {
				account.setSelectAmount(account.getAmount() - account.getFreezeAmount());
				selectedTotal = selectedTotal + (account.getAmount() - account.getFreezeAmount());
			}

			account.setSelected(true);
		}
	}

	/**
	 * Same logic as selectBonus, used for rows dispatched with aType 12. It does not count toward
	 * the partner limit.
	 */
	private void selectFltBonus(AccountsInfoVo account) {
		if (account.getAmount() - account.getFreezeAmount() <= 0 || account.isLock() || (!account.isSelected() && payAmount - selectedTotal <= 0)) {
			return;
		}

		if (account.isSelected()) {
			selectedTotal -= account.getSelectAmount();
			account.setSelected(false);
			account.setSelectAmount(0L);
		} else {
			Long notMetAmount = payAmount - selectedTotal;

			if (account.getAmount() - account.getFreezeAmount() >= notMetAmount) {
				account.setSelectAmount(notMetAmount);
				selectedTotal = selectedTotal + notMetAmount;
			} else {
				account.setSelectAmount(account.getAmount() - account.getFreezeAmount());
				selectedTotal = selectedTotal + (account.getAmount() - account.getFreezeAmount());
			}

			account.setSelected(true);
		}
	}

	/**
	 * Toggles a stored-value card using its full amount, with no frozen part subtracted. Only one
	 * such card can be selected at a time: adding a second while another is selected returns
	 * silently, so the first must be unselected before switching.
	 */
	private void selectEvviniaCard(AccountsInfoVo account) {
		if (account.getAmount() <= 0 || account.isLock() || (!account.isSelected() && payAmount - selectedTotal <= 0)) {
			return;
		}

		if (account.isSelected()) {
			selectedTotal -= account.getSelectAmount();
			account.setSelected(false);
			account.setSelectAmount(0L);
			return;
		}

		// 同类卡只能选择一张
		for (AccountsInfoVo tempAccount : accounts) {
			if (3 == tempAccount.getaType() && tempAccount.isSelected()) {
				return;
			}
		}

		Long notMetAmount = payAmount - selectedTotal;

		if (account.getAmount() >= notMetAmount) {
			account.setSelectAmount(notMetAmount);
			selectedTotal = selectedTotal + notMetAmount;
		} else {
			account.setSelectAmount(account.getAmount());
			selectedTotal = selectedTotal + account.getAmount();
		}

		account.setSelected(true);
	}

	/**
	 * Toggles the partner points row, whose use carries a fee. Any other selected aType 5 row is
	 * released first. The spendable part comes from FeeCalculator.calcAmountExcludingTax, using
	 * the row's points amount and its account and handling rates. The row takes the smaller of
	 * that and the unmet part. Its fee is computed on the selected amount with the handling rate
	 * of the row at pinganIndex, and it stays out of selectedTotal; the confirm tap adds it to the
	 * charged amount.
	 */
	private void selectPinganT(AccountsInfoVo account) {
		if (account.getAmount() <= 0 || account.isLock() || (!account.isSelected() && payAmount - selectedTotal <= 0)) {
			return;
		}

		// 取消选择
		if (account.isSelected()) {
			selectedTotal -= account.getSelectAmount();
			account.setSelected(false);
			// Releasing the row frees a place under the three-partner limit and clears its fee, so
			// the confirm tap no longer adds it.
			selectedCount--;

			account.setSelectAmount(0L);
			account.setFee(0L);
			return;
		}

		for (AccountsInfoVo tempAccount : accounts) {
			if (tempAccount.getaType() == 5) {
				// Only rows that are already selected are released; unselected ones are skipped.
				if (5 == tempAccount.getaType() && !tempAccount.isSelected()) {
					continue;
				}
				selectedTotal -= tempAccount.getSelectAmount();
				tempAccount.setSelectAmount(0L);
				tempAccount.setFee(0L);
				tempAccount.setSelected(false);
			}
		}

		Long notMetAmount = payAmount - selectedTotal;
		Long cantAmount = FeeCalculator.calcAmountExcludingTax(account.getPinganTAmount(), account.getAccountRate(), account.getHandlingRate());

		if (cantAmount >= notMetAmount) {
			account.setSelectAmount(notMetAmount);
			// When this row covers the rest, selectedTotal is set straight to payAmount.
			selectedTotal = payAmount;
		} else {
			account.setSelectAmount(cantAmount);
			selectedTotal = selectedTotal + cantAmount;
		}
		account.setFee(FeeCalculator.calcRoundedFee(account.getSelectAmount(), accounts.get(pinganIndex).getHandlingRate(), true));

		account.setSelected(true);
		selectedCount++;
	}

	/**
	 * Makes the tapped card the remainder holder, or releases it if it already is one.
	 * selectAccount has already taken the previous card's amount out of selectedTotal, so the new
	 * card gets exactly payAmount - selectedTotal and the total becomes payAmount. Other selected
	 * bank cards are released first, so this path leaves at most one selected.
	 */
	private void selectBankCard(AccountsInfoVo account) {
		// When other rows already cover the order there is no remainder to hold, so an unselected
		// card stays unselected.
		if (!account.isSelected() && payAmount - selectedTotal <= 0) {
			return;
		}

		if (account.isSelected()) {
			account.setSelected(false);
			account.setSelectAmount(0L);

			selectedBankCard = null;
		} else {
			for (AccountsInfoVo tempAccount : accounts) {
				if (4 == tempAccount.getaType() && tempAccount.isSelected()) {
					tempAccount.setSelectAmount(0L);
					tempAccount.setSelected(false);
				}
			}
			selectedBankCard = account;

			Long notMetAmount = payAmount - selectedTotal;
			selectedTotal = payAmount;

			account.setSelectAmount(notMetAmount);
			account.setSelected(true);
		}
	}

	/**
	 * Toggles one special account. Its usable balance is amount minus the frozen amount, it takes
	 * the smaller of that and the unmet part, and it counts toward the three-partner limit.
	 * Several special accounts can be selected together, and on confirm each becomes its own
	 * SPECIALACCOUNT entry.
	 */
	private void selectSpecialAccount(AccountsInfoVo account) {
		if (account.getAmount() - account.getFreezeAmount() <= 0 || account.isLock() || (!account.isSelected() && payAmount - selectedTotal <= 0)) {
			return;
		}

		if (account.isSelected()) {
			selectedTotal -= account.getSelectAmount();
			account.setSelected(false);
			selectedCount--;

			account.setSelectAmount(0L);
		} else {
			Long notMetAmount = payAmount - selectedTotal;

			if (account.getAmount() - account.getFreezeAmount() >= notMetAmount) {
				account.setSelectAmount(notMetAmount);
				selectedTotal = selectedTotal + notMetAmount;
			} else {
				account.setSelectAmount(account.getAmount() - account.getFreezeAmount());
				selectedTotal = selectedTotal + (account.getAmount() - account.getFreezeAmount());
			}

			account.setSelected(true);
			selectedCount++;
		}
	}

	/**
	 * Toggles a partner card using its full amount and counts it toward the partner limit. Unlike
	 * stored-value cards, several of these can be selected at once.
	 */
	private void selectShitongCard(AccountsInfoVo account) {
		if (account.getAmount() <= 0 || account.isLock() || (!account.isSelected() && payAmount - selectedTotal <= 0)) {
			return;
		}

		if (account.isSelected()) {
			selectedTotal -= account.getSelectAmount();
			account.setSelected(false);
			selectedCount--;

			account.setSelectAmount(0L);
		} else {
			Long notMetAmount = payAmount - selectedTotal;

			if (account.getAmount() >= notMetAmount) {
				account.setSelectAmount(notMetAmount);
				selectedTotal = selectedTotal + notMetAmount;
			} else {
				account.setSelectAmount(account.getAmount());
				selectedTotal = selectedTotal + account.getAmount();
			}

			account.setSelected(true);
			selectedCount++;
		}
	}

	/**
	 * Same toggle as selectShitongCard, for the health card row. A failed balance query leaves
	 * amount at -2, so the amount check here refuses the row.
	 */
	private void selectHealthCard(AccountsInfoVo account) {
		if (account.getAmount() <= 0 || account.isLock() || (!account.isSelected() && payAmount - selectedTotal <= 0)) {
			return;
		}

		if (account.isSelected()) {
			selectedTotal -= account.getSelectAmount();
			account.setSelected(false);
			selectedCount--;

			account.setSelectAmount(0L);
		} else {
			Long notMetAmount = payAmount - selectedTotal;

			if (account.getAmount() >= notMetAmount) {
				account.setSelectAmount(notMetAmount);
				selectedTotal = selectedTotal + notMetAmount;
			} else {
				account.setSelectAmount(account.getAmount());
				selectedTotal = selectedTotal + account.getAmount();
			}

			account.setSelected(true);
			selectedCount++;
		}
	}

	/**
	 * Opens the coupon list as a full-screen popup over the account list. Nothing opens for a
	 * locked row, when no coupons were returned, or when the row's YHLX is "90". The PopupWindow
	 * is created once and reused; its adapter wraps the coupons list, which getTradeRule refills
	 * in place.
	 */
	private void showCouponPopup(AccountsInfoVo account) {
		if (account.isLock() || coupons == null || coupons.isEmpty() || "90".equals(account.getYHLX())) {
			return;
		}

		if (couponPopup == null) {
			View popupView = LayoutInflater.from(activity).inflate(R.layout.popu_pay_combination, null);
			ListView couponListView = popupView.findViewById(R.id.lv_yhq_infos);
			couponAdapter = new PayCombinationAdapter2(activity, coupons);
			couponListView.setAdapter(couponAdapter);
			couponListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Group header rows (vType 1) are no coupon.
					if (1 != coupons.get(position).getvType()) {
						applyCoupon(coupons.get(position));
					}
				}
			});

			popupView.findViewById(R.id.tv_close).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Choosing no coupon sends a placeholder aType 10 row through the same path,
					// so real coupons are unselected and all other selections are cleared.
					AccountsInfoVo tempAccount = new AccountsInfoVo(0, "优惠券减免");
					tempAccount.setAvailableState(true);
					tempAccount.setaType(10);
					tempAccount.setYHBT("不使用优惠券");
					applyCoupon(tempAccount);
				}
			});

			// A tap on the popup's own root view closes it.
			popupView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (couponPopup != null && couponPopup.isShowing()) {
						couponPopup.dismiss();
					}
				}
			});

			couponPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			couponPopup.setOutsideTouchable(true);
			// Not focusable, so key events go to the activity, where onBackPressed closes the
			// popup.
			couponPopup.setFocusable(false);
			couponPopup.update();
		}

		couponPopup.showAtLocation(accountListView, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * Applies one coupon to the order. The original amount is restored from the intent before the
	 * new discount is taken, so switching coupons does not stack discounts: with an order of 1000,
	 * moving from a 200 coupon (800) to a 300 coupon restores 1000 and ends at 700. The coupon
	 * replaces row 0, which onSuccess fills with the coupon row whenever coupons exist. Because
	 * the amount to cover changes, every other selection is dropped and the counters are reset.
	 */
	private void applyCoupon(AccountsInfoVo account) {
		// Unavailable coupons and the unavailable-coupons header stop here.
		if (!account.isAvailableState()) {
			return;
		}

		for (AccountsInfoVo tempAccount : coupons) {
			if (tempAccount.isSelected()) {
				tempAccount.setSelected(false);
				payAmount = getIntent().getLongExtra("payAmount", 0);
			}
		}
		account.setSelected(true);
		accounts.set(0, account);
		// The discount is capped so the amount cannot drop below 0, e.g. 150 minus a 200 coupon
		// gives 0.
		payAmount = payAmount - account.getYHJE();
		if (payAmount < 0) {
			payAmount = 0L;
		}

		couponPopup.dismiss();

		// 取消除优惠券外所有账户的选择
		for (AccountsInfoVo tempAccount : accounts) {
			// The coupon row keeps its state; every other row is unselected and set back to amount
			// 0.
			if (10 != tempAccount.getaType()) {
				tempAccount.setSelected(false);
				tempAccount.setSelectAmount(0L);
			}
		}
		selectedTotal = 0L;
		selectedCount = 0;
		selectedBankCard = null;

		accountAdapter.notifyDataSetChanged();

		refreshAmountText();

	}

	/**
	 * Every tap, header rows included, goes through selectAccount and then refreshes the amount
	 * text and the bar.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		AccountsInfoVo accountInfo = accounts.get(position);
		selectAccount(accountInfo);

		refreshAmountText();

	}

	/**
	 * Shows the full order amount while nothing is selected, and the remaining amount while part
	 * of it is covered. Once the order is fully covered the text is left as it is, because
	 * progressHandler then hides this layout and shows the confirm button. Example: payAmount 1000
	 * with selectedTotal 400 shows the formatted 600.
	 */
	private void refreshAmountText() {
		animateProgress(selectedTotal.intValue());
		if (selectedTotal <= 0) {
			amountText.setText("订单金额 " + MoneyFormat.fenToYuan(String.valueOf(payAmount - selectedTotal)) + "元");
		} else if (selectedTotal < payAmount) {
			amountText.setText("您还需要支付 " + MoneyFormat.fenToYuan(String.valueOf(payAmount - selectedTotal)) + "元");
		}

	}

	/**
	 * Handles the title bar, the hint image and the confirm button.
	 */
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.tv_name:
			if (hintView.isShown())
				hintView.setVisibility(View.GONE);
			else
				hintView.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_left:
			// Leaving through the title bar reports RESULT_OK with no data when a result was
			// requested.
			if (needResult) {
				this.setResult(RESULT_OK);
			}
			PayCombinationActivity.this.finish();
			break;
		case R.id.btn_right:
			Bundle bundle = new Bundle();
			bundle.putString("toBackActivity", PayCombinationActivity.class.getName());
			startActivity4(AddAccountActivity.class, bundle, false);
			break;
		case R.id.pcl_confirm_tv_confirm:
			// Collects the request fields for each selected row. typeString ends up as the label
			// of the last labelled selected row, or as the combined label when more than one row
			// is selected. count includes a selected coupon row, so a coupon plus one bank card is
			// labelled as combined.
			JsonObject paymentBodyJson = new JsonObject();
			String typeString = "";
			String excuteRate = "";
			// Fees are summed afresh on each tap, so a second tap does not double them.
			totalFee = 0L;
			int count = 0;
			for (AccountsInfoVo account : accounts) {
				if (account.isSelected()) {
					count++;
					switch (account.getaType()) {
					case 1:
						paymentBodyJson.put("YEJE", account.getSelectAmount());

						typeString = getResources().getString(R.string.aip_cash_hint);
						break;
					case 2:
						// Points can be used only when app.constants.bonusEnabled is set;
						// otherwise the whole payment stops at this row with a message.
						if (!app.constants.bonusEnabled) {
							CustomDialog.showMessage(activity, "无法使用积分支付，请先至[汇账户]中点击头像进行实名认证");
							return;
						}

						paymentBodyJson.put("JFJE", account.getSelectAmount());

						typeString = getResources().getString(R.string.aip_bonus_hint);
						break;
					case 3:
						paymentBodyJson.put("TLKH", account.getAccountNo());
						paymentBodyJson.put("TLJE", account.getSelectAmount());

						typeString = getResources().getString(R.string.aip_allinpaycard_hint) + " (" + CardNumberFormatter.removeSpaces(account.getAccountNo()) + ")";
						break;
					case 4:
						paymentBodyJson.put("YHKH", account.getAccountNo());
						paymentBodyJson.put("TLXY", account.getContractNo());
						paymentBodyJson.put("YHJE", account.getSelectAmount());
						typeString = account.getBankName() + " " + AppConstants.getCardTypeName(account.getCardType()) + "("
								+ CardNumberFormatter.removeSpaces(account.getAccountNo()) + ")";
						break;
					case 5:
						paymentBodyJson.put("TDJE", account.getSelectAmount());
						paymentBodyJson.put("TDFE", account.getFee());

						excuteRate = "收取星乐游戏" + MoneyFormat.formatPercent(account.getHandlingRate()) + "的手续费";
						typeString = getResources().getString(R.string.aip_pinganT_hint);
						break;
					case 6:
						// The SPECIALACCOUNT array is created for the first special row and
						// extended for each one after, so three selected special accounts give
						// three entries, each with its code and amount.
						if (!paymentBodyJson.toString().contains("SPECIALACCOUNT")) {
							paymentBodyJson.put("SPECIALACCOUNT", new JsonArray());
						}
						JsonObject special = new JsonObject();
						special.put("specialCodeNo", account.getSpecialCodeNo());
						special.put("tradeMoney", account.getSelectAmount());
						paymentBodyJson.optJsonArray("SPECIALACCOUNT").put(special);

						typeString = account.getLable();
						break;
					case 7:
						paymentBodyJson.put("STKH", account.getAccountNo());
						paymentBodyJson.put("STJE", account.getSelectAmount());

						typeString = getResources().getString(R.string.aip_shitongcard_hint) + " (" + CardNumberFormatter.removeSpaces(account.getAccountNo()) + ")";
						break;
					case 8:
						paymentBodyJson.put("JKKH", account.getAccountNo());
						paymentBodyJson.put("JKJE", account.getSelectAmount());

						typeString = getResources().getString(R.string.aip_healthcard_hint) + " (" + CardNumberFormatter.removeSpaces(account.getAccountNo()) + ")";
						break;
					case 12:
						paymentBodyJson.put("FLTJE", account.getSelectAmount());

						typeString = "福利积分";
						break;
					// The coupon adds its serial and discount but no label, so typeString is left
					// unchanged.
					case 10:
						paymentBodyJson.put("YHQBH", account.getXLH());
						paymentBodyJson.putLong("JMJE", account.getYHJE());
						break;
					}
					// Each selected row's fee is added; of the code shown, only selectPinganT sets
					// a non-zero fee.
					totalFee += account.getFee();
				}
			}
			PayController payContoller = new PayController(this);
			payContoller.setResultListener(this.paymentListener);
			if (count > 1) {
				typeString = "多账户组合支付";
			}
			// For tradeType 05 with sub type 0526 the limit-checking payment path is used,
			// otherwise the branch path. Both receive payAmount plus totalFee as the amount and
			// totalFee on its own, e.g. 1000 with a fee of 6 is sent as 1006 with fee 6.
			if ("05".equals(tradeType) && "0526".equals(subTradeType)) {
				payContoller.startPaymentWithLimitCheck(this.outSystemId, this.orderNo, this.payAmount + this.totalFee, this.totalFee, excuteRate, paymentBodyJson,
						typeString);
			} else {
				payContoller.startPaymentWithBranch(this.outSystemId, this.orderNo, this.payAmount + this.totalFee, this.totalFee, excuteRate, paymentBodyJson, typeString);
			}
			break;
		case R.id.ic_hint_img:
			hintView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Sets the result before anything else, so a back press that only closes the coupon popup has
	 * already set RESULT_OK. The screen finishes only when no coupon popup is showing.
	 */
	@Override
	public void onBackPressed() {
		if (needResult) {
			this.setResult(RESULT_OK);
		}
		if (couponPopup != null && couponPopup.isShowing()) {
			couponPopup.dismiss();
		} else {
			PayCombinationActivity.this.finish();
		}
	}

	/**
	 * Dispatches on the action tag. getTradeRule rebuilds the whole list in section order and
	 * starts the follow-up queries. The other actions patch rows through the saved indexes, redraw
	 * the list, and check again whether the balances can cover the order.
	 */
	@Override
	public void onSuccess(JsonObject json, String action) {

		if ("getTradeRule".equals(action)) {

			// Starts from empty so the positions recorded below match the new list.
			accounts.clear();
			evviniaCardIndex.clear();
			shitongCardIndex.clear();
			healthCardIndex = -1;

			JsonObject accountInfo = json.optJsonObject("ZHXX");
			// With no account data the list stays empty, and the toast is the only feedback.
			if (ObjectUtils.isEmpty(accountInfo)) {
				showShortToast("返回账户信息为空");
				return;
			}

			JsonArray couponArray = accountInfo.optJsonArray("YHQ");
			if (couponArray != null && couponArray.length() > 0) {
				coupons.clear();

				List<AccountsInfoVo> availableCoupons = new ArrayList<AccountsInfoVo>();
				List<AccountsInfoVo> unavailableCoupons = new ArrayList<AccountsInfoVo>();

				for (int i = 0; i < couponArray.length(); i++) {
					AccountsInfoVo couponInfo = new AccountsInfoVo(0, "优惠券减免");
					couponInfo.setYHQ(couponArray.optJsonObject(i));

					// The first available coupon is selected and added as row 0, and its discount
					// is taken off payAmount, capped at 0. Later available coupons go only into
					// the popup list.
					if (accounts.isEmpty() && couponInfo.isAvailableState()) {
						couponInfo.setSelected(true);
						accounts.add(couponInfo);
						payAmount = payAmount - couponInfo.getYHJE();
						if (payAmount < 0) {
							payAmount = 0L;
						}
					}

					if (couponInfo.isAvailableState()) {
						availableCoupons.add(couponInfo);
					} else {
						unavailableCoupons.add(couponInfo);
					}
				}

				if (availableCoupons.size() > 0) {
					AccountsInfoVo tempInfo = new AccountsInfoVo(1, "可使用优惠券（" + availableCoupons.size() + "张）");
					tempInfo.setAvailableState(true);
					coupons.add(tempInfo);
					coupons.addAll(availableCoupons);
				}
				if (unavailableCoupons.size() > 0) {
					AccountsInfoVo tempInfo = new AccountsInfoVo(1, "不可使用优惠券（" + unavailableCoupons.size() + "张）");
					tempInfo.setAvailableState(false);
					coupons.add(tempInfo);
					coupons.addAll(unavailableCoupons);
				}

				// When coupons exist but none is available, row 0 becomes a placeholder coupon
				// row, so the popup can still be opened to see the unavailable ones. Otherwise the
				// amount text is refreshed to show the discounted payAmount.
				if (accounts.isEmpty() && !coupons.isEmpty()) {
					AccountsInfoVo tempAccount = new AccountsInfoVo(0, "优惠券减免");
					tempAccount.setAvailableState(true);
					tempAccount.setaType(10);
					tempAccount.setYHBT("无可用优惠券");
					accounts.add(tempAccount);
				} else {
					amountText.setText("订单金额 " + MoneyFormat.fenToYuan(String.valueOf(payAmount - selectedTotal)) + "元");
				}
			}

			JsonObject pinganTJson = accountInfo.optJsonObject("PINGANGAMES");
			JsonArray specialJson = accountInfo.optJsonArray("SPECIALACCOUNT");
			JsonArray stCardJson = accountInfo.optJsonArray("STCARD");
			JsonObject healthCardJson = accountInfo.optJsonObject("HEALTHYCARD");

			// The partner section header is added when any of the four partner sources is present;
			// the special and partner-card arrays count only when non-empty.
			if (!ObjectUtils.isEmpty(pinganTJson) || !ObjectUtils.isEmpty(specialJson) && specialJson.length() > 0 || !ObjectUtils.isEmpty(stCardJson) && stCardJson.length() > 0
					|| !ObjectUtils.isEmpty(healthCardJson)) {
				AccountsInfoVo tempInfo = new AccountsInfoVo(1, "合作账户");
				accounts.add(tempInfo);
			}

			// 特殊账户
			if (!ObjectUtils.isEmpty(specialJson) && specialJson.length() > 0) {
				for (int i = 0; i < specialJson.length(); i++) {
					JsonObject specialAccountJson = specialJson.optJsonObject(i);
					// Entries with KYZT "0" are left out; the points account below is filtered the
					// same way.
					if ("0".equals(specialAccountJson.optString("KYZT"))) {
						continue;
					}
					AccountsInfoVo specialAccountInfo = new AccountsInfoVo(0, specialAccountJson.optString("ZHLXMC"));
					specialAccountInfo.setSpecialAccount(specialAccountJson);
					accounts.add(specialAccountInfo);
				}
			}

			// 欢乐值
			if (!ObjectUtils.isEmpty(pinganTJson) && !"0".equals(pinganTJson.optString("KYZT"))) {
				AccountsInfoVo pinganTInfo = new AccountsInfoVo(0, "星乐欢乐值");
				pinganTInfo.setPinganT(pinganTJson);
				accounts.add(pinganTInfo);

				// The position is fixed now, before the balance request, because the response
				// writes the balance and fee into this row.
				pinganIndex = accounts.indexOf(pinganTInfo);
				// 查询游戏币余额
				requestTpointBalance();
			}

			// 事通卡
			if (!ObjectUtils.isEmpty(stCardJson) && stCardJson.length() > 0) {
				for (int i = 0; i < stCardJson.length(); i++) {
					AccountsInfoVo stCardAccountInfo = new AccountsInfoVo(0, "事通卡");
					stCardAccountInfo.setaType(7);
					stCardAccountInfo.setShitongcard(stCardJson.optJsonObject(i));
					accounts.add(stCardAccountInfo);

					// The row's account number becomes the key both for sending that card's
					// request and for finding the row again from the response's STKH.
					shitongCardIndex.put(stCardAccountInfo.getAccountNo(), accounts.indexOf(stCardAccountInfo));
				}
			}

			// 健康卡
			if (!ObjectUtils.isEmpty(healthCardJson)) {
				AccountsInfoVo healthCardAccountInfo = new AccountsInfoVo(0, "健康卡");
				healthCardAccountInfo.setaType(8);
				healthCardAccountInfo.setHealthcard(healthCardJson);
				accounts.add(healthCardAccountInfo);

				healthCardIndex = accounts.indexOf(healthCardAccountInfo);
			}

			// 自有账户数据
			JsonObject cashJson = accountInfo.optJsonObject("CASH");
			JsonObject bonusJson = accountInfo.optJsonObject("BONUS");
			JsonObject fltBonusJson = accountInfo.optJsonObject("FLT");
			JsonArray evviniaCardJson = accountInfo.optJsonArray("ALLINPAYCARD");
			if (!ObjectUtils.isEmpty(cashJson) || !ObjectUtils.isEmpty(bonusJson) || !ObjectUtils.isEmpty(evviniaCardJson) || !ObjectUtils.isEmpty(fltBonusJson)) {
				AccountsInfoVo tempInfo = new AccountsInfoVo(1, "云禾账户");
				accounts.add(tempInfo);
			}
			// 余额
			if (!ObjectUtils.isEmpty(cashJson)) {
				AccountsInfoVo cashInfo = new AccountsInfoVo(0, "钱包余额");
				cashInfo.setaType(1);
				cashInfo.setCash(cashJson);
				accounts.add(cashInfo);
			}
			// 积分
			if (!ObjectUtils.isEmpty(bonusJson)) {
				AccountsInfoVo bonusInfo = new AccountsInfoVo(0, "云禾积分");
				bonusInfo.setaType(2);
				bonusInfo.setBonus(bonusJson);
				accounts.add(bonusInfo);
			}
			// 福利积分
			if (!ObjectUtils.isEmpty(fltBonusJson)) {
				AccountsInfoVo fltBonusInfo = new AccountsInfoVo(0, "福利积分");
				fltBonusInfo.setFLTBonus(fltBonusJson);
				accounts.add(fltBonusInfo);
			}

			// 卡账户
			String evviniaCardString = "";
			if (!ObjectUtils.isEmpty(evviniaCardJson)) {
				for (int i = 0; i < evviniaCardJson.length(); i++) {
					JsonObject tempJson = evviniaCardJson.optJsonObject(i);
					if (!ObjectUtils.isEmpty(tempJson)) {
						AccountsInfoVo evviniaCardInfo = new AccountsInfoVo(0, "云禾卡");

						evviniaCardInfo.setaType(3);
						evviniaCardInfo.setAllinpaycard(tempJson);

						// Numbers are collected as "n1,n2," and the trailing comma is cut off
						// before the single balance request.
						evviniaCardString += tempJson.optString("ZH") + ",";
						accounts.add(evviniaCardInfo);
						evviniaCardIndex.put(tempJson.optString("ZH"), accounts.indexOf(evviniaCardInfo));
					}
				}
			}

			// 快捷支付
			JsonArray bankCardArray = accountInfo.optJsonArray("BANKCARD");
			if (!ObjectUtils.isEmpty(bankCardArray) && bankCardArray.length() > 0) {
				AccountsInfoVo tempInfo = new AccountsInfoVo(1, "快捷支付");
				accounts.add(tempInfo);

				for (int i = 0; i < bankCardArray.length(); i++) {
					JsonObject bankCardJson = bankCardArray.optJsonObject(i);
					if (!ObjectUtils.isEmpty(bankCardJson)) {
						AccountsInfoVo bankCardInfo = new AccountsInfoVo(0, bankCardJson.optString("YHMC"));
						bankCardInfo.setaType(4);
						bankCardInfo.setBankcard(bankCardJson);

						accounts.add(bankCardInfo);
					}
				}
			} else if (EducationPayActivity.class.getSimpleName().equals(fromActivity)) {
				// With no bank card and a launch from the education payment screen, the add-card
				// screen opens immediately.
				Bundle bundle = new Bundle();
				bundle.putString("toBackActivity", PayCombinationActivity.class.getName());
				bundle.putString("SHBH", outSystemId);
				AddCardActivity.startWithBundle(activity, bundle);
			}

			accountAdapter.notifyDataSetChanged();

			if (!ObjectUtils.isEmpty(evviniaCardString)) {
				// The list is drawn first; balance requests follow, and each response redraws it.
				queryEvviniaCard(evviniaCardString.substring(0, evviniaCardString.length() - 1));
			}

			if (!shitongCardIndex.isEmpty()) {
				for (Entry<String, Integer> shitongCardEntry : shitongCardIndex.entrySet()) {
					querySTCard(shitongCardEntry.getKey());
				}
			}

			if (healthCardIndex != -1) {
				queryHealthCardInfo();
			}

			// selectWallet reads the stored result of this query for its verification check.
			queryAuthentication();

			// Runs again after each balance response; it stays silent while any row still has a
			// negative amount.
			checkBalanceEnough();
			animateProgress(selectedTotal.intValue());
		}

		else if ("queryEvviniaCard".equals(action)) {
			JsonArray wbklb = json.optJsonArray("WBKLB");
			if (!ObjectUtils.isEmpty(wbklb)) {
				updateEvviniaCards(wbklb);
				accountAdapter.notifyDataSetChanged();
			}
			checkBalanceEnough();
		} else if ("querySTCard".equals(action)) {
			if (!ObjectUtils.isEmpty(json)) {
				updateShitongCard(json);
				accountAdapter.notifyDataSetChanged();
			}
			checkBalanceEnough();
		}

		else if ("queryHealthCardInfo".equals(action)) {
			// The row at healthCardIndex takes KYYE as its balance.
			Long balance = json.optLong("KYYE");
			String cardNo = json.optString("healthyCardNo");

			if (!ObjectUtils.isEmpty(balance)) {
				updateHealthCard(balance, cardNo);
			}
			accountAdapter.notifyDataSetChanged();
			checkBalanceEnough();
		}

		else if ("getUserTpointBalance".equals(action)) {
			Long balance = json.optLong("KYTD");
			// The fee on the whole points balance comes from FeeCalculator.calcFee at the row's
			// account rate, and setPinganTAmount stores both on the aType 5 row.
			Long fee = FeeCalculator.calcFee(Long.valueOf(balance == null ? 0L : balance.longValue()), accounts.get(pinganIndex).getAccountRate());
			accounts.get(pinganIndex).setPinganTAmount(balance, fee);
			accountAdapter.notifyDataSetChanged();
			checkBalanceEnough();
		} else if ("authenticationQuery".equals(action)) {
			this.authInfo = new AccountStatus(json);
		}

	}

	/**
	 * A failed balance query marks the affected rows with amount -2, the same marker onResponse
	 * uses. The select methods need a positive amount, so those rows refuse selection, and
	 * checkBalanceEnough stays silent. A failed authentication query is ignored; any other
	 * failure, including getTradeRule, shows the server's message.
	 */
	@Override
	public void onFailure(JsonObject json, String action) {
		if ("queryEvviniaCard".equals(action)) {
			for (Integer index : evviniaCardIndex.values()) {
				accounts.get(index).setAmount(-2L);
			}
		} else if ("getUserTpointBalance".equals(action)) {
			accounts.get(pinganIndex).setAmount(-2L);
		} else if ("querySTCard".equals(action)) {
			for (Integer index : shitongCardIndex.values()) {
				accounts.get(index).setAmount(-2L);
			}
		} else if ("queryHealthCardInfo".equals(action)) {
			accounts.get(healthCardIndex).setAmount(-2L);
		} else if ("authenticationQuery".equals(action)) {

		} else {
			CustomDialog.showMessage(activity, json.optString("message"));
		}
		accountAdapter.notifyDataSetChanged();
	}

	/**
	 * For the stored-value card and points actions, marks their rows with -2 as a failure does,
	 * then shows the cancel text for any action.
	 */
	@Override
	public void onResponse(String action) {
		if ("queryEvviniaCard".equals(action)) {
			for (Integer index : evviniaCardIndex.values()) {
				accounts.get(index).setAmount(-2L);
			}
		} else if ("getUserTpointBalance".equals(action)) {
			accounts.get(pinganIndex).setAmount(-2L);
		}
		showShortToast(R.string.cancel);
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public void onRequestFinish() {
		// Closes the loading dialog that requestTradeRule opened.
		dismissLoadingDialog();
	}

	/**
	 * Adds up what the available rows can pay and offers to add an account when the total falls
	 * short of payAmount. It returns without a dialog when it meets a row with a negative amount,
	 * because a balance is then unknown, or an available bank card, because a card can cover any
	 * remainder. Wallet and special accounts count amount minus the frozen part; other rows count
	 * their full amount. Example: payAmount 1000, a wallet of 500 with 100 frozen and points of
	 * 300 give 700, so the dialog appears.
	 */
	private void checkBalanceEnough() {
		Long amount = 0L;
		for (AccountsInfoVo account : accounts) {
			if (account.getAmount() < 0) {
				return;
			}
			if (!account.isAvailableState()) {
				continue;
			}

			if (account.getaType() == 4) {
				return;
			} else if (account.getaType() == 1 || account.getaType() == 6) {
				amount += (account.getAmount() - account.getFreezeAmount());
			} else {
				amount += account.getAmount();
			}
		}

		if (amount < payAmount) {
			new CustomDialog(activity).showDoubleButtonWithTitles("", "", "当前账户余额不足\n请添加更多账户", "取消", "添加账户", new DoubleButtonListener() {

				@Override
				public void onRightBtnListener() {
					Bundle bundle = new Bundle();
					bundle.putString("toBackActivity", PayCombinationActivity.class.getName());
					startActivity4(AddAccountActivity.class, bundle, false);
				}

				@Override
				public void onLeftBtnListener() {
				}
			});
		}
	}

	/**
	 * Moves the bar from its current value to progress in about 20 steps. A background thread
	 * posts each value to progressHandler every 10 ms, and only the handler touches the views.
	 * step is a twentieth of the distance, at least 1, so going from 0 to 1000 posts 0, 50, ...
	 * 1000. When climbing to a value at or above payAmount, the last post is the exact target:
	 * with payAmount 1010 and step 50, the loop's final 1000 is sent as 1010, so the handler
	 * reaches its full state.
	 */
	private synchronized void animateProgress(final int progress) {
		final int startProgress = progressBar.getProgress();
		// 分约20步逐步推进进度条
		new Thread() {

			@Override
			public synchronized void run() {
				int step = Math.abs(progress - startProgress) / 20;
				if (step <= 0) {
					step = 1;
				}
				if (startProgress <= progress) {
					for (int i = startProgress; i <= progress; i += step) {
						if (progress >= payAmount && i + step > progress) {
							progressHandler.sendEmptyMessage(progress);
						} else {
							progressHandler.sendEmptyMessage(i);
						}

						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
					}
				} else {
					for (int i = startProgress; progress <= i; i -= step) {

						// Going down to 0 or below, the final step posts 0 so the bar ends empty
						// even when the distance is not a multiple of step; e.g. from 1010 with
						// step 50, the loop's last value 10 is sent as 0.
						if (progress <= 0 && i < step) {
							progressHandler.sendEmptyMessage(0);
						} else {
							progressHandler.sendEmptyMessage(i);
						}

						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Created with the activity, so it runs on the main thread and may change views. A value at or
	 * above payAmount fills the bar and swaps the selection layout for the confirm button showing
	 * the amount. Any lower value shows the layout with the bar at that value, or at 0 when the
	 * value is negative.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what >= payAmount) {
				progressBar.setProgress(payAmount.intValue());
				confirmLayout.setVisibility(View.GONE);
				confirmText.setText("确认支付 " + MoneyFormat.fenToYuan(payAmount + "") + "元");
				confirmText.setVisibility(View.VISIBLE);
			} else if (msg.what < 0) {
				progressBar.setProgress(0);
				confirmLayout.setVisibility(View.VISIBLE);
				confirmText.setVisibility(View.GONE);
			} else {
				progressBar.setProgress(msg.what);
				confirmLayout.setVisibility(View.VISIBLE);
				confirmText.setVisibility(View.GONE);
			}

		}
	};

	/**
	 * On success it sets the app-wide needsRefresh flag and sends the result either through
	 * setResult (code, msg and fee extras) or as message 200 to resultHandler, then finishes. A
	 * failure only shows the message and keeps the current selection, so the user can try again.
	 */
	PayController.PayResultListener paymentListener = new PayController.PayResultListener() {

		@Override
		public void onSuccess(String code, String msg) {
			Logger.log(TAG, "payutil支付请求成功回调--msg=" + msg);
			app.constants.needsRefresh = true;
			if (needResult) {
				Logger.log(TAG, "成功resultActivity回调");
				Intent intent = new Intent();
				intent.putExtra("code", code);
				intent.putExtra("msg", msg);
				intent.putExtra("fee", totalFee);
				setResult(RESULT_OK, intent);
			} else if (hasHandler && resultHandler != null) {
				Message message = new Message();
				message.what = 200;
				message.obj = msg;
				resultHandler.sendMessage(message);
			}

			PayCombinationActivity.this.finish();
		}

		@Override
		public void onFailure(String code, String msg) {
			Logger.log(TAG, "payutil支付失败回调--msg=" + msg);
			CustomDialog.showMessage(activity, msg);
		}
	};

	/**
	 * Each launcher writes the same extras under the keys setUpViews reads; this one expects no
	 * result and passes no handler.
	 */
	public static void startPay(Activity activity, String payType, String orderNo, String tradeType, String subTradeType, Long payAmout, String outSystemId,
			String goodsNo) {
		Intent intent = new Intent(activity, PayCombinationActivity.class);
		intent.putExtra("bundleKeyPayType", payType);
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("tradeType", tradeType);
		intent.putExtra("subTrageType", subTradeType);
		intent.putExtra("payAmount", payAmout);
		intent.putExtra("outSysid", outSystemId);
		intent.putExtra("goodsNo", goodsNo);
		activity.startActivity(intent);
	}

	/**
	 * Sets reqCode so needResult is true, and starts the screen for a result with the given code
	 * as the request code.
	 */
	public static void startPayForResult(Activity activity, String payType, String orderNo, String tradeType, String subTradeType, Long payAmout, String outSystemId,
			String goodsNo, int resultCode) {
		Intent intent = new Intent(activity, PayCombinationActivity.class);
		intent.putExtra("bundleKeyPayType", payType);
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("tradeType", tradeType);
		intent.putExtra("subTrageType", subTradeType);
		intent.putExtra("payAmount", payAmout);
		intent.putExtra("outSysid", outSystemId);
		intent.putExtra("goodsNo", goodsNo);

		intent.putExtra("reqCode", true);
		activity.startActivityForResult(intent, resultCode);
	}

	/**
	 * Also passes SEID and stores the caller's Handler in the static resultHandler, which receives
	 * the success message.
	 */
	public static void startPayWithHandler(Activity activity, String payType, String orderNo, String tradeType, String subTradeType, Long payAmout,
			String outSystemId, String goodsNo, String seid, Handler handler) {
		Intent intent = new Intent(activity, PayCombinationActivity.class);
		intent.putExtra("bundleKeyPayType", payType);
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("tradeType", tradeType);
		intent.putExtra("subTrageType", subTradeType);
		intent.putExtra("payAmount", payAmout);
		intent.putExtra("outSysid", outSystemId);
		intent.putExtra("goodsNo", goodsNo);

		intent.putExtra("SEID", seid);

		PayCombinationActivity.resultHandler = handler;
		intent.putExtra("handler", true); // 标识通过handler返回结果
		activity.startActivity(intent);
	}

	/**
	 * Like startPayForResult, plus fromActivity, which decides whether a missing bank card opens
	 * the add-card screen.
	 */
	public static void startPayForResultFrom(Activity activity, String payType, String orderNo, String tradeType, String subTradeType, Long payAmount,
			String outSystemId, String goodsNo, int resultCode, String fromActivity) {
		Intent intent = new Intent(activity, PayCombinationActivity.class);
		intent.putExtra("bundleKeyPayType", payType);
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("tradeType", tradeType);
		intent.putExtra("subTrageType", subTradeType);
		intent.putExtra("payAmount", payAmount);
		intent.putExtra("outSysid", outSystemId);
		intent.putExtra("goodsNo", goodsNo);

		intent.putExtra("reqCode", true);
		intent.putExtra("fromActivity", fromActivity);
		activity.startActivityForResult(intent, resultCode);
	}

	/**
	 * Only the limit-detail sub-view is handled. It opens the supported card list for outSystemId,
	 * or for AppConstants.emptyString in special mode.
	 */
	@Override
	public void OnSubItemClicked(View v) {
		switch (v.getId()) {
		case R.id.tv_limit_detail:
			String merNo = isSpecialMode ? AppConstants.emptyString : outSystemId;
			HLCSupportCardListActivity.start(activity, merNo, true);
			break;
		}
	}

}
