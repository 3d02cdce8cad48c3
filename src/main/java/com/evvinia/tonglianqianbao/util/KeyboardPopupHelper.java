/*
 * Shows bottom popups that hold the app's own number keyboard or a recharge amount keyboard, and
 * shows or hides the system soft keyboard for an EditText. Both popup methods inflate the same
 * container layout, add a fragment-built view to its inner LinearLayout, then call the inherited
 * createPopup and a show method anchored at the bottom of the activity's decor view. The two
 * static fields hold the most recently built keyboards and are shared by every caller. The
 * recharge popup is built only after LcbPurchaseFlow returns the user's asset data, and a
 * confirmed amount goes back into that same flow.
 */
package com.evvinia.tonglianqianbao.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.adapter.bean.FinanceProductVo;
import com.evvinia.tonglianqianbao.adapter.bean.LCBUserAssetVo;
import com.evvinia.tonglianqianbao.fragment.AmountKeyboard;
import com.evvinia.tonglianqianbao.fragment.NumberKeyboard;
import com.dratania.ofa.utils.ObjectUtils;

/**
 * 金额输入软键盘弹出框
 * 
 */
public class KeyboardPopupHelper extends PopupHelper {
	// 底部软键盘片段
	private static NumberKeyboard keyboardFragment = null;
	/**
	 * Latest amount keyboard from showRechargeDialog, replaced each time the asset query succeeds.
	 */
	private static AmountKeyboard amountDialog = null;
	
	/** 显示系统键盘 */
	public static void showKeyboard(final EditText editText,
			final Activity activity) {
		// Posted to the UI thread so callers on any thread can use it; focus is requested first
		// because the input method attaches to the focused view.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
			}
		});
	}

	/** 隐藏系统键盘 */
	public static void hideKeyboard(final EditText editText, final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the input method shown for the window that holds the given field.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			};
		});
	}
	
	/** 显示软键盘 */
	public static void showNumberKeyboard(final Activity activity,
			EditText editText, final NumberKeyboard.KeyboardListener listener) {

		try {
			// When a popup is already up, only the existing keyboard's target field is switched,
			// so moving to another field reuses the open keyboard; the listener passed in this
			// call is not applied in that case.
			if (isPopupShowing()) {
				if (keyboardFragment != null) {
					keyboardFragment.setInputField(editText);
				}
				return;
			}
			
			// 在显示新的弹窗之前先关闭现有的弹窗 防止叠加显示的问题
			dismissPopup();
			
			// 加载父布局
			final RelativeLayout keyboardView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.qs_m_keyboard_pop_dialog, null);

			LinearLayout contentView = keyboardView
					.findViewById(R.id.qs_m_number_keyboard_l_f);

			// A fresh keyboard replaces the static reference, which the reuse branch above later
			// updates.
			keyboardFragment = new NumberKeyboard();
			keyboardFragment.setInputField(editText);
			// The wrapper passes each callback to the caller's listener unchanged.
			keyboardFragment
					.setListener(new NumberKeyboard.KeyboardListener() {
						@Override
						public void onKeyInput(String text, EditText editText) {
							listener.onKeyInput(text, editText);
						}
						@Override
						public void onClose() {
							listener.onClose();
						}
						@Override
						public void onConfirm() {
							listener.onConfirm();
						}
					});
			
			
			// createView is called directly with a null container, and its view is added at full
			// width and natural height.
			contentView.addView(keyboardFragment.createView(
					LayoutInflater.from(activity), null),
					new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			
			createPopup(keyboardView);

			// 显示弹出框
			showPopupAtLocation(activity.getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
		} catch (Exception e) {
			// Any failure while building or showing the popup becomes a toast with the exception
			// message.
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Closes any current popup and starts a product detail query; only when it succeeds is a
	 * dimmed bottom popup with the amount keyboard shown. Confirming a valid amount starts the
	 * recharge and relays its order result to the given listener.
	 */
	public static void showRechargeDialog(final BaseActivity activity,final String amount,final FinanceProductVo product,final LcbPurchaseFlow.OrderListener listener) {
		try {
			dismissPopup();
			
			// 加载父布局
			final RelativeLayout keyboardView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.qs_m_keyboard_pop_dialog, null);

			final LinearLayout contentView = keyboardView
					.findViewById(R.id.qs_m_number_keyboard_l_f);
			
			final LcbPurchaseFlow flow = new LcbPurchaseFlow(activity, product); 
			flow.queryProductDetail();
			flow.setAssetListener(new LcbPurchaseFlow.AssetListener() {
				@Override
				public void onAssetQuerySucceeded(LCBUserAssetVo vo) {
					String bankName = vo.getYHMC();
					String cardSuffix = "";
					// Only the last four characters of the card number are shown, e.g. 123456789
					// gives (6789); a number shorter than four characters gets no suffix.
					if (vo.getYHKH().length() >= 4)
						cardSuffix = "(" + vo.getYHKH().substring(vo.getYHKH().length() - 4) + ")";
					// The same DRXE value is passed as both of the last two arguments, turned into
					// strings.
					amountDialog = new AmountKeyboard(amount, vo.getYHID(), bankName + cardSuffix, ""
							+ vo.getDRXE(), ""+vo.getDRXE());
					amountDialog.setListener(new AmountKeyboard.AmountKeyboardListener() {
						@Override
						public void onDismiss() {
						}

						@Override
						public void onCancel() {
							dismissPopup();
						}

						@Override
						public void onConfirm(EditText editText) {
							String amountValue = editText.getText().toString().trim();
							if (ObjectUtils.isEmpty(amountValue)) {
								activity.showShortToast("请输入金额");
								return;
							}
							
							// The text goes through MoneyFormat.yuanToFen, and any exception there
							// counts as an invalid amount. The result is checked in fen, so 100 is
							// the one-yuan minimum named in the toast: a result of 50 is refused,
							// 100 passes.
							long amount = 0L;
							String amountFen = "";
							try{
								 amountFen = MoneyFormat.yuanToFen(amountValue);
							}catch (Exception e) {
								activity.showShortToast("请输入正确的金额");
								return;
							}
							
							amount = Long.parseLong(amountFen);
							
							if (amount == 0L) {
								activity.showShortToast("请输入正确的金额");
								return;
							} else if (amount < 100L) {
								activity.showShortToast("充值金额过小，1元起购");
								return;
							}
							// The popup closes before the password step; startRecharge repeats
							// these checks on the raw text.
							dismissPopup();
							flow.startRecharge(amountValue, product);
							// The order listener is set after startRecharge returns; it is read
							// only when the order status reply arrives, after the password, SMS
							// and payment steps.
							flow.setOrderListener(new LcbPurchaseFlow.OrderListener() {	
								@Override
								public void onOrderSuccess(String password, String passwordKey) {
									listener.onOrderSuccess(password,passwordKey);
								}
								@Override
								public void onOrderPending() {
									listener.onOrderPending();
								}
								@Override
								public void onFailure() {
									listener.onFailure();
								}
							});
						}
					});
					
					// The view is built and attached only inside this success callback, so a
					// failed asset query leaves a toast and no popup.
					View fundAmount = amountDialog.createView(
							LayoutInflater.from(activity), null);
					contentView.addView(fundAmount,
							new RelativeLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
					
					PopupHelper.createPopup(keyboardView);

					// 显示弹出框
					PopupHelper.showPopupDimmed(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0, activity);
				}
				
				@Override
				public void onAssetQueryFailed() {
					activity.showShortToast("查询理财宝账户信息有误，请稍后再试");
				}
			});
		} catch (Exception e) {
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
