/*
 * Runs a wallet recharge for a finance product as a chain of asynchronous server calls. Each reply
 * comes back through onSuccess or onFailure, keyed by the method name given to its
 * ActionResponseHandler. The order is: queryProductDetail stores the user's asset data;
 * startRecharge checks the amount and asks for the pay password; requestTerminalCheck decides
 * whether an SMS code is needed; transferIn creates the order; the payment controller pays it; and
 * after a delay queryOrderStatus reports S, P or F to the order listener. Instance fields carry
 * the amount, password, SMS data, order id and asset data between steps, so transferIn needs both
 * the product query and the password step to have finished.
 */
package com.evvinia.tonglianqianbao.util;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.FinanceProductVo;
import com.evvinia.tonglianqianbao.adapter.bean.LCBUserAssetVo;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.pay.PayCallback;
import com.evvinia.tonglianqianbao.pay.PayCodeController;
import com.evvinia.tonglianqianbao.pay.PayController;
import com.evvinia.tonglianqianbao.pay.PayParams;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

public class LcbPurchaseFlow implements ApiCallback{
	private AipApplication app; 
	private BaseActivity activity;
	/**
	 * amount is the yuan text from startRecharge; serialNo and smsCode are filled only on the SMS
	 * path; orderId comes from the transfer-in reply and keys the status query.
	 */
	private String amount = "",smsCode = "",serialNo = "",orderId = "";
	/**
	 * Set by the password dialog and sent with transferIn; handed to the order listener on
	 * success.
	 */
	private String payPassword,payPasswordKey;
	private FinanceProductVo product; 
	private PayCodeController payHelper;
	private AssetListener assetListener;
	private OrderListener orderListener;
	/**
	 * Built from the product detail reply; transferIn reads the product name and code from it.
	 */
	private LCBUserAssetVo userAsset;
	public void setAssetListener(AssetListener listener){
		assetListener = listener;
	}
	public void setOrderListener(OrderListener listener){
		orderListener = listener;
	}
	public LcbPurchaseFlow(BaseActivity acti,FinanceProductVo callback){
		activity = acti;
		app = (AipApplication) activity.getApplication();
		product = callback;
		// On payment success the flow waits and then checks the status; onRepay sends a new
		// transfer-in with the stored amount and password.
		payHelper = new PayCodeController(activity,new PayCallback() {
			@Override
			public void onPaySuccess() {
				activity.showLoadingDialog();
				// The TimerTask runs on the timer's own thread, so the status query is posted back
				// to the UI thread; cancelling inside the task ends that thread after its single
				// run.
				final Timer timer = new Timer();
				TimerTask t = new TimerTask()
				{
					@Override
					public void run() {
						timer.cancel();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								queryOrderStatus(orderId);	
							}
						});
					}
				};
				// The status query starts 4000 ms after the pay success callback, with the loading
				// dialog shown in the meantime.
				timer.schedule(t, 4000);
			}
			@Override
			public void onRepay() {
				activity.showLoadingDialog();
				transferIn();
			}
		});
	}
	
	// 查询理财宝产品详情
	public void queryProductDetail(){
		activity.showLoadingDialog();
		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		params.put("SHBH", product.getLCSH());
		params.put("JGBH", product.getLCJG());
		params.put("CPDM", product.getCPDM());
		// The reply arrives as doLCBQueryProductDetail and goes to the asset listener, which must
		// be set before the reply arrives.
		WalletApi.invokeR1007_0001_27(activity, params, new ActionResponseHandler(this, "doLCBQueryProductDetail"));
	}
	// 充值
	public void startRecharge(final String amountValue,FinanceProductVo vo){
		// These are the same checks as the popup's confirm handler, refusing anything below 100
		// fen, one yuan; here an exception from yuanToFen or parseLong propagates to the caller.
		if (ObjectUtils.isEmpty(amountValue)) {
			activity.showShortToast("请输入金额");
			return;
		}
		long amountFen = Long.parseLong(MoneyFormat.yuanToFen(amountValue));
		if (amountFen == 0L) {
			activity.showShortToast("请输入正确的金额");
			return;
		} else if (amountFen < 100L) {
			activity.showShortToast("充值金额过小，1元起购");
			return;
		}
		PopupHelper.dismissPopup();
		PayController controller = new PayController(activity);
		this.amount = amountValue;
		// The dialog gets the amount in fen; once it is verified, the password and its key are
		// kept for transferIn and the terminal check starts.
		controller.showPayPasswordDialogWithCallback(amountFen, "请输入支付密码", 0L, "",
			new PayController.PasswordCallback() {
			@Override
			public void onVerified(String password, String passwordKey) {
				LcbPurchaseFlow.this.payPassword = password;
				LcbPurchaseFlow.this.payPasswordKey = passwordKey;
				activity.showLoadingDialog();
				requestTerminalCheck();
			}
		});
	}
	// 2.获取短信验证码
	private void requestTerminalCheck(){
		JsonObject params = new JsonObject();
		params.put("YHBH", app.constants.userId);
		params.put("JGBH", product.getLCJG());
		// The amount is sent in fen; the SFYZDX flag in the reply decides whether an SMS code must
		// be entered.
		params.put("DDJE", MoneyFormat.yuanToFen(amount));
		WalletApi.invokeR1007_0001_55(activity, params, new ActionResponseHandler(this, "newTerminalCheck"));
	}
	// 3.购买
	private void transferIn(){
		JsonObject params = new JsonObject();		
		params.put("YHBH", app.constants.userId);
		params.put("JGBH", product.getLCJG());
		params.put("SHDD", WalletApi.generateSerialValue());
		params.put("CPMS", userAsset.getCPMC());
		params.put("CPBH", userAsset.getCPDM());
		params.put("DDJE", MoneyFormat.yuanToFen(amount));
		params.put("DDLX", "2");
		params.put("YWLX", "08");
		params.put("YWZL", "0813");
		params.put("ZFMM", payPassword);
		params.put("KHCZ", "CH");
		// The SMS code and send serial are added only after a terminal check reply has supplied a
		// serial, which happens on the SMS path.
		if (!ObjectUtils.isEmpty(serialNo)) {
			params.put("DXYZ", smsCode);
			params.put("FSLS", serialNo);
		}
		// Sent with the password key as well as the params; the reply carries the order id TLDD.
		WalletApi.invokeKeyedR1007_0001_31(activity, payPasswordKey, params, new ActionResponseHandler(this, "doLCBTransferIn"));
	}
	// 4.查询订单状态
	private void queryOrderStatus(String paySerial){
		JsonObject params = new JsonObject();
		params.put("TLDD", paySerial);
		WalletApi.invokeR1007_0001_36(activity, params, new ActionResponseHandler(this, "doLCBOrderStatus"));
	}

	@Override
	public void onRequestStart() {
	}
	@Override
	public void onRequestFinish() {
	}
	@Override
	public void onSuccess(JsonObject result, String methodName){
		// Dispatch on the method name given to each ActionResponseHandler.
		if("newTerminalCheck".equals(methodName)){
            activity.dismissLoadingDialog();
			// "0" skips the SMS dialog and creates the order at once. Otherwise the serial FSLS is
			// kept and an SMS dialog is shown for the number in SJHM; its resend action repeats
			// the terminal check.
			if("0".equals(result.getString("SFYZDX"))){
				activity.showLoadingDialog();
				transferIn();
			}else{
				serialNo = result.getString("FSLS");
				PayController.showSharedSmsVerifyDialog(activity, result.getString("SJHM"), new PayController.InputListener() {
					@Override
					public void onInput(String verifyCode) {
						smsCode = verifyCode;
						activity.showLoadingDialog();
						transferIn();
					}
				}, new PayController.ActionListener() {
					@Override
					public void onAction() {
						activity.showLoadingDialog();
						requestTerminalCheck();
					}
				});
			}	
		} else if("doLCBQueryProductDetail".equals(methodName)){
			activity.dismissLoadingDialog();
			userAsset = new LCBUserAssetVo(result);
			if(userAsset != null){
				assetListener.onAssetQuerySucceeded(userAsset);
			}
		} else if("doLCBTransferIn".equals(methodName)){
			activity.dismissLoadingDialog();
			// The order id is stored for the later status query before payment starts.
			orderId = result.getString("TLDD");
			payHelper.startPay(new PayParams(result));  // 调起支付
		} else if("doLCBOrderStatus".equals(methodName)){
			activity.dismissLoadingDialog();
			String status = result.getString("DDZT");
			CustomDialog dialog = new CustomDialog(activity); 
			// Status is compared ignoring case; a value other than S, P or F shows no dialog and
			// calls no listener.
			if(status.equalsIgnoreCase("S")){
				dialog.showSingleButtonSimple("理财宝充值成功，请继续完成申购", "确定", new CustomDialog.SingleButtonListener() {	
					@Override
					public void onOkListener() {
						orderListener.onOrderSuccess(payPassword,payPasswordKey);
					}
				});
			} else if(status.equalsIgnoreCase("P")){
				dialog.showSingleButtonSimple("理财宝充值处理中，请确认成功后继续购买", "确定", new CustomDialog.SingleButtonListener() {	
					@Override
					public void onOkListener() {
						orderListener.onOrderPending();
					}
				});
			} else if(status.equalsIgnoreCase("F")){
				dialog.showSingleButtonSimple("理财宝充值交易失败，请重新充值", "确定", new CustomDialog.SingleButtonListener() {
					@Override
					public void onOkListener() {
						orderListener.onFailure();
					}
				});
			}
		}
	}

	@Override
	public void onFailure(JsonObject error, String methodName) {
		// Every failed request closes the loading dialog and shows the server message; only a
		// product detail failure also reaches the asset listener.
		activity.dismissLoadingDialog();
		if("doLCBQueryProductDetail".equals(methodName))
			assetListener.onAssetQueryFailed();
		CustomDialog.showMessage(activity, error.getString("message"));
	}
	@Override
	public void onResponse(String command) {
		activity.showShortToast(R.string.cancel);
	}
	
	public interface AssetListener{
		public void onAssetQueryFailed();
		public void onAssetQuerySucceeded(LCBUserAssetVo vo);
	}
	public interface OrderListener{
		public void onOrderSuccess(String payPassword,String payPasswordKey);
		public void onFailure();
		public void onOrderPending();
	}
}
