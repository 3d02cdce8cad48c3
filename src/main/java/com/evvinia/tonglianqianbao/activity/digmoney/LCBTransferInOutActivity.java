/*
 * Drives one screen that moves money into or out of a savings product, with the direction taken
 * from the "isApplyFund" launch extra. Each onResume queries product details, and the reply fills
 * productInfo, which the click checks and the submit request both read. Confirm validates the
 * amount and opens a payment password dialog. Transfer-in then runs a terminal check that may ask
 * for an SMS code before submitting, while transfer-out submits at once. Every server reply comes
 * back through onSuccess/onFailure, keyed by the tag given to each ActionResponseHandler, and the
 * submit reply hands off to PayCodeController, whose success callback leads to the result screen.
 */
package com.evvinia.tonglianqianbao.activity.digmoney;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AgreementH5Activity;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.LCBUserAssetVo;
import com.evvinia.tonglianqianbao.constant.AppConstants;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayCallback;
import com.evvinia.tonglianqianbao.pay.PayCodeController;
import com.evvinia.tonglianqianbao.pay.PayController;
import com.evvinia.tonglianqianbao.pay.PayParams;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.evvinia.tonglianqianbao.util.MoneyFormat;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 零存宝转入转出首页
 */
public class LCBTransferInOutActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

	private TextView bankNameText;
	private TextView bankAccountText;
	private TextView receiveTimeText;
	/**
	 * Supplies app.constants.userId, which every request here sends as YHBH.
	 */
	private AipApplication app;

	private EditText amountEdit; //金额输入框
	private Button transferOutButton; //确定转入转出
	private Button changeCardButton; //更换银行卡
	private ImageView bankIconView;
	private TextView tagText;
	private TextView moneyTagText;
	private TextView timeTagText;

	private LinearLayout timeHintLayout; //转入到帐时间提示
	private LinearLayout transferOutLayout; //快速转出、普通转出
	private LinearLayout upperLimitLayout; //额度上限
	private TextView upperLimitText; //额度上限布局

	private CheckBox quickRedeemBox; //快速转出
	private CheckBox commRedeemBox; //普通转出
	private TextView commHintText; //普通转出提示
	private TextView fastTransHintText; //快速转入提示
	private TextView bottomText; //底部文字提示

	/**
	 * Defaults to transfer-in, and setUpViews replaces it with the launch extra.
	 */
	private boolean applyFund = true; //是否申购（转入）
	/**
	 * Read only when an order status reply is "P" during transfer-in.
	 */
	private boolean isRecharged; //是否充值

	/**
	 * Null until the first detail reply arrives, so confirm and the rules button refuse to act
	 * until then.
	 */
	private LCBUserAssetVo productInfo = null;
	private String orgCode;
	private String shareCode;
	private String productCode;
	/**
	 * Raw JSON of the latest detail reply, which is handed to the change-card screen.
	 */
	private String responseText;
	/**
	 * Amount in the units yuanToFen returns, set when confirm is pressed and later copied into
	 * amountText.
	 */
	private long amountValue;
	private String payPassword = "";
	private String payToken = "";
	/**
	 * SMS values are cleared when the terminal check needs no SMS, so old values are not sent
	 * again.
	 */
	private String smsCode = "";
	private String smsSerial = "";

	/**
	 * Created once in setUpViews, and it must exist before a submit reply calls startPay.
	 */
	private PayCodeController payManager = null;

	@Override
	public void initContentView() {
		//进入转入界面布局
		setContentViewWithTitlebar(R.layout.activity_lcb_transfer_inout, 3);
	}

	/**
	 * Finds the views, wires listeners and reads the launch extras. The direction flag must be
	 * read before setupTransferMode() runs, because that method lays out the screen by direction.
	 */
	@Override
	public void setUpViews() {
		app = (AipApplication) getApplication();
		amountEdit = findViewById(R.id.etv_transfer_out_amount);
		bankNameText = findViewById(R.id.tv_transfer_bank_name);
		bankAccountText = findViewById(R.id.tv_transfer_bank_account);
		receiveTimeText = findViewById(R.id.tv_receive_time);
		transferOutButton = findViewById(R.id.btn_transfer_out);
		transferOutButton.setOnClickListener(this);
		bankIconView = findViewById(R.id.iv_transfer_bank_icon);
		changeCardButton = findViewById(R.id.btn_transfer_change_card);
		tagText = findViewById(R.id.tv_transfer_tag);
		moneyTagText = findViewById(R.id.tv_transfer_money_tag);
		timeTagText = findViewById(R.id.tv_transfer_time_tag);
		timeHintLayout = findViewById(R.id.ll_transin_time_hint);
		transferOutLayout = findViewById(R.id.ll_trans_out);
		quickRedeemBox = findViewById(R.id.cb_quick_redeem);
		commRedeemBox = findViewById(R.id.cb_comm_redeem);
		commHintText = findViewById(R.id.tv_comm_hint);
		fastTransHintText = findViewById(R.id.tv_fast_trans_hint);
		bottomText = findViewById(R.id.tv_bottom);
		upperLimitLayout = findViewById(R.id.ll_upper_limit);
		upperLimitText = findViewById(R.id.tv_upper_limit);
		changeCardButton.setOnClickListener(this);
		amountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				//单笔金额大于5万显示文案
				if (quickRedeemBox.isChecked()) {
					long amount;
					// Checked only while quick redeem is ticked; in fen, 5000000 is 50,000 yuan,
					// so "50000.01" gives 5000001 and shows the hint.
					amount = Long.parseLong(MoneyFormat.yuanToFen(s.toString()));
					if (amount > 5000000) {
						fastTransHintText.setVisibility(View.VISIBLE);
					} else {
						fastTransHintText.setVisibility(View.GONE);
					}
				}
			}
		});
		if (getIntent().getExtras() == null) {
			finish();
		}
		// The pay callback built here reads applyFund and the reply fields at call time, not at
		// creation.
		initPayManager();
		// This must be set before setupTransferMode() below, which picks the transfer-in or transfer-out
		// layout from it.
		applyFund = getIntent().getBooleanExtra("isApplyFund", true);
		setupTransferMode();
		productCode = getIntent().getStringExtra("CPDM");
		orgCode = getIntent().getStringExtra("JGBH");
		shareCode = getIntent().getStringExtra("SHBH");
		isRecharged = getIntent().getBooleanExtra("isRecharged", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-queried on every resume, for example after returning from the change-card screen, so
		// bank info and limits stay current.
		queryProductDetail();
	}

	/**
	 * Applies labels and visibility for the chosen direction; the branch for transfer-out also
	 * adds the rules button to the title bar and sets up the two redeem boxes.
	 */
	private void setupTransferMode() {

		if (applyFund) {
			getTitlebarView().setTitle("转入");
			tagText.setText("支付方式");
			moneyTagText.setText("转入金额");
			amountEdit.setHint("建议转入100元以上金额");
			transferOutButton.setText("确认转入");
			timeTagText.setText("预计收益到账时间");

			timeHintLayout.setVisibility(View.VISIBLE);
			bottomText.setVisibility(View.VISIBLE); //底部文字提示
			transferOutLayout.setVisibility(View.GONE); //快速转出
			fastTransHintText.setVisibility(View.GONE); //快速转入提示
		} else {
			getTitlebarView().setTitle("转出");
			Button rightBtn = getTitlebarView().getRightBtn();
			RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) rightBtn.getLayoutParams();
			llp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			llp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText("转出规则");
			rightBtn.setOnClickListener(this);

			tagText.setText("转出到银行卡");
			moneyTagText.setText("转出金额");
			amountEdit.setHint("最多可转出--.--元");
			transferOutButton.setText("确认转出");

			//公共转到账时间
			timeHintLayout.setVisibility(View.GONE);
			timeTagText.setVisibility(View.GONE);
			receiveTimeText.setVisibility(View.GONE);
			bottomText.setVisibility(View.GONE);
			fastTransHintText.setVisibility(View.GONE); //快速转入提示

			// Transfer-out starts with quick redeem selected.
			quickRedeemBox.setChecked(true);
			commRedeemBox.setChecked(false);

			// The boxes are routed through onClick, which forces exactly one of them to be
			// checked.
			commRedeemBox.setOnClickListener(this);
			quickRedeemBox.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_transfer_out: {
			if (ObjectUtils.isEmpty(productInfo)) {
				CustomDialog.showMessage(activity, "查询账户信息有误，请稍后再试");
				break;
			}

			String amountText = amountEdit.getText().toString().trim();

			if (ObjectUtils.isEmpty(amountText)) {
				CustomDialog.showMessage(activity, "请输入金额");
				break;
			}
			// For example, "1.5" yuan becomes 150 here.
			amountValue = Long.parseLong(MoneyFormat.yuanToFen(amountText));

			//判断赎回金额
			if (!applyFund && amountValue > productInfo.getCYZC()) {
				CustomDialog.showMessage(activity, "请输入正确的金额");
				break;
			}
			if (amountValue == 0L) {
				CustomDialog.showMessage(activity, "请输入正确的金额");
				break;
			}
			// 100 here is 1 yuan, matching the message, so "0.99" gives 99 and is rejected.
			if (applyFund && amountValue < 100L) {
				CustomDialog.showMessage(activity, "投资金额过小，1元起购");
				break;
			}

			//快速转出，判断转出额度
			if (!applyFund && quickRedeemBox.isChecked()) {
				// Only quick transfer-out is capped by getDR_SYZCJE; normal transfer-out skips
				// this check.
				if (amountValue > productInfo.getDR_SYZCJE()) {
					CustomDialog.showMessage(activity, "快速转出单日限额20万，您已超额，大额可选择普通转出");
					break;
				}
			}

			// Opens the password dialog; the terminal check itself runs later, and only for
			// transfer-in.
			checkTerminal();
			break;
		}

		case R.id.btn_transfer_change_card: {
			//更换银行卡
			LCBChangeCardStartActivity.start(activity, orgCode, shareCode, responseText);
			break;
		}
		case R.id.cb_quick_redeem: {
			//快速转出
			quickRedeemBox.setChecked(true);
			commRedeemBox.setChecked(false);
			break;
		}
		case R.id.cb_comm_redeem: {
			//普通转出
			quickRedeemBox.setChecked(false);
			commRedeemBox.setChecked(true);
			break;
		}
		case R.id.btn_right: {
			if (ObjectUtils.isEmpty(productInfo)) {
				CustomDialog.showMessage(activity, "查询账户信息有误，请稍后再试");
				break;
			}
			// The rules URL comes from the detail reply; 10010 is the request code passed along.
			String url = productInfo.getSYGZ();
			AgreementH5Activity.startAgreementWithUrl(activity, 10010, url);
			break;
		}
		default:
			break;
		}
	}

	private void initPayManager() {
		payManager = new PayCodeController(LCBTransferInOutActivity.this, new PayCallback() {

			@Override
			public void onRepay() {
				// Resubmits with the stored password, token and SMS values, creating a new SHDD
				// serial.
				submitTransferOut();
			}

			@Override
			public void onPaySuccess() {

				// Transfer-in waits 4000 ms before querying the order; the timer cancels itself
				// after its single run.
				if (applyFund) {

					//支付成功，接着查询订单
					showLoadingDialog();
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							timer.cancel();
							queryOrderStatus(orderNo);
						}
					}, 4000);

				} else {
					// Transfer-out goes straight to the result screen with status "S", using the
					// fields saved from the submit reply.
					LCBTransferInOutResultActivity.launch(activity, applyFund, quickRedeemBox.isChecked(),
							productInfo.getCPMC(), orderNo, amountText, serialNo, interestDate, addressText, "S");
					finish();
				}

			}
		});
	}

	/**
	 * 查询零存宝产品详情
	 */
	private void queryProductDetail() {
		// The loading dialog shown here is dismissed in onSuccess or onFailure.
		showLoadingDialog();
		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		params.put("SHBH", shareCode);
		params.put("JGBH", orgCode);
		params.put("CPDM", productCode);
		WalletApi.invokeR1007_0001_27(activity, params, new ActionResponseHandler(this, "doLCBQueryProductDetail"));
	}

	/**
	 * 终端校验
	 */
	private void queryLcbAsset() {
		// Runs first from the password callback, and again from the SMS dialog action; the reply
		// is handled under "newTerminalCheck".
		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		params.put("JGBH", orgCode);
		params.put("DDJE", MoneyFormat.yuanToFen(amountEdit.getText().toString()));
		WalletApi.invokeR1007_0001_55(activity, params, new ActionResponseHandler(this, "newTerminalCheck"));
	}

	/**
	 * 输入支付密码
	 */
	private void checkTerminal() {
		// The dialog shows amountValue; on verify it stores the password and token that
		// submitTransferOut sends.
		PayController payController = new PayController(this);
		payController.showPayPasswordDialogWithCallback(amountValue, "请输入支付密码", 0L, "",
				new PayController.PasswordCallback() {

					@Override
					public void onVerified(String password, String token) {
						payPassword = password;
						payToken = token;
						if (applyFund) {
							showLoadingDialog();
							queryLcbAsset();//终端校验
						} else {
							submitTransferOut();
						}
					}
				});
	}

	/**
	 * 零存宝转入转出提交
	 */
	private void submitTransferOut() {
		// Used for both directions; the amount is read again from the text field rather than from
		// amountValue.
		showLoadingDialog();
		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		params.put("JGBH", orgCode);
		params.put("SHDD", WalletApi.generateSerialValue());
		params.put("CPMS", productInfo.getCPMC());
		params.put("CPBH", productInfo.getCPDM());
		params.put("DDJE", MoneyFormat.yuanToFen(amountEdit.getText().toString()));
		params.put("DDLX", "2");
		params.put("YWLX", "08");
		params.put("YWZL", "0813");
		params.put("ZFMM", payPassword);
		// ZCFS follows the quick box in either direction: "1" when checked, otherwise "0".
		if (quickRedeemBox.isChecked()) {
			params.put("ZCFS", "1");
		} else {
			params.put("ZCFS", "0");
		}
		// KHCZ is "CH" for transfer-in and "WH" for transfer-out.
		if (applyFund) {
			params.put("KHCZ", "CH");
		}
		else {
			params.put("KHCZ", "WH");
		}

		// 短信验证参数
		if (!ObjectUtils.isEmpty(smsSerial)) {
			params.put("DXYZ", smsCode);
			params.put("FSLS", smsSerial);
		}

		WalletApi.invokeKeyedR1007_0001_31(activity, payToken, params,
				new ActionResponseHandler(this, "doLCBTransferOut"));
	}

	/**
	 * 查询订单
	 */
	private void queryOrderStatus(String orderNo) {
		JsonObject params = new JsonObject();
		// Sends the TLDD order number saved from the submit reply.
		params.put("TLDD", orderNo);
		WalletApi.invokeR1007_0001_36(activity, params, new ActionResponseHandler(this, "doLCBOrderStatus"));
	}

	/**
	 * Left empty; each tag branch shows and dismisses the loading dialog itself.
	 */
	@Override
	public void onRequestStart() {
	}

	@Override
	public void onRequestFinish() {
	}

	/**
	 * 申购产品返回接口数据
	 */
	String orderNo = "";
	String amountText = "";
	String serialNo = "";
	String interestDate = "";
	String addressText = "";

	@Override
	public void onSuccess(JsonObject rootObject, String tagString) {
		if ("doLCBQueryProductDetail".equals(tagString)) {
			dismissLoadingDialog();
			responseText = rootObject.toString(); //存储产品信息

			productInfo = new LCBUserAssetVo(rootObject);
			if (productInfo == null) {
				CustomDialog.showMessage(activity, "查询该产品信息为空");
				return;
			}
			// A transfer-out balance of zero disables confirm; any other case enables it again.
			if (!applyFund && productInfo.getCYZC() == 0L)//转出可用份额为0  则不能进行转出操作
			{
				transferOutButton.setEnabled(false);
			} else {
				transferOutButton.setEnabled(true);
			}
			String bankNameString = productInfo.getYHMC(); //银行名称
			String bankCardEndString = "";
			// For example, a card number "1234567890123456" gives "(3456)"; numbers shorter than
			// four characters give no suffix.
			if (productInfo.getYHKH().length() >= 4) {
				bankCardEndString = "(" + productInfo.getYHKH().substring(productInfo.getYHKH().length() - 4) + ")";
			}
			bankNameText.setText(bankNameString);

			// The icon changes only when YHID maps to an entry in bankLogoResMap.
			if (!ObjectUtils.isEmpty(productInfo.getYHID())
					&& !ObjectUtils.isEmpty(AppConstants.bankLogoResMap.get(productInfo.getYHID()))) {
				bankIconView.setImageResource(AppConstants.bankLogoResMap.get(productInfo.getYHID()));
			}
			if (applyFund) {
				bankAccountText.setText("单笔" + MoneyFormat.formatLimitAmount(productInfo.getDBXE() + "") + "  单日"
						+ MoneyFormat.formatLimitAmount(productInfo.getDRXE() + "")); // 显示限额
				receiveTimeText.setText(productInfo.getSYDZ());
				bankNameText.setText(bankNameString + bankCardEndString);
				// Zero still shows the limit row; only negative values hide it.
				if (productInfo.getGRED() >= 0) {
					upperLimitLayout.setVisibility(View.VISIBLE);
					upperLimitText.setText(MoneyFormat.fenToYuan(productInfo.getGRED() + ""));
				} else {
					upperLimitLayout.setVisibility(View.GONE);
				}
			} else {
				amountEdit.setHint("最多可转出" + MoneyFormat.fenToYuan((productInfo.getCYZC()) + "") + "元");
				// Card numbers of four or more characters are masked, for example "**** **** ****
				// 3456"; shorter values are shown as they are.
				if (ObjectUtils.isEmpty(productInfo.getYHKH()) || productInfo.getYHKH().length() < 4) {
					bankAccountText.setText(productInfo.getYHKH());
				} else {
					bankAccountText.setText(
							"**** **** **** " + productInfo.getYHKH().substring(productInfo.getYHKH().length() - 4));
				}

				commHintText.setText(productInfo.getZJDZ());

			}

		} else if ("newTerminalCheck".equals(tagString)) {
			//终端校验
			dismissLoadingDialog();
			// "0" means no SMS is needed. Otherwise FSLS is stored, a dialog for SJHM collects the
			// code and submits it, and the dialog action reruns the terminal check, whose reply
			// stores a new FSLS.
			if ("0".equals(rootObject.getString("SFYZDX"))) {
				smsSerial = "";
				smsCode = "";
				submitTransferOut();//无需短信，直接提交
			} else {
				smsSerial = rootObject.getString("FSLS");
				PayController.showSharedSmsVerifyDialog(this, rootObject.getString("SJHM"), new PayController.InputListener() {

					@Override
					public void onInput(String authCode) {
						smsCode = authCode;
						submitTransferOut();
					}
				}, new PayController.ActionListener() {

					@Override
					public void onAction() {
						showLoadingDialog();
						queryLcbAsset();
					}
				});
			}
		} else if ("doLCBTransferOut".equals(tagString)) {
			dismissLoadingDialog();
			//零存宝申购or赎回
			LCBFinanceInfoActivity.needLoad = true;//返回零存宝，需要刷新详情
			XLBMyFinanceActivity.needRefresh = true;//返回零存宝活期列表，需刷新列表
			//接口数据
			orderNo = rootObject.getString("TLDD");
			amountText = amountValue + "";
			serialNo = rootObject.getString("SLSJ");
			if (applyFund) {
				interestDate = rootObject.getString("JSSY");
				addressText = rootObject.getString("SYDZ");
			} else {
				interestDate = rootObject.getString("ZCQR");
				addressText = rootObject.getString("ZJDZ");
			}
			// Payment continues in PayCodeController, and the outcome returns through the
			// PayCallback built in initPayManager.
			PayParams payParams = new PayParams(rootObject);
			payManager.startPay(payParams);
		} else if ("doLCBOrderStatus".equals(tagString)) {
			dismissLoadingDialog();
			//查询订单状态

			String result = rootObject.getString("DDZT"); //交易结果
			// Only a pending ("P", case-insensitive) transfer-in after a recharge sets these
			// static flags on other screens before the result screen opens.
			if (result.equalsIgnoreCase("P") && isRecharged && applyFund) {
				LCBTransferInOutResultActivity.returnToFinance = true;
				DJSProductConfirmActivity.rechargePending = true;
			}
			LCBTransferInOutResultActivity.launch(activity, applyFund, quickRedeemBox.isChecked(),
					productInfo.getCPMC(), orderNo, amountText, serialNo, interestDate, addressText, result);
			finish();

		}

	}

	@Override
	public void onFailure(JsonObject rootObject, String tagString) {
		// Every failing request ends here and shows the server's "message" field.
		dismissLoadingDialog();
		CustomDialog.showMessage(activity, rootObject.getString("message"));
	}

	@Override
	public void onResponse(String tagString) {
		// Shows the cancel toast for any tag.
		showShortToast(R.string.cancel);
	}

	/**
	 * 申购/赎回
	 */
	public static void start(Activity activity, boolean actionApply, String orgCode, String shareCode,
			String productCode, boolean isRecharged) {
		// The extra keys must match the ones read in setUpViews(). A launch with no extras makes the
		// activity call finish().
		Intent intent = new Intent(activity, LCBTransferInOutActivity.class);
		intent.putExtra("isApplyFund", actionApply);
		intent.putExtra("JGBH", orgCode);
		intent.putExtra("SHBH", shareCode);
		intent.putExtra("CPDM", productCode);
		intent.putExtra("isRecharged", isRecharged);
		activity.startActivity(intent);
	}
}
