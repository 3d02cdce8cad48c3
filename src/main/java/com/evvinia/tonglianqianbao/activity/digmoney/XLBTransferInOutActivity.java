/*
 * Runs a wallet product's transfer-in (purchase) and transfer-out (redeem) screen, with the
 * direction chosen by the "isTransferOut" intent extra. Loading is a chain of requests: onResume
 * asks for assets, that response asks for product info, and that response fills the page and asks
 * for the bound card. Every server reply comes back through onSuccess, which picks its branch by
 * the handler-name string given to each ActionResponseHandler. A confirmed transfer-in, or an
 * ordinary redeem, goes to the password dialog, then submitTransfer, then a PayCodeController. A
 * quick redeem first checks ID registration, then creates an order, then asks for the password
 * before submitQuickOut. The steps share state through the activity's fields.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.account.IDOCRCollectActivity;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.PersonalAssetsVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.pay.PayCallback;
import com.evvinia.tonglianqianbao.pay.PayCodeController;
import com.evvinia.tonglianqianbao.pay.PayController;
import com.evvinia.tonglianqianbao.pay.PayParams;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.DateTimeUtils;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 转入转出
 * 
 */
public class XLBTransferInOutActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener, ApiCallback {

	// 被绑定的卡号
	private String cardNo = "";
	// 订单号
	private String orderNo = "";
	// 金额
	private String amountText = "";

	// 产品名称
	private String productName = "";
	// 创建订单响应的支付订单参数
	private String payOrderId = "";
	// 创建订单响应的详情参数
	private String serverTime = "";
	/**
	 * Filled from the doXLBTransfer response, using different keys for each direction, and handed
	 * to the result page in onPaySuccess.
	 */
	private String settleInfo = "";
	private String arrivalDate = "";

	// 转出-true, 转入-false
	private boolean isTransferOut = false;
	// 是否已选择转出渠道(1-已选;-1-未选)
	private int selectedChannel = -1;
	// 转出渠道(0-无;1-快速;-1-普通)
	private int redeemType = 1;
	// 支付密码
	private String payPassword = "";
	/**
	 * Second value returned by the password dialog; the keyed WalletApi calls take it as a
	 * separate argument, and onRepay reuses it.
	 */
	private String payVerifyCode = "";

	/**
	 * Created only when the quick-out response arrives; normalPayHelper is created only when the
	 * doXLBTransfer response arrives.
	 */
	private PayCodeController quickPayHelper = null;
	private PayCodeController normalPayHelper = null;

	// 是否需要刷新请求
	private boolean needsRefresh = true;

	/**
	 * Supplies constants.userId, which every request sends as YHBH.
	 */
	private AipApplication app;

	private EditText amountInput;
	private TextView ecountHintView, bankNameView, bankLimitView;
	private Button confirmButton, changeCardButton;
	private ImageView bankIcon;
	private TextView paymentTag, transferTag, ecountTag;

	private TextView redeemRule;
	private TextView quickMemo, normalMemo;
	private LinearLayout redeemChannelLayout, curPageLayout;
	private LinearLayout quickRedeemLayout, normalRedeemLayout;
	private CheckBox quickRedeemBox, normalRedeemBox;

	// 仅限转入
	private LinearLayout transferInHintLayout;

	// 用于判断金额限制
	private PersonalAssetsVo assetsVo;
	/**
	 * The whole xzbProductInfo response; later code reads ZJDZ, SYDZ, GRED, BDKH, YHSJ and LJDZ
	 * from it.
	 */
	private JsonObject productInfo;

	private TextView profitDateView;
	private LinearLayout upperLimitLayout;
	private TextView upperLimitView;
	/**
	 * Input amount in fen, parsed on confirm and sent as DDJE by submitTransfer.
	 */
	private long transferAmount;

	/**
	 * setUpViews finds its views by id, so this layout has to be set first.
	 */
	@Override
	public void initContentView() {
		// 重设页面布局
		setContentLayout(R.layout.activity_xlb_transfer_in, 3);
	}

	/**
	 * Binds the views and shares one click listener among the title bar, the buttons, the rule
	 * link and both redeem rows and checkboxes. Without intent extras the activity finishes;
	 * otherwise the direction is read here, before onResume starts loading.
	 */
	@Override
	public void setUpViews() {
		app = (AipApplication) getApplication();
		getTitleBar().getLeftBtn().setOnClickListener(this);
		amountInput = findViewById(R.id.etv_transfer_inout_amount);
		amountInput.addTextChangedListener(this);

		ecountHintView = findViewById(R.id.tv_ecount_hint);

		bankNameView = findViewById(R.id.tv_transfer_bankname);
		bankLimitView = findViewById(R.id.tv_transfer_banklimit);

		confirmButton = findViewById(R.id.btn_trans);
		confirmButton.setOnClickListener(this);

		bankIcon = findViewById(R.id.iv_transfer_bankicon);

		changeCardButton = findViewById(R.id.btn_trans_changcard);
		changeCardButton.setOnClickListener(this);

		paymentTag = findViewById(R.id.tv_inpayment_tag);
		transferTag = findViewById(R.id.tv_trans_tag);
		ecountTag = findViewById(R.id.tv_ecount_tag);

		redeemRule = findViewById(R.id.tv_redeem_rule);
		redeemRule.setOnClickListener(this);

		quickMemo = findViewById(R.id.tv_quick_memo);
		normalMemo = findViewById(R.id.tv_normal_memo);
		// 转出的赎回类型
		redeemChannelLayout = findViewById(R.id.ll_redeem_channel);
		curPageLayout = findViewById(R.id.ll_cur_page);

		quickRedeemLayout = findViewById(R.id.ll_quick_redeem);
		quickRedeemLayout.setOnClickListener(this);
		normalRedeemLayout = findViewById(R.id.ll_normal_redeem);
		normalRedeemLayout.setOnClickListener(this);

		quickRedeemBox = findViewById(R.id.cb_quick_redeem);
		normalRedeemBox = findViewById(R.id.cb_normal_redeem);

		transferInHintLayout = findViewById(R.id.ll_trans_in_hint);
		upperLimitLayout = findViewById(R.id.ll_upper_limit);

		profitDateView = findViewById(R.id.tv_profit_date);
		upperLimitView = findViewById(R.id.tv_upper_limit);

		quickRedeemBox.setOnClickListener(this);
		normalRedeemBox.setOnClickListener(this);

		if (getIntent().getExtras() == null) {
			finish();
		} else {
			isTransferOut = getIntent().getBooleanExtra("isTransferOut", false);
		}
	}

	/**
	 * The load happens here rather than in setUpViews so that a return from the change-card page
	 * can trigger it again through needsRefresh.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (needsRefresh) {
			needsRefresh = false;
			// 查询
			requestAssetsInfo();
		}
	}

	/**
	 * Called from the xzbProductInfo branch. It needs both productInfo and assetsVo to be
	 * non-null, and it switches the labels, visible sections and hints for the chosen direction.
	 */
	private void initPageContent() {
		// 页面显示最终调整
		curPageLayout.setVisibility(View.VISIBLE);
		if (isTransferOut) {
			// 赎回
			getTitleBar().setTitle("赎回");
			paymentTag.setText("赎回到银行卡");
			transferTag.setText("转出金额");
			redeemChannelLayout.setVisibility(View.VISIBLE);
			transferInHintLayout.setVisibility(View.GONE);
			confirmButton.setText("确认赎回");

			quickMemo.setText(Html
					.fromHtml("预计<font color='#ff7000'>5分钟</font>到账，单笔限<font color='#ff7000'>5</font>万"
							+ ",单日限额<font color='#ff7000'>100</font>万"));
			
			// This local hides the arrivalDate field. ZJDZ is parsed as yyyyMMdd; a value that
			// fails to parse shows a toast and returns early, so the max-amount hint below is
			// never set.
			String arrivalDate = productInfo.opt("ZJDZ") + "";
			
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date date;
			try {
				date = sdf.parse(arrivalDate);
			} catch (ParseException e) {
				showShortToast("到账时间返回有误");
				return;
			}
			calendar.setTime(date);
			//到账时间
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			// Dates are compared as yyyyMMdd numbers, so numeric order matches calendar order. For
			// example, an arrival on the first of a month gives, through Calendar's roll-back, the
			// last day of the month before.
			long lastDate = Long.parseLong(sdf.format(calendar.getTime()));
			//当前时间
			long currentDate = Long.parseLong(DateTimeUtils
					.getCurrentTime(DateTimeUtils.COMPACT_DATE_PATTERN));
			// This check only gates the memo text; parsing has already succeeded by this point.
			if (arrivalDate.length() >= 8) {
				int beforeMonth = calendar.get(Calendar.MONTH) + 1;
				int beforeDay = calendar.get(Calendar.DAY_OF_MONTH);

				// Moves forward again so that month and day give the arrival date itself, while
				// beforeMonth and beforeDay keep the last earning day.
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				Calendar cl = Calendar.getInstance();
				int currentMonth = cl.get(Calendar.MONTH) + 1;
				int currentDay = cl.get(Calendar.DAY_OF_MONTH);
				String memo;
				// If the last earning day is today or earlier, the memo names only that day.
				// Otherwise it shows a range from today to that day.
				if(lastDate <= currentDate){
					// 关于收益的显示
					memo = "预计" + "<font color='#ff7000'>"
							+ month
							+ "月"
							+ day
							+ "日</font>到账,不限额度与次数,<font color='#ff7000'>"
							+ beforeMonth + "月" + beforeDay + "日</font>仍有收益";
				}else{
					// 关于收益的显示
					memo = "预计" + "<font color='#ff7000'>"
							+ month
							+ "月"
							+ day
							+ "日</font>到账,不限额度与次数,<font color='#ff7000'>"
							+currentMonth+"月"+currentDay + "日"+"-"+beforeMonth + "月" + beforeDay + "日</font>仍有收益";
				}

				normalMemo.setText(Html.fromHtml(memo));

			}

			// Amounts are held in fen and shown in yuan. redeemType starts at 1, so on first
			// display the limit comes from KYYE.
			amountInput.setHint("最多可转出"
					+ MoneyFormat.fenToYuan(""
							+ (redeemType == 1 ? assetsVo.getKYYE() : assetsVo
									.getKYJJFE())) + "元");
		} else {
			// 转入
			getTitleBar().setTitle("转入");
			paymentTag.setText("支付方式");
			transferTag.setText("转入金额");
			redeemChannelLayout.setVisibility(View.GONE);
			upperLimitLayout.setVisibility(View.VISIBLE);
			confirmButton.setText("确认转入");
			amountInput.setHint("100元起购");
			// The SYDZ text is shown exactly as the server sends it.
			profitDateView.setText(productInfo.getString("SYDZ"));

			// The personal limit row is filled only when GRED is present; its value is in fen.
			if (productInfo.has("GRED")) {
				upperLimitLayout.setVisibility(View.VISIBLE);
				upperLimitView.setText((MoneyFormat.fenToYuan(productInfo
								.getString("GRED"))));
			}
		}
	}

	// 查询是否认证
	private void queryAuthStatus() {
		// The reply lands in the getAuthenticationStatus branch, which decides whether the
		// redemption continues.
		JsonObject json = new JsonObject();
		json.put("YHBH", app.constants.userId);
		WalletApi.invokeR1006_0001_08(activity, json, new ActionResponseHandler(
				this, "getAuthenticationStatus"));
	}
	
	// 赎回创建订单
		private void createRedeemOrder(String amount) {
			// amount is the fen string the confirm click stored in amountText. The DDBH of the
			// reply becomes orderNo, which submitQuickOut needs.
			JsonObject json = new JsonObject();
			json.put("YHBH", app.constants.userId);
			json.put("DDJE", amount);
			json.put("JYBZ", "");
			json.put("DDLX", "2");
			json.put("YWLX", "08");
			json.put("YWZL", "0810");
			json.put("SHFX", "C");
			json.put("YHKH", cardNo); // 赎回到银行卡，赎回资金的存入银行账号
			json.put("YT", "福利通产品赎回");
			json.put("FJXX", "");
			json.put("CPMS", "上海银行理财");
			WalletApi.invokeR1006_0004_02(activity, json, new ActionResponseHandler(
					this, "doCreateOrderForRedemption"));
		}
	
	// 绑卡、开户行
	private void requestAccountInfo() {
		// Shows the loading dialog here as well as through onRequestStart. The request uses the
		// product institution and the LCSH taken from assetsVo.
		showLoadingDialog();
		JsonObject json = new JsonObject();
		json.put("YHBH", app.constants.userId);
		json.put("LCJG", assetsVo.getCPJG());
		json.put("SHBH", assetsVo.getLCSH());
		WalletApi.invokeR1007_0001_04(activity, json, new ActionResponseHandler(
				this, "doXlbAccountInfo"));
	}

	// 资产信息
	private void requestAssetsInfo() {
		// First link of the load chain; its reply selects assetsVo.
		JsonObject json = new JsonObject();
		json.put("YHBH", app.constants.userId);
		WalletApi.invokeR1007_0001_03(activity, json, new ActionResponseHandler(
				this, "xzbAssetsInfo"));
	}

	// 产品信息
	private void requestProductInfo() {
		JsonObject json = new JsonObject();
		// CXRQ is the previous day's date in compact pattern, from offset -1.
		json.put("CXRQ", DateTimeUtils.formatDateOffset(
				DateTimeUtils.COMPACT_DATE_PATTERN, -1));
		json.put("CPLX", "01");
		json.put("CPDM", assetsVo.getCPDM());
		json.put("CPMC", "易理财货币基金");
		json.put("YHBH", app.constants.userId);
		WalletApi.invokeR1007_0001_08(activity, json, new ActionResponseHandler(
				this, "xzbProductInfo"));
	}

	// 支付密码
	private void promptPayPassword() {
		// Long.parseLong needs amountText to already hold fen digits, as the confirm click sets
		// them. The callback stores the password and code in fields before submitting, so a repay
		// can send them again.
		new PayController(this).showPayPasswordDialogWithCallback(
				Long.valueOf(Long.parseLong(amountText)), "请输入支付密码",
				Long.valueOf(0L), "", new PayController.PasswordCallback() {
					@Override
					public void onVerified(String payPassword,
							String verifyCode) {
						XLBTransferInOutActivity.this.payPassword = payPassword;
						XLBTransferInOutActivity.this.payVerifyCode = verifyCode;

						// 提交支付
						submitTransfer();
					}
				});
	}

	// 取得支付密码后提交支付
	private void submitTransfer() {
		// Serves both transfer-in and ordinary redeem; KHCZ is "WH" for out and "CH" for in. Every
		// value comes from a field, which is what lets onRepay resubmit it unchanged.
		JsonObject json = new JsonObject();
		json.put("YHBH", app.constants.userId);
		json.putLong("DDJE", transferAmount);
		json.put("KHCZ", isTransferOut ? "WH" : "CH");
		json.put("ZFMM", payPassword);
		WalletApi
				.invokeKeyedR1007_0001_52(activity, payVerifyCode, json, new ActionResponseHandler(
						this, "doXLBTransfer"));
	}

	// 赎回支付密码
	private void promptRedeemPassword() {
		// Same dialog as promptPayPassword, except that a verified password leads to
		// submitQuickOut against the order that was already created.
		new PayController(this).showPayPasswordDialogWithCallback(
				Long.valueOf(Long.parseLong(amountText)), "请输入支付密码",
				Long.valueOf(0L), "", new PayController.PasswordCallback() {
					@Override
					public void onVerified(String payPassword,
							String verifyCode) {
						XLBTransferInOutActivity.this.payPassword = payPassword;
						XLBTransferInOutActivity.this.payVerifyCode = verifyCode;

						// 转出支付
						submitQuickOut();
					}
				});
	}

	// 快速转出
	private void submitQuickOut() {
		// TLDD is the orderNo returned by doCreateOrderForRedemption, so the order must exist
		// before this call.
		JsonObject json = new JsonObject();
		json.put("YHBH", app.constants.userId);
		json.put("TLDD", orderNo);
		json.put("ZFMM", payPassword);
		WalletApi.invokeKeyedR1007_0001_02(activity, payVerifyCode, json,
				new ActionResponseHandler(this, "doXLBTransferQuickOut"));
	}

	// 查询赎回支付订单状态
	private void queryOrderStatus(String orderNo) {
		JsonObject json = new JsonObject();
		json.put("TLDD", orderNo);
		WalletApi.invokeR1007_0001_36(activity, json, new ActionResponseHandler(
				this, "doLCBOrderStatus"));
	}

	@Override
	public void onClick(View v) {
		// The quick and ordinary rows share one rule: both boxes are cleared first, and the
		// outcome then depends on selectedChannel. When a channel is already selected, a click on
		// either row clears both and sets redeemType to 0.
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.ll_quick_redeem:
		case R.id.cb_quick_redeem:
			// Quick redeem ignores the e-account balance, so the balance hint is hidden.
			ecountHintView.setVisibility(View.GONE);
			quickRedeemBox.setChecked(false);
			quickRedeemBox.setBackgroundResource(R.drawable.hlc_icon_choice_nor);

			normalRedeemBox.setChecked(false);
			normalRedeemBox
					.setBackgroundResource(R.drawable.hlc_icon_choice_nor);

			if (selectedChannel == -1) {
				// 将当前选中改为快速赎回
				selectedChannel = 1;
				quickRedeemBox.setChecked(true);
				quickRedeemBox
						.setBackgroundResource(R.drawable.hlc_icon_choice_clicked);
				redeemType = 1;

				amountInput.setHint("最多可转出"
						+ MoneyFormat.fenToYuan(""
								+ (redeemType == 1 ? assetsVo.getKYYE()
										: assetsVo.getKYJJFE())) + "元");

			} else {
				// 取消选择
				selectedChannel = -1;
				quickRedeemBox.setChecked(false);
				quickRedeemBox
						.setBackgroundResource(R.drawable.hlc_icon_choice_nor);

				// With redeemType 0, updateConfirmEnabled disables the confirm button for
				// transfer-out.
				redeemType = 0;
			}
			updateConfirmEnabled();
			break;
		// If ZHYE or KYJJFE is non-zero, the hint page opens with KYYE and this page closes.
		// Otherwise the change-card page opens and the page reloads on return.
		case R.id.btn_trans_changcard:
			// 账户仍有余额
			if (assetsVo.getZHYE() != 0 || assetsVo.getKYJJFE() != 0) {
				// 更换卡
				XLBSHBankHintActivity.startActivity(activity,
						assetsVo.getKYYE());
				finish();
			} else {
				needsRefresh = true;
				// 更换卡
				XLBChangeCardActivity.start(activity,
						productInfo.getString("BDKH"), productInfo.getString("YHSJ"),
						assetsVo.getLCSH());
			}
			break;
		case R.id.tv_redeem_rule:
			// Opens the rule page at the LJDZ address with request code 10010.
			AgreementH5Activity.startAgreementWithUrl(activity, 10010, productInfo.getString("LJDZ"));
			break;
		case R.id.ll_normal_redeem:
		case R.id.cb_normal_redeem:
			quickRedeemBox.setChecked(false);
			quickRedeemBox.setBackgroundResource(R.drawable.hlc_icon_choice_nor);
			normalRedeemBox.setChecked(false);
			normalRedeemBox
					.setBackgroundResource(R.drawable.hlc_icon_choice_nor);
			if (selectedChannel == -1) {
				// 将当前选中改为普通赎回
				selectedChannel = 1;
				normalRedeemBox.setChecked(true);
				normalRedeemBox
						.setBackgroundResource(R.drawable.hlc_icon_choice_clicked);

				redeemType = -1;

				amountInput.setHint("最多可转出"
						+ MoneyFormat.fenToYuan(""
								+ (redeemType == 1 ? assetsVo.getKYYE()
										: assetsVo.getKYJJFE())) + "元");

				// A positive e-account balance shows a hint whose wording depends on whether the
				// current hour is before 15.
				if (assetsVo.getZHYE() > 0) {
					ecountHintView.setVisibility(View.VISIBLE);
					Calendar c = Calendar.getInstance();
					if (c.get(Calendar.HOUR_OF_DAY) < 15) {
						ecountHintView.setText("电子账户余额:"
								+ MoneyFormat.fenToYuan("" + assetsVo.getZHYE())
								+ "元,今天15点后可以赎回");
					} else {
						ecountHintView.setText("电子账户余额:"
								+ MoneyFormat.fenToYuan("" + assetsVo.getZHYE())
								+ "元,明天可以赎回");
					}
				} else {
					ecountHintView.setVisibility(View.GONE);
				}
				// An amount typed while another limit applied can exceed KYJJFE. For example, with
				// KYJJFE 50000, an input of "600" becomes 60000 in fen and the box is cleared.
				String inputText = amountInput.getText().toString().trim();
				// 输入的金额超过可用金额：清空输入框
				if (!ObjectUtils.isEmpty(inputText)
						&& Long.parseLong(MoneyFormat.yuanToFen(inputText)) > assetsVo.getKYJJFE()) {
					amountInput.setText("");
				}
			} else {
				// 取消选择
				selectedChannel = -1;
				normalRedeemBox.setChecked(false);
				normalRedeemBox
						.setBackgroundResource(R.drawable.hlc_icon_choice_nor);

				redeemType = 0;
			}
			updateConfirmEnabled();
			break;
		case R.id.btn_trans:
			// Checks run in order on fen values. A transfer-in of 50 yuan (5000) fails the
			// 100-yuan minimum. A quick redeem of 60000 yuan (6000000) passes the balance check if
			// funds allow, then fails the 5000000 single-transaction cap.
			amountText = amountInput.getText().toString().trim();
			if (!ObjectUtils.isEmpty(amountText)) {
				amountText = MoneyFormat.yuanToFen(amountText);
				transferAmount = Long.parseLong(amountText);
				// Because && binds tighter than ||, zero is rejected in both directions, while the
				// 10000 minimum applies only to transfer-in.
				if(transferAmount == 0 || !isTransferOut && transferAmount < 10000){
					CustomDialog.showMessage(activity, "投资金额过小，100元起购");
					return;
				}else{
					// Quick redeem (redeemType 1) is limited by KYYE; every other type is limited
					// by KYJJFE.
					long avlAmount = redeemType == 1 ? assetsVo.getKYYE()
							: assetsVo.getKYJJFE();
					if (isTransferOut && transferAmount > avlAmount) {
						CustomDialog.showMessage(activity, "请输入正确的金额");
						return;
					}
					if (isTransferOut && redeemType == 1 && transferAmount > 5000000) {
						CustomDialog.showMessage(activity, "快速赎回单笔限额5万，您已超出限额，请选择普通赎回");
						return;
					}
					if (!isTransferOut && transferAmount < 100) {
						CustomDialog.showMessage(activity, "投资金额过小，1元起购");
						return;
					}
				}
				// 赎回
				if (isTransferOut) {
					// 查询是否认证
					queryAuthStatus();
				} else {
					// 转入
					promptPayPassword();
				}
			} else
				CustomDialog.showMessage(activity, "请输入金额");
			break;
		}
	}
	
	// 验证绑卡
	private void verifyBindCard() {
		JsonObject json = new JsonObject();
		json.put("YHBH", app.constants.userId);
		json.put("CZBZ", "1");
		WalletApi.invokeR1007_0001_21(activity, json, new ActionResponseHandler(
				this, "doVerifyBindCardFromSHBank"));
	}

	/**
	 * Confirm needs a non-empty input and a cardNo; transfer-out also needs a non-zero redeemType.
	 * cardNo stays empty until account info arrives, so until then the button stays disabled.
	 */
	private void updateConfirmEnabled() {
		if (isTransferOut) {
			if (redeemType == 0 || ObjectUtils.isEmpty(amountInput.getText())
					|| ObjectUtils.isEmpty(cardNo)) {
				confirmButton.setEnabled(false);
			} else {
				confirmButton.setEnabled(true);
			}
		} else {
			if (ObjectUtils.isEmpty(amountInput.getText())
					|| ObjectUtils.isEmpty(cardNo)) {
				confirmButton.setEnabled(false);
			} else {
				confirmButton.setEnabled(true);
			}
		}
	}

	@Override
	public void onRequestStart() {
		// Together with onRequestFinish, this puts a loading dialog around each request.
		showLoadingDialog();
	}

	@Override
	public void onRequestFinish() {
		dismissLoadingDialog();
	}

	@Override
	public void onSuccess(JsonObject result, String methodName) {
		// The branch names here must match the strings passed to each ActionResponseHandler; a
		// reply whose name matches no branch is ignored.
		if ("doXlbAccountInfo".equals(methodName)) {
			String bankName = result.getString("YHMC");
			String bankCode = result.getString("YHDM");
			// The logo changes only when the bank code maps to a resource in bankLogoResMap.
			if (!ObjectUtils.isEmpty(bankCode)
					&& !ObjectUtils.isEmpty(AppConstants.bankLogoResMap
							.get(bankCode))) {
				bankIcon.setImageResource(AppConstants.bankLogoResMap
						.get(bankCode));
			}

			String cardNumber = result.getString("BDKH");
			// cardNo is stored whatever its length, which is enough to let updateConfirmEnabled
			// enable confirm on the next edit.
			cardNo = cardNumber;
			// The card is displayed only when it has at least four digits. Transfer-out shows a
			// masked number; transfer-in shows the bank name with the last four digits plus the
			// single and daily limits.
			if (cardNumber.length() >= 4) {
				if (isTransferOut) {
					bankNameView.setText(bankName);
					if (cardNumber.length() >= 4) {
						bankLimitView.setText("**** **** **** "
								+ cardNumber.substring(cardNumber.length() - 4));
					}
					ecountTag.setVisibility(View.VISIBLE);
				} else {
					if (cardNumber.length() >= 4)
						bankNameView.setText(result.getString("YHMC")
								+ "("
								+ cardNumber.substring(cardNumber.length() - 4)
								+ ")");

					bankLimitView.setText("单笔"
							+ MoneyFormat.formatLimitAmount(result
									.getString("DBXE"))
							+ "  单日"
							+ MoneyFormat.formatLimitAmount(result
									.getString("DRXE")));

					ecountTag.setVisibility(View.VISIBLE);

				}

			}
		} else if ("xzbAssetsInfo".equals(methodName)) {

			// Every entry is scanned, and the last one whose LCBK is "B" wins. If none matches,
			// assetsVo stays null and the chain stops.
			JsonArray array = result.getJsonArray("CPDM");
			if (!ObjectUtils.isEmpty(array) && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JsonObject json = array.getJsonObject(i);

					if (json != null) {
						if ("B".equals(json.getString("LCBK"))) {
							assetsVo = new PersonalAssetsVo(2, json,
									true);
						}
					}
				}

				// Product info is requested only when isSFJH is true; otherwise the page stays as
				// set up.
				if (assetsVo != null && assetsVo.isSFJH()) {
					requestProductInfo();
				}

			} else {

				// An empty or missing CPDM array closes the page after the toast.
				showLongToast("获取福利通信息为空");
				finish();

			}

		} else if ("xzbProductInfo".equals(methodName)) {

			productInfo = result;
			if (productInfo != null) {
				initPageContent();
			}

			// Runs even when productInfo is null, in which case initPageContent is skipped.
			requestAccountInfo();

		} else if ("doXLBTransfer".equals(methodName)) {
			// Response fields are kept in members so onPaySuccess can pass them to the result page after
			// the pay flow.
			payOrderId = result.getString("ZFDD");
			// amountText is overwritten with the server's SHJE so the result page shows the
			// confirmed amount.
			productName = "上海银行理财";
			amountText = result.getString("SHJE");
			serverTime = result.getString("SLSJ");
			if (this.isTransferOut) {
				settleInfo = result.getString("ZCQR");
				arrivalDate = result.getString("ZJDZ");
			} else {
				settleInfo = result.getString("JSSY");
				arrivalDate = result.getString("SYDZ");
			}

			// onRepay resubmits the same request, reusing the stored payPassword and
			// payVerifyCode fields.
			normalPayHelper = new PayCodeController(this,
					new PayCallback() {

						@Override
						public void onRepay() {
							submitTransfer();
						}

						@Override
						public void onPaySuccess() {
							// 跳转支付结果
							XLBTransferInOutResultActivity
									.start(activity, isTransferOut,
											productName, payOrderId,
											amountText, serverTime,
											settleInfo, arrivalDate);
							finish();
						}
					});
			normalPayHelper.startPay(new PayParams(result));

		} else if ("getAuthenticationStatus".equals(methodName)) {
			// A missing SHZT defaults to 4, which is treated as not registered. Statuses 2, 4 and
			// 5 block the redemption with a dialog; any other value continues.
			long status = result.optLong("SHZT", 4L);
			String warnStr = "";
			if (status == 2) {

				warnStr = "根据监管部门的要求，赎回需要完成身份证照片的登记。您的身份证照片信息审核失败，请尽快完成登记";

			} else if (status == 4) {

				warnStr = "根据监管部门的要求，赎回需要完成身份证照片的登记。您尚未完成登记，请尽快完成登记";

			} else if (status == 5) {

				warnStr = "根据监管部门的要求，赎回需要完成身份证照片的登记。您的身份证信息已过期，请尽快完成登记";

			} 
			
			if (ObjectUtils.isEmpty(warnStr)) {
				// An ordinary redeem (-1) goes straight to the password and submitTransfer with
				// KHCZ "WH". A quick redeem creates an order first.
				if (redeemType == -1) {
					// 普通赎回
					promptPayPassword();
				} else {
					// 转出/快速赎回
					createRedeemOrder(amountText);
				}
			} else {
				new CustomDialog(activity).showSingleButtonSimple(warnStr,
						"去登记", new CustomDialog.SingleButtonListener() {

							@Override
							public void onOkListener() {
								// The flag passed on is true whenever SBZT is anything but "0"; a
								// missing SBZT counts as "0".
								IDOCRCollectActivity.start(activity, !"0".equals(result
										.optString("SBZT", "0")));
							}
						});
			}
		}
		else if ("doCreateOrderForRedemption".equals(methodName)) {
			// Stores the order number that submitQuickOut will send as TLDD.
			orderNo = result.getString("DDBH");
			promptRedeemPassword();
		} 
		else if ("doXLBTransferQuickOut".equals(methodName)) {
			// Unlike doXLBTransfer, this branch does not set settleInfo or arrivalDate; the result
			// page receives serverTime in all three of its last slots.
			payOrderId = result.getString("ZFDD");
			productName = "上海银行理财";
			amountText = result.getString("SHJE");
			serverTime = result.getString("SLSJ");

			quickPayHelper = new PayCodeController(this,
					new PayCallback() {

						@Override
						public void onRepay() {
							submitQuickOut();
						}

						@Override
						public void onPaySuccess() {
							// 跳转支付结果
							XLBTransferInOutResultActivity.start(
									activity, isTransferOut, productName,
									payOrderId, amountText, serverTime,
									serverTime, serverTime);
							finish();
						}
					});
			quickPayHelper.startPay(new PayParams(result));
		}
	}

	@Override
	public void onFailure(JsonObject result, String methodName) {
		// Every failed request shows the server's "message" field in a dialog.
		CustomDialog.showMessage(activity, result.getString("message"));
	}

	@Override
	public void onResponse(String responseCode) {
		// Shows the cancel string resource for this callback whatever the response code.
		showToast(R.string.cancel);
	}

	// 跳转到该类
	public static void start(Activity activity, boolean isTransferOut) {
		// Always sets the extra, so setUpViews finds extras and reads the direction.
		Intent intent = new Intent(activity, XLBTransferInOutActivity.class);
		intent.putExtra("isTransferOut", isTransferOut);
		activity.startActivity(intent);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The button's enabled state is recomputed after every edit; the other two TextWatcher
		// callbacks do nothing.
		updateConfirmEnabled();
	}
}
