/*
 * Lets the user enter a phone number and register it as their referrer. setUpViews binds the input
 * and save button and opens the keyboard. A click checks the number, then asks for confirmation in
 * a two-button dialog, and only the right-hand button sends the request. The result comes back
 * through the ApiCallback methods: start and finish show and hide a loading dialog, success flags
 * the account detail screen for refresh and closes this screen once acknowledged, and failure
 * shows the server's message.
 */
package com.evvinia.tonglianqianbao.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evvinia.tonglianqianbao.R;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.activity.base.BaseActivity;
import com.evvinia.tonglianqianbao.util.KeyboardPopupHelper;
import com.evvinia.tonglianqianbao.api.ActionResponseHandler;
import com.evvinia.tonglianqianbao.api.WalletApi;
import com.evvinia.tonglianqianbao.callback.ApiCallback;
import com.evvinia.tonglianqianbao.ui.CustomDialog;
import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 设置推荐人
 */
public class MyRecommenderActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

	private Button saveButton;
	private EditText phoneInput;
	private AipApplication app;

	/**
	 * The views looked up in setUpViews come from this layout.
	 */
	@Override
	public void initContentView() {
		setContentViewWithTitlebar(R.layout.activity_my_recommender, 3);
	}

	@Override
	public void setUpViews() {
		getTitlebarView().setTitle("我的推荐人");

		app = (AipApplication) getApplication();
		
		phoneInput = findViewById(R.id.ed_phoneno);
		saveButton = findViewById(R.id.btn_save);
		
		saveButton.setOnClickListener(this);
		
		// Opens the soft keyboard on the input as soon as the screen is set up, so the user can
		// type without tapping the field first.
		KeyboardPopupHelper.showKeyboard(phoneInput, activity);
	}

	@Override
	public void onClick(View v) {
		final String phone = phoneInput.getText().toString();
		// A number passes only if it is non-empty, starts with "1" and has exactly 11 characters;
		// for example "13800000000" passes, while "2380000000" fails both the prefix and length
		// checks.
		if (ObjectUtils.isEmpty(phone) || !phone.startsWith("1") || phone.length() != 11) {
			CustomDialog.showMessage(activity, "");
		} else {
			CustomDialog dialog = new CustomDialog(activity);
			// The left button has an empty handler, so cancelling sends nothing.
			dialog.showDoubleButtonWithSubtitle("", "确认将" + phone + "设为您的推荐人？", "取消", "确认", new CustomDialog.DoubleButtonListener() {
				@Override
				public void onLeftBtnListener() {
				}
				
				@Override
				public void onRightBtnListener() {
					// phone is final so that this anonymous listener can capture the value that
					// was validated at click time.
					updateRecommender(phone);
				}
			});
		}
	}
	
	/**
	 * Sends the current user id and the chosen number; the reply is routed to this activity's
	 * ApiCallback methods under the method name "doUpdateRecommenterPhone".
	 */
	private void updateRecommender(String phone) {
		JsonObject json = new JsonObject();
		json.putString("userId", app.constants.userId);
		json.putString("referrer", phone);
		json.putString("recSource", "01");
		WalletApi.invokeR1008_1003_25(activity, json, new ActionResponseHandler(MyRecommenderActivity.this, "doUpdateRecommenterPhone"));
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
	public void onSuccess(JsonObject result, String method) {
		CustomDialog dialog = new CustomDialog(activity);
		// Sets the static refresh flag on AccountDetailActivity before the dialog is shown, so it
		// is already set whether or not the user presses OK.
		AccountDetailActivity.needRefresh = true;
		dialog.showSingleButtonWithSubtitle("", "保存成功！", "确定", new CustomDialog.SingleButtonListener() {
			@Override
			public void onOkListener() {
				// The screen closes only after the user acknowledges the success dialog.
				finish();
			}
		});
	}

	@Override
	public void onFailure(JsonObject result, String method) {
		// The failure dialog shows the text under the "message" key of the response.
		CustomDialog.showMessage(activity, result.getString("message"));
	}

	@Override
	public void onResponse(String method) {
	}
	
	public static void start(Activity context) {
		Intent intent = new Intent(context, MyRecommenderActivity.class);
		context.startActivity(intent);
	}
}
